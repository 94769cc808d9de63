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
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
