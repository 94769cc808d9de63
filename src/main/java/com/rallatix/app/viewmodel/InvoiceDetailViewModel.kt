/*
 * Loads one invoice by id into an observable flow and reports loading progress and errors through
 * a separate UI state. refresh and deleteInvoice both read the currently held invoice, so they do
 * nothing until a loadInvoice call has stored one. Errors from loading or deleting become a
 * message in the UI state. The delete callback runs only after the repository delete returns
 * without throwing.
 */
package com.rallatix.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rallatix.app.RallatixApplication
import com.rallatix.app.data.Invoice
import com.rallatix.app.data.InvoiceRepository
import com.rallatix.app.utils.ImageUtils
import com.google.firebase.FirebaseException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for Invoice Detail screen
 * Loads invoice from Firebase and handles delete operations
 */
class InvoiceDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "InvoiceDetailVM"
    /**
     * If the cast fails, the error is logged and rethrown as IllegalStateException, so creating
     * this ViewModel fails.
     */
    private val repository: InvoiceRepository = try {
        Log.d(TAG, "Getting repository from application")
        (application as RallatixApplication).invoiceRepository
    } catch (e: Exception) {
        Log.e(TAG, "Failed to get repository", e)
        throw IllegalStateException("Repository init failed: ${e.message}", e)
    }

    private val _invoice = MutableStateFlow<Invoice?>(null)
    val invoice: StateFlow<Invoice?> = _invoice.asStateFlow()

    private val _uiState = MutableStateFlow(InvoiceDetailUiState())
    val uiState: StateFlow<InvoiceDetailUiState> = _uiState.asStateFlow()

    init {
        Log.d(TAG, "InvoiceDetailViewModel initialized")
    }

    /**
     * Load invoice by ID
     */
    fun loadInvoice(invoiceId: Long) {
        Log.d(TAG, "loadInvoice called with ID: $invoiceId")

        viewModelScope.launch {
            try {
                // Any error left from an earlier attempt is cleared before the new load starts.
                _uiState.update { it.copy(isLoading = true, error = null) }
                Log.d(TAG, "Loading invoice from Firebase...")

                val loadedInvoice = repository.getInvoiceById(invoiceId)

                Log.d(TAG, "Repository returned: ${if (loadedInvoice == null) "NULL" else "Invoice: ${loadedInvoice.vendorName}"}")

                // This is assigned even when the result is null, so a missing id also clears any
                // invoice shown before.
                _invoice.value = loadedInvoice

                if (loadedInvoice != null) {
                    Log.d(TAG, "Invoice loaded successfully")
                    _uiState.update { it.copy(isLoading = false, error = null) }
                } else {
                    Log.w(TAG, "Invoice not found for ID: $invoiceId")
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = "Invoice not found (ID: $invoiceId)"
                        )
                    }
                }
            } catch (e: FirebaseException) {
                // FirebaseException is caught before the general Exception handler, which gives
                // Firebase failures their own message prefix.
                val msg = "Firebase error: ${e.message}"
                Log.e(TAG, msg, e)
                _uiState.update { it.copy(isLoading = false, error = msg) }
            } catch (e: Exception) {
                // The exception's simple class name is included, so a timeout could read, for
                // example, "Error loading invoice: IOException: timeout".
                val msg = "Error loading invoice: ${e.javaClass.simpleName}: ${e.message}"
                Log.e(TAG, msg, e)
                _uiState.update { it.copy(isLoading = false, error = msg) }
            }
        }
    }

    /**
     * Does nothing when no invoice is held, for example before the first successful load or after
     * a load that found nothing.
     */
    fun refresh() {
        // Reload from current invoice's ID
        _invoice.value?.let { current ->
            loadInvoice(current.id)
        }
    }

    /**
     * Delete the current invoice from Firebase
     */
    fun deleteInvoice(onDeleted: () -> Unit) {
        // Deleting does not change the loading flag; only a failure changes the UI state.
        viewModelScope.launch {
            try {
                // When no invoice is held, the block is skipped without an error and onDeleted is
                // never called.
                _invoice.value?.let { invoice ->
                    Log.d(TAG, "Deleting invoice from Firebase: ${invoice.id}")

                    // Delete the image file if it exists
                    invoice.imagePath?.let { imagePath ->
                        try {
                            // A failure here is logged and swallowed, and the repository delete
                            // still runs.
                            ImageUtils.deleteImage(imagePath)
                            Log.d(TAG, "Image deleted: $imagePath")
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to delete image: ${e.message}", e)
                            // Don't fail the entire operation if image deletion fails
                        }
                    }

                    // Delete from Firebase
                    repository.deleteInvoice(invoice)

                    Log.d(TAG, "Invoice deleted from Firebase")
                    // Runs in the ViewModel's coroutine after the repository delete has returned.
                    onDeleted()
                }
            } catch (e: Exception) {
                val msg = "Delete failed: ${e.message}"
                Log.e(TAG, msg, e)
                // The held invoice stays unchanged after a failed delete, so the screen can still
                // show it together with this message.
                _uiState.update { it.copy(error = msg) }
            }
        }
    }
}
