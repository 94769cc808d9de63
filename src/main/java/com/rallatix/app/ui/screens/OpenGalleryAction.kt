/*
 * Launches the picker for any image MIME type; the launcher's result handler receives the chosen
 * Uri or null.
 */
package com.rallatix.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class OpenGalleryAction(
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        galleryLauncher.launch("image/*")
    }
}
