/*
 * Draws the login card's form as a composable function object that the card calls with its column
 * scope. The caller owns the email, password, password-visibility and loading states, and this
 * body only reads and writes them, so every change here also reaches the caller and triggers
 * recomposition. Typed text goes back into the states through remembered change handlers. The
 * button hands the shared states, the auth instance and the success callback to loginAction, and
 * isLoadingState both disables the button and picks its content.
 */
package com.rallatix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.IOSBlue
import com.google.firebase.auth.FirebaseAuth

/**
 * Card body of [LoginScreen]: email and password fields, the "Forgot Password?" link and the login button.
 */
internal class LoginScreenColumnContent(
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val passwordVisibleState: MutableState<Boolean>,
    private val context: Context,
    private val isLoadingState: MutableState<Boolean>,
    private val auth: FirebaseAuth,
    private val onLoginSuccess: () -> Unit
) : @Composable (ColumnScope) -> Unit {

    /**
     * Reads each state's value during composition, so any write to those states redraws this body
     * with the new text, mask or enabled flag.
     */
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        // The padding and centered alignment apply to all children, so a child that needs another
        // position has to override it, as the forgot-password link does.
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The change handler is wrapped in remember with no keys, so the one built on the
            // first composition is reused afterwards and stays bound to that first emailState
            // instance.
            OutlinedTextField(
                value = emailState.value,
                onValueChange = remember { EmailChanged(emailState) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Email") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next
                ),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = IOSBlue,
                    focusedBorderColor = IOSBlue,
                    unfocusedBorderColor = Color.LightGray.copy(alpha = 0.5f),
                    focusedLabelColor = IOSBlue
                )
            )

            Spacer(modifier = Modifier.height(16.dp))

            // A true passwordVisibleState shows the text unchanged, and a false one masks it. The
            // trailing toggle gets the same state, so flipping it swaps the transformation on the
            // next recomposition.
            OutlinedTextField(
                value = passwordState.value,
                onValueChange = remember { PasswordChanged(passwordState) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                trailingIcon = passwordVisibilityToggle(passwordVisibleState),
                visualTransformation = if (passwordVisibleState.value) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done
                ),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = IOSBlue,
                    focusedBorderColor = IOSBlue,
                    unfocusedBorderColor = Color.LightGray.copy(alpha = 0.5f),
                    focusedLabelColor = IOSBlue
                )
            )

            // The gap here is smaller than the 32.dp below the link, which keeps the link visually
            // grouped with the password field above it.
            Spacer(modifier = Modifier.height(12.dp))

            // Overrides the column's centered alignment so the link sits at the right edge. Its
            // click handler is rebuilt from context on every recomposition.
            Text(
                text = "Forgot Password?",
                modifier = Modifier
                    .align(Alignment.End)
                    .clickable(onClick = forgotPasswordAction(context)),
                color = IOSBlue,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodySmall
            )

            // Separates the link from the full-width login button below it.
            Spacer(modifier = Modifier.height(32.dp))

            // Gives loginAction the same state objects the fields write to, so it sees the latest
            // typed values. While isLoadingState is true the button is disabled and ignores taps,
            // and loginButtonContent switches what it shows.
            Button(
                onClick = loginAction(
                    auth = auth,
                    context = context,
                    emailState = emailState,
                    passwordState = passwordState,
                    isLoadingState = isLoadingState,
                    onLoginSuccess = onLoginSuccess
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = !isLoadingState.value,
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = IOSBlue),
                content = loginButtonContent(isLoadingState)
            )
        }
    }
}
