package com.rallatix.app.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DocumentScanner
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.rallatix.app.RallatixApplication
import com.rallatix.app.data.Invoice
import com.rallatix.app.data.formattedAmount
import com.rallatix.app.ui.theme.IOSBlue
import com.rallatix.app.ui.theme.IOSOrange
import com.rallatix.app.ui.theme.IOSPurple
import com.rallatix.app.ui.theme.Success
import com.rallatix.app.ui.theme.appBackground
import com.rallatix.app.ui.theme.appSurface
import com.rallatix.app.ui.theme.textPrimary
import com.rallatix.app.ui.theme.textSecondary
import com.rallatix.app.viewmodel.HomeUiState
import com.rallatix.app.viewmodel.HomeViewModel

@Composable
fun HomeScreen(onNotificationClick: () -> Unit, onScanClick: () -> Unit, onInvoiceClick: (Long) -> Unit) {
    val viewModel: HomeViewModel = viewModel()
    val uiState = viewModel.uiState.collectAsState()
    val recentInvoices = viewModel.recentInvoices.collectAsState()
    val userName = remember { Firebase.auth.currentUser?.displayName ?: "there" }
    // The figures are read again each time Home comes back, so saves and deletes elsewhere show.
    LaunchedEffect(Unit) { viewModel.refresh() }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(appBackground).statusBarsPadding(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = HomeScreenLazyContent(onNotificationClick, userName, uiState, onScanClick, recentInvoices, onInvoiceClick)
    )
}

internal class NotificationHeaderContent(private val onNotificationClick: () -> Unit, private val userName: String) {
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Welcome back,", color = textSecondary)
                Text(userName, color = textPrimary, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
            }
            IconButton(onClick = onNotificationClick) {
                Icon(Icons.Outlined.Notifications, contentDescription = "Notifications", tint = textPrimary)
            }
        }
    }
}

internal class SummaryContent(private val uiState: State<HomeUiState>) {
    @Composable
    operator fun invoke() {
        val state = uiState.value
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = IOSBlue)
        ) {
            Column(Modifier.padding(20.dp)) {
                Text("Total Amount", color = Color.White.copy(alpha = 0.8f))
                Text(homeCurrency(state.totalAmount), color = Color.White, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.size(12.dp))
                Row {
                    Column(Modifier.weight(1f)) {
                        Text("Invoices", color = Color.White.copy(alpha = 0.8f))
                        Text("${state.count}", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                    Column(Modifier.weight(1f)) {
                        Text("Highest", color = Color.White.copy(alpha = 0.8f))
                        Text(homeCurrency(state.highestAmount), color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
                state.error?.let { Text(it, color = Color.White) }
            }
        }
    }
}

private fun homeCurrency(amount: Double) = "₹${"%,.2f".format(amount)}"

private val sliceColors = listOf(IOSBlue, IOSOrange, Success, IOSPurple, Color(0xFFFF2D55))

/** Shares of the stored invoices' amounts by type, drawn from the repository's live list. */
@Composable
fun ExpensePieChart() {
    val repository = (LocalContext.current.applicationContext as RallatixApplication).invoiceRepository
    val invoices by remember(repository) { repository.allInvoices }.collectAsState(initial = emptyList())
    val totals = invoices.groupBy { it.type ?: "Sales" }
        .mapValues { (_, list) -> list.sumOf { it.amount ?: 0.0 } }
        .filterValues { it > 0 }
        .toList()
    if (totals.isEmpty()) return
    val sum = totals.sumOf { it.second }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = appSurface)
    ) {
        Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Canvas(Modifier.size(96.dp)) {
                var start = -90f
                totals.forEachIndexed { index, (_, amount) ->
                    val sweep = (amount / sum * 360).toFloat()
                    drawArc(sliceColors[index % sliceColors.size], start, sweep, useCenter = true, size = Size(size.width, size.height))
                    start += sweep
                }
            }
            Spacer(Modifier.width(20.dp))
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                totals.forEachIndexed { index, (type, amount) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(10.dp).background(sliceColors[index % sliceColors.size], CircleShape))
                        Spacer(Modifier.width(8.dp))
                        Text("$type ${"%.0f".format(amount / sum * 100)}%", color = textPrimary)
                    }
                }
            }
        }
    }
}

internal class ScanContent(private val onScanClick: () -> Unit) {
    @Composable
    operator fun invoke() {
        Card(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onScanClick),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = appSurface)
        ) {
            Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.DocumentScanner, contentDescription = null, tint = IOSBlue, modifier = Modifier.size(32.dp))
                Spacer(Modifier.width(16.dp))
                Column {
                    Text("Scan Invoice", color = textPrimary, fontWeight = FontWeight.Bold)
                    Text("Capture or import a bill", color = textSecondary)
                }
            }
        }
    }
}

@Composable
fun SectionLabel(text: String) {
    Text(text, color = textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
}

@Composable
fun EmptyInvoicesCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = appSurface)
    ) {
        Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Outlined.ReceiptLong, contentDescription = null, tint = textSecondary)
            Text("No invoices yet", color = textSecondary)
        }
    }
}

@Composable
fun InvoiceItem(invoice: Invoice, onInvoiceClick: (Long) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = remember(invoice, onInvoiceClick) { InvoiceClickAction(onInvoiceClick, invoice) }),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = appSurface)
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(invoice.vendorName ?: "Unknown vendor", color = textPrimary, fontWeight = FontWeight.Bold)
                Text(invoice.date ?: "", color = textSecondary)
            }
            Text(invoice.formattedAmount(), color = textPrimary, fontWeight = FontWeight.Bold)
        }
    }
}
