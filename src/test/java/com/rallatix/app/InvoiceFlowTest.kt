/*
 * Robolectric UI tests of creating, saving, reopening, editing and deleting invoices through the
 * Bills, detail and list screens. Each test starts from reset stores with a signed-in user.
 * Screens are reached either from the launcher or shown alone in a fresh MainActivity through
 * showAlone. Every launched scenario is recorded in launched so that tearDown, or a test that
 * reopens a screen, can close it. Results are checked both on screen and in the store through
 * storedInvoices.
 */
package com.rallatix.app

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.rallatix.app.data.Invoice
import com.rallatix.app.ui.screens.BillsScreen
import com.rallatix.app.ui.screens.InvoiceDetailScreen
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InvoiceFlowTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    @Before
    fun setUp() {
        resetApp()
        signIn(name = "Omar")
    }

    /**
     * This is a function, not a stored list, so each call queries again and its indices reflect
     * any rows added since the last call.
     */
    private fun textFields() = composeRule.onAllNodes(hasSetTextAction())

    /** The bill table's add and delete buttons: icon buttons without a label. */
    private val iconButton = hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
        SemanticsMatcher("has no text") { SemanticsProperties.Text !in it.config }

    @Test
    fun aBillWithTwoRowsSavesItsTotalsAndReopensWithItsRows() {
        val scenario = composeRule.launchApp()
        composeRule.clickText("Bills")
        composeRule.waitForText("Summary of Expense")
        // Fields in screen order: reference, invoice #, date, then each row's name and price, paid, notes.
        textFields()[3].performTextInput("Widget")
        textFields()[4].performTextInput("100")
        // Adds a second row. After this, indices 5 and 6 are the new row's name and price, and the
        // paid field moves from index 5 to index 7.
        composeRule.onAllNodes(iconButton)[0].performClick()
        composeRule.waitForIdle()
        textFields()[5].performTextInput("Gadget")
        textFields()[6].performTextInput("50")
        composeRule.onAllNodesWithText("5%")[1].performClick()
        // Replacement is used rather than input, so any text already in the paid field is
        // overwritten. Paying 30 against the 150 amount is what the PARTIALLY PAID banner below
        // waits for.
        textFields()[7].performTextReplacement("30")
        textFields()[0].performTextInput("REF-9")
        composeRule.clickText("Select Bank")
        composeRule.clickText("Universal Bank")
        composeRule.waitForText("PARTIALLY PAID")
        composeRule.clickText("Save")
        composeRule.waitForText("Recent Invoices")

        // single() also asserts that the save added exactly one invoice.
        val saved = storedInvoices().single()
        assertEquals(150.0, saved.amount!!, 0.001)
        assertEquals(5.0, saved.taxAmount!!, 0.001)
        assertEquals(30.0, saved.paidAmount!!, 0.001)
        assertEquals("Partially Paid", saved.status)
        assertEquals("REF-9", saved.reference)
        assertEquals("Universal Bank", saved.selectedBankId)

        // Reopens the saved bill by its id in the same activity, replacing the app's content, to
        // check that its rows and reference load back.
        scenario.onActivity { it.setContent { BillsScreen(invoiceId = saved.id, onNavigateBack = {}) } }
        composeRule.waitForText("Gadget")
        composeRule.onAllNodesWithText("Widget")[0].assertExists() // its row; the notes hold it too
        composeRule.onNodeWithText("REF-9").assertExists()
        composeRule.waitForText("PARTIALLY PAID")
    }

    /** Starts the app, then shows just this screen in its activity. */
    private fun showAlone(screen: @Composable () -> Unit) {
        // Recording the scenario in launched lets closeApp close it after the test or before a
        // reopen.
        ActivityScenario.launch(MainActivity::class.java).also { launched += it }.onActivity { it.setContent(content = screen) }
    }

    /** Opens a new bill on its own, fills one row and saves it, waiting for each save to finish. */
    private fun saveNewBill(itemName: String, times: Int = 1) {
        // Counts calls of onNavigateBack, which this helper treats as the sign that a save has
        // finished.
        var saves = 0
        showAlone { BillsScreen(onNavigateBack = { saves++ }) }
        composeRule.waitForText("Summary of Expense")
        textFields()[3].performTextInput(itemName)
        textFields()[4].performTextInput("10")
        repeat(times) { n ->
            composeRule.clickText("Save")
            // Waiting for each count before the next click keeps the saves apart. With times = 2,
            // the second click comes only after saves has reached 1.
            composeRule.waitFor { saves == n + 1 }
        }
    }

    @Test
    fun savingANewBillAgainUpdatesItInsteadOfAddingAnother() {
        // The second save of the same open bill must update the stored invoice rather than insert
        // another.
        saveNewBill("Widget", times = 2)
        assertEquals(1, storedInvoices().size)
    }

    @Test
    fun anItemNameWithSeparatorsComesBackWhole() {
        saveNewBill("Nuts; Bolts | M6")
        val id = storedInvoices().single().id
        // Closes the first activity, so the reopened screen has to load the invoice from the
        // store.
        closeApp()
        showAlone { BillsScreen(invoiceId = id, onNavigateBack = {}) }
        // Once in its row and once in the notes, which take the first row's name.
        composeRule.waitFor { composeRule.onAllNodesWithText("Nuts; Bolts | M6").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun aBillKeepsItsRowsWhenTheScreenTurns() {
        val scenario = composeRule.launchApp()
        composeRule.clickText("Bills")
        composeRule.waitForText("Summary of Expense")
        textFields()[3].performTextInput("Widget")
        composeRule.waitForIdle()
        // Recreating the activity, as a rotation does, must keep the row that was typed.
        scenario.recreate()
        composeRule.waitForText("Widget")
    }

    @Test
    fun invoicesStoredAtOnceAreAllKept() {
        // Twenty inserts, stamped with createdAt values from 1000 to 20000, must give twenty
        // stored invoices.
        storeInvoices(*Array(20) { Invoice(vendorName = "Vendor $it") })
        assertEquals(20, storedInvoices().size)
    }

    @Test
    fun anEditedVendorShowsOnTheDetail() {
        storeInvoices(Invoice(vendorName = "Old Vendor", amount = 80.0))
        composeRule.launchApp()
        composeRule.clickText("Old Vendor")
        composeRule.clickText("Edit")
        composeRule.waitForText("Edit Invoice")
        composeRule.waitForText("Old Vendor")
        // Finds the vendor field by its current text and replaces that text whole.
        composeRule.onNodeWithText("Old Vendor").performTextReplacement("New Vendor")
        composeRule.clickText("Save")
        composeRule.waitForText("Invoice Details")
        composeRule.waitForText("New Vendor")
        assertEquals("New Vendor", storedInvoices().single().vendorName)
    }

    @Test
    fun deleteAsksThenRemovesTheInvoiceFromTheList() {
        storeInvoices(Invoice(vendorName = "Gone Soon", amount = 10.0))
        composeRule.launchApp()
        composeRule.clickText("Gone Soon")
        composeRule.clickText("Delete")
        // The first click opens a confirmation, and the upper-case DELETE confirms it.
        composeRule.clickText("DELETE")
        composeRule.waitForText("No invoices yet")
        assertEquals(0, composeRule.onAllNodesWithText("Gone Soon").fetchSemanticsNodes().size)
        // Checks the store as well as the list on screen.
        assertEquals(emptyList<Invoice>(), storedInvoices())
    }

    @Test
    fun anUnknownInvoiceSaysItIsNotFound() {
        // resetApp leaves the store empty, so id 404 matches no invoice.
        showAlone { InvoiceDetailScreen(invoiceId = 404L, onBack = {}, onEdit = {}) }
        composeRule.waitForText("Invoice not found", substring = true)
    }
}
