/*
 * Renders one invoice row of a lazy list by index, pairing the invoice with a remembered click
 * action.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.rallatix.app.data.Invoice

class InvoiceItemContent(
    private val items: List<Any?>,
    private val onInvoiceClick: (Long) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, it: Int) {
        // Throws ClassCastException if this index holds a non-Invoice.
        val item = items[it] as Invoice
        // Keyed on the handler and the invoice, so the same action object survives recompositions
        // until either one changes.
        val onClick = remember(onInvoiceClick, item) { InvoiceClickAction(onInvoiceClick, item) }
        AnalyticsInvoiceItem(item, onClick)
    }
}
