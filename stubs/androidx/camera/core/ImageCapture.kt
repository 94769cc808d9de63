/*
 * Stand-in for CameraX (a device, not served here). This machine has no camera: a capture copies
 * the image file named by the system property "rallatix.cameraImage" into the output file, and
 * reports an ImageCaptureException through the callback when no such file is set.
 */
package androidx.camera.core

import android.net.Uri
import java.io.File
import java.util.concurrent.Executor

class ImageCapture private constructor() {

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            val source = System.getProperty(CAMERA_IMAGE)?.let(::File)
            try {
                if (source == null || !source.isFile) {
                    throw ImageCaptureException(ERROR_CAPTURE_FAILED, "No camera image: set $CAMERA_IMAGE", null)
                }
                source.copyTo(options.file, overwrite = true)
                callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file)))
            } catch (e: ImageCaptureException) {
                callback.onError(e)
            } catch (e: Exception) {
                callback.onError(ImageCaptureException(ERROR_FILE_IO, e.message, e))
            }
        }
    }

    class Builder {
        fun build() = ImageCapture()
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    companion object {
        const val CAMERA_IMAGE = "rallatix.cameraImage"
        const val ERROR_FILE_IO = 1
        const val ERROR_CAPTURE_FAILED = 2
    }
}

class ImageCaptureException(val imageCaptureError: Int, message: String?, cause: Throwable?) : Exception(message, cause)

/** A camera frame; this stand-in's camera delivers none. */
interface ImageProxy : AutoCloseable {
    val image: android.media.Image?
    val imageInfo: ImageInfo
}

interface ImageInfo {
    val rotationDegrees: Int
}
