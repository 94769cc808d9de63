/*
 * Handles a name text change by storing the new string in its MutableState.
 */
package com.rallatix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NameChanged(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(name: String) {
        nameState.value = name
    }
}
