/*
 * Renders one lazy-list row that shows two equal-width cards side by side: a colored total card
 * for the currently selected tab and a white card with the transaction count. The caller supplies
 * the already-filtered total and count, and passes the tab as a MutableState. Reading that state
 * here means the row recomposes when the tab changes, which switches the card color, the label and
 * the font sizes together.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.IOSOrange
import com.rallatix.app.ui.theme.textPrimary
import com.rallatix.app.ui.theme.textSecondary

/**
 * As a LazyItemScope extension, this can only be called from inside a lazy list's item content.
 * Only the exact string "Sales" gets the larger blue styling, and every other tab value gets the
 * smaller orange one.
 */
@Composable
internal fun LazyItemScope.AnalyticsScreenItem(
    selectedTab: MutableState<String>,
    filteredTotal: Double,
    filteredCount: Int
) {
    // Both cards use weight(1f), so they split the width left over after the 12 dp gap evenly,
    // whatever their content.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth()
    ) {
        // 1. TOTAL CARD
        Card(
            modifier = Modifier.weight(1f),
            colors = CardDefaults.cardColors(containerColor = if (selectedTab.value == "Sales") IOSBlue else IOSOrange),
            shape = RoundedCornerShape(20.dp)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // The label echoes the raw tab value, so a tab named "Sales" reads "Total Sales".
                Text("Total ${selectedTab.value}", color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(modifier = Modifier.height(6.dp))

                // Split the formatted amount so the decimals can be drawn smaller
                val (mainPart, decPart) = formatCurrency(filteredTotal).split(".").let { it[0] to (if (it.size > 1) ".${it[1]}" else "") }
                // This flag picks each size pair below: 30/38/19 sp for Sales, otherwise 24/28/14
                // sp.
                val isSales = selectedTab.value == "Sales"

                // Bottom alignment keeps the symbol, the whole part and the smaller decimals
                // resting on a common bottom edge rather than centred.
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                ) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(getCurrencySymbol(), color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = if (isSales) 30.sp else 24.sp)
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(mainPart, color = Color.White, fontWeight = FontWeight.Black, fontSize = if (isSales) 38.sp else 28.sp)
                        // The bottom padding lifts the smaller decimal text (6 dp for Sales, 3 dp
                        // otherwise) so it does not sit flush with the larger digits. If the
                        // formatted amount has no ".", decPart is empty and this Text draws
                        // nothing.
                        Text(decPart, color = Color.White.copy(alpha = 0.8f), fontWeight = FontWeight.Bold, fontSize = if (isSales) 19.sp else 14.sp, modifier = Modifier.padding(bottom = if (isSales) 6.dp else 3.dp, start = 1.dp))
                    }
                }
            }
        }

        // 2. TRANSACTIONS CARD
        Card(modifier = Modifier.weight(1f), colors = CardDefaults.cardColors(containerColor = Color.White), shape = RoundedCornerShape(20.dp)) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Receipt, contentDescription = null, tint = textSecondary, modifier = Modifier.size(20.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Transactions", style = MaterialTheme.typography.labelMedium, color = textSecondary)
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The count is shown as plain interpolated digits, without grouping separators, so
                // 12345 appears as "12345".
                Text("$filteredCount", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black, color = textPrimary)
            }
        }
    }
}
