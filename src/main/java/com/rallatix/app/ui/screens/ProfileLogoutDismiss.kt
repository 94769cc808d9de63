/*
 * Dismisses the logout dialog by clearing the shared flag and nothing more.
 */
package com.rallatix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ProfileLogoutDismiss(
    private val showLogoutDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = false
    }
}
