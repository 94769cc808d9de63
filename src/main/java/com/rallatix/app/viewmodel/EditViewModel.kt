/*
 * Holds an invoice edit form and the screen's status, and saves the form through the application's
 * invoice repository. The field values live in one StateFlow of InvoiceData, and the loading,
 * saving, success and error flags live in another. The UI collects both flows and writes back
 * through the update methods. loadInvoice or initWithData fills the form, the setters or
 * updateFormData change it, and saveInvoice inserts or updates it by the remembered ID and then
 * syncs the result to the cloud. reset returns everything to a blank new invoice.
 */
package com.rallatix.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.rallatix.app.RallatixApplication
import com.rallatix.app.data.InvoiceData
import com.rallatix.app.data.InvoiceRepository
import com.google.firebase.FirebaseException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Edit invoice screen.
 */
class EditViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * The cast requires the running Application to be RallatixApplication; any other class makes
     * construction throw ClassCastException.
     */
    private val repository = (application as RallatixApplication).invoiceRepository

    /**
     * Set by loadInvoice and by the first insert, and passed to toInvoice on every save.
     */
    private var currentInvoiceId: Long = 0L

    private val _uiState = MutableStateFlow(EditUiState())
    val uiState: StateFlow<EditUiState> = _uiState.asStateFlow()

    /**
     * Each setter replaces this value with a copy, so collectors see every single edit.
     */
    private val _formData = MutableStateFlow(InvoiceData())
    val formData: StateFlow<InvoiceData> = _formData.asStateFlow()

    /**
     * Initialize the form with the given data.
     */
    fun initWithData(data: InvoiceData) {
        // Clears isLoading but leaves any existing errorMessage in place.
        _formData.value = data
        _uiState.update { it.copy(isLoading = false) }
    }

    /**
     * Load an invoice for editing.
     */
    fun loadInvoice(invoiceId: Long) {
        // The ID is stored before the load finishes, so a save after a missing or failed load
        // still updates this ID instead of inserting.
        currentInvoiceId = invoiceId

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }

            try {
                val invoice = repository.getInvoiceById(invoiceId)

                // A null result keeps the previous form data and only reports the error.
                if (invoice != null) {
                    _formData.value = InvoiceData.fromInvoice(invoice)
                    _uiState.update { it.copy(isLoading = false) }
                } else {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "Invoice not found"
                        )
                    }
                }
            } catch (e: Exception) {
                // e.message can be null, so errorMessage may stay null even though the load
                // failed.
                _uiState.update {
                    it.copy(isLoading = false, errorMessage = e.message)
                }
            }
        }
    }

    // Form field update methods

    fun updateVendorName(value: String) {
        _formData.update { it.copy(vendorName = value) }
    }

    fun updateInvoiceNumber(value: String) {
        _formData.update { it.copy(invoiceNumber = value) }
    }

    fun updateAmount(value: String) {
        // Ensure only numeric input with one decimal point
        val filtered = value.filter { it.isDigit() || it == '.' }
            .let {
                // Prevent multiple decimal points
                val parts = it.split('.')
                // Everything after the first point is joined into the fraction, for example
                // "1.2.3a" filters to "1.2.3", splits into 1, 2 and 3, and becomes "1.23".
                if (parts.size > 2) {
                    parts[0] + "." + parts.drop(1).joinToString("")
                } else {
                    it
                }
            }
        _formData.update { it.copy(amount = filtered) }
    }

    fun updateDate(value: String) {
        _formData.update { it.copy(date = value) }
    }

    fun updateTaxAmount(value: String) {
        // Only non-digit, non-point characters are removed here, so "1.2.3" is stored unchanged.
        val filtered = value.filter { it.isDigit() || it == '.' }
        _formData.update { it.copy(taxAmount = filtered) }
    }

    fun updateNotes(value: String) {
        _formData.update { it.copy(notes = value) }
    }

    fun updateItemsJson(value: String) {
        _formData.update { it.copy(itemsJson = value) }
    }

    fun updateType(value: String) {
        _formData.update { it.copy(type = value) }
    }

    fun updatePaidAmount(value: String) {
        // Same filter as the tax amount, keeping every decimal point.
        val filtered = value.filter { it.isDigit() || it == '.' }
        _formData.update { it.copy(paidAmount = filtered) }
    }

    fun updateStatus(value: String) {
        _formData.update { it.copy(status = value) }
    }

    fun updateSyncStatus(value: Boolean) {
        _formData.update { it.copy(isSynced = value) }
    }

    fun updateReference(value: String) {
        _formData.update { it.copy(reference = value) }
    }

    fun updateSelectedBank(value: String) {
        _formData.update { it.copy(selectedBankId = value) }
    }

    /**
     * Applies one edit of the form, given as a copy of the current data.
     */
    fun updateFormData(transform: (InvoiceData) -> InvoiceData) {
        // MutableStateFlow.update can rerun the transform when another write races it, so the
        // transform should only build the new value.
        _formData.update(transform)
    }

    /**
     * Save the invoice (insert or update).
     * @param onSuccess callback when save completes successfully
     */
    fun saveInvoice(onSuccess: () -> Unit) {
        viewModelScope.launch {
            // The old error is cleared so it does not show beside the new result; isSuccess is not
            // reset here.
            _uiState.update { it.copy(isSaving = true, errorMessage = null) }
            Log.d("EditViewModel", "Save started")

            try {
                Log.d("EditViewModel", "Converting form data to invoice")
                // On the first save this invoice carries ID zero.
                val invoice = _formData.value.toInvoice(currentInvoiceId)
                Log.d("EditViewModel", "Invoice created: ${invoice.vendorName}")

                // Zero marks a new invoice, so the first save inserts and keeps the new ID, and later
                // saves update it; reset() and the initial value keep that rule, while initWithData
                // never changes the ID.
                val savedId: Long = if (currentInvoiceId == 0L) {
                    Log.d("EditViewModel", "Inserting new invoice")
                    repository.insertInvoice(invoice).also { currentInvoiceId = it }
                } else {
                    Log.d("EditViewModel", "Updating existing invoice: $currentInvoiceId")
                    // The result of updateInvoice is not used; the remembered ID serves as the
                    // saved ID.
                    repository.updateInvoice(invoice)
                    currentInvoiceId
                }

                Log.d("EditViewModel", "Invoice saved with ID: $savedId")

                // Update invoice object with the ID for sync
                val finalInvoice = invoice.copy(id = savedId)

                // Sync to Firebase
                Log.d("EditViewModel", "Syncing to Firebase")
                // The local write has already happened, so if the sync throws, the row stays saved
                // and currentInvoiceId holds its ID, and a retry updates instead of inserting
                // again.
                repository.syncInvoiceToCloud(finalInvoice)
                Log.d("EditViewModel", "Sync complete")

                _uiState.update { it.copy(isSaving = false, isSuccess = true) }
                Log.d("EditViewModel", "Save SUCCESS - calling onSuccess()")

                // Runs only after both the local save and the cloud sync succeed.
                onSuccess()

            } catch (e: FirebaseException) {
                val msg = "Firebase Error: ${e.message}"
                Log.e("EditViewModel", msg, e)
                _uiState.update {
                    it.copy(isSaving = false, errorMessage = msg)
                }
            } catch (e: UnknownHostException) {
                val msg = "No Internet Connection"
                Log.e("EditViewModel", msg, e)
                _uiState.update {
                    it.copy(isSaving = false, errorMessage = msg)
                }
            } catch (e: Exception) {
                // Adds the exception class and the first 500 characters of the stack trace to the
                // message shown.
                val msg = "Failed to save: ${e.javaClass.simpleName}: ${e.message}\n${e.stackTraceToString().take(500)}"
                Log.e("EditViewModel", msg, e)
                _uiState.update {
                    it.copy(isSaving = false, errorMessage = msg)
                }
            }
        }
    }

    /**
     * Clear the error message.
     */
    fun clearError() {
        // Only the error is cleared; isSaving and isSuccess keep their values.
        _uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * Full reset for creating new invoice.
     */
    fun reset() {
        // Resetting the ID to zero makes the next save insert a new invoice.
        currentInvoiceId = 0L
        _formData.value = InvoiceData()
        _uiState.value = EditUiState()
    }
}
