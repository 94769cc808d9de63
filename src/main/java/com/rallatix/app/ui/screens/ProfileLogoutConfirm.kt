/*
 * Confirms logout by hiding the dialog through the shared flag, then running the logout callback.
 */
package com.rallatix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ProfileLogoutConfirm(
    private val onLogout: () -> Unit,
    private val showLogoutDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = false
        onLogout()
    }
}
