/*
 * Handles the sign-up click: it validates the form fields from their MutableStates, asks Firebase
 * Authentication to create an email/password account, sets the new user's display name, then calls
 * onSignUpSuccess. A failed check shows a toast and returns before isLoadingState is set; once set
 * true, each completion path resets it to false.
 */
package com.rallatix.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest

internal class SignUpClick(
    private val context: Context,
    private val auth: FirebaseAuth,
    private val nameState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val confirmPasswordState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val onSignUpSuccess: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Confirm password isn't tested for blank; an empty one fails the match check below, since
        // the password was already required to be non-blank.
        if (nameState.value.isBlank() || emailState.value.isBlank() || passwordState.value.isBlank()) {
            Toast.makeText(context, "Please fill all fields", Toast.LENGTH_SHORT).show()
            return
        }
        if (passwordState.value != confirmPasswordState.value) {
            Toast.makeText(context, "Passwords do not match", Toast.LENGTH_SHORT).show()
            return
        }
        if (passwordState.value.length < 6) {
            Toast.makeText(context, "Password must be at least 6 characters", Toast.LENGTH_SHORT)
                .show()
            return
        }
        isLoadingState.value = true
        auth.createUserWithEmailAndPassword(emailState.value, passwordState.value)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Update user profile with name
                    val user = auth.currentUser
                    val profileUpdates = UserProfileChangeRequest.Builder()
                        .setDisplayName(nameState.value)
                        .build()
                    // onSignUpSuccess runs once the profile update completes, even if that update
                    // failed; with no current user, run does the same without setting a name.
                    user?.updateProfile(profileUpdates)?.addOnCompleteListener {
                        isLoadingState.value = false
                        onSignUpSuccess()
                    } ?: run {
                        isLoadingState.value = false
                        onSignUpSuccess()
                    }
                } else {
                    isLoadingState.value = false
                    Toast.makeText(context, "Sign up failed: ${task.exception?.message}", Toast.LENGTH_SHORT).show()
                }
            }
    }
}
