/*
 * Starts the app's Compose UI and decides which screen to show. The choice rests on a Remote
 * Config maintenance flag and, for signed-in users on a device with a lock, on device
 * authentication before navigation appears. MainActivity owns an UpdateHelper whose result
 * launcher reports update flows that don't finish with RESULT_OK. Updates are checked on launch
 * and on demand from navigation, stalled updates are checked on resume, and the helper's listener
 * is removed on destroy. The Compose states isMaintenanceMode, isLoadingConfig and isUnlocked pick
 * between MaintenanceScreen, an empty background, AuthScreen and AppNavigation.
 */
package com.rallatix.app

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.navigation.compose.rememberNavController
import com.rallatix.app.ui.navigation.AppNavigation
import com.rallatix.app.ui.screens.MaintenanceScreen
import com.rallatix.app.ui.theme.RallatixTheme
import com.rallatix.app.ui.theme.appBackground
import com.rallatix.app.utils.SecurityUtils
import com.rallatix.app.utils.UpdateHelper
import com.google.firebase.ktx.Firebase
import com.google.firebase.auth.ktx.auth
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.AppBackground
import com.rallatix.app.ui.theme.IOSBlue

class MainActivity : FragmentActivity() {

    /**
     * Assigned in onCreate before setContent, so the composition lambdas, onResume and onDestroy
     * all find it initialised.
     */
    private lateinit var updateHelper: UpdateHelper
    
    // This launcher handles the result of the Update Flow
    private val updateActivityResultLauncher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) {
            // Any result other than RESULT_OK, whether a user cancel or a failure, shows the same
            // message.
            Toast.makeText(this, "Update cancelled", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enable edge-to-edge display
        enableEdgeToEdge()
        
        super.onCreate(savedInstanceState)

        // Initialize UpdateHelper
        updateHelper = UpdateHelper(this)

        setContent {
            RallatixTheme {
                val auth = remember { Firebase.auth }
                // Because this is remembered, it keeps the sign-in state read at first
                // composition; a later sign-in or sign-out does not change it while this
                // composition lives.
                val isUserLoggedIn = remember { auth.currentUser != null }
                val isLockEnabled = remember { SecurityUtils.isDeviceLockEnabled(this) }
                
                // Locking needs both conditions. For example, a signed-out user on a locked device
                // gets shouldLock false, so isUnlocked starts true and AuthScreen is never shown.
                val shouldLock = isUserLoggedIn && isLockEnabled
                var isUnlocked by remember { mutableStateOf(!shouldLock) }

                // Remote Config state
                val remoteConfig = remember { Firebase.remoteConfig }
                var isMaintenanceMode by remember { mutableStateOf(false) }
                // Starts true so that nothing but the background is drawn until the first fetch
                // completes.
                var isLoadingConfig by remember { mutableStateOf(true) }

                // Initialize Remote Config
                LaunchedEffect(Unit) {
                    remoteConfig.setConfigSettingsAsync(
                        remoteConfigSettings {
                            // A debug build fetches from the server on every call. A release build
                            // reuses cached values for up to an hour.
                            minimumFetchIntervalInSeconds = if (BuildConfig.DEBUG) 0L else 3600L
                        }
                    )
                    
                    // Default used until a fetched value is activated
                    remoteConfig.setDefaultsAsync(
                        mapOf("maintenance_mode_enabled" to false)
                    )

                    // If the fetch fails, isMaintenanceMode stays false and loading still ends, so
                    // the app proceeds instead of waiting forever.
                    remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            isMaintenanceMode = remoteConfig.getBoolean("maintenance_mode_enabled")
                        }
                        isLoadingConfig = false
                    }
                }

                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = appBackground
                ) {
                    // Checked before the lock state, so maintenance hides both the lock screen and
                    // navigation.
                    if (isMaintenanceMode) {
                        MaintenanceScreen {
                            isLoadingConfig = true
                            // The retry ignores task success. getBoolean then returns the last
                            // activated value or the false default.
                            remoteConfig.fetchAndActivate().addOnCompleteListener {
                                isMaintenanceMode = remoteConfig.getBoolean("maintenance_mode_enabled")
                                isLoadingConfig = false
                            }
                        }
                    } else if (!isLoadingConfig) {
                        // The composable lambdas later set isUnlocked to true on success. Nothing
                        // here sets it back to false.
                        if (isUnlocked) {
                            // Remembered inside this branch, so the navigation state is lost if
                            // maintenance mode later replaces this branch.
                            val navController = rememberNavController()
                            AppNavigation(
                                navController = navController,
                                onCheckForUpdates = {
                                    updateHelper.checkForUpdates(updateActivityResultLauncher) {
                                        Toast.makeText(this, "App is up to date!", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            )
                        } else {
                            // Lets the user prompt again after the automatic prompt below fails or
                            // is dismissed.
                            AuthScreen {
                                SecurityUtils.authenticate(
                                    activity = this,
                                    onSuccess = { isUnlocked = true },
                                    onError = { error -> Toast.makeText(this, error, Toast.LENGTH_SHORT).show() }
                                )
                            }
                        }
                    }
                }

                // Keyed on Unit, so it runs once when the composition starts and prompts for
                // authentication without a tap. This launch-time update check passes no callback,
                // so no "up to date" toast appears.
                LaunchedEffect(Unit) {
                    if (shouldLock && !isUnlocked) {
                        SecurityUtils.authenticate(
                            activity = this@MainActivity,
                            onSuccess = { isUnlocked = true },
                            onError = { error -> Toast.makeText(this@MainActivity, error, Toast.LENGTH_SHORT).show() }
                        )
                    }
                    // Check for updates on launch
                    updateHelper.checkForUpdates(updateActivityResultLauncher)
                }
            }
        }
    }

    /**
     * Runs on every return to the foreground, so an update that was in progress when the user left
     * is picked up again.
     */
    override fun onResume() {
        super.onResume()
        // Check for a stalled update
        updateHelper.checkStalledUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the helper created in onCreate.
        updateHelper.unregisterListener()
    }
}

/**
 * Stateless lock screen. The caller supplies what the Unlock button does, here a call to
 * SecurityUtils.authenticate.
 */
@Composable
fun AuthScreen(onAuthenticate: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(AppBackground),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(Icons.Outlined.Lock, null, modifier = Modifier.size(64.dp), tint = IOSBlue)
        Spacer(Modifier.height(24.dp))
        Text("Rallatix is Locked", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text("Unlock with your device password", color = Color.Gray, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(32.dp))
        
        Button(
            onClick = onAuthenticate,
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = IOSBlue)
        ) {
            Text("Unlock")
        }
    }
}
