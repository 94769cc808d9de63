/*
 * Handles a confirm-password text change by writing the new string into its MutableState.
 */
package com.rallatix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ConfirmPasswordChanged(
    private val confirmPasswordState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(confirmPassword: String) {
        confirmPasswordState.value = confirmPassword
    }
}
