/*
 * Shows SplashScreen and, once it signals it is finished, sends the user to Home if Firebase
 * reports a signed-in user, otherwise to Login.
 */
package com.rallatix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallatix.app.ui.screens.SplashScreen
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

internal class SplashDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        SplashScreen(
            onSplashFinished = {
                val startDest = if (Firebase.auth.currentUser != null) Screen.Home.route else Screen.Login.route
                navController.navigate(startDest) {
                    // Inclusive popUpTo removes the splash entry, so pressing back from Home or
                    // Login does not return to the splash.
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            }
        )
    }
}
