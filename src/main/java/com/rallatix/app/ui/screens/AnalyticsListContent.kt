/*
 * Fills a lazy column with a fixed run of single items, then one row per invoice, as a function
 * object that can be passed straight to the column's content builder. The item composables share
 * the same state holders by reference, so a value written by one item, such as the search query,
 * is read by the others on recomposition. The list, total and count arrive already filtered, so
 * this class only lays them out.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.rallatix.app.data.Invoice

// LazyColumn content: header, search, tabs, filters, summary and the invoice list
internal class AnalyticsListContent(
    private val filteredList: List<Invoice>,
    private val searchQuery: MutableState<String>,
    private val selectedTab: MutableState<String>,
    private val showFilters: MutableState<Boolean>,
    private val selectedTimeFilter: MutableState<String>,
    private val selectedStatus: MutableState<String>,
    private val sortOrder: MutableState<String>,
    private val filteredTotal: Double,
    private val filteredCount: Int,
    private val onInvoiceClick: (Long) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * Each call appends in order, so the header, controls and summary always come before the
     * invoices, and the spacer always comes last.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { HeaderItem() }
        lazyColumn.item { SearchBarItem(searchQuery) }
        lazyColumn.item { TabRowItem(selectedTab) }
        lazyColumn.item { FilterToggleItem(showFilters, selectedTimeFilter) }
        lazyColumn.item {
            FiltersPanelItem(
                showFilters, selectedStatus, sortOrder, searchQuery, selectedTimeFilter,
            )
        }
        lazyColumn.item {
            SummaryItem(
                selectedTab = selectedTab,
                filteredTotal = filteredTotal,
                filteredCount = filteredCount,
            )
        }
        lazyColumn.item {
            FilterChipsItem(
                searchQuery = searchQuery,
                selectedStatus = selectedStatus,
                selectedTimeFilter = selectedTimeFilter,
            )
        }
        // An empty result still shows every control; only the invoice rows are replaced by a
        // single empty-state item.
        if (filteredList.isEmpty()) {
            lazyColumn.item { EmptyItem() }
        } else {
            // Keying by invoice id lets rows keep their state when the sort changes; ids must be
            // unique within the list, because Compose rejects duplicate keys.
            lazyColumn.items(
                items = filteredList,
                key = { invoice -> invoice.id },
            ) { invoice ->
                InvoiceRow(invoice = invoice, onInvoiceClick = onInvoiceClick)
            }
        }
        lazyColumn.item { SpacerItem() }
    }

    /** The title row, with the "Filtered" badge while a filter is on. */
    @Composable
    private fun LazyItemScope.HeaderItem() {
        // The call returns a callable, which is then applied to this item scope.
        AnalyticsHeaderItem(searchQuery, selectedStatus, selectedTimeFilter)(this)
    }
}
