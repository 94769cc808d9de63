/*
 * Draws one expandable question-and-answer card for a lazy list row, choosing the pair by the row
 * index. Tapping the card flips a remembered expanded flag. While the flag is set, the answer text
 * appears under the question and the chevron points up. Otherwise only the question row and a
 * downward chevron are shown.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallatix.app.ui.theme.AppSurface
import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.TextPrimary
import com.rallatix.app.ui.theme.TextSecondary

internal class SettingsItemContent(private val items: List<Pair<String, String>>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The pair's first value is the bold title and the second is the answer body; an index
        // outside the list throws.
        val (question, answer) = items[index]
        // The flag starts collapsed and is kept across recompositions of this item, so each row
        // holds its own open state.
        var expanded by remember { mutableStateOf(false) }
        // Clipping to the same 24 dp shape before clickable keeps the press ripple inside the
        // card's rounded corners.
        Card(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).clickable { expanded = !expanded },
            shape = RoundedCornerShape(24.dp), colors = CardDefaults.cardColors(containerColor = AppSurface)
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Weight 1f gives the question all width left after the icon, so long titles
                    // wrap instead of pushing the icon out.
                    Text(
                        question, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
                        color = TextPrimary, modifier = Modifier.weight(1f)
                    )
                    Icon(
                        if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                        contentDescription = null, tint = IOSBlue
                    )
                }
                // The 12 dp spacer is added only together with the answer, so a collapsed card has
                // no gap under its title row.
                if (expanded) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        answer,
                        style = MaterialTheme.typography.bodyMedium,
                        color = TextSecondary,
                        lineHeight = 20.sp
                    )
                }
            }
        }
    }
}
