/*
 * Draws a 4dp round blue dot, pushed 4dp down from the top; it extends AnimatedVisibilityScope, so
 * it can only be called where that scope is the receiver.
 */
package com.rallatix.app.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.IOSBlue

@Composable
fun AnimatedVisibilityScope.AnimatedBlueDot() {
    // Padding comes before size so the gap sits outside the dot, and clip comes before background
    // so the fill is round.
    Box(
        modifier = Modifier
            .padding(top = 4.dp)
            .size(4.dp)
            .clip(CircleShape)
            .background(IOSBlue)
    )
}
