/*
 * Captures one photo into a timestamped JPEG in the cache's camera_captures folder, using the
 * given executor. Results from ImageSaveCallback and any exception thrown during setup reach the
 * caller's callbacks on the main thread.
 */
package com.rallatix.app.ui.screens

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.camera.core.ImageCapture
import java.io.File
import java.util.concurrent.ExecutorService

internal class CapturePhotoTask(
    private val context: Context,
    private val imageCapture: ImageCapture,
    private val cameraExecutor: ExecutorService,
    private val onImageSaved: (File) -> Unit,
    private val onError: (Exception) -> Unit
) {
    suspend operator fun invoke() {
        try {
            val outputDirectory = File(context.cacheDir, "camera_captures").apply {
                mkdirs()
            }
            val photoFile = File(outputDirectory, "scan_${System.currentTimeMillis()}.jpg")
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
            imageCapture.takePicture(
                outputOptions,
                cameraExecutor,
                ImageSaveCallback(onImageSaved, photoFile, onError)
            )
        } catch (e: Exception) {
            // Setup failures are posted to the main looper as well, matching how ImageSaveCallback
            // delivers capture errors.
            Handler(Looper.getMainLooper()).post { onError(e) }
        }
    }
}
