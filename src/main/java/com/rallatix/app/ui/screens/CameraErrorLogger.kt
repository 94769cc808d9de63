/*
 * Logs a camera exception at error level under the ScanScreen tag.
 */
package com.rallatix.app.ui.screens

import android.util.Log

internal object CameraErrorLogger : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        Log.e("ScanScreen", "Camera Error", e)
    }
}
