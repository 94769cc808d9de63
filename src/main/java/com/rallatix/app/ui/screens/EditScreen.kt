package com.rallatix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rallatix.app.data.InvoiceData
import com.rallatix.app.ui.theme.IOSOrange
import com.rallatix.app.ui.theme.appSurface
import com.rallatix.app.ui.theme.error
import com.rallatix.app.ui.theme.iOSBlue
import com.rallatix.app.ui.theme.success
import com.rallatix.app.ui.theme.textPrimary
import com.rallatix.app.ui.theme.textSecondary
import com.rallatix.app.viewmodel.EditViewModel

/**
 * Creates (id 0, starting from the scan's data) or edits an invoice; Save stores it and goes back.
 */
@Composable
fun EditScreen(invoiceId: Long, scannedInvoiceData: MutableState<InvoiceData>, onBack: () -> Unit) {
    val viewModel: EditViewModel = viewModel()
    val formData = viewModel.formData.collectAsState()
    val uiState = viewModel.uiState.collectAsState()

    LaunchedEffect(invoiceId) {
        if (invoiceId == 0L) viewModel.initWithData(scannedInvoiceData.value) else viewModel.loadInvoice(invoiceId)
    }
    // A new invoice's edits are handed back to the shared scan data.
    LaunchedEffect(formData.value) {
        if (invoiceId == 0L) scannedInvoiceData.value = formData.value
    }

    SettingsScaffold(if (invoiceId == 0L) "New Invoice" else "Edit Invoice", onBack) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            if (uiState.value.isLoading) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).padding(24.dp))
            } else {
                EditFormFields(formData, viewModel)
            }
            uiState.value.errorMessage?.let { Text(it, color = error, modifier = Modifier.padding(horizontal = 24.dp)) }
            Button(
                onClick = { viewModel.saveInvoice(onBack) },
                enabled = !uiState.value.isSaving,
                modifier = Modifier.fillMaxWidth().padding(24.dp).height(56.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = iOSBlue)
            ) { Text(if (uiState.value.isSaving) "Saving..." else "Save", fontWeight = FontWeight.Bold) }
        }
    }
}

/** A labelled input with a leading icon, in the app's rounded style. */
@Composable
fun iOSInput(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    maxLines: Int = 1
) {
    Column(modifier) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = textSecondary, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = { Icon(icon, contentDescription = null, tint = iOSBlue) },
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = singleLine,
            maxLines = maxLines,
            shape = RoundedCornerShape(16.dp)
        )
    }
}

@Composable
private fun Chip(label: String, selected: Boolean, color: Color, onClick: () -> Unit, modifier: Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) color else appSurface)
            .border(1.dp, color.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = if (selected) Color.White else textPrimary, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun TypeChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) =
    Chip(label, selected, iOSBlue, onClick, modifier)

@Composable
fun StatusChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val color = when (label) {
        "Paid" -> success
        "Unpaid" -> error
        else -> IOSOrange
    }
    Chip(label, selected, color, onClick, modifier)
}
