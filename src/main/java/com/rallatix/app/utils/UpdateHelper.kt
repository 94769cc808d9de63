package com.rallatix.app.utils

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.rallatix.app.core.UpdateManager

/**
 * In-app updates through Google Play: a flexible update downloads in the background and is
 * installed once it has finished downloading.
 */
class UpdateHelper(
    activity: Activity,
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)
) {

    private val installListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) appUpdateManager.completeUpdate()
    }

    /**
     * Starts a flexible update when one is available, or calls onUpToDate when none is. Without
     * onUpToDate this is the launch check, which runs only while automatic updates are on.
     */
    fun checkForUpdates(launcher: ActivityResultLauncher<IntentSenderRequest>, onUpToDate: (() -> Unit)? = null) {
        if (onUpToDate == null && !UpdateManager.isAutoUpdateEnabled) return
        appUpdateManager.registerListener(installListener)
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    appUpdateManager.startUpdateFlowForResult(info, launcher, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))
                } else {
                    onUpToDate?.invoke()
                }
            }
            .addOnFailureListener { Log.w(TAG, "Update check failed", it) }
    }

    /** Installs an update that finished downloading while the app was away. */
    fun checkStalledUpdate() {
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.installStatus() == InstallStatus.DOWNLOADED) appUpdateManager.completeUpdate()
            }
            .addOnFailureListener { Log.w(TAG, "Stalled update check failed", it) }
    }

    fun unregisterListener() {
        appUpdateManager.unregisterListener(installListener)
    }

    private companion object {
        const val TAG = "UpdateHelper"
    }
}
