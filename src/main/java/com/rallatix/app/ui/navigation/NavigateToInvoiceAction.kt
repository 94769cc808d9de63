/*
 * Navigates to the invoices route built for a given invoice id.
 */
package com.rallatix.app.ui.navigation

import androidx.navigation.NavHostController

internal class NavigateToInvoiceAction(private val navController: NavHostController) : (Long) -> Unit {
    override fun invoke(id: Long) {
        navController.navigate(Screen.Invoices.createRoute(id)) {
            // Inclusive popUpTo first clears any entry matching the invoices route, so repeated
            // calls replace it instead of stacking copies.
            popUpTo(Screen.Invoices.route) { inclusive = true }
        }
    }
}
