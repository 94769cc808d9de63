/*
 * Triggers processing of the captured image through the view model from a callback.
 */
package com.rallatix.app.ui.screens

import com.rallatix.app.viewmodel.ScanViewModel

internal class ProcessCapturedImageAction(
    private val viewModel: ScanViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.processCapturedImage()
    }
}
