/*
 * Holds the invoice list screen's message, error and loading state.
 */
package com.rallatix.app.viewmodel

data class InvoiceListUiState(
    val isLoading: Boolean = false,
    val message: String? = null,
    val showMessage: Boolean = false,
    val error: String? = null
)
