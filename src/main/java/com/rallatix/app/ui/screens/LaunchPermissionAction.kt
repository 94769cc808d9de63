/*
 * Starts the Accompanist camera permission request from a no-argument callback.
 */
package com.rallatix.app.ui.screens

import com.google.accompanist.permissions.PermissionState

internal class LaunchPermissionAction(
    private val cameraPermission: PermissionState
) : () -> Unit {
    override fun invoke() {
        cameraPermission.launchPermissionRequest()
    }
}
