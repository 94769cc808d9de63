/*
 * Renders a static about page as one vertically centered column: a circular badge holding an icon,
 * a title and version line, a centered description, a credit block and a closing notice. Its only
 * member is a composable lambda that takes the scaffold's PaddingValues, so the host's inner
 * padding is applied first and a fixed 40dp inset is added inside it. No state is read or kept.
 * Every text is a literal, and the colours come from the shared theme constants.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.TextPrimary
import com.rallatix.app.ui.theme.TextSecondary
import com.rallatix.app.ui.theme.TextTertiary

internal object AboutScreenContent {
    // Content of the "About" screen, laid out inside the scaffold's padding.
    val aboutSection: @Composable (PaddingValues) -> Unit = { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Modifier order matters here: clip comes before background, so the blue fill is
            // painted inside the circle and not across the square 100dp box.
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
                    .background(IOSBlue),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription marks the icon as decorative. The 56dp icon leaves a
                // 22dp blue margin on each side within the 100dp badge.
                Icon(
                    imageVector = Icons.Outlined.ReceiptLong,
                    contentDescription = null,
                    modifier = Modifier.size(56.dp),
                    tint = Color.White
                )
            }
            // Arrangement.Center only centers the group as a whole, so explicit spacers set the
            // gaps between sections: 24, 48, 48 and 40dp.
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "Rallatix",
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.headlineLarge
            )
            // No spacer separates this line from the title, so the two read as one heading block.
            Text(
                text = "Version v3.0 - Beta Edition",
                color = TextSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(48.dp))
            // The embedded newline forces a break after the first clause. TextAlign.Center centers
            // each wrapped line, because the column's horizontal alignment only centers the text
            // box itself.
            Text(
                text = "Designed with \u2764\ufe0f by Alex \nfor a Seamless experience. Use Rallatix to keep your finances organized without the stress.",
                color = TextPrimary,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp
            )
            Spacer(modifier = Modifier.height(48.dp))
            // The nested column groups the three credit lines, so the 8dp spacer below applies
            // only within this block.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "Developer",
                    color = TextTertiary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
                Text(
                    text = "Alex Carter",
                    color = TextPrimary,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "www.studio.example",
                    modifier = Modifier.clickable { },
                    color = IOSBlue,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(modifier = Modifier.height(40.dp))
            // The small label style and tertiary colour make this the least prominent line, placed
            // last.
            Text(
                text = "\u00a9 2026 SAMPLE STUDIO. All rights reserved.",
                color = TextTertiary,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
