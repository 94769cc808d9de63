/*
 * Robolectric UI tests of the home screen. Each test starts from reset in-memory stores with a
 * signed-in user, and stores any invoices it needs before launchApp so the screen reads them at
 * start. The tests cover the empty state, and then the total, count, highest amount, newest-first
 * order and opening a row's detail.
 */
package com.rallatix.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.rallatix.app.data.Invoice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    @Before
    fun setUp() {
        resetApp()
        signIn(name = "Nora")
    }

    @Test
    fun withNoInvoicesTheEmptyCardShows() {
        composeRule.launchApp()
        composeRule.waitForText("No invoices yet")
        composeRule.onNodeWithText("Recent Invoices").assertIsDisplayed()
    }

    @Test
    fun showsCountTotalsAndNewestRowsAndARowOpensItsDetail() {
        storeInvoices(Invoice(vendorName = "Alpha Traders", amount = 100.0), Invoice(vendorName = "Beta Stores", amount = 250.0))
        composeRule.launchApp()
        composeRule.waitForText("₹350.00")
        // The total of 350 comes from 100 + 250. The value 250 must appear on two nodes: once as
        // the highest amount and once in its own row.
        assertEquals("highest and its row", 2, composeRule.onAllNodesWithText("₹250.00").fetchSemanticsNodes().size)
        composeRule.onNodeWithText("2").assertIsDisplayed()
        val newer = composeRule.onNodeWithText("Beta Stores").fetchSemanticsNode().boundsInRoot.top
        val older = composeRule.onNodeWithText("Alpha Traders").fetchSemanticsNode().boundsInRoot.top
        // storeInvoices stamps createdAt 1000 for Alpha and 2000 for Beta, so Beta is newer and
        // must lie above Alpha, which means a smaller top.
        assertTrue("newest first", newer < older)

        composeRule.clickText("Alpha Traders")
        composeRule.waitForText("Invoice Details")
        composeRule.waitForText("₹100.00")
    }
}
