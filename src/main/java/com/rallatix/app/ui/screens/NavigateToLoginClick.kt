/*
 * Click handler that only forwards the call to onNavigateToLogin.
 */
package com.rallatix.app.ui.screens

internal class NavigateToLoginClick(
    private val onNavigateToLogin: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onNavigateToLogin()
    }
}
