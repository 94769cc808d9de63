/*
 * Wraps the view model's clearError call as a no-argument callback.
 */
package com.rallatix.app.ui.screens

import com.rallatix.app.viewmodel.ScanViewModel

internal class ClearErrorAction(
    private val viewModel: ScanViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearError()
    }
}
