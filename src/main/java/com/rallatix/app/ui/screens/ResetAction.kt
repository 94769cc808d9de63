/*
 * Calls the view model's reset from a no-argument callback.
 */
package com.rallatix.app.ui.screens

import com.rallatix.app.viewmodel.ScanViewModel

internal class ResetAction(
    private val viewModel: ScanViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.reset()
    }
}
