/*
 * Supplies a navigation enter animation that fades a screen in from fully transparent to fully
 * opaque over 400 milliseconds.
 */
package com.rallatix.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal object FadeInTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    /**
     * The same fade is returned whatever the initial and target back stack entries in scope are.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition =
        fadeIn(animationSpec = tween(durationMillis = 400), initialAlpha = 0f)
}
