/*
 * Backs the invoice list screen: search text goes through a 300 ms debounce into a repository
 * query, and the latest result is exposed as invoices. The list keeps being collected for 5
 * seconds after its last subscriber leaves and starts as an empty list. Deletions run in
 * viewModelScope and report their outcome through uiState. A message or error stays there until
 * clearMessage or clearError resets it.
 */
package com.rallatix.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rallatix.app.RallatixApplication
import com.rallatix.app.data.Invoice
import com.rallatix.app.data.InvoiceRepository
import com.rallatix.app.utils.ImageUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InvoiceListViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws at construction unless the Application is a RallatixApplication.
     */
    private val repository = (application as RallatixApplication).invoiceRepository

    /**
     * Each edit restarts the debounce, so typing "a", "ab", "abc" quickly runs only one query, for
     * "abc".
     */
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // Switches to a fresh repository query each time the debounced search text changes
    val invoices: StateFlow<List<Invoice>> = _searchQuery
        .debounce(300)
        .flatMapLatest { query ->
            if (query.isBlank()) {
                // Blank or whitespace-only text lists all invoices.
                repository.allInvoices
            } else {
                repository.searchInvoices(query.trim())
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _uiState = MutableStateFlow(InvoiceListUiState())
    val uiState: StateFlow<InvoiceListUiState> = _uiState.asStateFlow()

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun clearSearch() {
        _searchQuery.value = ""
    }

    /**
     * Deletes the image file before the repository row, so if deleting the image throws, the row
     * is kept and error is set instead of the message.
     */
    fun deleteInvoice(invoice: Invoice) {
        viewModelScope.launch {
            try {
                invoice.imagePath?.let { ImageUtils.deleteImage(it) }
                repository.deleteInvoice(invoice)
                _uiState.update { it.copy(message = "Invoice deleted", showMessage = true) }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = "Failed to delete: ${e.message}") }
            }
        }
    }

    fun deleteInvoiceById(id: Long) {
        viewModelScope.launch {
            try {
                // deleteInvoice starts its own coroutine, so its failures are caught there rather
                // than here; an unknown id changes no state.
                val invoice = repository.getInvoiceById(id)
                if (invoice != null) {
                    deleteInvoice(invoice)
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(error = "Failed to delete: ${e.message}") }
            }
        }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null, showMessage = false) }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}
