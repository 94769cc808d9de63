/*
 * Renders a filter card with one chip row for payment status, one for sort order, and a button
 * that resets every filter. The four MutableState<String> values come from the caller, so a chip
 * click writes straight into shared state and whatever reads it recomposes. A chip shows as
 * selected only when its state equals its label exactly. Content is an extension on ColumnScope,
 * and invoke supplies that receiver for callers who hold a ColumnScope value.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallatix.app.ui.theme.Error
import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.IOSOrange
import com.rallatix.app.ui.theme.Success
import com.rallatix.app.ui.theme.TextPrimary

/**
 * All four states belong to the caller; searchQuery and selectedTimeFilter are only written here,
 * by the reset button.
 */
internal class AnalyticsCardContent(
    private val selectedStatus: MutableState<String>,
    private val sortOrder: MutableState<String>,
    private val searchQuery: MutableState<String>,
    private val selectedTimeFilter: MutableState<String>
) {
    /**
     * The ColumnScope receiver means this can only be called inside a Column; the Column below
     * gives its own children their scope, including the align on the reset button.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Payment Status Section
            Text("Payment Status", color = TextPrimary, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // List order sets chip order left to right; clicking the chip that is already
                // selected writes the same value again, so a chip cannot be switched off and at
                // most one is selected.
                listOf("All", "Paid", "Unpaid", "Partially Paid").forEach { status ->
                    val isSelected = selectedStatus.value == status
                    // The fill colour follows the label, so "Paid" gives Success, while "All"
                    // falls through to else and gives IOSBlue.
                    val selectedColor = when (status) {
                        "Paid" -> Success
                        "Unpaid" -> Error
                        "Partially Paid" -> IOSOrange
                        else -> IOSBlue
                    }

                    // selectedColor only shows while the chip is selected; unselected chips keep
                    // the default FilterChip colours.
                    FilterChip(
                        selected = isSelected,
                        onClick = {
                            selectedStatus.value = status
                        },
                        label = { Text(status, fontSize = 12.sp) },
                        shape = RoundedCornerShape(8.dp),
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = selectedColor,
                            selectedLabelColor = Color.White,
                        )
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Sort By Section
            Text("Sort By", color = TextPrimary, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The label itself is stored in sortOrder, so any code that sorts on it must
                // compare against these exact strings.
                listOf("Newest", "Oldest", "Highest", "Lowest").forEach { sort ->
                    val isSelected = sortOrder.value == sort

                    FilterChip(
                        selected = isSelected,
                        onClick = {
                            sortOrder.value = sort
                        },
                        label = { Text(sort, fontSize = 12.sp) },
                        shape = RoundedCornerShape(8.dp),
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = IOSBlue,
                            selectedLabelColor = Color.White
                        )
                    )
                }
            }

            Spacer(Modifier.height(12.dp))
            // Reset values must match chip labels exactly ("All", "Newest", "All Time") or no chip
            // shows as selected afterwards; the time filter is reset here although it has no chips
            // in this card.
            TextButton(
                onClick = {
                    // Reset search, status, time filter and sort order
                    searchQuery.value = ""
                    selectedStatus.value = "All"
                    selectedTimeFilter.value = "All Time"
                    sortOrder.value = "Newest"
                },
                modifier = Modifier.align(Alignment.End)
            ) {
                Text("Reset all", color = IOSBlue, fontWeight = FontWeight.Bold)
            }
        }
    }

    // Helper function to invoke the Composable content
    @Composable
    fun invoke(scope: ColumnScope) {
        // with makes scope the receiver, which the Content extension needs in order to resolve.
        with(scope) { Content() }
    }
}
