/*
 * Draws a full-screen, centred notice with an icon, a title, a short explanation and a Retry
 * button; all behaviour lies in the onRetry callback the caller passes.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.appBackground
import com.rallatix.app.ui.theme.textPrimary
import com.rallatix.app.ui.theme.textSecondary

/** Shown while Remote Config has maintenance mode on; retry asks again. */
@Composable
fun MaintenanceScreen(onRetry: () -> Unit) {
    // The background is applied before padding, so the color fills the whole screen including the
    // 32dp margin.
    Column(
        modifier = Modifier.fillMaxSize().background(appBackground).padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it and read the title.
        Icon(Icons.Outlined.Build, contentDescription = null, tint = IOSBlue, modifier = Modifier.size(64.dp))
        Spacer(Modifier.height(24.dp))
        Text("Under Maintenance", color = textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        // TextAlign.Center centres each wrapped line; the Column's alignment only centres the text
        // block as a whole.
        Text("Rallatix is being improved. Please try again in a little while.", color = textSecondary, textAlign = TextAlign.Center)
        Spacer(Modifier.height(32.dp))
        // Always enabled, with no loading state here, so each tap calls onRetry again.
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = IOSBlue)) { Text("Retry") }
    }
}
