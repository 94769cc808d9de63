/*
 * Drives sign-up, login and logout through the UI. It checks FirebaseAuth's current user and,
 * through ShadowToast, the latest toast text. Each test starts from a reset app and closes it
 * afterwards.
 */
package com.rallatix.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.assertIsDisplayed
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    @Before
    fun setUp() = resetApp()

    /**
     * Moves from the login page to sign-up and submits. Confirm defaults to the password, so only
     * a mismatch test passes a different value.
     */
    private fun fillSignUp(email: String, password: String, confirm: String = password) {
        composeRule.clickText("Don't have an account? Sign Up")
        composeRule.waitForText("Get Started")
        composeRule.typeInto("Full Name", "Asha Rao")
        composeRule.typeInto("Email", email)
        composeRule.typeInto("Password", password)
        composeRule.typeInto("Confirm Password", confirm)
        composeRule.clickText("Create Account")
    }

    @Test
    fun signUpLandsOnHomeGreetedByName() {
        composeRule.launchApp()
        fillSignUp("asha@example.com", "secret1")
        composeRule.waitForText("Welcome back,")
        composeRule.onNodeWithText("Asha Rao").assertIsDisplayed()
        // Checks that the account itself, not only the screen, carries the entered name.
        assertEquals("Asha Rao", FirebaseAuth.getInstance().currentUser?.displayName)
    }

    @Test
    fun shortPasswordOrMismatchStaysOnSignUpWithoutAnAccount() {
        composeRule.launchApp()
        // "abc" has 3 characters, under the 6 the toast asks for.
        fillSignUp("short@example.com", "abc")
        assertEquals("Password must be at least 6 characters", ShadowToast.getTextOfLatestToast())
        composeRule.onNodeWithText("Confirm Password").performTextClearance()
        composeRule.typeInto("Confirm Password", "abd")
        composeRule.clickText("Create Account")
        // The password is still "abc", so getting the mismatch toast here means the app checks for
        // a mismatch before it checks length.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast())
        composeRule.onNodeWithText("Get Started").assertIsDisplayed()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Signing in with the rejected details must not succeed, which shows no account was made.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("short@example.com", "abc").isSuccessful)
    }

    @Test
    fun loginRejectsAWrongPasswordThenAcceptsTheRightOne() {
        // The later successful login uses secret1, so the test relies on signIn giving this
        // account that password.
        signIn(name = "Ravi", email = "ravi@example.com")
        FirebaseAuth.getInstance().signOut()
        composeRule.launchApp()
        composeRule.waitForText("Welcome Back")
        composeRule.clickText("Log In")
        // Clicking with both fields empty must give the empty-fields toast, not a failed login.
        assertEquals("Please enter email and password", ShadowToast.getTextOfLatestToast())

        composeRule.typeInto("Email", "ravi@example.com")
        composeRule.typeInto("Password", "wrong-pass")
        composeRule.clickText("Log In")
        // Only the prefix is fixed; the rest of the toast follows the auth error.
        assertEquals(true, ShadowToast.getTextOfLatestToast().startsWith("Login failed"))
        composeRule.onNodeWithText("Welcome Back").assertIsDisplayed()

        composeRule.onNodeWithText("Password").performTextClearance()
        composeRule.typeInto("Password", "secret1")
        composeRule.clickText("Log In")
        composeRule.waitForText("Ravi")
    }

    @Test
    fun logoutAsksThenReturnsToLoginWithNothingBehindIt() {
        signIn(name = "Mina")
        val scenario = composeRule.launchApp()
        composeRule.clickText("Account")
        // The first click asks for confirmation; LOGOUT confirms it.
        composeRule.clickText("DISCONNECT SESSION")
        composeRule.clickText("LOGOUT")
        composeRule.waitForText("Welcome Back")
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Back on Login must finish the activity, which shows no signed-in screen is left under
        // it.
        scenario.onActivity { activity ->
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue("Back from Login leaves the app", activity.isFinishing)
        }
    }
}
