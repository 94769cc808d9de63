/*
 * Light colours as ARGB constants. Theme.kt's getters return them while isDarkTheme is false;
 * IOSOrange, IOSPurple, IndigoPrimary and TextBody have no dark getter there.
 */
package com.rallatix.app.ui.theme

import androidx.compose.ui.graphics.Color

// Fixed light palette
val AppBackground = Color(0xFFF2F2F7)
val AppSurface = Color(0xFFFFFFFF)
val Error = Color(0xFFFF3B30)
val IOSBlue = Color(0xFF007AFF)
val IOSOrange = Color(0xFFFF9500)
val IOSPurple = Color(0xFFAF52DE)
val IndigoPrimary = Color(0xFF6366F1)
val Success = Color(0xFF34C759)
val TextBody = Color(0xFF3A3A3C)
val TextPrimary = Color(0xFF1C1C1E)
val TextSecondary = Color(0xFF8E8E93)
val TextTertiary = Color(0xFFC7C7CC)
