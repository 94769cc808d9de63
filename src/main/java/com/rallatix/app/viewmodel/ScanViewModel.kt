/*
 * Drives the scan screen: an image path comes from the camera or from a gallery URI copied into
 * app storage, then processCapturedImage runs text recognition on it, builds an Invoice and
 * inserts it through the application's invoice repository. Progress, the saved id and error text
 * all go out through one ScanUiState flow. The capture or gallery step must set capturedImagePath
 * first, because processing does nothing without it. File, recognition and insert work run on
 * Dispatchers.IO.
 */
package com.rallatix.app.viewmodel

import android.app.Application
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.rallatix.app.RallatixApplication
import com.rallatix.app.data.Invoice
import com.rallatix.app.ml.TextRecognitionHelper
import com.rallatix.app.utils.ImageUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ScanViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = (application as RallatixApplication).invoiceRepository
    private val textRecognitionHelper = TextRecognitionHelper(application)

    /**
     * Single source of UI state; every method changes it through copy, so fields not named in an
     * update keep their previous values.
     */
    private val _uiState = MutableStateFlow(ScanUiState())
    val uiState: StateFlow<ScanUiState> = _uiState.asStateFlow()

    /**
     * Clears any earlier error so a stale message does not stay beside the new image.
     */
    fun onImageCaptured(file: File) {
        _uiState.update {
            it.copy(
                capturedImagePath = file.absolutePath,
                errorMessage = null
            )
        }
    }

    fun processGalleryImage(uri: Uri) {
        viewModelScope.launch {
            try {
                _uiState.update { it.copy(isProcessing = true) }
                // The copy runs on the IO dispatcher, and the path it returns becomes
                // capturedImagePath, just as a camera file would.
                val copiedPath = withContext(Dispatchers.IO) {
                    ImageUtils.copyImageToStorage(getApplication(), uri)
                }
                _uiState.update {
                    it.copy(
                        isProcessing = false,
                        capturedImagePath = copiedPath,
                        errorMessage = null
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isProcessing = false,
                        errorMessage = "Load Failed: ${e.message}"
                    )
                }
            }
        }
    }

    fun processCapturedImage() {
        // Guards against no image and against a second tap while a run is in progress, so at most
        // one pipeline is launched from here at a time.
        val imagePath = _uiState.value.capturedImagePath ?: return
        if (_uiState.value.isProcessing) return

        viewModelScope.launch {
            try {
                _uiState.update { it.copy(isProcessing = true, errorMessage = null) }
                
                val imageFile = File(imagePath)
                // A missing file ends the run here and resets isProcessing, so the screen is not
                // left spinning.
                if (!imageFile.exists()) {
                    _uiState.update { it.copy(isProcessing = false, errorMessage = "File not found!") }
                    return@launch
                }

                val data = withContext(Dispatchers.IO) {
                    try {
                        val uri = Uri.fromFile(imageFile)
                        textRecognitionHelper.processImage(uri, imagePath)
                    } catch (e: Throwable) {
                        Log.e("ScanViewModel", "OCR Failed inside IO", e)
                        throw e // Re-throw as we are inside TRY
                    }
                }

                // Blank or unparsable fields get defaults: a blank vendor becomes "Smart Bill",
                // and an amount of "12.50" becomes 12.5 while "abc" becomes 0.0.
                val savedInvoiceId = withContext(Dispatchers.IO) {
                    try {
                        val invoice = Invoice(
                            vendorName = data.vendorName.ifBlank { "Smart Bill" },
                            invoiceNumber = data.invoiceNumber,
                            amount = data.amount.toDoubleOrNull() ?: 0.0,
                            taxAmount = data.taxAmount.toDoubleOrNull() ?: 0.0,
                            date = data.date.ifBlank {
                                // With no recognised date, today's date is used, formatted as
                                // two-digit day, two-digit month and four-digit year.
                                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
                            },
                            imagePath = imagePath,
                            itemsJson = data.itemsJson,
                            createdAt = System.currentTimeMillis()
                        )
                        repository.insertInvoice(invoice)
                    } catch (e: Throwable) {
                        Log.e("ScanViewModel", "Firebase Insert Failed", e)
                        throw e
                    }
                }

                // savedId carries the value returned by insertInvoice, so the UI can use it to
                // find the new record.
                _uiState.update {
                    it.copy(
                        isProcessing = false,
                        isSaved = true,
                        savedId = savedInvoiceId
                    )
                }
            } catch (t: Throwable) {
                // ULTIMATE TRAP: Log to Download folder for recovery
                Log.e("ScanViewModel", "FATAL RECOVERED", t)
                try {
                    // Each failure overwrites the same report file, so only the latest error is
                    // kept; any problem writing it is ignored.
                    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Rallatix_Crashes")
                    if (!dir.exists()) dir.mkdirs()
                    val file = File(dir, "LATEST_SCAN_ERROR.txt")
                    file.writeText("Error: ${t.message}\n\nStack:\n${t.stackTraceToString()}")
                } catch (e: Exception) {}
                
                // Only the exception's class name reaches the user; the full message and stack
                // stay in the log.
                _uiState.update { it.copy(isProcessing = false, errorMessage = "Magic failed: ${t.javaClass.simpleName}") }
            }
        }
    }

    fun reset() {
        // Replaces the whole state with defaults, dropping the image path, saved flag and any
        // error.
        _uiState.value = ScanUiState()
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the recognition helper when the view model is destroyed.
        textRecognitionHelper.close()
    }
}
