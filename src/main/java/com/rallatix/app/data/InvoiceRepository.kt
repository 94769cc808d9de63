/*
 * Reads and writes invoice documents in the Firestore "invoices" collection, where each document
 * is named by the decimal string of a Long invoice ID. The listening methods wrap a snapshot
 * listener in callbackFlow and map each document through documentToInvoice. Documents that fail to
 * parse are dropped, and a listener error becomes an empty list, or null in the single-document
 * flow. One-shot reads await their task and fall back to null or zero on failure, while writes log
 * and rethrow. invoiceToMap and documentToInvoice are the two directions of the field mapping, and
 * the companion's AtomicLong supplies IDs for inserts.
 */
package com.rallatix.app.data

import android.util.Log
import com.rallatix.app.utils.FirebaseManager
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import java.util.concurrent.atomic.AtomicLong

/**
 * Repository for Invoice operations using Firebase Firestore
 */
class InvoiceRepository {
    
    private val TAG = "InvoiceRepository"
    private val firestore = FirebaseManager.firestore
    /**
     * Every query and write in the class goes through this one collection reference.
     */
    private val invoicesCollection = firestore.collection("invoices")
    
    /**
     * Get all invoices as Flow for real-time updates
     */
    val allInvoices: Flow<List<Invoice>> = callbackFlow {
        // Newest first by createdAt; an orderBy query in Firestore leaves out documents that lack
        // the ordered field, so such invoices never appear here.
        val listener = invoicesCollection
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot: QuerySnapshot?, error: FirebaseFirestoreException? ->
                if (error != null) {
                    Log.e(TAG, "Error listening to invoices: ${error.message}", error)
                    // The flow emits an empty list and stays open rather than failing, so a
                    // listener error reaches collectors in the same form as an empty collection.
                    trySend(emptyList())
                    return@addSnapshotListener
                }
                
                // A null snapshot yields an empty list, and a document with no data is parsed from
                // an empty map, so it becomes an invoice with default fields instead of being
                // skipped.
                val invoices = snapshot?.documents?.mapNotNull { doc: DocumentSnapshot ->
                    try {
                        documentToInvoice(doc.id, doc.data ?: emptyMap())
                    } catch (e: Exception) {
                        Log.e(TAG, "Error parsing invoice: ${e.message}", e)
                        null
                    }
                } ?: emptyList()
                // trySend never suspends inside the listener callback; if the flow's buffer is
                // full it returns a failed result rather than blocking.
                trySend(invoices)
            }
        
        // awaitClose keeps the producer alive until the collector cancels and then removes the
        // Firestore listener; callbackFlow throws IllegalStateException if its block returns
        // without it.
        awaitClose { listener.remove() }
    }
    
    /**
     * Get recent invoices with limit
     */
    fun getRecentInvoices(limit: Int = 5): Flow<List<Invoice>> = callbackFlow {
        // The ordering is the same as allInvoices, capped at limit. With the default of 5 and 12
        // invoices, only the five with the largest createdAt are delivered, and each change
        // re-emits the whole list. Firestore rejects a limit below 1 when the query is built,
        // which fails the flow.
        val listener = invoicesCollection
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(limit.toLong())
            .addSnapshotListener { snapshot: QuerySnapshot?, error: FirebaseFirestoreException? ->
                if (error != null) {
                    // Unlike allInvoices, neither listener errors nor parse failures are logged
                    // here.
                    trySend(emptyList())
                    return@addSnapshotListener
                }
                
                val invoices = snapshot?.documents?.mapNotNull { doc: DocumentSnapshot ->
                    try {
                        documentToInvoice(doc.id, doc.data ?: emptyMap())
                    } catch (e: Exception) {
                        null
                    }
                } ?: emptyList()
                trySend(invoices)
            }
        
        awaitClose { listener.remove() }
    }
    
    /**
     * Search invoices by vendor name
     */
    fun searchInvoices(query: String): Flow<List<Invoice>> = callbackFlow {
        // Prefix matching on vendor name
        val listener = invoicesCollection
            .orderBy("vendorName")
            .startAt(query)
            .endAt(query + "\uf8ff")
            .addSnapshotListener { snapshot: QuerySnapshot?, error: FirebaseFirestoreException? ->
                if (error != null) {
                    trySend(emptyList())
                    return@addSnapshotListener
                }
                
                val invoices = snapshot?.documents?.mapNotNull { doc: DocumentSnapshot ->
                    try {
                        documentToInvoice(doc.id, doc.data ?: emptyMap())
                    } catch (e: Exception) {
                        null
                    }
                } ?: emptyList()
                trySend(invoices)
            }
        
        awaitClose { listener.remove() }
    }
    
    /**
     * Get invoice by ID
     */
    suspend fun getInvoiceById(id: Long): Invoice? {
        return try {
            // The document name is built with toString, as in insertInvoice. A missing document
            // returns null, and so does any fetch or parse failure, after it is logged.
            val doc = invoicesCollection.document(id.toString()).get().await()
            if (doc.exists()) {
                documentToInvoice(doc.id, doc.data ?: emptyMap())
            } else null
        } catch (e: Exception) {
            Log.e(TAG, "Error getting invoice by ID: ${e.message}", e)
            null
        }
    }
    
    /**
     * Get invoice by ID as Flow (real-time)
     */
    fun getInvoiceByIdFlow(id: Long): Flow<Invoice?> = callbackFlow {
        val docRef = invoicesCollection.document(id.toString())
        // An error, a missing document or a parse failure each emit null, so a deleted invoice
        // reaches collectors as null while the listener keeps running.
        val listener = docRef.addSnapshotListener { snapshot: DocumentSnapshot?, error: FirebaseFirestoreException? ->
            if (error == null && snapshot != null && snapshot.exists()) {
                try {
                    trySend(documentToInvoice(snapshot.id, snapshot.data ?: emptyMap()))
                } catch (e: Exception) {
                    trySend(null)
                }
            } else {
                trySend(null)
            }
        }
        awaitClose { listener.remove() }
    }
    
    /**
     * Insert invoice
     */
    suspend fun insertInvoice(invoice: Invoice): Long {
        return try {
            // The millisecond clock doubles as the document ID and the returned invoice ID; an
            // insert in the same millisecond as the last one takes the next free number instead.
            val id = lastId.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }
            // For example, if lastId is 1000 and the clock reads 1000, the ID is 1001; if the
            // clock reads 1500, it is 1500.
            val docRef = invoicesCollection.document(id.toString())
            
            // set overwrites any existing document with that name. The stored id field is the new
            // ID, and the incoming invoice.id is ignored.
            docRef.set(invoiceToMap(invoice, id)).await()
            Log.d(TAG, "Invoice inserted to Firestore: $id")
            id
        } catch (e: Exception) {
            Log.e(TAG, "Failed to insert invoice: ${e.message}", e)
            // Unlike the reads, write failures reach the caller.
            throw e
        }
    }
    
    /**
     * Update invoice
     */
    suspend fun updateInvoice(invoice: Invoice) {
        try {
            val docRef = invoicesCollection.document(invoice.id.toString())
            // set replaces the whole document, so fields that invoiceToMap does not produce are
            // removed, and a missing document is created rather than rejected.
            docRef.set(invoiceToMap(invoice, invoice.id)).await()
            Log.d(TAG, "Invoice updated in Firestore: ${invoice.id}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update invoice: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Delete invoice
     */
    suspend fun deleteInvoice(invoice: Invoice) {
        try {
            // A Firestore delete succeeds even when no such document exists, so deleting an
            // unknown invoice does not throw.
            invoicesCollection.document(invoice.id.toString()).delete().await()
            Log.d(TAG, "Invoice deleted from Firestore: ${invoice.id}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to delete invoice: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Delete invoice by ID
     */
    suspend fun deleteInvoiceById(id: Long) {
        // As in deleteInvoice, failures are logged and rethrown, so callers see them.
        try {
            invoicesCollection.document(id.toString()).delete().await()
            Log.d(TAG, "Invoice deleted by ID: $id")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to delete invoice by ID: ${e.message}", e)
            throw e
        }
    }
    
    /**
     * Get invoice count
     */
    suspend fun getInvoiceCount(): Int {
        return try {
            // The count is taken by downloading every document in the collection, so its cost
            // grows with the collection.
            val snapshot = invoicesCollection.get().await()
            snapshot.size()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get invoice count: ${e.message}", e)
            0
        }
    }
    
    /**
     * Get total amount of all invoices
     */
    suspend fun getTotalAmount(): Double {
        return try {
            val snapshot = invoicesCollection.get().await()
            // A missing amount counts as 0.0, and any failure makes the whole result 0.0 after
            // logging.
            snapshot.documents.sumOf { it.getDouble("amount") ?: 0.0 }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get total amount: ${e.message}", e)
            0.0
        }
    }
    
    /**
     * Get highest invoice amount
     */
    suspend fun getHighestAmount(): Double {
        return try {
            val snapshot = invoicesCollection
                .orderBy("amount", Query.Direction.DESCENDING)
                .limit(1)
                .get()
                .await()
            // An empty collection leaves no document here and yields 0.0; documents without an
            // amount are left out by the orderBy.
            val doc = snapshot.documents.firstOrNull()
            doc?.getDouble("amount") ?: 0.0
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get highest amount: ${e.message}", e)
            0.0
        }
    }
    
    /**
     * Sync invoice - writes it to Firestore and returns a copy marked as synced
     */
    suspend fun syncInvoiceToCloud(invoice: Invoice): Invoice? {
        return try {
            // updateInvoice rethrows its failures, and they are caught below and turned into null.
            // On success, an invoice with id 1700 comes back with remoteId "1700" and isSynced
            // true. The copy itself is not written again.
            updateInvoice(invoice)
            invoice.copy(
                isSynced = true,
                remoteId = invoice.id.toString()
            )
        } catch (e: Exception) {
            Log.e(TAG, "Sync failed: ${e.message}", e)
            null
        }
    }
    
    // Helper functions for conversion
    
    private fun documentToInvoice(docId: String, data: Map<String, Any>): Invoice {
        // A document ID that is not numeric maps to id 0, while remoteId keeps the real ID, so
        // later lookups or deletes by id would address document "0".
        return Invoice(
            id = docId.toLongOrNull() ?: 0,
            vendorName = data["vendorName"] as? String,
            invoiceNumber = data["invoiceNumber"] as? String,
            amount = data["amount"] as? Double,
            date = data["date"] as? String,
            taxAmount = data["taxAmount"] as? Double,
            itemsJson = data["itemsJson"] as? String,
            imagePath = data["imagePath"] as? String,
            notes = data["notes"] as? String,
            rawText = data["rawText"] as? String,
            type = data["type"] as? String ?: "Sales",
            paidAmount = (data["paidAmount"] as? Double) ?: 0.0,
            status = data["status"] as? String ?: "Unpaid",
            createdAt = (data["createdAt"] as? Long) ?: System.currentTimeMillis(),
            updatedAt = (data["updatedAt"] as? Long) ?: System.currentTimeMillis(),
            isSynced = true,
            remoteId = docId,
            reference = data["reference"] as? String,
            selectedBankId = data["selectedBankId"] as? String
        )
    }
    
    /**
     * createdAt is copied as given, while updatedAt is always the current clock. Null properties
     * stay in the map, so set stores them as null fields. documentToInvoice does not read back the
     * id written here; it takes the ID from the document name.
     */
    private fun invoiceToMap(invoice: Invoice, id: Long): Map<String, Any?> {
        return hashMapOf(
            "id" to id,
            "vendorName" to invoice.vendorName,
            "invoiceNumber" to invoice.invoiceNumber,
            "amount" to invoice.amount,
            "date" to invoice.date,
            "taxAmount" to invoice.taxAmount,
            "itemsJson" to invoice.itemsJson,
            "imagePath" to invoice.imagePath,
            "notes" to invoice.notes,
            "rawText" to invoice.rawText,
            "type" to invoice.type,
            "paidAmount" to invoice.paidAmount,
            "status" to invoice.status,
            "reference" to invoice.reference,
            "selectedBankId" to invoice.selectedBankId,
            "createdAt" to invoice.createdAt,
            "updatedAt" to System.currentTimeMillis()
        )
    }

    /**
     * Kept in the companion so all InvoiceRepository instances draw from one counter, which starts
     * at 0 in each process. updateAndGet retries on contention, so concurrent inserts never
     * receive the same value.
     */
    companion object {
        /** The last invoice ID handed out in this process. */
        private val lastId = AtomicLong()
    }
}
