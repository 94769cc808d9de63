/*
 * Handles an email text change by storing the new string in its MutableState.
 */
package com.rallatix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EmailChanged(
    private val emailState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(email: String) {
        emailState.value = email
    }
}
