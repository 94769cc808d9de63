/*
 * Gets an invoice image from the camera or the gallery and hands it to ScanViewModel. A Capture
 * tap bumps a counter, and a LaunchedEffect keyed on that counter runs CapturePhotoTask on a
 * single-thread executor, passing the result to ImageCapturedHandler; a gallery pick goes straight
 * to processGalleryImage. uiState drives the rest: capturedImagePath swaps Capture for Retake and
 * enables autofill, errorMessage shows a dismissable card, and isSaved with savedId calls
 * onInvoiceSaved.
 */
package com.rallatix.app.ui.screens

import android.Manifest
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CameraAlt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.camera.core.ImageCapture
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.error
import com.rallatix.app.ui.theme.textSecondary
import com.rallatix.app.viewmodel.ScanViewModel
import java.util.concurrent.Executors

/**
 * Capture a bill with the camera or pick it from the gallery, then let Magic Autofill read it and
 * save it as an invoice, which then opens.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ScanScreen(onBack: () -> Unit, onInvoiceSaved: (Long) -> Unit) {
    val context = LocalContext.current
    val viewModel: ScanViewModel = viewModel()
    val uiState = viewModel.uiState.collectAsState()
    val cameraPermission = rememberPermissionState(Manifest.permission.CAMERA)
    // One ImageCapture use case is kept for the whole screen and handed to every capture run.
    val imageCapture = remember { ImageCapture.Builder().build() }
    val cameraExecutor = remember { Executors.newSingleThreadExecutor() }
    // A counter rather than a flag: each tap changes the value, which changes the effect key
    // below, so two taps in a row give two captures.
    val captureTrigger = remember { mutableStateOf(0) }
    // GetContent hands back null when the picker is closed without a choice; let skips that case.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::processGalleryImage)
    }

    // CameraExecutorDisposable is the effect's result, whose dispose runs when the screen leaves
    // composition, and it receives the executor created above.
    DisposableEffect(cameraExecutor) { CameraExecutorDisposable(cameraExecutor) }
    LaunchedEffect(captureTrigger.value) {
        // Zero is the starting value, so the first composition runs no capture; a tap moves it to
        // 1, the key changes and the capture starts. A new key also cancels a run still in
        // progress.
        if (captureTrigger.value > 0) {
            CapturePhotoTask(context, imageCapture, cameraExecutor, ImageCapturedHandler(viewModel), CameraErrorLogger)()
        }
    }
    LaunchedEffect(uiState.value.isSaved) {
        // This effect also runs at first composition; takeIf passes savedId only while isSaved is
        // true, and a null id stops it too. With isSaved true and savedId 42, onInvoiceSaved(42)
        // is called.
        uiState.value.savedId?.takeIf { uiState.value.isSaved }?.let(onInvoiceSaved)
    }

    val state = uiState.value
    SettingsScaffold("Scan Invoice", onBack) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // weight gives the preview all the height the other rows leave; clip comes before
            // background so the black fill takes the rounded shape.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(24.dp)).background(Color.Black),
                contentAlignment = Alignment.Center
            ) {
                // Keyed on the path, so a file is decoded once per new image rather than on each
                // recomposition; decodeFile yields null for a file it can't read, which falls
                // through to the branches below.
                val bitmap = remember(state.capturedImagePath) { state.capturedImagePath?.let(BitmapFactory::decodeFile) }
                when {
                    // A picked image wins over the permission check, so a gallery image shows even
                    // when the camera is not allowed.
                    bitmap != null -> Image(bitmap.asImageBitmap(), contentDescription = "Captured invoice", contentScale = ContentScale.Fit)
                    cameraPermission.status.isGranted -> Icon(Icons.Outlined.CameraAlt, contentDescription = "Camera", tint = Color.White)
                    else -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Camera permission is needed to scan invoices", color = Color.White)
                        TextButton(onClick = remember { LaunchPermissionAction(cameraPermission) }) { Text("Grant Permission") }
                    }
                }
            }
            state.errorMessage?.let { message ->
                Card(colors = CardDefaults.cardColors(containerColor = error.copy(alpha = 0.1f))) {
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(message, color = error, modifier = Modifier.weight(1f))
                        TextButton(onClick = remember { ClearErrorAction(viewModel) }) { Text("Dismiss") }
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                if (state.capturedImagePath == null) {
                    // Capture needs camera permission, while Gallery next to it stays enabled
                    // either way.
                    Button(
                        onClick = remember { IncrementCaptureTrigger(captureTrigger) },
                        enabled = cameraPermission.status.isGranted,
                        modifier = Modifier.weight(1f)
                    ) { Text("Capture") }
                } else {
                    OutlinedButton(onClick = remember { ResetAction(viewModel) }, modifier = Modifier.weight(1f)) { Text("Retake") }
                }
                OutlinedButton(onClick = remember { OpenGalleryAction(galleryLauncher) }, modifier = Modifier.weight(1f)) {
                    Text("Gallery")
                }
            }
            // The label object gets the State holder rather than the snapshot, so remembering it
            // with no key still shows the current state.
            val label = remember { AutofillButtonLabel(uiState) }
            // Enabled only with an image and while nothing is being processed, so a second tap
            // can't start another run midway.
            Button(
                onClick = remember { ProcessCapturedImageAction(viewModel) },
                enabled = state.capturedImagePath != null && !state.isProcessing,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = IOSBlue)
            ) { with(label) { invoke() } }
            if (state.capturedImagePath == null) {
                Text("Capture a bill or pick one from your gallery", color = textSecondary)
            }
        }
    }
}
