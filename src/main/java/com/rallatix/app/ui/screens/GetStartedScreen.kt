package com.rallatix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.appBackground
import com.rallatix.app.ui.theme.textPrimary
import com.rallatix.app.ui.theme.textSecondary

/** Sign-up: name, email and a password typed twice; success signs the new user in. */
@Composable
fun GetStartedScreen(onSignUpSuccess: () -> Unit, onNavigateToLogin: () -> Unit) {
    val context = LocalContext.current
    val auth = remember { Firebase.auth }
    val nameState = remember { mutableStateOf("") }
    val emailState = remember { mutableStateOf("") }
    val passwordState = remember { mutableStateOf("") }
    val confirmPasswordState = remember { mutableStateOf("") }
    val passwordVisibleState = remember { mutableStateOf(false) }
    val isLoadingState = remember { mutableStateOf(false) }
    val mask = if (passwordVisibleState.value) VisualTransformation.None else PasswordVisualTransformation()

    Column(
        modifier = Modifier.fillMaxSize().background(appBackground).verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Spacer(Modifier.height(32.dp))
        Text("Get Started", color = textPrimary, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
        Text("Create your Rallatix account", color = textSecondary)
        OutlinedTextField(nameState.value, remember { NameChanged(nameState) }, Modifier.fillMaxWidth(), label = { Text("Full Name") }, singleLine = true)
        OutlinedTextField(emailState.value, remember { EmailChanged(emailState) }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
        OutlinedTextField(
            passwordState.value, remember { PasswordChanged(passwordState) }, Modifier.fillMaxWidth(),
            label = { Text("Password") }, singleLine = true, visualTransformation = mask,
            trailingIcon = passwordVisibilityToggle(passwordVisibleState)
        )
        OutlinedTextField(
            confirmPasswordState.value, remember { ConfirmPasswordChanged(confirmPasswordState) }, Modifier.fillMaxWidth(),
            label = { Text("Confirm Password") }, singleLine = true, visualTransformation = mask
        )
        Button(
            onClick = SignUpClick(context, auth, nameState, emailState, passwordState, confirmPasswordState, isLoadingState, onSignUpSuccess),
            modifier = Modifier.fillMaxWidth().height(56.dp),
            enabled = !isLoadingState.value,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = IOSBlue)
        ) { remember { SignUpButtonContent(isLoadingState) }(this) }
        Text(
            "Already have an account? Log In",
            modifier = Modifier.clickable(onClick = remember { NavigateToLoginClick(onNavigateToLogin) }),
            color = IOSBlue,
            fontWeight = FontWeight.Bold
        )
    }
}
