/*
 * Drives the Export & Backup page and reads the files it writes. Each test gets a fresh downloads
 * directory from the rallatix.downloads property and registers a MediaStoreStandIn, whose latest()
 * returns the newest exported file. Shared helpers seed the invoices, open the page and export by
 * the button label, which holds the record count and the format.
 */
package com.rallatix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.rallatix.app.data.Invoice
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ExportTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var mediaStore: MediaStoreStandIn

    @After
    fun tearDown() = closeApp()

    @Before
    fun setUp() {
        resetApp()
        signIn()
        // A new temporary directory per test keeps an earlier test's exports from being read.
        System.setProperty("rallatix.downloads", Files.createTempDirectory("downloads").toString())
        mediaStore = MediaStoreStandIn.register()
    }

    private fun openExport(vararg invoices: Invoice) {
        storeInvoices(*invoices)
        composeRule.launchApp()
        composeRule.clickText("Account")
        composeRule.clickText("Export & Backup")
        composeRule.waitForText("Export Data")
    }

    private fun export(label: String): File {
        composeRule.clickText(label)
        // Waits for the success text before reading, so latest() returns this export's file.
        composeRule.waitForText("Export Successful!")
        return mediaStore.latest()
    }

    /**
     * Worked totals: amount 100 + 200 + 40 = 340, tax 5 + 10 + 0 = 15, paid 50 + 210 + 0 = 260.
     * Outstanding per row is amount + tax − paid: 55, 0 and 40, which makes 95.
     */
    private val threeInvoices = arrayOf(
        Invoice(vendorName = "North Co", amount = 100.0, taxAmount = 5.0, paidAmount = 50.0, type = "Sales", status = "Partially Paid"),
        Invoice(vendorName = "South Co", amount = 200.0, taxAmount = 10.0, paidAmount = 210.0, type = "Sales", status = "Paid"),
        Invoice(vendorName = "East Co", amount = 40.0, taxAmount = 0.0, paidAmount = 0.0, type = "Expense", status = "Unpaid")
    )

    @Test
    fun csvAndJsonHoldTheTotalsOfEveryRecord() {
        openExport(*threeInvoices)
        val csv = export("Export 3 Records as CSV").readText()
        assertTrue(csv.contains("Total Records:,3"))
        assertTrue(csv.contains("Total Amount:,\"₹340.00\"") && csv.contains("Total Tax:,\"₹15.00\""))
        assertTrue(csv.contains("Total Paid:,\"₹260.00\"") && csv.contains("Outstanding:,\"₹95.00\""))
        // Row layout: vendor, two "-" fields, type, amount 100.00, tax 5.00, total 105.00, paid
        // 50.00, outstanding 55.00, then status.
        assertTrue(csv.contains("\"North Co\",\"-\",\"-\",\"Sales\",100.00,5.00,105.00,50.00,55.00,\"Partially Paid\""))
        assertTrue(File(mediaStore.latest().parentFile.path).path.endsWith("Download/Rallatix_Exports"))

        // Choosing JSON changes the button label, which the next export call must match.
        composeRule.clickText("JSON Data")
        val json = JSONObject(export("Export 3 Records as JSON").readText())
        assertEquals(3, json.getJSONObject("summary").getInt("totalRecords"))
        assertEquals(95.0, json.getJSONObject("summary").getDouble("totalOutstanding"), 0.001)
        assertEquals(3, json.getJSONArray("invoices").length())
    }

    @Test
    fun theExpenseFilterExportsOnlyExpenses() {
        openExport(*threeInvoices)
        // Only East Co has type Expense, so the button offers 1 record.
        composeRule.clickText("Expense")
        val csv = export("Export 1 Records as CSV").readText()
        assertTrue(csv.contains("Total Records:,1") && csv.contains("East Co") && !csv.contains("North Co"))
    }

    @Test
    fun nothingToExportSaysSo() {
        // No invoices are seeded, so the button offers 0 records and the export must report that
        // instead of writing a file.
        openExport()
        composeRule.clickText("Export 0 Records as CSV")
        composeRule.waitForText("No records to export with current filters")
    }

    @Test
    fun shareStartsASendChooserWithTheFile() {
        openExport(*threeInvoices)
        export("Export 3 Records as CSV")
        composeRule.clickText("SHARE")
        // Share must start a chooser that wraps the SEND intent, not the SEND intent itself.
        val chooser = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The string-only getParcelableExtra is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/csv", send.type)
        @Suppress("DEPRECATION")
        assertEquals("media", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }
}
