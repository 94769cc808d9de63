/*
 * Keeps the app-lock choice in a private SharedPreferences file and shows a BiometricPrompt that
 * accepts weak biometrics or the device credential. Storing the flag does not prompt; authenticate
 * is a separate call made by whoever enforces the lock.
 */
package com.rallatix.app.utils

import android.content.Context
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object SecurityUtils {

    /**
     * The reader and the writer must use the same file and key. Renaming either makes reads fall
     * back to false and lose the stored choice.
     */
    private const val PREFS = "security_prefs"
    private const val KEY_APP_LOCK = "app_lock_enabled"

    /** Whether the app lock is on; the Security screen's switch sets it, and it survives restarts. */
    fun isDeviceLockEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_APP_LOCK, false)

    fun setDeviceLockEnabled(context: Context, enabled: Boolean) {
        // apply writes to disk in the background, but the in-memory value is updated at once, so
        // an isDeviceLockEnabled call right after sees the new flag.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_APP_LOCK, enabled).apply()
    }

    /** Asks for the fingerprint, face or device credential; onError gets the reason it did not pass. */
    fun authenticate(activity: FragmentActivity, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Callbacks run on the main executor, so onSuccess and onError can update UI directly.
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()

                // onAuthenticationFailed is not overridden, so an unrecognised fingerprint lets
                // the user try again without calling onError. Only terminal errors, such as a
                // cancel, reach onError.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onError(errString.toString())
            }
        )
        // No negative button text is set, which BiometricPrompt requires when DEVICE_CREDENTIAL is
        // allowed.
        prompt.authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle("Unlock Rallatix")
                .setSubtitle("Use your fingerprint, face or device password")
                .setAllowedAuthenticators(BIOMETRIC_WEAK or DEVICE_CREDENTIAL)
                .build()
        )
    }
}
