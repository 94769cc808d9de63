/*
 * Draws the header row above the transaction list: a bold "Transactions" title and, while any
 * filter is active, a small rounded "Filtered" badge. The three MutableState objects are passed in
 * rather than created here. Reading their values inside invoke makes Compose recompose this header
 * whenever any of them changes.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.TextPrimary

/**
 * The three states are shared with whatever edits the filters; this class only reads them and
 * never writes.
 */
internal class AnalyticsHeaderItem(
    private val searchQuery: MutableState<String>,
    private val selectedStatus: MutableState<String>,
    private val selectedTimeFilter: MutableState<String>
) {
    /**
     * The invoke operator lets an instance be called like a composable function with the item's
     * LazyItemScope.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // SpaceBetween keeps the title at the start and the badge at the far end; with no badge,
        // the title sits alone.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Transactions",
                style = MaterialTheme.typography.titleMedium,
                color = TextPrimary,
                fontWeight = FontWeight.Bold
            )
            // Badge shown while any filter differs from its default
            if (
                searchQuery.value.isNotEmpty() ||
                selectedStatus.value != "All" ||
                selectedTimeFilter.value != "All Time"
            ) {
                // Example: query "", status "Paid", time "All Time" shows the badge. clip comes
                // before background so the 10% tint gets rounded corners, and padding comes after
                // it so the tint covers the padding.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(color = IOSBlue.copy(alpha = 0.1f))
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text(
                        text = "Filtered",
                        color = IOSBlue,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
