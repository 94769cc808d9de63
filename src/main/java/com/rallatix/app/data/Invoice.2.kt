package com.rallatix.app.data

// ──────────────────────────────────────────────────────────────────
// UI-layer extension helpers (formatted display strings)
// ──────────────────────────────────────────────────────────────────

/** Returns the amount as a formatted currency string, e.g. "₹1,234.50". */
fun Invoice.formattedAmount(): String =
    amount?.let { "₹${"%,.2f".format(it)}" } ?: "₹0.00"

/** Returns the tax amount as a formatted currency string. */
fun Invoice.formattedTax(): String =
    taxAmount?.let { "₹${"%,.2f".format(it)}" } ?: "₹0.00"
