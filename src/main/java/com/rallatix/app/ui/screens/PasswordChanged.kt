/*
 * Handles a password text change by replacing its MutableState value with the new string.
 */
package com.rallatix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PasswordChanged(
    private val passwordState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(password: String) {
        passwordState.value = password
    }
}
