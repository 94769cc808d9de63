package com.rallatix.app.ui.screens

/**
 * Click handler of [LoginScreen]'s sign-up link; forwards to [onNavigateToSignUp].
 */
internal class LoginScreenNavigateToSignUp(
    private val onNavigateToSignUp: () -> Unit
) : () -> Unit {
    /**
     * Only forwards the click to onNavigateToSignUp, with no other action.
     */
    override fun invoke() {
        onNavigateToSignUp()
    }
}
