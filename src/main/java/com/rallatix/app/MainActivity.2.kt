package com.rallatix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.AppBackground
import com.rallatix.app.ui.theme.IOSBlue

/**
 * Full-screen lock prompt. It performs no check itself: tapping the button only calls
 * onAuthenticate, so the caller must run the device-password check and leave this screen
 * afterwards.
 */
@Composable
fun AuthScreen(onAuthenticate: () -> Unit) {
    // Arrangement.Center keeps the icon, texts and button grouped mid-screen, with the spacers
    // setting the gaps between them (24, 8 and 32 dp).
    Column(
        modifier = Modifier.fillMaxSize().background(AppBackground),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(Icons.Outlined.Lock, null, modifier = Modifier.size(64.dp), tint = IOSBlue)
        Spacer(Modifier.height(24.dp))
        Text("Rallatix is Locked", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text("Unlock with your device password", color = Color.Gray, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(32.dp))
        
        // Each tap calls onAuthenticate again, with nothing here blocking repeat taps.
        Button(
            onClick = onAuthenticate,
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = IOSBlue)
        ) {
        }
    }
}
