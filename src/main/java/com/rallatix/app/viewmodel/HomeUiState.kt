package com.rallatix.app.viewmodel

/**
 * Dashboard figures over all stored invoices; loading until the first figures arrive.
 */
data class HomeUiState(
    val isLoading: Boolean = true,
    val count: Int = 0,
    val totalAmount: Double = 0.0,
    val highestAmount: Double = 0.0,
    val error: String? = null
)
