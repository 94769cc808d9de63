/*
 * Builds the app's navigation graph as a function object that takes a NavGraphBuilder and
 * registers one composable destination per Screen route. Most destinations hand the shared
 * navController to a screen function, which does its own navigating. Invoices, Edit and
 * InvoiceDetail each declare the invoice-id argument, and Edit also gets the scanned-invoice state
 * passed in at construction. Profile and Chat are built inline, with callbacks that navigate, sign
 * out or pop the back stack.
 */
package com.rallatix.app.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.rallatix.app.data.InvoiceData
import com.rallatix.app.ui.screens.ChatScreen
import com.rallatix.app.ui.screens.ProfileScreen
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

/**
 * Holds the controller, the update callback and the scanned-invoice state so that every
 * destination lambda captures the same instances.
 */
internal class AppNavigationNavGraphBuilder(
    private val navController: NavHostController,
    private val onCheckForUpdates: () -> Unit,
    private val scannedInvoiceData: MutableState<InvoiceData>
) : (NavGraphBuilder) -> Unit {
    /**
     * Registration order does not decide the start destination.
     */
    override fun invoke(graph: NavGraphBuilder) {
        graph.composable(route = Screen.Splash.route) { splashScreen(navController = navController) }

        graph.composable(route = Screen.Login.route) { loginScreen(navController = navController) }

        graph.composable(route = Screen.GetStarted.route) { getStartedScreen(navController = navController) }

        graph.composable(route = Screen.Home.route) { homeScreen(navController = navController) }

        graph.composable(route = Screen.Analytics.route) { analyticsScreen(navController = navController) }

        graph.composable(
            route = Screen.Invoices.route,
            arguments = listOf(navArgument(Screen.INVOICE_ID_ARG, invoicesInvoiceIdArgument))
        ) { 
            invoicesScreen(navController = navController)
        }

        graph.composable(route = Screen.Profile.route) { 
            ProfileScreen(
                onNavigateToExport = { navController.navigate(Screen.ExportSettings.route) },
                onNavigateToSecurity = { navController.navigate(Screen.SecuritySettings.route) },
                onNavigateToHelp = { navController.navigate(Screen.HelpCenter.route) },
                onNavigateToAbout = { navController.navigate(Screen.About.route) },
                onCheckForUpdates = onCheckForUpdates,
                onLogout = {
                    Firebase.auth.signOut()
                    navController.navigate(Screen.Login.route) {
                        // popUpTo(0) with inclusive pops the entire back stack, leaving Login as
                        // the only entry so Back cannot return to signed-in screens.
                        popUpTo(0) { inclusive = true }
                    }
                }
            ) 
        }

        graph.composable(route = Screen.Chat.route) { 
            ChatScreen(
                onClose = { navController.popBackStack() }
            )
        }
        
        graph.composable(route = Screen.ExportSettings.route) { exportSettingsScreen(navController = navController) }
        
        graph.composable(route = Screen.SecuritySettings.route) { securitySettingsScreen(navController = navController) }
        
        graph.composable(route = Screen.HelpCenter.route) { helpCenterScreen(navController = navController) }
        
        graph.composable(route = Screen.About.route) { aboutScreen(navController = navController) }

        graph.composable(route = Screen.Scan.route) { scanScreen(navController = navController) }

        graph.composable(
            route = Screen.Edit.route,
            arguments = listOf(navArgument(Screen.INVOICE_ID_ARG, editInvoiceIdArgument))
        ) { 
            editScreen(
                scannedInvoiceData = scannedInvoiceData,
                navController = navController
            )
        }

        graph.composable(route = Screen.Notifications.route) { notificationsScreen(navController = navController) }

        graph.composable(
            route = Screen.InvoiceDetail.route,
            arguments = listOf(navArgument(Screen.INVOICE_ID_ARG, invoiceDetailInvoiceIdArgument))
        ) {
            invoiceDetailScreen(navController = navController)
        }
    }
}
