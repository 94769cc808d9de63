/*
 * Increments the capture counter, so each call yields a new, distinct state value.
 */
package com.rallatix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class IncrementCaptureTrigger(
    private val captureTrigger: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        captureTrigger.value += 1
    }
}
