/*
 * Renders the editable fields of one invoice as a vertical form and sends every edit back through
 * the view model. Each control reads its current value from the shared formData State. On change,
 * it calls viewModel.updateFormData with a lambda that copies the InvoiceData with one field
 * replaced. Nothing is held locally, so what the form shows after an edit is whatever formData
 * contains once the view model has applied that copy. Type and status are chosen from fixed
 * strings shown as chips, the items text appears only when present, and a switch at the bottom
 * toggles the sync flag.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material.icons.outlined.Numbers
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.PointOfSale
import androidx.compose.material.icons.outlined.StickyNote2
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallatix.app.data.InvoiceData
import com.rallatix.app.ui.theme.iOSBlue
import com.rallatix.app.ui.theme.success
import com.rallatix.app.ui.theme.textPrimary
import com.rallatix.app.ui.theme.textSecondary
import com.rallatix.app.ui.theme.textTertiary
import com.rallatix.app.viewmodel.EditViewModel

/**
 * formData arrives as a State, so every formData.value read below happens during composition and
 * ties this composable to recomposition whenever the view model replaces the value.
 */
@Composable
fun EditFormFields(formData: State<InvoiceData>, viewModel: EditViewModel) {
    Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
        // Text fields take the label, the current value and a change callback; no trimming or
        // validation happens here, so the text is stored exactly as typed.
        iOSInput(
            label = "VENDOR NAME",
            value = formData.value.vendorName,
            onValueChange = { value -> viewModel.updateFormData { it.copy(vendorName = value) } },
            icon = Icons.Outlined.Storefront
        )

        iOSInput(
            label = "INVOICE #",
            value = formData.value.invoiceNumber,
            onValueChange = { value -> viewModel.updateFormData { it.copy(invoiceNumber = value) } },
            icon = Icons.Outlined.Numbers
        )

        // Type Selection
        Column {
            Text("TYPE", style = MaterialTheme.typography.labelSmall, color = textSecondary, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // A chip is highlighted only when type equals its string exactly, so a type that
                // is neither "Sales" nor "Expense", such as an empty string, leaves both
                // unselected until one is tapped. Giving each chip weight 1f splits the row width
                // evenly.
                TypeChip("Sales", formData.value.type == "Sales", { viewModel.updateFormData { it.copy(type = "Sales") } }, Modifier.weight(1f))
                TypeChip("Expense", formData.value.type == "Expense", { viewModel.updateFormData { it.copy(type = "Expense") } }, Modifier.weight(1f))
            }
        }

        // Status Selection
        Column {
            Text("STATUS", style = MaterialTheme.typography.labelSmall, color = textSecondary, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
            Spacer(Modifier.height(8.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                StatusChip("Paid", formData.value.status == "Paid", { viewModel.updateFormData { it.copy(status = "Paid") } }, Modifier.weight(1f))
                StatusChip("Unpaid", formData.value.status == "Unpaid", { viewModel.updateFormData { it.copy(status = "Unpaid") } }, Modifier.weight(1f))
                // The chip reads "Partial" but stores and compares "Partially Paid", so the
                // visible label and the saved value differ for this option only.
                StatusChip("Partial", formData.value.status == "Partially Paid", { viewModel.updateFormData { it.copy(status = "Partially Paid") } }, Modifier.weight(1f))
            }
        }

        // Amounts are kept as strings. KeyboardType.Decimal only chooses which keyboard appears
        // and does not stop other characters from being entered or pasted. Top alignment keeps the
        // two equally weighted fields lined up even if one grows taller.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.fillMaxWidth()) {
            iOSInput(
                label = "TOTAL AMOUNT",
                value = formData.value.amount,
                onValueChange = { value -> viewModel.updateFormData { it.copy(amount = value) } },
                icon = Icons.Outlined.Payments,
                keyboardType = KeyboardType.Decimal,
                modifier = Modifier.weight(1f)
            )
            iOSInput(
                label = "PAID AMOUNT",
                value = formData.value.paidAmount,
                onValueChange = { value -> viewModel.updateFormData { it.copy(paidAmount = value) } },
                icon = Icons.Outlined.CheckCircle,
                keyboardType = KeyboardType.Decimal,
                modifier = Modifier.weight(1f)
            )
        }

        iOSInput(
            label = "TAX AMOUNT",
            value = formData.value.taxAmount,
            onValueChange = { value -> viewModel.updateFormData { it.copy(taxAmount = value) } },
            icon = Icons.Outlined.PointOfSale,
            keyboardType = KeyboardType.Decimal
        )

        // The date is free text; the DD/MM/YYYY in the label is a hint only, and nothing here
        // parses or enforces it.
        iOSInput(
            label = "DATE (DD/MM/YYYY)",
            value = formData.value.date,
            onValueChange = { value -> viewModel.updateFormData { it.copy(date = value) } },
            icon = Icons.Outlined.Event
        )

        // The block is hidden when itemsJson is empty or whitespace only, for example "" or "  ".
        // When shown, the raw string is displayed as read-only text with no edit callback.
        if (formData.value.itemsJson.isNotBlank()) {
            Column {
                Text("ITEMS FOUND", style = MaterialTheme.typography.labelSmall, color = textSecondary, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
                Spacer(Modifier.height(8.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(iOSBlue.copy(alpha = 0.05f))
                        .padding(16.dp)
                ) {
                    Text(formData.value.itemsJson, color = textPrimary, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }

        // Unlike the other inputs, which use iOSInput's defaults, notes pass singleLine false and
        // maxLines 3.
        iOSInput(
            label = "NOTES",
            value = formData.value.notes,
            onValueChange = { value -> viewModel.updateFormData { it.copy(notes = value) } },
            icon = Icons.Outlined.StickyNote2,
            singleLine = false,
            maxLines = 3
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon tint and the switch below both read isSynced, so the icon turns to the
                // success colour exactly when the switch is on.
                Icon(Icons.Outlined.CloudUpload, null, modifier = Modifier.size(20.dp), tint = if (formData.value.isSynced) success else textTertiary)
                Spacer(Modifier.width(12.dp))
                Text("Cloud Sync", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
            }
            // The switch's checked state comes from formData rather than local state. It therefore
            // moves only after updateFormData has produced a copy with the new isSynced value.
            Switch(
                checked = formData.value.isSynced,
                onCheckedChange = { value -> viewModel.updateFormData { it.copy(isSynced = value) } },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = iOSBlue)
            )
        }
    }
}
