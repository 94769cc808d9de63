/*
 * Tests of where a fresh start lands: the login page after the splash when signed out, a
 * maintenance page while the remote flag is on, and the lock page only for a signed-in user with
 * App Lock on. The remote config is a properties file named by the rallatix.remoteConfig system
 * property.
 */
package com.rallatix.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.rallatix.app.utils.SecurityUtils
import org.junit.Assert.assertEquals
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    @Before
    fun setUp() = resetApp()

    @Test
    fun signedOutStartShowsLoginAfterTheSplash() {
        composeRule.launchApp()
        composeRule.waitForText("Welcome Back")
        composeRule.onNodeWithText("Log In").assertIsDisplayed()
    }

    @Test
    fun maintenanceModeShowsItsScreenUntilRetryFindsItOff() {
        // The file is rewritten in place later, so Retry reads the new value on its next check.
        val config = File.createTempFile("remote", ".properties").apply { writeText("maintenance_mode_enabled=true\n") }
        System.setProperty("rallatix.remoteConfig", config.path)
        composeRule.launchApp()
        composeRule.waitForText("Under Maintenance")

        config.writeText("maintenance_mode_enabled=false\n")
        composeRule.clickText("Retry")
        // Moves the test clock 3,500 ms forward so timed waits after Retry pass without real
        // waiting.
        composeRule.mainClock.advanceTimeBy(3_500)
        composeRule.waitForText("Welcome Back")
    }

    @Test
    fun theSecuritySwitchLocksTheNextStartOfASignedInUser() {
        signIn()
        composeRule.launchApp()
        composeRule.clickText("Account")
        composeRule.clickText("Manage Security")
        composeRule.clickText("App Lock")
        // The app is closed between launches so the second launch is a fresh start; the lock flag
        // persists in SharedPreferences.
        closeApp()

        composeRule.launchApp()
        composeRule.waitForText("Rallatix is Locked")
        composeRule.onNodeWithText("Unlock").assertIsDisplayed()
    }

    @Test
    fun aSignedOutStartIsNotLockedEvenWithTheLockOn() {
        // The flag is set directly with no sign-in, so only the signed-out state can explain the
        // missing lock page.
        SecurityUtils.setDeviceLockEnabled(ApplicationProvider.getApplicationContext(), true)
        composeRule.launchApp()
        composeRule.waitForText("Welcome Back")
        assertEquals(0, composeRule.onAllNodesWithText("Rallatix is Locked").fetchSemanticsNodes().size)
    }
}
