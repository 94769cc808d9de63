/*
 * Supplies the inside of the sign-up button as a RowScope composable, choosing between a spinner
 * and the "Create Account" label by reading a loading flag, so the button's face follows whatever
 * code sets that flag.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SignUpButtonContent(
    private val isLoadingState: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading isLoadingState here lets Compose redraw the content whenever the flag changes.
        if (isLoadingState.value) {
            // While loading, a 24 dp white spinner replaces the label.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White
            )
        } else {
            Text(
                "Create Account",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
