/*
 * Draws an icon button that flips the passed-in boolean for password visibility, with its icon
 * chosen from that same state, so each click recomposes it with the other icon.
 */
package com.rallatix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rallatix.app.ui.theme.TextSecondary

internal class PasswordVisibilityButton(
    private val passwordVisibleState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the state here makes Compose recompose when it toggles: true shows the open eye,
        // false the crossed-out eye.
        val iconPasswordVisibility =
            if (passwordVisibleState.value) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff
        IconButton(onClick = { passwordVisibleState.value = !passwordVisibleState.value }) {
            Icon(iconPasswordVisibility, contentDescription = null, tint = TextSecondary)
        }
    }
}
