/*
 * Lists every navigation destination as an object holding its route pattern. Destinations that
 * take an invoice id also build concrete routes from it, and INVOICE_ID_ARG names the placeholder
 * they share.
 */
package com.rallatix.app.ui.navigation

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Login : Screen("login")
    object Home : Screen("home")
    object Invoices : Screen("invoices?invoiceId={invoiceId}") {
        /**
         * An id of 0 means no invoice was picked: createRoute(42) gives "invoices?invoiceId=42",
         * while createRoute() gives plain "invoices".
         */
        fun createRoute(invoiceId: Long = 0L) = if (invoiceId != 0L) "invoices?invoiceId=$invoiceId" else "invoices"
    }
    object Scan : Screen("scan")
    object Chat : Screen("chat")
    object Analytics : Screen("analytics")
    object Notifications : Screen("notifications")
    object GetStarted : Screen("get_started")

    object Profile : Screen("profile")
    object SecuritySettings : Screen("settings/security")
    object ExportSettings : Screen("settings/export")
    object About : Screen("settings/about")
    object HelpCenter : Screen("settings/help")

    object Edit : Screen("edit/{invoiceId}") {
        /**
         * Unlike Invoices, the default of 0 is still placed in the path, giving "edit/0".
         */
        fun createRoute(invoiceId: Long = 0) = "edit/$invoiceId"
    }

    object InvoiceDetail : Screen("invoice/{invoiceId}") {
        fun createRoute(invoiceId: Long) = "invoice/$invoiceId"
    }



    companion object {
        /**
         * Matches the {invoiceId} placeholder in the Invoices, Edit and InvoiceDetail patterns.
         */
        const val INVOICE_ID_ARG = "invoiceId"
    }
}
