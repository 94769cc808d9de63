/*
 * Renders a two-row picker for the export format, backed by a single shared MutableState<String>
 * that holds either "CSV" or "JSON". Tapping a row writes its string into that state. Compose then
 * recomposes, and the check icon appears only on the row whose string equals the current value. If
 * the state holds any other value, neither row shows a check.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.DataObject
import androidx.compose.material.icons.outlined.TableChart
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.AppBackground
import com.rallatix.app.ui.theme.IOSPurple
import com.rallatix.app.ui.theme.Success

/**
 * The caller owns exportFormatState, so the chosen format survives this object and can be read
 * elsewhere once the user picks a row.
 */
internal class ExportFormatSection(
    private val exportFormatState: MutableState<String>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        ProfileBentoItem(
            "CSV Spreadsheet",
            "Open in Excel, Google Sheets",
            Icons.Outlined.TableChart,
            Success,
            { if (exportFormatState.value == "CSV") Icon(Icons.Outlined.CheckCircle, null, tint = Success) },
            { exportFormatState.value = "CSV" }
        )
        // The divider uses the background color, so it reads as a gap rather than a line, inset
        // 20dp on each side.
        Divider(
            modifier = Modifier.padding(horizontal = 20.dp),
            thickness = 1.dp,
            color = AppBackground
        )
        ProfileBentoItem(
            "JSON Data",
            "For developers & backups",
            Icons.Outlined.DataObject,
            IOSPurple,
            { if (exportFormatState.value == "JSON") Icon(Icons.Outlined.CheckCircle, null, tint = IOSPurple) },
            { exportFormatState.value = "JSON" }
        )
    }
}
