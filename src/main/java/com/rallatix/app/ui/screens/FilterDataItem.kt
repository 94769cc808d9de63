/*
 * Renders a bold heading followed by a horizontal row of filter chips for choosing which data
 * category to export. The choice lives in a caller-owned MutableState<String>, and clicking a chip
 * writes that chip's label into it. A chip counts as selected only when the state equals its label
 * exactly. So at most one chip is highlighted, and none if the state holds a string outside the
 * list. Each chip's selected color comes from its label.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.Error
import com.rallatix.app.ui.theme.IOSPurple
import com.rallatix.app.ui.theme.Success
import com.rallatix.app.ui.theme.TextPrimary

internal class FilterDataItem(
    private val exportTypeState: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text("Filter Data", color = TextPrimary, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // These labels are both what the chips display and the values stored in
            // exportTypeState, so renaming one changes the stored value too.
            val types = listOf("All", "Sales", "Expense", "Tax Only")
            items(types) { type ->
                val selected = exportTypeState.value == type
                // "All" and any other label fall through to else and use IOSPurple; "Tax Only"
                // gets a fixed ARGB literal instead of a theme color.
                val chipColor = when (type) {
                    "Sales" -> Success
                    "Expense" -> Error
                    "Tax Only" -> Color(0xFFFF9800)
                    else -> IOSPurple
                }
                // The chosen chipColor applies only to the selected container, with white label
                // text; unselected chips keep FilterChipDefaults' colors.
                FilterChip(
                    selected = selected,
                    onClick = { exportTypeState.value = type },
                    label = { Text(type) },
                    shape = RoundedCornerShape(12.dp),
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = chipColor,
                        selectedLabelColor = Color.White
                    )
                )
            }
        }
    }
}
