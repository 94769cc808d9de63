/*
 * Shows a white splash screen with a looping Lottie animation in the centre. After two seconds it
 * fades that animation out while seven vertical strips rise from the bottom in alternating blue
 * and white, staggered from left to right. One second after the transition starts it calls
 * onSplashFinished. A single boolean flipped by one coroutine drives the fade and every strip
 * animation.
 */
package com.rallatix.app.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.rallatix.app.R
import com.rallatix.app.ui.theme.IOSBlue
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onSplashFinished: () -> Unit) {

    // This flag flips once from false to true, and every animateFloatAsState below targets it, so
    // this one write starts the fade and all strip rises together.
    var startTransition by remember { mutableStateOf(false) }

    // Keyed on Unit so the timer runs once per entry into composition and is cancelled if the
    // screen leaves composition early.
    LaunchedEffect(Unit) {
        delay(2000) // wait before transition
        startTransition = true
        // By the time the callback fires, the 600 ms fade has already finished.
        delay(1000)
        onSplashFinished()
    }

    // Strips pick from this list by index modulo its size, so even indices get IOSBlue and odd
    // ones white.
    val colors = listOf(
        IOSBlue,
        Color.White
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {

        /* ===================== MIDDLE LOTTIE ===================== */

        val lottieAlpha by animateFloatAsState(
            targetValue = if (startTransition) 0f else 1f,
            animationSpec = tween(durationMillis = 600),
            label = "lottieAlpha"
        )

        val middleComp by rememberLottieComposition(
            LottieCompositionSpec.RawRes(R.raw.splash_middle)
        )

        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .graphicsLayer(alpha = lottieAlpha)
        ) {
            LottieAnimation(
                composition = middleComp,
                iterations = LottieConstants.IterateForever,
                modifier = Modifier.size(220.dp)
            )
        }

        /* ===================== COLOR TRANSITION ===================== */

        Row(modifier = Modifier.fillMaxSize()) {

            // Each strip waits index * 80 ms: index 0 starts at once and index 6 starts after 480
            // ms, giving the left-to-right sweep.
            repeat(7) { index ->

                val animatedScaleY by animateFloatAsState(
                    targetValue = if (startTransition) 1f else 0f,
                    animationSpec = tween(
                        durationMillis = 800,
                            delayMillis = index * 80,
                            easing = FastOutSlowInEasing),
                    label = "stripHeight"
                )

                // The height fraction runs from 0 to 1, and bottom alignment makes each strip grow
                // upward, while weight(1f) gives each strip one seventh of the width.
                Box(
                    modifier = Modifier
                        .fillMaxHeight(animatedScaleY)
                        .weight(1f)
                        .align(Alignment.Bottom)
                        .background(colors[index % colors.size])
                )
            }
        }
    }
}
