package com.rallatix.app.utils

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException

object ImageUtils {

    /** Copies a picked image into the app's own storage and returns the copy's path. */
    fun copyImageToStorage(context: Context, uri: Uri): String {
        val dir = File(context.filesDir, "invoice_images").apply { mkdirs() }
        val file = File(dir, "invoice_${System.currentTimeMillis()}.jpg")
        context.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        } ?: throw IOException("Cannot open $uri")
        return file.absolutePath
    }

    /** Removes a stored image; true when it existed and is gone. */
    fun deleteImage(path: String): Boolean = File(path).delete()
}
