/*
 * Holds the detail screen's loading flag and error message, which start idle and empty.
 */
package com.rallatix.app.viewmodel

data class InvoiceDetailUiState(
    val isLoading: Boolean = false,
    val error: String? = null
)
