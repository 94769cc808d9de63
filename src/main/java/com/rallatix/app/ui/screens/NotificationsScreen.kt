package com.rallatix.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rallatix.app.ui.theme.textSecondary

/** No source of notifications exists yet, so the list is always empty. */
@Composable
fun NotificationsScreen(onBack: () -> Unit) {
    SettingsScaffold("Notifications", onBack) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            Text("No notifications", color = textSecondary)
        }
    }
}

/** The Buddy tab; no assistant is connected to it yet. */
@Composable
fun ChatScreen(onClose: () -> Unit) {
    SettingsScaffold("Buddy", onClose) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            Text("No messages", color = textSecondary)
        }
    }
}
