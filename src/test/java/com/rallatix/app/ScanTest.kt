package com.rallatix.app

import android.Manifest
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.rallatix.app.ml.TextRecognitionHelper
import com.rallatix.app.data.InvoiceData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @After
    fun tearDown() {
        closeApp()
        // Cleared so that a later test's capture does not pick up this test's image.
        System.clearProperty("rallatix.cameraImage")
    }

    @Before
    fun setUp() = resetApp()

    /** A photographed bill: a few printed lines with a vendor, a date, GST and a total. */
    private fun billImage(): File {
        val lines = listOf("FRESH MART", "Date: 12/03/2024", "Bread 40.00", "Milk 60.00", "GST 5.00", "Total 105.00")
        // Six lines give a 900 by 530 image (110 + 6 × 70). The baselines run from 90 to 440, 70
        // pixels apart, which leaves a margin below the last line.
        val image = BufferedImage(900, 110 + lines.size * 70, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, image.width, image.height)
            color = Color.BLACK
            font = Font(Font.SANS_SERIF, Font.PLAIN, 44)
            lines.forEachIndexed { i, line -> drawString(line, 60, 90 + i * 70) }
            dispose()
        }
        return File.createTempFile("bill", ".png").also { ImageIO.write(image, "png", it) }
    }

    @Test
    fun recognitionReadsVendorDateTaxAndTotal() {
        val file = billImage()
        val helper = TextRecognitionHelper(ApplicationProvider.getApplicationContext())
        var result: InvoiceData? = null
        // The recognizer answers on the main thread, as ML Kit does, so the main looper runs meanwhile.
        CoroutineScope(Dispatchers.Unconfined).launch { result = helper.processImage(Uri.fromFile(file), file.path) }
        // waitFor idles the main looper while it polls, which lets the recognizer's callback run
        // and set result.
        composeRule.waitFor(30_000) { result != null }
        val data = result!!
        assertEquals("FRESH MART", data.vendorName)
        assertEquals("12/03/2024", data.date)
        assertEquals("5.00", data.taxAmount)
        // 105 is the printed Total line, equal to the items 40 + 60 plus GST 5.
        assertEquals(105.0, data.amount.toDouble(), 0.001)
    }

    @Test
    fun captureAndAutofillSaveTheInvoiceAndOpenIt() {
        System.setProperty("rallatix.cameraImage", billImage().path)
        signIn()
        // Granting CAMERA up front keeps the scan screen from asking for it.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.CAMERA)
        composeRule.launchApp()
        composeRule.clickText("Scan Invoice")
        composeRule.clickText("Capture")
        composeRule.waitForText("Retake")
        // Matched by substring, so extra text on the button does not stop the click.
        composeRule.clickText("Magic Autofill", substring = true)
        // The longer wait covers recognition, after which the app is expected to save the invoice
        // and open its detail.
        composeRule.waitForText("Invoice Details", timeoutMillis = 30_000)
        composeRule.waitForText("FRESH MART")
        composeRule.waitForText("₹105.00")
        assertEquals(105.0, storedInvoices().single().amount!!, 0.001)
    }
}
