/*
 * Turns a NavHostController into a plain callback that goes back one screen.
 */
package com.rallatix.app.ui.navigation

import androidx.navigation.NavHostController

internal class PopBackStackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        // Removes the top back stack entry; if the stack cannot be popped, nothing changes.
        navController.popBackStack()
    }
}
