/*
 * Keeps invoice fields as editable strings and converts them to and from an Invoice. toInvoice
 * turns blank strings into null, parses amount and taxAmount to Double (unparsable text such as
 * "12,5" gives null), and treats unparsable paidAmount as 0.0. Each call to toInvoice stamps both
 * createdAt and updatedAt with the current time and takes its id from existingId. The payments
 * list is not passed to Invoice, and fromInvoice leaves it empty. PaymentAccount pairs a bank name
 * with an account number.
 */
package com.rallatix.app.data

import kotlin.text.toDoubleOrNull

/**
 * Holds invoice fields as plain strings so they can be edited before
 * being converted into an [Invoice].
 */
data class InvoiceData(
    val vendorName: String = "",
    val invoiceNumber: String = "",
    val amount: String = "",
    val date: String = "",
    val taxAmount: String = "",
    val notes: String = "",
    val rawText: String = "",
    val imagePath: String = "",
    val itemsJson: String = "",
    val type: String = "Sales",
    val paidAmount: String = "0",
    val status: String = "Unpaid",
    val isSynced: Boolean = false,
    val reference: String = "",
    val selectedBankId: String = "",
    val payments: List<PaymentAccount> = emptyList()
) {
    /**
     * Converts this holder into an [Invoice]; blank text fields become null.
     */
    fun toInvoice(existingId: Long = 0): Invoice = Invoice(
        id = existingId,
        vendorName = vendorName.ifBlank { null },
        invoiceNumber = invoiceNumber.ifBlank { null },
        amount = amount.toDoubleOrNull(),
        date = date.ifBlank { null },
        taxAmount = taxAmount.toDoubleOrNull(),
        itemsJson = itemsJson.ifBlank { null },
        imagePath = imagePath.ifBlank { null },
        notes = notes.ifBlank { null },
        rawText = rawText.ifBlank { null },
        type = type,
        paidAmount = paidAmount.toDoubleOrNull() ?: 0.0,
        status = status,
        isSynced = isSynced,
        reference = reference.ifBlank { null },
        selectedBankId = selectedBankId.ifBlank { null },
        createdAt = System.currentTimeMillis(),
        updatedAt = System.currentTimeMillis()
    )

    companion object {
        /**
         * Creates an [InvoiceData] holder from an [Invoice].
         */
        fun fromInvoice(invoice: Invoice): InvoiceData = InvoiceData(
            vendorName     = invoice.vendorName ?: "",
            invoiceNumber  = invoice.invoiceNumber ?: "",
            amount         = invoice.amount?.toString() ?: "",
            date           = invoice.date ?: "",
            taxAmount      = invoice.taxAmount?.toString() ?: "",
            notes          = invoice.notes ?: "",
            rawText        = invoice.rawText ?: "",
            imagePath      = invoice.imagePath ?: "",
            itemsJson      = invoice.itemsJson ?: "",
            type           = invoice.type ?: "Sales",
            paidAmount     = (invoice.paidAmount ?: 0.0).toString(),
            status         = invoice.status ?: "Unpaid",
            isSynced       = invoice.isSynced,
            reference      = invoice.reference ?: "",
            selectedBankId = invoice.selectedBankId ?: ""
        )
    }
}

/** A bank account a bill can be paid into, shown by the bill's bank selector. */
data class PaymentAccount(
    val bankName: String,
    val accountNumber: String
)
