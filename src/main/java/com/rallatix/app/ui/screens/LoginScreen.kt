/*
 * Builds the email and password login screen over Firebase Authentication. LoginScreen keeps the
 * form's text, visibility and loading flags in remembered MutableState holders. It passes the
 * holders themselves, not their values, to helper objects and functions, so a callback built once
 * still reads what is typed when it runs. loginAction checks the fields, starts the sign-in and
 * drives the loading flag that loginButtonContent reads to swap the label for a spinner; success
 * is reported through onLoginSuccess.
 */
package com.rallatix.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.appBackground
import com.rallatix.app.ui.theme.appSurface
import com.rallatix.app.ui.theme.textPrimary
import com.rallatix.app.ui.theme.textSecondary

@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onNavigateToSignUp: () -> Unit) {
    val context = LocalContext.current
    // Remembered so one auth instance is kept and can serve as a stable key for the card content
    // below.
    val auth = remember { Firebase.auth }
    // Held as MutableState objects rather than by delegation, so the helpers below can read and
    // write them long after this composition.
    val emailState = remember { mutableStateOf("") }
    val passwordState = remember { mutableStateOf("") }
    val passwordVisibleState = remember { mutableStateOf(false) }
    val isLoadingState = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().background(appBackground).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text("Welcome Back", color = textPrimary, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(8.dp))
        Text("Log in to your Rallatix account", color = textSecondary)
        Spacer(Modifier.height(32.dp))
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = appSurface),
        ) {
            // Called directly: Compose calls a class's composable invoke, not the function-type bridge.
            remember(context, auth) {
                // Keyed on context and auth only; the state holders need no key, since they are
                // the same remembered objects on every recomposition.
                LoginScreenColumnContent(emailState, passwordState, passwordVisibleState, context, isLoadingState, auth, onLoginSuccess)
            }(this)
        }
        Spacer(Modifier.height(24.dp))
        Text(
            "Don't have an account? Sign Up",
            modifier = Modifier.clickable(onClick = remember { LoginScreenNavigateToSignUp(onNavigateToSignUp) }),
            color = IOSBlue,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * One PasswordVisibilityButton is built per call and wrapped in a composable lambda that invokes
 * it, giving the slot a plain composable function type.
 */
internal fun passwordVisibilityToggle(passwordVisibleState: MutableState<Boolean>): @Composable () -> Unit =
    PasswordVisibilityButton(passwordVisibleState).let { button -> { button() } }

/** Only a context is at hand here, not the typed email, so the user is told where a reset comes from. */
internal fun forgotPasswordAction(context: Context): () -> Unit = {
    Toast.makeText(context, "Please contact support to reset your password", Toast.LENGTH_SHORT).show()
}

/** Signs in with the typed email and password; the spinner shows until the answer comes. */
internal fun loginAction(
    auth: FirebaseAuth,
    context: Context,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    isLoadingState: MutableState<Boolean>,
    onLoginSuccess: () -> Unit
): () -> Unit = {
    if (emailState.value.isBlank() || passwordState.value.isBlank()) {
        // isBlank treats whitespace-only input as empty, and in that case no sign-in request is
        // sent.
        Toast.makeText(context, "Please enter email and password", Toast.LENGTH_SHORT).show()
    } else {
        // Set before the request so the button shows its spinner at once; the listener clears it
        // on success and on failure alike.
        isLoadingState.value = true
        // Only the email is trimmed; the password goes out exactly as typed, spaces included.
        auth.signInWithEmailAndPassword(emailState.value.trim(), passwordState.value)
            .addOnCompleteListener { task ->
                isLoadingState.value = false
                // Task listeners added without an executor run on the main thread, which is where
                // the state write and the toasts here need to happen.
                if (task.isSuccessful) {
                    onLoginSuccess()
                } else {
                    Toast.makeText(context, "Login failed: ${task.exception?.message}", Toast.LENGTH_SHORT).show()
                }
            }
    }
}

/**
 * Returns a RowScope content lambda for a button slot; it reads isLoadingState.value inside, so
 * the content recomposes when loading flips.
 */
internal fun loginButtonContent(isLoadingState: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    if (isLoadingState.value) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
    } else {
        Text("Log In", fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
