/*
 * Stand-in for ML Kit's InputImage: its recognizer needs Android native code that cannot load here,
 * so an image is kept as a file that the TextRecognizer stand-in hands to Debian's tesseract.
 */
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.media.Image
import android.net.Uri
import java.io.File

class InputImage private constructor(val file: File?, val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val file = File.createTempFile("ocr", ".img", context.cacheDir)
            context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                ?: throw java.io.IOException("Cannot read $uri")
            return InputImage(file, 0)
        }

        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            val file = File.createTempFile("ocr", ".png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return InputImage(file, rotationDegrees)
        }

        /** Camera frames do not reach this stand-in; recognising one fails. */
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage(null, rotationDegrees)
    }
}
