/*
 * Forwards a saved image file to the view model's onImageCaptured as a file callback.
 */
package com.rallatix.app.ui.screens

import com.rallatix.app.viewmodel.ScanViewModel
import java.io.File

internal class ImageCapturedHandler(
    private val viewModel: ScanViewModel
) : (File) -> Unit {
    override fun invoke(file: File) {
        viewModel.onImageCaptured(file)
    }
}
