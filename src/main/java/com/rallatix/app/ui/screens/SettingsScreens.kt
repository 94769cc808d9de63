/*
 * Builds the settings sub-pages (security, help, about, and export and backup), each inside the
 * same title bar with a back button. The security page copies the stored app-lock flag into local
 * state and writes every toggle to both that state and SecurityUtils. The help page shows a fixed
 * list of question and answer pairs. The export page collects invoices from the application's
 * repository and narrows them by the chosen type. It hands its state holders to the list items,
 * and the list shows an error line or a result card depending on their values.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rallatix.app.RallatixApplication
import com.rallatix.app.data.Invoice
import com.rallatix.app.ui.theme.IndigoPrimary
import com.rallatix.app.ui.theme.appBackground
import com.rallatix.app.ui.theme.error
import com.rallatix.app.ui.theme.textPrimary
import com.rallatix.app.utils.ExportResult
import com.rallatix.app.utils.SecurityUtils

/** A settings page: a title bar with its way back over the given content. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsScaffold(title: String, onBack: () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    // appBackground and textPrimary are getters that read isDarkTheme, so this bar and container
    // pick up new colours when the theme flag changes.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = appBackground, titleContentColor = textPrimary)
            )
        },
        containerColor = appBackground,
        content = content
    )
}

/**
 * remember reads the flag only when the screen enters composition. A change made elsewhere while
 * the page is open does not show until the page is opened again.
 */
@Composable
fun SecuritySettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    var lockEnabled by remember { mutableStateOf(SecurityUtils.isDeviceLockEnabled(context)) }
    // The switch and the whole row both change the same lockEnabled, so they always agree.
    SettingsScaffold("Security", onBack) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(24.dp)
        ) {
            item {
                ProfileBentoSection("APP LOCK") {
                    // In onClick the state is flipped before it is saved, so the saved value is
                    // the new one; swapping the two lines would save the old value.
                    ProfileBentoItem(
                        "App Lock",
                        "Ask for your device password when the app opens",
                        Icons.Rounded.Lock,
                        IndigoPrimary,
                        trailing = {
                            Switch(
                                checked = lockEnabled,
                                onCheckedChange = {
                                    lockEnabled = it
                                    SecurityUtils.setDeviceLockEnabled(context, it)
                                },
                                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = IndigoPrimary)
                            )
                        },
                        onClick = {
                            lockEnabled = !lockEnabled
                            SecurityUtils.setDeviceLockEnabled(context, lockEnabled)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Each pair is a question and its answer. List order is display order, because the help list reads
 * entries by index.
 */
private val helpTopics = listOf(
    "How do I scan an invoice?" to "Tap Scan Invoice on Home, capture the bill or pick it from your gallery, then tap Magic Autofill. The vendor, date, tax and total are read from the image and saved as a new invoice.",
    "How do I create a bill with items?" to "Open the Bills tab, add a row for each item with its price and VAT, enter what was paid, then tap Save. The status follows the amount paid.",
    "How do I export my data?" to "Go to Account, then Export & Backup. Choose the records and CSV or JSON, then tap Export. The file is saved to Downloads/Rallatix_Exports.",
    "How do I lock the app?" to "Go to Account, then Manage Security, and turn on App Lock. The app then asks for your device password each time it opens."
)

@Composable
fun HelpCenterScreen(onBack: () -> Unit) {
    SettingsScaffold("Help Center", onBack) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // items runs indices 0 until helpTopics.size, so every index handed to content is a
            // valid position in helpTopics.
            val content = SettingsItemContent(helpTopics)
            items(helpTopics.size) { index -> content(this, index) }
        }
    }
}

@Composable
fun AboutScreen(onBack: () -> Unit) {
    // aboutSection is passed as the scaffold content and receives the scaffold's padding.
    SettingsScaffold("About", onBack, AboutScreenContent.aboutSection)
}

/**
 * The keys must be exactly the type labels the screen can set, because getValue throws
 * NoSuchElementException for any other string. "Sales" and "Expense" are exact, case-sensitive
 * matches. "Tax Only" counts a null tax as 0.0, so an invoice with tax 5.0 is kept and one with
 * 0.0 or null is not.
 */
private val exportTypeFilters: Map<String, (Invoice) -> Boolean> = mapOf(
    "All" to { _ -> true },
    "Sales" to { it.type == "Sales" },
    "Expense" to { it.type == "Expense" },
    "Tax Only" to { (it.taxAmount ?: 0.0) > 0.0 }
)

/** Exports the stored invoices, all or one kind, as CSV or JSON into Downloads/Rallatix_Exports. */
@Composable
fun ExportSettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Throws ClassCastException if the application is not a RallatixApplication.
    val repository = (context.applicationContext as RallatixApplication).invoiceRepository
    // Keyed on repository so recompositions reuse the same flow. Until the first emission the list
    // is empty, so the page briefly offers 0 records.
    val invoices by remember(repository) { repository.allInvoices }.collectAsState(initial = emptyList())
    // These holders use plain remember, so they reset when the page leaves composition or the
    // activity is recreated.
    val exportType = remember { mutableStateOf("All") }
    val exportFormat = remember { mutableStateOf("CSV") }
    val isExporting = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val showSuccess = remember { mutableStateOf(false) }
    val exportResult = remember { mutableStateOf<ExportResult?>(null) }
    val scope = rememberCoroutineScope()
    // Recomputed on every recomposition from the latest invoices and type. For example, one
    // Expense among three invoices gives a list of 1.
    val filteredInvoices = invoices.filter(exportTypeFilters.getValue(exportType.value))

    SettingsScaffold("Export & Backup", onBack) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item { ExportDataTitle() }
            item { with(FilterDataItem(exportType)) { invoke() } }
            item { ProfileBentoSection("FORMAT") { with(ExportFormatSection(exportFormat)) { invoke() } } }
            // Gets the filtered list, so the record count it exports follows the current type
            // choice.
            item { ExportButtonItem(filteredInvoices, isExporting, scope, errorMessage, showSuccess, context, exportFormat, exportResult) }
            // The list is rebuilt on each recomposition, so this error item appears only while
            // errorMessage holds text.
            errorMessage.value?.let { message -> item { Text(message, color = error) } }
            if (showSuccess.value) item { ExportResultCardItem(exportResult, context, exportFormat) }
        }
    }
}
