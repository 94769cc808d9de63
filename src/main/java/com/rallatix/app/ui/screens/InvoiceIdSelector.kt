/*
 * Maps an invoice to its id, typed as Any.
 */
package com.rallatix.app.ui.screens

import com.rallatix.app.data.Invoice

internal object InvoiceIdSelector : (Invoice) -> Any {
    override operator fun invoke(invoice: Invoice): Any = invoice.id
}
