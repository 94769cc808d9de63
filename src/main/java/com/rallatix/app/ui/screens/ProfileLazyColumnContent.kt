/*
 * Supplies the profile screen's list content as a function object, usable wherever a LazyListScope
 * builder is expected. Each invoke adds six unkeyed items in a fixed order. The callbacks go
 * straight to the item composables, and the dialog flag goes to the logout button's action.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallatix.app.ui.theme.appSurface
import com.rallatix.app.ui.theme.error

internal class ProfileLazyColumnContent(
    private val userName: String,
    private val onNavigateToExport: () -> Unit,
    private val onNavigateToSecurity: () -> Unit,
    private val onNavigateToHelp: () -> Unit,
    private val onCheckForUpdates: () -> Unit,
    private val onNavigateToAbout: () -> Unit,
    private val showLogoutDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    /**
     * Unkeyed items are identified by their position, so inserting or reordering these calls
     * changes which item keeps its saved state.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            ProfileHeader(userName)
        }
        lazyListScope.item {
            ProfileExportItem(onNavigateToExport)
        }
        lazyListScope.item {
            ProfileSecurityItem(onNavigateToSecurity)
        }
        lazyListScope.item {
            ProfileHelpItem(onNavigateToHelp, onCheckForUpdates, onNavigateToAbout)
        }
        lazyListScope.item {
            Spacer(modifier = Modifier.height(16.dp))
            // remember has no keys, so it keeps the first action built for this item across
            // recompositions. The button spans the full width, with error-coloured content on the
            // surface colour.
            Button(onClick = remember { ShowLogoutDialogAction(showLogoutDialog) }, modifier = Modifier.fillMaxWidth().height(60.dp), shape = RoundedCornerShape(20.dp), colors = ButtonDefaults.buttonColors(containerColor = appSurface, contentColor = error), content = ProfileLogoutButtonContent)
        }
        // The version row hands its composable to the content argument directly, with no wrapping
        // lambda.
        lazyListScope.item(content = ProfileVersionItem)
    }
}
