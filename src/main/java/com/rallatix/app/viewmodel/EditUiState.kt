package com.rallatix.app.viewmodel

/**
 * Starts idle; a save sets isSaving until it ends in isSuccess or an errorMessage.
 */
data class EditUiState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSuccess: Boolean = false,
    val errorMessage: String? = null
)
