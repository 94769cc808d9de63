package com.rallatix.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.rallatix.app.data.Invoice
import com.rallatix.app.ui.theme.isDarkTheme
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await

/** Starts from no user, no invoices and the light theme: the stand-ins keep their data per process. */
fun resetApp() {
    FirebaseAuth.getInstance().signOut()
    synchronized(FirebaseFirestore.getInstance()) { FirebaseFirestore.getInstance().collections.clear() }
    isDarkTheme = false
    System.clearProperty("rallatix.remoteConfig")
}

/** A signed-in user, as sign-up leaves one. */
fun signIn(name: String = "Test User", email: String = "user${System.nanoTime()}@example.com") = runBlocking {
    val auth = FirebaseAuth.getInstance()
    auth.createUserWithEmailAndPassword(email, "secret1").await()
    auth.currentUser!!.updateProfile(com.google.firebase.auth.UserProfileChangeRequest.Builder().setDisplayName(name).build()).await()
}

/** Stores invoices through the app's own repository; returns their ids, oldest first. */
fun storeInvoices(vararg invoices: Invoice): List<Long> = runBlocking {
    invoices.mapIndexed { i, invoice ->
        Thread.sleep(2) // the repository keys invoices by the millisecond
        com.rallatix.app.data.InvoiceRepository().insertInvoice(invoice.copy(createdAt = 1_000L * (i + 1)))
    }
}

fun storedInvoices(): List<Invoice> = runBlocking {
    val repository = com.rallatix.app.data.InvoiceRepository()
    FirebaseFirestore.getInstance().collection("invoices").get().await().documents.mapNotNull { repository.getInvoiceById(it.id.toLong()) }
}

/** Launches the app from its launcher activity and waits past the splash. */
fun ComposeTestRule.launchApp(): ActivityScenario<MainActivity> {
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    mainClock.advanceTimeBy(3_500)
    waitForIdle()
    return scenario
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}

fun ComposeTestRule.clickText(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    onNodeWithText(text, substring).performClick()
    waitForIdle()
}

fun ComposeTestRule.typeInto(label: String, text: String) {
    onNodeWithText(label).performTextInput(text)
}
