package com.rallatix.app.ui.screens

import com.google.accompanist.permissions.PermissionState

private class LaunchPermissionAction(
    private val cameraPermission: PermissionState
) : () -> Unit {
    override fun invoke() {
        // Shows the system permission dialog for the camera.
        cameraPermission.launchPermissionRequest()
    }
}
