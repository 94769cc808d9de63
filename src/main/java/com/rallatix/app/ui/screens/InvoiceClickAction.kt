/*
 * A zero-argument callback that passes its captured invoice's id to the supplied handler.
 */
package com.rallatix.app.ui.screens

import com.rallatix.app.data.Invoice

internal class InvoiceClickAction(
    private val onInvoiceClick: (Long) -> Unit,
    private val invoice: Invoice
) : () -> Unit {
    override operator fun invoke() {
        onInvoiceClick(invoice.id)
    }
}
