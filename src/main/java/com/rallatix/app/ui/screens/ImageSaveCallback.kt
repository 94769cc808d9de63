/*
 * Turns CameraX save results into plain callbacks and posts each outcome to the main looper,
 * because CameraX invokes them on the capture executor.
 */
package com.rallatix.app.ui.screens

import android.os.Handler
import android.os.Looper
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import java.io.File

internal class ImageSaveCallback(
    private val onSaved: (File) -> Unit,
    private val photoFile: File,
    private val onFailure: (Exception) -> Unit
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        Handler(Looper.getMainLooper()).post {
            // Reports the path given at construction rather than reading outputFileResults.
            onSaved(photoFile)
        }
    }
    override fun onError(exception: ImageCaptureException) {
        Handler(Looper.getMainLooper()).post { onFailure(exception) }
    }
}
