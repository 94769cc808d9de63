/*
 * Shows a success card after an export: a confirmation row, the saved file path, and two
 * equal-width buttons that pass the current ExportResult to ExportUtils to open or share it. Both
 * actions use a MIME type chosen from the export format. Both read the shared exportResult state
 * when clicked rather than when drawn.
 */
package com.rallatix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.success
import com.rallatix.app.ui.theme.textSecondary
import com.rallatix.app.utils.ExportResult
import com.rallatix.app.utils.ExportUtils

@Composable
fun ColumnScope.ExportResultContent(
    exportResult: MutableState<ExportResult?>,
    context: Context,
    exportFormat: MutableState<String>
) {
    // Only the exact string "JSON" selects application/json; any other value, including "json" or
    // "CSV", falls back to text/csv. Reading exportFormat.value during composition means a change
    // of format recomposes this content with the new type.
    val mimeType = if (exportFormat.value == "JSON") "application/json" else "text/csv"
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Icon(Icons.Outlined.CheckCircle, null, tint = success)
            Spacer(Modifier.width(12.dp))
            Text("Export Successful!", color = success, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))
        // When exportResult.value is null, the string template renders the literal text "null"
        // after the label.
        Text("Saved to: ${exportResult.value?.filePath}", color = textSecondary, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The result is read at tap time, so a result that has become null makes the tap do
            // nothing instead of calling ExportUtils.
            OutlinedButton(
                onClick = { 
                    exportResult.value?.let { result ->
                        ExportUtils.openFile(context, result, mimeType)
                    }
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp)
            ) { Text("OPEN", style = MaterialTheme.typography.labelSmall) }
            // Both buttons use weight(1f), so they split the row width evenly after the 12dp gap.
            // This one passes the same mimeType to shareFile.
            OutlinedButton(
                onClick = { 
                    exportResult.value?.let { result ->
                        ExportUtils.shareFile(context, result, mimeType)
                    }
                },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp)
            ) { Text("SHARE", style = MaterialTheme.typography.labelSmall) }
        }
    }
}
