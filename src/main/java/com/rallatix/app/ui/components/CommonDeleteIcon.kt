/*
 * Shows a 16dp outlined trash icon in the theme error colour at 40% opacity.
 */
package com.rallatix.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.error

@Composable
fun CommonDeleteIcon() {
    // With a null contentDescription the icon carries no spoken label of its own.
    Icon(
        imageVector = Icons.Outlined.Delete,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = error.copy(alpha = 0.4f)
    )
}
