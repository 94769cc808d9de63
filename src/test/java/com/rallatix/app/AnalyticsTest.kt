/*
 * Compose tests, run under Robolectric, of the Insights screen over four seeded invoices. Each
 * test starts signed in, on Insights, after Bolt Hardware has appeared. The tests check the
 * per-type tab totals, sorting, the status filter and its reset, search, and the time filter.
 */
package com.rallatix.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.rallatix.app.data.Invoice
import com.rallatix.app.data.InvoiceRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    @Before
    fun setUp() {
        resetApp()
        signIn()
        // Amounts are chosen so the tabs differ: Sales totals 100 + 300 = 400 and Expense totals
        // 40 + 500 = 540. One Paid and one Unpaid per type lets the status filter drop something.
        storeInvoices(
            Invoice(vendorName = "Acme Supplies", amount = 100.0, type = "Sales", status = "Paid"),
            Invoice(vendorName = "Bolt Hardware", amount = 300.0, type = "Sales", status = "Unpaid"),
            Invoice(vendorName = "City Power", amount = 40.0, type = "Expense", status = "Paid"),
            Invoice(vendorName = "Delta Rent", amount = 500.0, type = "Expense", status = "Unpaid")
        )
        composeRule.launchApp()
        composeRule.clickText("Insights")
        // Waiting for a seeded vendor means no assertion runs before the stored invoices have
        // reached the screen.
        composeRule.waitForText("Bolt Hardware", substring = true)
    }

    private fun shown(text: String) = composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * onNodeWithText fails unless exactly one node matches, so each vendor name passed here must
     * appear once on screen.
     */
    private fun top(text: String) = composeRule.onNodeWithText(text, substring = true).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun theTabsTotalOnlyTheirOwnType() {
        assertTrue(shown("400") && !shown("City Power"))
        composeRule.clickText("Expense")
        composeRule.waitForText("Delta Rent", substring = true)
        assertTrue(shown("540") && !shown("Acme Supplies"))
    }

    @Test
    fun statusNarrowsHighestSortsAndResetBringsAllBack() {
        // Bolt Hardware was stored after Acme Supplies, so the default order is expected to put it
        // higher.
        assertTrue("newest first", top("Bolt Hardware") < top("Acme Supplies"))
        composeRule.clickText("Filters")
        // Lowest puts 100 (Acme) above 300 (Bolt); Highest reverses this.
        composeRule.clickText("Lowest")
        assertTrue("lowest first", top("Acme Supplies") < top("Bolt Hardware"))
        composeRule.clickText("Highest")
        assertTrue("highest first", top("Bolt Hardware") < top("Acme Supplies"))

        // Paid keeps Acme (Paid) and removes Bolt (Unpaid), and the screen is expected to show a
        // Filtered marker.
        composeRule.clickText("Paid")
        composeRule.waitFor { !shown("Bolt Hardware") }
        assertTrue(shown("Acme Supplies") && shown("Filtered"))

        composeRule.clickText("Reset all")
        composeRule.waitForText("Bolt Hardware", substring = true)
        assertEquals(false, shown("Filtered"))
    }

    @Test
    fun searchFindsPartOfAVendorName() {
        // Lower-case "acm" must match "Acme Supplies", so the search is expected to ignore case
        // and match part of a name.
        composeRule.onNodeWithText("Search invoices").performTextInput("acm")
        composeRule.waitFor { !shown("Bolt Hardware") }
        assertTrue(shown("Acme Supplies") && shown("Filtered"))
    }

    @Test
    fun theTimeFilterKeepsOnlyRecentInvoices() {
        // Echo Media is inserted after launch. The test expects Today to keep it and drop the four
        // seeded invoices.
        runBlocking { InvoiceRepository().insertInvoice(Invoice(vendorName = "Echo Media", amount = 70.0)) }
        composeRule.waitForText("Echo Media", substring = true)
        composeRule.clickText("Today")
        composeRule.waitFor { !shown("Bolt Hardware") }
        assertTrue(shown("Echo Media") && !shown("Acme Supplies"))
    }
}
