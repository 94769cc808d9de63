/*
 * Draws the fixed "Export Data" heading as one Compose text.
 */
package com.rallatix.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.rallatix.app.ui.theme.TextPrimary

@Composable
internal fun ExportDataTitle() {
    // Uses the primary text colour, the heaviest standard font weight and the theme's large title
    // style.
    Text(
        text = "Export Data",
        color = TextPrimary,
        fontWeight = FontWeight.Black,
        style = MaterialTheme.typography.titleLarge,
    )
}
