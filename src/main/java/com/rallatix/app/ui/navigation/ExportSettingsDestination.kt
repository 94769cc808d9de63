/*
 * Wraps ExportSettingsScreen as a composable route body for a navigation graph, with the route's
 * scope and back stack entry passed in by the caller.
 */
package com.rallatix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallatix.app.ui.screens.ExportSettingsScreen

internal class ExportSettingsDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Back pops the top entry, so the user returns to the screen below it on the back stack.
        ExportSettingsScreen(onBack = { navController.popBackStack() })
    }
}
