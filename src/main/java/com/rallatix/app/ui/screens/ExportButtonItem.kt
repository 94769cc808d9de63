/*
 * Draws a full-width export button as a lazy-list item and, on tap, exports the given invoices on
 * the caller's coroutine scope. The caller owns every piece of state. The button raises
 * isExporting, clears the error and success flags, then runs the export for the chosen format. It
 * reports the outcome by writing exportResult and showSuccess, or errorMessage.
 */
package com.rallatix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rallatix.app.data.Invoice
import com.rallatix.app.ui.theme.iOSBlue
import com.rallatix.app.utils.ExportResult
import com.rallatix.app.utils.ExportUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Only reads filteredInvoices and exportFormat; writes back through the other MutableState
 * parameters, so recomposition of the caller reflects each change.
 */
@Composable
fun LazyItemScope.ExportButtonItem(
    filteredInvoices: List<Invoice>,
    isExporting: MutableState<Boolean>,
    scope: CoroutineScope,
    errorMessage: MutableState<String?>,
    showSuccess: MutableState<Boolean>,
    context: Context,
    exportFormat: MutableState<String>,
    exportResult: MutableState<ExportResult?>
) {
    Spacer(modifier = Modifier.height(8.dp))
    // Disabled while isExporting is true, so a second export cannot start before the first
    // finishes; with nothing to export a tap says so.
    Button(
        onClick = {
            if (filteredInvoices.isEmpty()) {
                // The early return leaves isExporting, showSuccess and exportResult as they were,
                // so only the error text changes.
                errorMessage.value = "No records to export with current filters"
                return@Button
            }
            isExporting.value = true
            errorMessage.value = null
            showSuccess.value = false

            scope.launch {
                // The try covers exceptions thrown outside the returned Result; both paths clear
                // isExporting so the button becomes enabled again.
                try {
                    // exportFormat is read when the coroutine runs; any value other than "JSON",
                    // for example "XML", takes the CSV path.
                    val result = when (exportFormat.value) {
                        "CSV" -> ExportUtils.exportToCSV(context, filteredInvoices)
                        "JSON" -> ExportUtils.exportToJSON(context, filteredInvoices)
                        else -> ExportUtils.exportToCSV(context, filteredInvoices)
                    }
                    // Cleared before the Result is inspected, so success and failure both stop the
                    // spinner.
                    isExporting.value = false
                    result.onSuccess {
                        // The successful value goes into the shared state before showSuccess is
                        // raised, so a reader of both sees the result once the flag is true.
                        exportResult.value = it
                        showSuccess.value = true
                    }.onFailure {
                        // Uses the throwable's message directly, so a throwable without a message
                        // shows "Export failed: null".
                        errorMessage.value = "Export failed: ${it.message}"
                    }
                } catch (e: Exception) {
                    isExporting.value = false
                    errorMessage.value = "Export failed: ${e.message}"
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = !isExporting.value,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = iOSBlue
        )
    ) {
        // While exporting, the spinner and fixed text replace the icon and record count.
        if (isExporting.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                "Exporting...",
                fontWeight = FontWeight.Bold
            )
        } else {
            Icon(
                Icons.Outlined.FileDownload,
                contentDescription = null
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Label follows the current list size and format, e.g. three invoices with "JSON"
            // gives "Export 3 Records as JSON".
            Text(
                "Export ${filteredInvoices.size} Records as ${exportFormat.value}",
                fontWeight = FontWeight.Bold
            )
        }
    }
}
