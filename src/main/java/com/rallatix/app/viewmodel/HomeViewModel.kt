/*
 * Backs the home screen with two sources of data. The first is a live list of the five most recent
 * invoices, shared from the repository flow. The second is a snapshot of invoice count, total
 * amount and highest amount, copied into a UI state. The snapshot loads once at construction and
 * again on each refresh. A failure leaves the old figures in place and sets an error message,
 * which clearError removes.
 */
package com.rallatix.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rallatix.app.RallatixApplication
import com.rallatix.app.data.Invoice
import com.rallatix.app.data.InvoiceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Home screen
 * Manages dashboard statistics and recent invoices
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Throws ClassCastException unless the app runs as RallatixApplication.
     */
    private val repository: InvoiceRepository = (application as RallatixApplication).invoiceRepository

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * The repository query is collected only while someone observes this flow, and it keeps
     * running for 5000 ms after the last observer leaves, so a quick screen rotation does not
     * restart it. Observers see an empty list until the first emission.
     */
    val recentInvoices: StateFlow<List<Invoice>> =
        repository.getRecentInvoices(5)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = emptyList()
            )

    init {
        loadStats()
    }

    private fun loadStats() {
        viewModelScope.launch {
            try {
                // The three queries run one after another. If any of them throws, none of the
                // figures are applied and the catch block runs instead.
                val count = repository.getInvoiceCount()
                val totalAmount = repository.getTotalAmount()
                val highestAmount = repository.getHighestAmount()

                _uiState.update {
                    it.copy(
                        isLoading = false,
                        count = count,
                        totalAmount = totalAmount,
                        highestAmount = highestAmount
                    )
                }
            } catch (e: Exception) {
                // The count and amount figures from an earlier successful load are kept; only the
                // loading flag and error change.
                _uiState.update {
                    it.copy(isLoading = false, error = e.message)
                }
            }
        }
    }

    /**
     * Each call launches its own load coroutine, so overlapping refreshes each write to the state
     * and the one that finishes last wins.
     */
    fun refresh() {
        loadStats()
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}
