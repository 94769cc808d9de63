/*
 * Fills the home screen's lazy list when invoked with its scope. It adds items in a fixed order:
 * header, summary, pie chart, scan entry, section label, then either the invoices or one empty
 * card, and a bottom spacer. The invoice list is read each time invoke runs.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rallatix.app.R
import com.rallatix.app.data.Invoice
import com.rallatix.app.viewmodel.HomeUiState

// Content of the home screen's LazyColumn; shows an empty card when there are no recent invoices.
internal class HomeScreenLazyContent(
    private val onNotificationClick: () -> Unit,
    private val userName: String,
    private val uiState: State<HomeUiState>,
    private val onScanClick: () -> Unit,
    private val recentInvoices: State<List<Invoice>>,
    private val onInvoiceClick: (Long) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            NotificationHeaderContent(onNotificationClick, userName).invoke()
        }
        scope.item {
            // The State itself is passed, not its value, so SummaryContent reads the summary on
            // its own.
            SummaryContent(uiState).invoke()
        }
        scope.item {
            ExpensePieChart()
        }
        scope.item {
            ScanContent(onScanClick).invoke()
        }
        scope.item {
            SectionLabel(stringResource(R.string.home_recent_invoices))
        }
        // An empty list still gives one item, the empty card, so the section never shows a bare
        // label.
        if (recentInvoices.value.isEmpty()) {
            scope.item {
                EmptyInvoicesCard()
            }
        } else {
            // Rows are keyed by invoice id so row state follows each invoice when the list
            // changes. Ids must be unique.
            scope.items(
                recentInvoices.value,
                key = { it.id }
            ) { invoice ->
                InvoiceItem(invoice, onInvoiceClick)
            }
        }
        scope.item {
            Spacer(Modifier.height(16.dp))
        }
    }

}
