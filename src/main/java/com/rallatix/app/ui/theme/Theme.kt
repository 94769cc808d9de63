/*
 * One Compose-observable flag, isDarkTheme, chooses between the light and dark palettes. The
 * top-level getters read it on every access, so any composable that reads a getter recomposes when
 * the flag changes. RallatixTheme builds the Material colour scheme from the same getters.
 */
package com.rallatix.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

@Composable
fun RallatixTheme(content: @Composable () -> Unit) {
    // The base scheme supplies every role not overridden below. For example, onPrimary comes from
    // the default light or dark scheme, not from this palette.
    val colors = if (isDarkTheme) darkColorScheme() else lightColorScheme()
    MaterialTheme(
        colorScheme = colors.copy(
            primary = iOSBlue,
            background = appBackground,
            surface = appSurface,
            error = error,
            onBackground = textPrimary,
            onSurface = textPrimary
        ),
        content = content
    )
}

// Dark palette, and the colours that follow the chosen theme
private val DarkBackground = Color(0xFF000000)
private val DarkSurface = Color(0xFF1C1C1E)
private val DarkError = Color(0xFFFF453A)
private val DarkBlue = Color(0xFF0A84FF)
private val DarkSuccess = Color(0xFF30D158)
private val DarkTextPrimary = Color(0xFFFFFFFF)
private val DarkTextSecondary = Color(0xFF98989F)
private val DarkTextTertiary = Color(0xFF48484A)

/** Set by the Profile theme toggle; the colours below and [RallatixTheme] follow it. */
var isDarkTheme by mutableStateOf(false)

/**
 * Each getter returns the dark colour when the flag is true and the light constant from Color.kt
 * when it is false. For example, with the flag true appBackground is DarkBackground.
 */
val appBackground: Color get() = if (isDarkTheme) DarkBackground else AppBackground
val appSurface: Color get() = if (isDarkTheme) DarkSurface else AppSurface
val error: Color get() = if (isDarkTheme) DarkError else Error
val iOSBlue: Color get() = if (isDarkTheme) DarkBlue else IOSBlue
val success: Color get() = if (isDarkTheme) DarkSuccess else Success
val textPrimary: Color get() = if (isDarkTheme) DarkTextPrimary else TextPrimary
val textSecondary: Color get() = if (isDarkTheme) DarkTextSecondary else TextSecondary
val textTertiary: Color get() = if (isDarkTheme) DarkTextTertiary else TextTertiary
