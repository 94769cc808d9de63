/*
 * Turns photos of invoices and receipts into structured InvoiceData using ML Kit's Latin text
 * recognizer, and also offers a lighter path for live camera frames. The two processImage
 * overloads build an InputImage from a Uri or a Bitmap and run recognition through a suspending
 * bridge over the ML Kit Task. They then pass the raw text through regex and heuristic extractors
 * for vendor, total, date, invoice number, tax and line items. processImageProxy and
 * extractLiveSummary serve camera frames, returning the recognized Text and a small summary map.
 * One recognizer instance is shared by all calls and is released by close.
 */
package com.rallatix.app.ml

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.camera.core.ImageProxy
import com.rallatix.app.data.InvoiceData
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class TextRecognitionHelper(private val context: Context) {

    /**
     * A single recognizer is shared by every processing path, including concurrent frame and image
     * calls.
     */
    private val textRecognizer: TextRecognizer = TextRecognition.getClient(
        TextRecognizerOptions.DEFAULT_OPTIONS
    )

    fun close() {
        textRecognizer.close()
    }

    /**
     * Unlike the bitmap overload, this one catches nothing, so failures from fromFilePath or
     * recognition reach the caller. File loading and parsing run on the IO dispatcher.
     */
    suspend fun processImage(imageUri: Uri, originalPath: String): InvoiceData = withContext(Dispatchers.IO) {
        val image = InputImage.fromFilePath(context, imageUri)
        val text = recognizeText(image)
        parseInvoiceText(text, originalPath)
    }

    /**
     * Rotation 0 is passed, so the bitmap is taken as already upright. Any exception becomes
     * placeholder data: vendor "OCR Error", amount "0.00" and today's date in dd/MM/yyyy.
     */
    suspend fun processImage(bitmap: Bitmap, imagePath: String): InvoiceData = withContext(Dispatchers.IO) {
        try {
            Log.d("TextRecognitionHelper", "Starting OCR on bitmap: ${bitmap.width}x${bitmap.height}")
            val image = InputImage.fromBitmap(bitmap, 0)
            val text = recognizeText(image)
            Log.d("TextRecognitionHelper", "OCR complete, text length: ${text.length}")
            parseInvoiceText(text, imagePath)
        } catch (e: Exception) {
            Log.e("TextRecognitionHelper", "OCR failed", e)
            // Return placeholder invoice data rather than crashing
            InvoiceData(
                vendorName = "OCR Error",
                amount = "0.00",
                date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date()),
                rawText = "Error: ${e.message}",
                imagePath = imagePath
            )
        }
    }

    /**
     * Returns null both when the proxy holds no image and when recognition fails. The proxy is
     * closed on both paths, immediately when there is no image and otherwise by the complete
     * listener, so callers need not close it.
     */
    suspend fun processImageProxy(imageProxy: ImageProxy): Text? {
        val mediaImage = imageProxy.image ?: run {
            imageProxy.close()
            return null
        }
        val inputImage = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
        
        // Failure resumes with null instead of throwing, so a missing image and a failed
        // recognition look the same to the caller.
        return suspendCancellableCoroutine { continuation ->
            textRecognizer.process(inputImage)
                .addOnSuccessListener { visionText ->
                    continuation.resume(visionText)
                }
                .addOnFailureListener {
                    continuation.resume(null)
                }
                .addOnCompleteListener {
                    imageProxy.close()
                }
        }
    }

    /**
     * The "amount" key appears only when a total was found, while "words" is always present and
     * holds a line count. For example, blocks with 3 and 4 lines give "7".
     */
    fun extractLiveSummary(visionText: Text): Map<String, String> {
        val text = visionText.text
        val summary = mutableMapOf<String, String>()
        
        // Best guess at the total amount on screen
        val amount = extractAmount(text)
        if (amount.isNotBlank()) {
            summary["amount"] = amount
        }
        
        // Number of recognized lines across all blocks
        val lineCount = visionText.textBlocks.sumOf { it.lines.size }
        summary["words"] = lineCount.toString()
        
        return summary
    }

    private suspend fun recognizeText(image: InputImage): String {
        // Success yields the full recognized string, and failure rethrows the Task's exception in
        // the calling coroutine.
        return suspendCancellableCoroutine { continuation ->
            textRecognizer.process(image)
                .addOnSuccessListener { visionText ->
                    continuation.resume(visionText.text)
                }
                .addOnFailureListener { exception ->
                    continuation.resumeWithException(exception)
                }
        }
    }

    private fun parseInvoiceText(rawText: String, imagePath: String): InvoiceData {
        // Trimmed, non-blank lines feed the vendor and item extractors, while amount, date,
        // invoice number and tax scan the untouched raw text.
        val lines = rawText.lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }

        val vendor = extractVendorName(lines)
        val amount = extractAmount(rawText)
        val items = extractItems(lines)
        val date = extractDate(rawText)
        val invoiceNum = extractInvoiceNumber(rawText)
        val taxAmount = extractTaxAmount(rawText)

        // The note is set only when both vendor and amount came back blank.
        val notes = if (vendor.isBlank() && amount.isBlank()) {
            "OCR results limited. Raw total lines: ${lines.size}"
        } else ""

        return InvoiceData(
            vendorName = vendor,
            amount = amount,
            invoiceNumber = invoiceNum,
            date = date,
            taxAmount = taxAmount,
            notes = notes,
            rawText = rawText.take(5000),
            imagePath = imagePath,
            itemsJson = items
        )
    }

    private fun extractItems(lines: List<String>): String {
        val itemList = mutableListOf<String>()
        // Lines ending in a price with two decimals are treated as items
        val priceRegex = Regex("""(\d+[.,]\d{2})$""")
        
        lines.forEach { line ->
            val match = priceRegex.find(line)
            if (match != null) {
                val price = match.value
                val name = line.substring(0, line.length - price.length).trim().trimEnd('.', '-', ':')
                // Names of two characters or fewer after trimming are dropped, which filters stray
                // fragments next to a price.
                if (name.length > 2) {
                    itemList.add("$name - $price")
                }
            }
        }
        // The items are plain text, one "name - price" per line, and an empty string when nothing
        // matched.
        return itemList.joinToString("\n")
    }

    private fun extractVendorName(lines: List<String>): String {
        val prefixes = listOf("From", "Seller", "Merchant", "Vendor", "Store", "Shop", "Restaurant", "Cafe")
        
        // Find line with prefix
        for (line in lines) {
            for (prefix in prefixes) {
                if (line.startsWith(prefix, ignoreCase = true)) {
                    // With no colon on the line, substringAfter returns the whole line, so "Store
                    // ABC Mart" is kept with its prefix.
                    val name = line.substringAfter(':').trim()
                    if (name.length > 2) return name.take(50)
                }
            }
        }

        // Usually top few lines contain the business name
        val noise = listOf("TAX INVOICE", "INVOICE", "CASH MEMO", "RECEIPT", "BILL", "DATE", "TOTAL", "WELCOME")
        // Only the first five non-blank lines are checked. The first one of 3 to 50 characters
        // that has a letter and no noise word wins, so "WELCOME TO ABC" is skipped.
        for (line in lines.take(5)) {
            val upper = line.uppercase()
            if (noise.none { upper.contains(it) } && line.length in 3..50 && line.any { it.isLetter() }) {
                return line.take(50)
            }
        }
        return ""
    }

    private fun extractInvoiceNumber(text: String): String {
        val patterns = listOf(
            Regex("""(?:Invoice|Receipt|Bill|Ref|Order)[.\s#:No]*[:\s#]+([A-Z0-9\-/]+)""", RegexOption.IGNORE_CASE),
            Regex("""INV[:\-\s]*([A-Z0-9\-]+)""", RegexOption.IGNORE_CASE)
        )
        // The labelled pattern is tried before the INV pattern. The first capture of at least two
        // characters wins and is capped at 30.
        for (pattern in patterns) {
            val match = pattern.find(text)
            if (match != null) {
                val num = match.groupValues[1].trim()
                if (num.length >= 2) return num.take(30)
            }
        }
        return ""
    }

    /**
     * Keeps the largest labelled value rather than the first. In "Subtotal 90.00 Total 100.00",
     * "Total" also matches inside "Subtotal", and 100.00 wins. Values of 2,000,000 or more are
     * ignored.
     */
    private fun extractAmount(text: String): String {
        // Look for total patterns
        val totalPatterns = listOf(
            Regex("""(?:Total|Amount|Bill|Payable|Sum|Final)[:\s]*[₹$€£Rs.]*\s*([\d,]+(?:\.\d{1,2})?)""", RegexOption.IGNORE_CASE),
            Regex("""Grand\s*Total[:\s]*[₹$€£Rs.]*\s*([\d,]+(?:\.\d{1,2})?)""", RegexOption.IGNORE_CASE)
        )
        
        var maxTotal = 0.0
        var totalStr = ""

        for (pattern in totalPatterns) {
            for (match in pattern.findAll(text)) {
                // Commas are read as thousands separators, so "1,250.50" becomes "1250.50".
                val valStr = match.groupValues[1].replace(",", "")
                val value = valStr.toDoubleOrNull() ?: 0.0
                if (value > maxTotal && value < 2000000.0) {
                    maxTotal = value
                    totalStr = valStr
                }
            }
        }
        
        // Fallback: if no labeled total was found, take the largest plain number
        if (maxTotal == 0.0) {
            val numberPattern = Regex("""\b\d{1,6}(?:\.\d{2})?\b""")
            for (match in numberPattern.findAll(text)) {
                val valStr = match.value
                val value = valStr.toDoubleOrNull() ?: 0.0
                if (value > maxTotal && value < 2000000.0 && value > 1.0) {
                    maxTotal = value
                    totalStr = valStr
                }
            }
        }
        return totalStr
    }

    private fun extractDate(text: String): String {
        // Returns the first date-like match unchanged, with no check of day or month order.
        val pattern = Regex("""(\d{1,2}[/.-]\d{1,2}[/.-]\d{2,4})""")
        return pattern.find(text)?.value ?: ""
    }

    private fun extractTaxAmount(text: String): String {
        // Every GST, Tax or VAT match is summed, so CGST 9.00 and SGST 9.00 give "18.00". Only
        // amounts with exactly two decimals count.
        val pattern = Regex("""(?:GST|Tax|VAT)[^₹$€£\d]*[₹$€£Rs.]*\s*([\d,]+\.\d{2})""", RegexOption.IGNORE_CASE)
        var totalTax = 0.0
        pattern.findAll(text).forEach { match ->
            totalTax += match.groupValues[1].replace(",", "").toDoubleOrNull() ?: 0.0
        }
        // The US locale keeps a dot as the decimal mark whatever the device locale.
        return if (totalTax > 0) "%.2f".format(Locale.US, totalTax) else ""
    }
}
