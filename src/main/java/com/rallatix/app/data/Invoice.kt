package com.rallatix.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign a new key on insert. copy() keeps the old createdAt and updatedAt
 * unless they are passed in.
 */
@Entity(tableName = "invoices")
data class Invoice(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val vendorName: String? = null,
    val invoiceNumber: String? = null,
    val amount: Double? = null,
    val date: String? = null,
    val taxAmount: Double? = null,
    val itemsJson: String? = null, // Store items array as JSON string
    val imagePath: String? = null,
    val notes: String? = null,
    val rawText: String? = null,
    val type: String? = "Sales",
    val paidAmount: Double? = 0.0,
    val status: String? = "Unpaid",
    val isSynced: Boolean = false,
    val remoteId: String? = null,
    val reference: String? = null,
    val selectedBankId: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)

// ──────────────────────────────────────────────────────────────────
// UI-layer extension helpers (formatted display strings)
// ──────────────────────────────────────────────────────────────────

/** Returns the amount as a formatted currency string, e.g. "₹1,234.50". */
fun Invoice.formattedAmount(): String =
    amount?.let { "₹${"%,.2f".format(it)}" } ?: "₹0.00"

/** Returns the tax amount as a formatted currency string. */
fun Invoice.formattedTax(): String =
    taxAmount?.let { "₹${"%,.2f".format(it)}" } ?: "₹0.00"
