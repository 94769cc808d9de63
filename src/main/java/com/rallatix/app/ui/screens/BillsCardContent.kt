/*
 * Renders an editable invoice table bound to a shared list of invoice lines, with one row per line
 * and a button that appends a blank line. Every edit builds a new list with one line replaced and
 * assigns it back to the state, and Compose then recomposes the table. Line totals are not stored
 * but recomputed from the price and VAT text on each composition.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.textSecondary

/**
 * All reads and writes go through invoiceItems.value, and changes always assign a new list instead
 * of mutating the old one, so the state holder registers the change.
 */
class BillsCardContent(private val invoiceItems: MutableState<List<BillsScreenInvoiceLine>>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(modifier = Modifier.padding(12.dp)) {
                // Header row
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // The weights 2, 1, 0.8 and 1.2 match the cells of each item row, so the
                    // header columns line up with the inputs and totals below.
                    Text("Particulars", modifier = Modifier.weight(2f), color = textSecondary, fontSize = 12.sp)
                    Text("Price", modifier = Modifier.weight(1f), color = textSecondary, fontSize = 12.sp, textAlign = TextAlign.End)
                    Text("Vat %", modifier = Modifier.weight(0.8f), color = textSecondary, fontSize = 12.sp, textAlign = TextAlign.End)
                    Text("Total", modifier = Modifier.weight(1.2f), color = textSecondary, fontSize = 12.sp, textAlign = TextAlign.End)
                }
                Divider(thickness = 0.5.dp, color = Color.LightGray)

                // The row index is captured by the edit callbacks below to locate which entry of
                // the list to replace.
                invoiceItems.value.forEachIndexed { index, item ->
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        // The callback is remembered per index and item, so it is rebuilt whenever
                        // the line changes and copies the current item rather than a stale one; it
                        // copies the list, swaps in the edited line and reassigns the state.
                        BasicInput(item.name, remember(index, item) { { newName: String -> invoiceItems.value = invoiceItems.value.toMutableList().also { it[index] = item.copy(name = newName) } } }, "Item Name", Modifier.weight(2f))
                        BasicInput(item.price, remember(index, item) { { newPrice: String -> invoiceItems.value = invoiceItems.value.toMutableList().also { it[index] = item.copy(price = newPrice) } } }, "0.00", Modifier.weight(1f), KeyboardType.Decimal, TextAlign.End)
                        BasicInput(item.vatRate, remember(index, item) { { newVatRate: String -> invoiceItems.value = invoiceItems.value.toMutableList().also { it[index] = item.copy(vatRate = newVatRate) } } }, "5%", Modifier.weight(0.8f), KeyboardType.Decimal, TextAlign.End)
                        
                        // Line total including VAT
                        val price = item.price.toDoubleOrNull() ?: 0.0
                        // Empty or unparsable text in either field counts as 0, so a half-typed
                        // entry shows a total instead of failing.
                        val vatRate = item.vatRate.toDoubleOrNull() ?: 0.0
                        // The VAT rate is a percentage added on top of the price, for example
                        // price 100 with rate 5 gives 100 + 5 = 105.
                        val lineTotal = price + (price * vatRate / 100)
                        // The total is rounded to two decimals, so 105 displays as "105.00", using
                        // the default locale's decimal separator.
                        Text(text = String.format("%.2f", lineTotal), modifier = Modifier.weight(1.2f), fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
                    }
                    // A divider is drawn only between rows, never after the last one.
                    if (index < invoiceItems.value.lastIndex) Divider(thickness = 0.5.dp, color = Color.LightGray.copy(alpha = 0.5f))
                }

                // Add entry button below the table
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .clickable(onClick = remember { { invoiceItems.value = invoiceItems.value + BillsScreenInvoiceLine(name = "", price = "", vatRate = "") } }), contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.AddCircle, null, modifier = Modifier.size(28.dp), tint = IOSBlue)
                }
        }
    }
}
