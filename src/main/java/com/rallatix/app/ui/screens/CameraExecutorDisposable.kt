/*
 * Shuts down the camera executor when its disposable effect leaves composition; tasks already
 * submitted still run.
 */
package com.rallatix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

internal class CameraExecutorDisposable(
    private val cameraExecutor: ExecutorService
) : DisposableEffectResult {
    override fun dispose() {
        cameraExecutor.shutdown()
    }
}
