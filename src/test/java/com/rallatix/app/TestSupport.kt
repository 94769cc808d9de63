package com.rallatix.app

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.rallatix.app.data.Invoice
import com.rallatix.app.ui.theme.isDarkTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

val launched = mutableListOf<ActivityScenario<MainActivity>>()

/** Closes what the test launched, so that its view models stop listening to the store. */
fun closeApp() {
    launched.forEach { it.close() }
    launched.clear()
}

/** Starts from no user, no invoices and the light theme: the stand-ins keep their data per process. */
fun resetApp() {
    FirebaseAuth.getInstance().signOut()
    synchronized(FirebaseFirestore.getInstance()) { FirebaseFirestore.getInstance().collections.clear() }
    isDarkTheme = false
    System.clearProperty("rallatix.remoteConfig")
    // State written outside a composition is applied on the main looper, which a test must run
    // before it ends: Compose waits for that work in every later test.
    Snapshot.sendApplyNotifications()
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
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
        com.rallatix.app.data.InvoiceRepository().insertInvoice(invoice.copy(createdAt = 1_000L * (i + 1)))
    }
}

/** Every stored invoice, as the app's repository lists them. */
fun storedInvoices(): List<Invoice> = runBlocking { com.rallatix.app.data.InvoiceRepository().allInvoices.first() }

/** Launches the app from its launcher activity and waits past the splash. */
fun ComposeTestRule.launchApp(): ActivityScenario<MainActivity> {
    val scenario = ActivityScenario.launch(MainActivity::class.java).also { launched += it }
    mainClock.advanceTimeBy(3_500)
    waitForIdle()
    return scenario
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
    waitFor(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits for a condition while the main looper's clock moves on, as delayed work such as a search debounce needs. */
fun ComposeTestRule.waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    waitUntil(timeoutMillis) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        condition()
    }
}

fun ComposeTestRule.clickText(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    val node = onNodeWithText(text, substring)
    runCatching { node.performScrollTo() } // when it lies in a scrolling list
    node.performClick()
    waitForIdle()
}

fun ComposeTestRule.typeInto(label: String, text: String) {
    onNodeWithText(label).performTextInput(text)
}
