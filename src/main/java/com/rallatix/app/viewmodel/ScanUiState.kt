package com.rallatix.app.viewmodel

/**
 * The defaults describe the idle state, before any capture or save.
 */
data class ScanUiState(
    val isProcessing: Boolean = false,
    val isComplete: Boolean = false,
    val capturedImagePath: String? = null,
    val savedInvoiceId: Long? = null,
    val error: String? = null
)
