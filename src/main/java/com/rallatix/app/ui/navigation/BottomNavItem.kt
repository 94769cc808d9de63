/*
 * Defines the five bottom-bar tabs as fixed objects, each pairing a route, a label and an outlined
 * icon. Each route is read from the matching Screen object, so selecting a tab leads to the same
 * destination the rest of the app uses.
 */
package com.rallatix.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoGraph
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.ui.graphics.vector.ImageVector

sealed class BottomNavItem(
    val route: String,
    val title: String,
    val icon: ImageVector
) {
    object Home : BottomNavItem(Screen.Home.route, "Home", Icons.Outlined.Home)
    /**
     * This tab takes the full Invoices pattern, including its optional invoiceId placeholder,
     * rather than a createRoute result.
     */
    object Invoices : BottomNavItem(Screen.Invoices.route, "Bills", Icons.Outlined.ReceiptLong)
    object Analytics : BottomNavItem(Screen.Analytics.route, "Insights", Icons.Outlined.AutoGraph)
    object Chat : BottomNavItem(Screen.Chat.route, "Buddy", Icons.Outlined.SmartToy)
    object Profile : BottomNavItem(Screen.Profile.route, "Account", Icons.Outlined.PersonOutline)
}
