package com.rallatix.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import com.rallatix.app.data.InvoiceData
import com.rallatix.app.ui.components.AnimatedBlueDot
import com.rallatix.app.ui.screens.AnalyticsScreen
import com.rallatix.app.ui.screens.BillsScreen
import com.rallatix.app.ui.screens.EditScreen
import com.rallatix.app.ui.screens.GetStartedScreen
import com.rallatix.app.ui.screens.HomeScreen
import com.rallatix.app.ui.screens.InvoiceDetailScreen
import com.rallatix.app.ui.screens.LoginScreen
import com.rallatix.app.ui.screens.NotificationsScreen
import com.rallatix.app.ui.screens.ScanScreen
import com.rallatix.app.ui.theme.appSurface
import com.rallatix.app.ui.theme.iOSBlue
import com.rallatix.app.ui.theme.textSecondary

private val dockItems = listOf(BottomNavItem.Home, BottomNavItem.Invoices, BottomNavItem.Analytics, BottomNavItem.Chat, BottomNavItem.Profile)

/**
 * The app's navigation: every screen of [Screen] from the splash on, with the bottom dock over the
 * tab screens. The scan's data is held here so that the edit screen can start from it.
 */
@Composable
fun AppNavigation(navController: NavHostController, onCheckForUpdates: () -> Unit) {
    val scannedInvoiceData = remember { mutableStateOf(InvoiceData()) }
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route

    Column(modifier = Modifier.fillMaxSize()) {
        NavHost(
            modifier = Modifier.weight(1f),
            navController = navController,
            startDestination = Screen.Splash.route,
            enterTransition = FadeInTransition,
            exitTransition = FadeOutTransition,
            builder = remember { AppNavigationNavGraphBuilder(navController, onCheckForUpdates, scannedInvoiceData) }
        )
        if (dockItems.any { it.route == currentRoute }) {
            Row(
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(28.dp))
                    .background(appSurface)
                    .padding(vertical = 8.dp)
            ) {
                dockItems.forEach { item ->
                    val selected = item.route == currentRoute
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clickable(onClick = RallatixDockItemAction(selected, navController, item)),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        val tint = if (selected) iOSBlue else textSecondary
                        Icon(item.icon, contentDescription = null, tint = tint)
                        Text(item.title, color = tint, fontSize = 11.sp)
                        AnimatedVisibility(visible = selected) { AnimatedBlueDot() }
                    }
                }
            }
        }
    }
}

/** Inside a NavHost destination the view model store owner is that destination's back stack entry. */
@Composable
private fun currentEntry(): NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry

private fun NavBackStackEntry.invoiceId(): Long = arguments?.getLong(Screen.INVOICE_ID_ARG) ?: 0L

internal val invoicesInvoiceIdArgument: NavArgumentBuilder.() -> Unit = {
    type = NavType.LongType
    defaultValue = 0L
}
internal val editInvoiceIdArgument: NavArgumentBuilder.() -> Unit = { type = NavType.LongType }
internal val invoiceDetailInvoiceIdArgument: NavArgumentBuilder.() -> Unit = { type = NavType.LongType }

@Composable
internal fun AnimatedContentScope.splashScreen(navController: NavHostController) =
    SplashDestination(navController)(this, currentEntry())

@Composable
internal fun loginScreen(navController: NavHostController) = LoginScreen(
    onLoginSuccess = {
        navController.navigate(Screen.Home.route) { popUpTo(Screen.Login.route) { inclusive = true } }
    },
    onNavigateToSignUp = { navController.navigate(Screen.GetStarted.route) }
)

@Composable
internal fun getStartedScreen(navController: NavHostController) = GetStartedScreen(
    onSignUpSuccess = {
        navController.navigate(Screen.Home.route) { popUpTo(0) { inclusive = true } }
    },
    onNavigateToLogin = {
        navController.navigate(Screen.Login.route) { popUpTo(Screen.Login.route) { inclusive = true } }
    }
)

@Composable
internal fun homeScreen(navController: NavHostController) = HomeScreen(
    onNotificationClick = { navController.navigate(Screen.Notifications.route) },
    onScanClick = { navController.navigate(Screen.Scan.route) },
    onInvoiceClick = { id -> navController.navigate(Screen.InvoiceDetail.createRoute(id)) }
)

@Composable
internal fun analyticsScreen(navController: NavHostController) = AnalyticsScreen(
    onInvoiceClick = { id -> navController.navigate(Screen.InvoiceDetail.createRoute(id)) }
)

@Composable
internal fun invoicesScreen(navController: NavHostController) {
    val entry = currentEntry()
    BillsScreen(
        invoiceId = entry.invoiceId(),
        onScanClick = { navController.navigate(Screen.Scan.route) },
        onInvoiceClick = remember { NavigateToInvoiceAction(navController) },
        onNavigateBack = remember { PopBackStackAction(navController) }
    )
}

@Composable
internal fun AnimatedContentScope.exportSettingsScreen(navController: NavHostController) =
    ExportSettingsDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.securitySettingsScreen(navController: NavHostController) =
    SecuritySettingsDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.helpCenterScreen(navController: NavHostController) =
    HelpCenterDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.aboutScreen(navController: NavHostController) =
    AboutDestination(navController)(this, currentEntry())

@Composable
internal fun scanScreen(navController: NavHostController) = ScanScreen(
    onBack = remember { PopBackStackAction(navController) },
    onInvoiceSaved = { id ->
        navController.navigate(Screen.InvoiceDetail.createRoute(id)) { popUpTo(Screen.Scan.route) { inclusive = true } }
    }
)

@Composable
internal fun editScreen(scannedInvoiceData: MutableState<InvoiceData>, navController: NavHostController) =
    EditScreen(
        invoiceId = currentEntry().invoiceId(),
        scannedInvoiceData = scannedInvoiceData,
        onBack = remember { PopBackStackAction(navController) }
    )

@Composable
internal fun notificationsScreen(navController: NavHostController) =
    NotificationsScreen(onBack = remember { PopBackStackAction(navController) })

@Composable
internal fun invoiceDetailScreen(navController: NavHostController) {
    val invoiceId = currentEntry().invoiceId()
    InvoiceDetailScreen(
        invoiceId = invoiceId,
        onBack = remember { PopBackStackAction(navController) },
        onEdit = { navController.navigate(Screen.Edit.createRoute(invoiceId)) }
    )
}
