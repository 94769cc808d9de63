/*
 * One Robolectric test of UpdateHelper against Play Core's FakeAppUpdateManager. With no update
 * available, a check reports up to date. With a flexible update available, a check without a
 * callback is expected to do nothing while UpdateManager's automatic-update switch is off, and a
 * check with a callback starts the flow. Each check is followed by idling the main looper so the
 * fake's task listeners run.
 */
package com.rallatix.app

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.rallatix.app.core.UpdateManager
import com.rallatix.app.utils.UpdateHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * A launcher that ignores launches. The fake update manager records its own confirmation
     * state, which the test reads instead.
     */
    private val launcher = object : ActivityResultLauncher<IntentSenderRequest>() {
        override fun launch(input: IntentSenderRequest, options: ActivityOptionsCompat?) = Unit
        override fun unregister() = Unit
        override val contract: ActivityResultContract<IntentSenderRequest, *> = ActivityResultContracts.StartIntentSenderForResult()
    }

    @Test
    fun saysUpToDateOrStartsAFlexibleUpdateAndTheLaunchCheckHonoursTheSwitch() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val play = FakeAppUpdateManager(activity)
        val helper = UpdateHelper(activity, play)
        var upToDate = false
        helper.checkForUpdates(launcher) { upToDate = true }
        ShadowLooper.idleMainLooper()
        assertTrue("no update: up to date", upToDate)

        // Sets version code 2 with flexible updates allowed, so the fake reports an update from
        // now on.
        play.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        UpdateManager.isAutoUpdateEnabled = false
        UpdateManager.init(activity) // as at the next start: the switch stays off
        // This call without a callback stands for the launch check, which the assertion below
        // expects to be skipped.
        helper.checkForUpdates(launcher)
        ShadowLooper.idleMainLooper()
        assertFalse("launch check skipped while automatic updates are off", play.isConfirmationDialogVisible)

        upToDate = false
        helper.checkForUpdates(launcher) { upToDate = true }
        ShadowLooper.idleMainLooper()
        assertTrue("a flexible update flow starts", play.isConfirmationDialogVisible && !upToDate)
        // The switch lives in UpdateManager's shared state, so it is turned back on and the app
        // reset for later tests.
        UpdateManager.isAutoUpdateEnabled = true
        resetApp()
    }
}
