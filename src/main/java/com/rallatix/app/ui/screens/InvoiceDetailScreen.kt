/*
 * Shows one stored invoice and offers edit and delete. The screen collects
 * InvoiceDetailViewModel's invoice and uiState flows and asks the view model to load by id. It
 * then shows one of three states: a spinner, a message, or a card of fields built from DetailRow.
 * Editing goes to the onEdit callback, while deleting first needs a confirmation dialog kept in
 * local state and then hands onBack to deleteInvoice.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rallatix.app.data.formattedAmount
import com.rallatix.app.data.formattedTax
import com.rallatix.app.ui.theme.appSurface
import com.rallatix.app.ui.theme.error
import com.rallatix.app.ui.theme.iOSBlue
import com.rallatix.app.ui.theme.textPrimary
import com.rallatix.app.ui.theme.textSecondary
import com.rallatix.app.viewmodel.InvoiceDetailViewModel

@Composable
fun InvoiceDetailScreen(invoiceId: Long, onBack: () -> Unit, onEdit: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same view
    // model survives recomposition and configuration change; the id reaches it only through
    // loadInvoice.
    val viewModel: InvoiceDetailViewModel = viewModel()
    val invoice by viewModel.invoice.collectAsState()
    val uiState by viewModel.uiState.collectAsState()
    // Plain remember: the open dialog survives recomposition but closes again after a
    // configuration change.
    var confirmDelete by remember { mutableStateOf(false) }
    // Loaded each time the screen shows, so an edit made meanwhile is seen.
    LaunchedEffect(invoiceId) { viewModel.loadInvoice(invoiceId) }

    SettingsScaffold("Invoice Details", onBack) { padding ->
        val current = invoice
        // The delegated invoice is first copied into the local current, because Kotlin can't
        // smart-cast a delegated property; the null checks below then let the else branch use
        // current as non-null.
        when {
            // The spinner shows only when nothing is on screen yet; if a reload starts while an
            // invoice is already held, the card stays instead of going back to a spinner.
            uiState.isLoading && current == null -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Reached once loading has ended without an invoice; uiState.error is shown when set,
            // otherwise the fixed not-found text.
            current == null -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text(uiState.error ?: "Invoice not found", color = error)
            }
            else -> Column(
                modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = appSurface)
                ) {
                    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(current.vendorName ?: "Unknown vendor", color = textPrimary, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
                        DetailRow("Invoice #", current.invoiceNumber ?: "-")
                        DetailRow("Date", current.date ?: "-")
                        DetailRow("Type", current.type ?: "-")
                        DetailRow("Amount", current.formattedAmount())
                        DetailRow("Tax", current.formattedTax())
                        DetailRow("Status", current.status ?: "-")
                        // Notes is the one field left out entirely when null, rather than shown as
                        // a dash like the rows above.
                        current.notes?.let { DetailRow("Notes", it) }
                    }
                }
                // An error that arrives while an invoice is held shows under the card, so the
                // details stay visible.
                uiState.error?.let { Text(it, color = error) }
                Button(
                    onClick = onEdit,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = iOSBlue)
                ) { Text("Edit", fontWeight = FontWeight.Bold) }
                // Tapping Delete only opens the dialog below; nothing is removed until it is
                // confirmed.
                OutlinedButton(onClick = { confirmDelete = true }, modifier = Modifier.fillMaxWidth().height(56.dp)) {
                    Text("Delete", color = error, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    if (confirmDelete) {
        // Tapping outside, back, or CANCEL only clears the flag; the confirm button clears it
        // first so the dialog goes away whatever deleteInvoice does, and passes onBack for the
        // view model to call.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("Delete Invoice?") },
            text = { Text("This invoice will be removed for good.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    viewModel.deleteInvoice(onBack)
                }) { Text("DELETE", color = error, fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("CANCEL") } }
        )
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        // The label's weight takes whatever width the value doesn't need, pushing the value to the
        // right edge; a long value such as notes squeezes the label instead.
        Text(label, color = textSecondary, modifier = Modifier.weight(1f))
        Text(value, color = textPrimary, fontWeight = FontWeight.Bold)
    }
}
