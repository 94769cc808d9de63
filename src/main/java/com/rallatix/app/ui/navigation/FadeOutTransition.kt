/*
 * Supplies a navigation exit animation that fades a screen out from fully opaque to fully
 * transparent over 400 milliseconds.
 */
package com.rallatix.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal object FadeOutTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    /**
     * Matches FadeInTransition's 400 milliseconds, so entering and leaving screens cross-fade over
     * the same span.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition =
        fadeOut(animationSpec = tween(durationMillis = 400), targetAlpha = 0f)
}
