/*
 * Click handler for a bottom-dock item that navigates to the item's route only when it is not
 * already selected, so tapping the current tab does nothing.
 */
package com.rallatix.app.ui.navigation

import androidx.navigation.NavHostController

internal class RallatixDockItemAction(
    private val selected: Boolean,
    private val navController: NavHostController,
    private val item: BottomNavItem
) : () -> Unit {
    override fun invoke() {
        if (!selected) {
            navController.navigate(item.route) {
                // Pop back to Home, saving and restoring tab state
                popUpTo(Screen.Home.route) { saveState = true }
                // Stops a second copy of the destination from being pushed when it is already on
                // top.
                launchSingleTop = true
                restoreState = true
            }
        }
    }
}
