/*
 * Shows an export outcome as a lazy-list item: a full-width rounded card tinted with the success
 * colour at 10% alpha. The card holds ExportResultContent. The same exportResult, context and
 * exportFormat references are passed straight through, so that content reads the caller's state
 * directly.
 */
package com.rallatix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.success
import com.rallatix.app.utils.ExportResult

@Composable
fun LazyItemScope.ExportResultCardItem(
    exportResult: MutableState<ExportResult?>,
    context: Context,
    exportFormat: MutableState<String>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = success.copy(alpha = 0.1f)
        )
    ) {
        ExportResultContent(
            exportResult = exportResult,
            context = context,
            exportFormat = exportFormat
        )
    }
}
