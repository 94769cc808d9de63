/*
 * Builds invoice reports as CSV or JSON text, saves them into a Rallatix_Exports folder under the
 * public Downloads directory, and passes the saved file to other apps to share or open. Both
 * export functions compute the same totals and per-row amounts, run on the IO dispatcher, and
 * return a Result holding either an ExportResult or the thrown exception. saveToDownloads uses
 * MediaStore on Android 10 and up, which fills in uri, and a plain File below that, which fills in
 * file. shareFile and openFile take the ExportResult an export returned and resolve whichever of
 * the two is set.
 */
package com.rallatix.app.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.rallatix.app.data.Invoice
import java.io.File
import java.io.FileWriter
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The only state kept here is the formatter getters and one currency formatter. Every public
 * function takes the Context it needs as a parameter, so the object holds no Context.
 */
object ExportUtils {

    /**
     * SimpleDateFormat is not thread-safe, and concurrent exports can run on different threads of
     * Dispatchers.IO, so each use gets its own instance.
     */
    private val dateFormat get() = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault())
    /**
     * This is also a getter, so each use builds a new formatter. It renders both the report date
     * and each invoice's createdAt timestamp.
     */
    private val displayDateFormat get() = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    private val currencyFormat = NumberFormat.getCurrencyInstance(Locale("en", "IN"))
    /**
     * This is the output pattern for invoice dates that formatInvoiceDate can parse. It is a
     * getter like the others.
     */
    private val exportDateFormat get() = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * Export invoices directly to Downloads folder - No share dialog
     * Returns the details of the saved file
     */
    suspend fun exportToCSV(
        context: Context,
        invoices: List<Invoice>
    ): Result<ExportResult> = withContext(Dispatchers.IO) {
        // Any exception from building the text or saving it comes back as Result.failure instead
        // of propagating, so callers must check the Result.
        try {
            // The second-resolution timestamp becomes part of the file name, for example
            // Rallatix_Export_<timestamp>.csv.
            val timestamp = dateFormat.format(Date())
            val fileName = "Rallatix_Export_$timestamp.csv"

            // Null amounts count as zero here and in each row, so an empty list gives totals of
            // 0.00 and counts of 0.
            val totalAmount = invoices.sumOf { it.amount ?: 0.0 }
            val totalTax = invoices.sumOf { it.taxAmount ?: 0.0 }
            val totalPaid = invoices.sumOf { it.paidAmount ?: 0.0 }
            // Outstanding includes tax, as the per-row balance below does: for one invoice of
            // 1000 + 180 tax with 500 paid, both show 680.
            val totalOutstanding = totalAmount + totalTax - totalPaid
            // A null type counts as "Sales" and a null status as "Unpaid", as the rows print them;
            // a differently spelled type or status falls into none of these buckets.
            val salesCount = invoices.count { (it.type ?: "Sales") == "Sales" }
            val expenseCount = invoices.count { it.type == "Expense" }
            // Status matches are exact and case-sensitive, so "paid" is not counted and a null
            // status counts as Unpaid.
            val paidCount = invoices.count { it.status == "Paid" }
            val unpaidCount = invoices.count { (it.status ?: "Unpaid") == "Unpaid" }
            val partialCount = invoices.count { it.status == "Partially Paid" }

            // The whole report is built in memory before any storage is touched, so a failure
            // while building it leaves no partial file.
            val csvContent = buildString {
                appendLine("RALLATIX - INVOICE EXPORT REPORT")
                // The comma after each label puts the value in the next spreadsheet column.
                appendLine("Generated on:,${displayDateFormat.format(Date())}")
                appendLine("Total Records:,${invoices.size}")
                appendLine("")
                appendLine("===== SUMMARY =====")
                // Currency strings contain grouping separators, for example ₹12,345.50. Quoting
                // them keeps each one in a single cell.
                appendLine("Total Amount:,\"${formatCurrency(totalAmount)}\"")
                appendLine("Total Tax:,\"${formatCurrency(totalTax)}\"")
                appendLine("Total Paid:,\"${formatCurrency(totalPaid)}\"")
                appendLine("Outstanding:,\"${formatCurrency(totalOutstanding)}\"")
                appendLine("")
                appendLine("Sales Invoices:,$salesCount")
                appendLine("Expense Invoices:,$expenseCount")
                appendLine("Paid:,$paidCount")
                appendLine("Unpaid:,$unpaidCount")
                appendLine("Partially Paid:,$partialCount")
                appendLine("")
                appendLine("===== INVOICE DETAILS =====")
                // The header has thirteen columns, and each row below appends thirteen values in
                // the same order. Adding a column means editing both places.
                append("Sr No.,")
                append("Vendor/Party Name,")
                append("Invoice No.,")
                append("Invoice Date,")
                append("Type,")
                append("Amount (₹),")
                append("Tax (₹),")
                append("Total (₹),")
                append("Paid (₹),")
                append("Balance (₹),")
                append("Status,")
                append("Notes,")
                appendLine("Created On")

                // Serial numbers are one-based, so index 0 prints as 1.
                invoices.forEachIndexed { index, invoice ->
                    val amount = invoice.amount ?: 0.0
                    val tax = invoice.taxAmount ?: 0.0
                    val total = amount + tax
                    val paid = invoice.paidAmount ?: 0.0
                    // Balance goes negative when paid exceeds amount plus tax. For example, 1000 +
                    // 180 with 1500 paid gives -320.00.
                    val balance = total - paid

                    append("${index + 1},")
                    // cleanText replaces commas with semicolons and double quotes with
                    // apostrophes, so the quotes around the value never need escaping.
                    append("\"${cleanText(invoice.vendorName)}\",")
                    append("\"${cleanText(invoice.invoiceNumber)}\",")
                    append("\"${formatInvoiceDate(invoice.date)}\",")
                    // A null type is written as "Sales", as salesCount above counts it.
                    append("\"${invoice.type ?: "Sales"}\",")
                    // Numbers are unquoted, with two decimals and no grouping, so spreadsheets
                    // read them as numbers. For example, 1234.5 becomes 1234.50.
                    append("${formatNumberForCSV(amount)},")
                    append("${formatNumberForCSV(tax)},")
                    append("${formatNumberForCSV(total)},")
                    append("${formatNumberForCSV(paid)},")
                    append("${formatNumberForCSV(balance)},")
                    // A null status prints as "Unpaid", as unpaidCount counts it.
                    append("\"${invoice.status ?: "Unpaid"}\",")
                    append("\"${cleanText(invoice.notes)}\",")
                    // createdAt is read as epoch milliseconds and shown in the dd MMM yyyy
                    // pattern.
                    appendLine("\"${displayDateFormat.format(Date(invoice.createdAt))}\"")
                }

                appendLine("")
                appendLine("===== END OF REPORT =====")
                appendLine("Exported from Rallatix - Smart Invoice Scanner")
            }

            // saveToDownloads throws on failure, and the catch below turns that into a failure
            // Result.
            Result.success(saveToDownloads(context, fileName, csvContent, "text/csv"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Writes the same totals, counts and per-row values as exportToCSV, but as JSON assembled by
     * hand, so quoting and comma placement live in the string literals themselves.
     */
    suspend fun exportToJSON(
        context: Context,
        invoices: List<Invoice>
    ): Result<ExportResult> = withContext(Dispatchers.IO) {
        try {
            val timestamp = dateFormat.format(Date())
            val fileName = "Rallatix_Export_$timestamp.json"

            val totalAmount = invoices.sumOf { it.amount ?: 0.0 }
            val totalTax = invoices.sumOf { it.taxAmount ?: 0.0 }
            val totalPaid = invoices.sumOf { it.paidAmount ?: 0.0 }
            val totalOutstanding = totalAmount + totalTax - totalPaid

            val jsonContent = buildString {
                appendLine("{")
                appendLine("  \"reportTitle\": \"Rallatix - Invoice Export Report\",")
                appendLine("  \"exportDate\": \"${displayDateFormat.format(Date())}\",")
                appendLine("  \"summary\": {")
                appendLine("    \"totalRecords\": ${invoices.size},")
                // formatNumberForCSV output, with a dot decimal and no grouping, is also a valid
                // JSON number, for example 1180.00.
                appendLine("    \"totalAmount\": ${formatNumberForCSV(totalAmount)},")
                appendLine("    \"totalTax\": ${formatNumberForCSV(totalTax)},")
                appendLine("    \"totalPaid\": ${formatNumberForCSV(totalPaid)},")
                appendLine("    \"totalOutstanding\": ${formatNumberForCSV(totalOutstanding)},")
                appendLine("    \"salesCount\": ${invoices.count { (it.type ?: "Sales") == "Sales" }},")
                appendLine("    \"expenseCount\": ${invoices.count { it.type == "Expense" }},")
                appendLine("    \"paidCount\": ${invoices.count { it.status == "Paid" }},")
                appendLine("    \"unpaidCount\": ${invoices.count { (it.status ?: "Unpaid") == "Unpaid" }},")
                // This is the last summary field, so it has no trailing comma.
                appendLine("    \"partiallyPaidCount\": ${invoices.count { it.status == "Partially Paid" }}")
                appendLine("  },")
                appendLine("  \"invoices\": [")

                invoices.forEachIndexed { index, invoice ->
                    val amount = invoice.amount ?: 0.0
                    val tax = invoice.taxAmount ?: 0.0
                    val total = amount + tax
                    val paid = invoice.paidAmount ?: 0.0
                    val balance = total - paid

                    appendLine("    {")
                    appendLine("      \"serialNo\": ${index + 1},")
                    // Unlike the CSV, text here goes through escapeJSON rather than cleanText, so
                    // quotes, commas and line breaks survive in escaped form. A null vendor or
                    // invoice number becomes "-", and null notes become an empty string.
                    appendLine("      \"vendorName\": \"${escapeJSON(invoice.vendorName ?: "-")}\",")
                    appendLine("      \"invoiceNumber\": \"${escapeJSON(invoice.invoiceNumber ?: "-")}\",")
                    appendLine("      \"invoiceDate\": \"${escapeJSON(formatInvoiceDate(invoice.date))}\",")
                    appendLine("      \"type\": \"${invoice.type ?: "Sales"}\",")
                    appendLine("      \"amount\": ${formatNumberForCSV(amount)},")
                    appendLine("      \"tax\": ${formatNumberForCSV(tax)},")
                    appendLine("      \"total\": ${formatNumberForCSV(total)},")
                    appendLine("      \"paid\": ${formatNumberForCSV(paid)},")
                    appendLine("      \"balance\": ${formatNumberForCSV(balance)},")
                    appendLine("      \"status\": \"${invoice.status ?: "Unpaid"}\",")
                    appendLine("      \"notes\": \"${escapeJSON(invoice.notes ?: "")}\",")
                    appendLine("      \"createdAt\": \"${displayDateFormat.format(Date(invoice.createdAt))}\"")
                    // A comma follows every object except the last, because JSON does not allow a
                    // trailing comma. With three invoices, indices 0 and 1 get one and index 2
                    // does not. An empty list yields an empty array.
                    appendLine("    }${if (index < invoices.size - 1) "," else ""}")
                }

                appendLine("  ]")
                appendLine("}")
            }

            Result.success(saveToDownloads(context, fileName, jsonContent, "application/json"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Save file to Downloads folder using MediaStore (Android 10+) or direct file access
     */
    private fun saveToDownloads(
        context: Context,
        fileName: String,
        content: String,
        mimeType: String
    ): ExportResult {
        // Both branches set the same filePath string, so the success toast reads the same either
        // way. Only uri or file differs.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ - Use MediaStore API
            saveWithMediaStore(context, fileName, content, mimeType)
        } else {
            // Android 9 and below - Use legacy method
            saveWithLegacyMethod(context, fileName, content)
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveWithMediaStore(
        context: Context,
        fileName: String,
        content: String,
        mimeType: String
    ): ExportResult {
        val contentValues = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            // The relative path places the file under Download/Rallatix_Exports, matching the
            // filePath reported back.
            put(MediaStore.Downloads.RELATIVE_PATH, "Download/Rallatix_Exports")
            // IS_PENDING set to 1 keeps the new entry hidden from other apps while it is being
            // written. It is cleared only after the stream closes.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }

        val resolver = context.contentResolver
        // insert returns null when the provider cannot create the entry. Throwing here makes the
        // export report failure instead of writing nowhere.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            ?: throw Exception("Failed to create file in Downloads")

        // Kotlin's toByteArray encodes as UTF-8, so the rupee signs in the header are written as
        // UTF-8. use closes the stream before IS_PENDING is cleared, and a null stream throws.
        resolver.openOutputStream(uri)?.use { outputStream ->
            outputStream.write(content.toByteArray())
        } ?: throw Exception("Failed to open output stream")

        // Clearing first means the update sends only IS_PENDING, without resending the name, type
        // and path.
        contentValues.clear()
        contentValues.put(MediaStore.Downloads.IS_PENDING, 0)
        resolver.update(uri, contentValues, null, null)

        return ExportResult(
            fileName = fileName,
            filePath = "Downloads/Rallatix_Exports/$fileName",
            uri = uri,
            file = null
        )
    }

    private fun saveWithLegacyMethod(
        context: Context,
        fileName: String,
        content: String
    ): ExportResult {
        val downloadsDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        )
        val rallatixDir = File(downloadsDir, "Rallatix_Exports")

        // The result of mkdirs is not checked. If the folder cannot be created, FileWriter throws,
        // and the calling export returns that as a failure Result.
        if (!rallatixDir.exists()) {
            rallatixDir.mkdirs()
        }

        val file = File(rallatixDir, fileName)
        // use closes the writer even if write throws.
        FileWriter(file).use { writer ->
            writer.write(content)
        }

        return ExportResult(
            fileName = fileName,
            filePath = "Downloads/Rallatix_Exports/$fileName",
            uri = null,
            file = file
        )
    }

    /**
     * Share the exported file
     */
    fun shareFile(context: Context, exportResult: ExportResult, mimeType: String) {
        try {
            // A MediaStore uri is used as is. A legacy File is wrapped in a content uri from the
            // app's FileProvider, and getUriForFile throws if no provider with that authority
            // covers the path.
            val uri = exportResult.uri ?: FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                exportResult.file ?: throw Exception("No file to share")
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = mimeType
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "Rallatix Export - ${exportResult.fileName}")
                // This flag gives the receiving app read access to the uri. Without it, that app
                // cannot read a FileProvider uri.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Any failure, including a missing file or provider, is shown as a short toast with
            // the exception message.
            context.startActivity(Intent.createChooser(shareIntent, "Share Export"))
        } catch (e: Exception) {
            Toast.makeText(context, "Failed to share: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Open the exported file through an app chooser
     */
    fun openFile(context: Context, exportResult: ExportResult, mimeType: String) {
        try {
            // The uri is resolved the same way as in shareFile.
            val uri = exportResult.uri ?: FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                exportResult.file ?: throw Exception("No file to open")
            )

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mimeType)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(intent, "Open with"))
        } catch (e: Exception) {
            // Every exception, not only a missing viewer app, produces this same message.
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Show success message with file location
     */
    fun showExportSuccess(context: Context, exportResult: ExportResult) {
        // filePath is a display string, not an absolute path. Both save methods set it to
        // Downloads/Rallatix_Exports/ followed by the file name.
        Toast.makeText(
            context,
            "✓ Saved to ${exportResult.filePath}",
            Toast.LENGTH_LONG
        ).show()
    }

    // Helper functions
    private fun escapeCSV(value: String): String {
        return value
            .replace("\"", "\"\"")
            .replace("\n", " ")
            .replace("\r", " ")
    }

    /**
     * Backslashes are doubled first. If this ran later, the backslashes added for quotes and
     * control characters would be doubled too. For example, a"b becomes a\"b.
     */
    private fun escapeJSON(value: String): String {
        return value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
    }

    /**
     * Null, empty or whitespace-only text becomes "-". Otherwise quotes, line breaks and commas
     * are replaced, whitespace runs collapse to one space, the ends are trimmed, and the result is
     * cut to 100 characters, so long notes lose their tail.
     */
    private fun cleanText(value: String?): String {
        if (value.isNullOrBlank()) return "-"
        return value
            .replace("\"", "'")
            .replace("\n", " ")
            .replace("\r", " ")
            .replace(",", ";")
            .replace(Regex("\\s+"), " ")
            .trim()
            .take(100)
    }

    /**
     * Grouping follows the device locale, so 12345.5 gives ₹12,345.50 in an English locale but may
     * use other separators elsewhere. exportToCSV quotes the result.
     */
    private fun formatCurrency(amount: Double): String {
        return "₹${String.format(Locale.getDefault(), "%,.2f", amount)}"
    }

    // Fixed locale so the decimal separator never collides with CSV/JSON syntax
    private fun formatNumberForCSV(amount: Double): String {
        return String.format(Locale.US, "%.2f", amount)
    }

    /**
     * Patterns are tried in order, and the first match is rewritten as dd/MM/yyyy. Text that no
     * pattern accepts is returned trimmed. Because dd/MM/yyyy comes before MM/dd/yyyy, slash dates
     * whose first two fields are both 12 or under are read day-first.
     */
    private fun formatInvoiceDate(dateStr: String?): String {
        if (dateStr.isNullOrBlank()) return "-"

        val inputFormats = listOf(
            SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()),
            SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()),
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()),
            SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()),
            SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        )

        for (format in inputFormats) {
            try {
                // Strict parsing rejects out-of-range fields such as month 13, so a wrong pattern
                // fails and the next one is tried instead of rolling the date over.
                format.isLenient = false
                val date = format.parse(dateStr)
                if (date != null) {
                    return exportDateFormat.format(date)
                }
            } catch (e: Exception) {
                // A parse failure moves on to the next pattern.
                continue
            }
        }
        return dateStr.trim()
    }
}
