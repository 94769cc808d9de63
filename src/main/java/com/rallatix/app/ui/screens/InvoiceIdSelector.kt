/*
 * Maps an invoice to its id, typed as Any.
 */
package com.rallatix.app.ui.screens

import com.rallatix.app.data.Invoice

internal object InvoiceIdSelector : Function1<Invoice, Any> {
    override operator fun invoke(it: Invoice): Any = it.id
}
