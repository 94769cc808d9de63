/*
 * Robolectric UI tests of the Account screen for a signed-in user. They cover the user's name, the
 * rows that open the Export, Security, Help and About screens, the Help answers that expand on
 * tap, and the dark-mode toggle. The theme test renders the activity's window into a bitmap and
 * compares one background pixel before and after the toggle.
 */
package com.rallatix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @After
    fun tearDown() = closeApp()

    @Before
    fun setUp() {
        resetApp()
        signIn(name = "Kiran Shah")
    }

    private fun back() = composeRule.onNodeWithContentDescription("Back").performClick()

    @Test
    fun showsTheUserAndEachRowOpensItsScreen() {
        composeRule.launchApp()
        composeRule.clickText("Account")
        composeRule.waitForText("Kiran Shah")
        // Each pair is a row label and a text that only that row's screen shows. After Back, the
        // account screen must show the name again before the next row is tried.
        listOf(
            "Export & Backup" to "Export Data",
            "Manage Security" to "App Lock",
            "Get Help" to "Help Center",
            "About Rallatix" to "Alex Carter"
        ).forEach { (row, screen) ->
            composeRule.clickText(row)
            composeRule.waitForText(screen)
            back()
            composeRule.waitForText("Kiran Shah")
        }
    }

    @Test
    fun aHelpAnswerShowsOnlyAfterItsQuestionIsTapped() {
        composeRule.launchApp()
        composeRule.clickText("Account")
        composeRule.clickText("Get Help")
        composeRule.waitForText("How do I export my data?")
        // The answer's text must be absent from the tree, not merely hidden, until its question is
        // tapped.
        assertEquals(0, composeRule.onAllNodesWithText("Downloads/Rallatix_Exports", substring = true).fetchSemanticsNodes().size)
        composeRule.clickText("How do I export my data?")
        composeRule.onNodeWithText("Downloads/Rallatix_Exports", substring = true).assertIsDisplayed()
    }

    /**
     * Native graphics mode is needed for view.draw to paint real pixels into the bitmap under
     * Robolectric.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theThemeToggleChangesTheBackground() {
        val scenario = composeRule.launchApp()
        composeRule.clickText("Account")
        val light = cornerPixel(scenario)
        composeRule.clickText("Dark Mode")
        // Waits for the toggled label, so the dark colours are composed before the second read.
        composeRule.waitForText("Dark colours")
        assertNotEquals(light, cornerPixel(scenario))
    }

    /** The bottom-left corner, beside the dock, where the app's background shows. */
    private fun cornerPixel(scenario: ActivityScenario<MainActivity>): Int {
        composeRule.waitForIdle()
        // onActivity runs the block before it returns, so pixel already holds the value read when
        // the function returns.
        var pixel = 0
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Reads x = 2, two pixels above the bottom edge. For a window 1920 pixels high, that
            // is (2, 1918).
            pixel = bitmap.getPixel(2, view.height - 2)
        }
        return pixel
    }
}
