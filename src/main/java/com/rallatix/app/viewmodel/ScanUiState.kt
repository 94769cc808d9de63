/*
 * Holds the scan screen's progress, captured image, saved id and error.
 */
package com.rallatix.app.viewmodel

data class ScanUiState(
    val isProcessing: Boolean = false,
    val isSaved: Boolean = false,
    val capturedImagePath: String? = null,
    val savedId: Long? = null,
    val errorMessage: String? = null
)
