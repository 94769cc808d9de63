/*
 * Draws the inside of a button row, choosing its content from the processing flag in the scan UI
 * state. While processing, a white sync icon spins next to a "Processing..." caption. Otherwise, a
 * magic-wand icon sits before the autofill caption. Reading uiState.value during composition makes
 * the label recompose whenever that state changes.
 */
package com.rallatix.app.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoFixHigh
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rallatix.app.viewmodel.ScanUiState

internal class AutofillButtonLabel(
    private val uiState: State<ScanUiState>
) {
    @Composable
    operator fun RowScope.invoke() {
        if (uiState.value.isProcessing) {
            // The transition exists only in the processing branch, so the animation is dropped as
            // soon as processing ends.
            val infiniteTransition = rememberInfiniteTransition(label = "loading")
            // The angle moves linearly from 0 to 360 degrees over 1000 ms and then restarts at 0.
            // That gives one full turn per second at a steady speed.
            val angle by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "angle"
            )
            Icon(
                imageVector = Icons.Outlined.Sync,
                contentDescription = null,
                modifier = Modifier.size(24.dp).rotate(angle),
                tint = Color.White
            )
            // The 8 dp gap matches the idle branch, so the caption does not shift when the label
            // switches.
            Spacer(Modifier.width(8.dp))
            Text("Processing...", fontWeight = FontWeight.Bold)
        } else {
            Icon(Icons.Outlined.AutoFixHigh, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text("Magic Autofill ✨", fontWeight = FontWeight.Bold)
        }
    }
}
