package com.rallatix.app.utils

import android.net.Uri
import java.io.File

/** Where an export was saved: a MediaStore uri on Android 10+, a plain file before that. */
data class ExportResult(
    val fileName: String,
    val filePath: String,
    val uri: Uri?,
    val file: File?
)
