/*
 * Builds the account screen: a top bar over a scrolling list of profile, security, export,
 * preference and support rows, followed by a logout button and the version label. ProfileScreen
 * lays out the rows and hands each tap to the navigation callbacks it receives. Every row is made
 * with ProfileBentoSection and ProfileBentoItem, so each has the same look. One remembered flag
 * ties the logout button to the confirmation dialog: ShowLogoutDialogAction sets it, and the
 * dialog's buttons clear it. onLogout runs only after the user confirms.
 */
package com.rallatix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.Help
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.PowerSettingsNew
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material.icons.rounded.Update
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallatix.app.BuildConfig
import com.rallatix.app.core.UpdateManager
import com.rallatix.app.ui.theme.AppBackground
import com.rallatix.app.ui.theme.AppSurface
import com.rallatix.app.ui.theme.IndigoPrimary
import com.rallatix.app.ui.theme.TextBody
import com.rallatix.app.ui.theme.TextPrimary
import com.rallatix.app.ui.theme.TextSecondary
import com.rallatix.app.ui.theme.TextTertiary
import com.rallatix.app.ui.theme.appBackground
import com.rallatix.app.ui.theme.appSurface
import com.rallatix.app.ui.theme.isDarkTheme
import com.rallatix.app.ui.theme.textPrimary
import com.rallatix.app.ui.theme.textSecondary
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

/**
 * Gets all navigation and session actions as callbacks and does none of that work itself; the only
 * state it owns is whether the logout dialog is showing.
 */
@Composable
fun ProfileScreen(
    onNavigateToExport: () -> Unit,
    onNavigateToSecurity: () -> Unit,
    onNavigateToHelp: () -> Unit,
    onNavigateToAbout: () -> Unit,
    onCheckForUpdates: () -> Unit,
    onLogout: () -> Unit
) {
    // Shared by the logout button's ShowLogoutDialogAction and the dialog below; remember keeps it
    // across recompositions but not across a new composition, which starts with the dialog hidden.
    val showLogoutDialog = remember { mutableStateOf(false) }
    // The signed-in user is read once and kept for the lifetime of this composition
    val user = remember { Firebase.auth.currentUser }
    // Falls back when there is no user or the display name is null; an empty, non-null name passes
    // through and gives ProfileCard a blank initial.
    val userName = user?.displayName ?: "Business Owner"
    val userEmail = user?.email ?: ""

    // The Scaffold's inner padding goes onto the LazyColumn so the first row starts below the top
    // bar instead of under it.
    Scaffold(
        topBar = { ProfileTopBar() },
        containerColor = AppBackground
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Items appear in this order: profile card, security, export, preferences, support,
            // logout button, version label; the LazyColumn puts 24dp between each pair.
            item { ProfileCard(userName) }

            item { ProfileSecurityItem(onNavigateToSecurity) }

            item { ProfileExportItem(onNavigateToExport) }

            item {
                ProfileBentoSection("PREFERENCES") {
                    ThemeToggle()
                    // The switch reads and writes UpdateManager.isAutoUpdateEnabled directly, so
                    // the setting lives in UpdateManager and not in this screen.
                    ProfileBentoItem(
                        "Automatic Updates",
                        "Check for new versions on launch",
                        Icons.Rounded.SystemUpdate,
                        Color(0xFF8B5CF6),
                        onClick = { },
                        trailing = { Switch(checked = UpdateManager.isAutoUpdateEnabled, onCheckedChange = { UpdateManager.isAutoUpdateEnabled = it }, colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = IndigoPrimary)) }
                    )
                    // Only the callback runs here; how updates are checked is up to the caller.
                    ProfileBentoItem("Check for Updates", "Verify latest production build", Icons.Rounded.Update, Color(0xFFF59E0B), onClick = onCheckForUpdates)
                }
            }

            item {
                // Similar to ProfileHelpItem, but with two rows, because Check for Updates sits
                // under PREFERENCES in this screen.
                ProfileBentoSection("SUPPORT") {
                    ProfileBentoItem("Get Help", "Guides & Support Center", Icons.Rounded.Help, TextBody, onClick = onNavigateToHelp)
                    ProfileBentoItem("About Rallatix", "System Version: ${BuildConfig.VERSION_NAME}", Icons.Rounded.Info, TextBody, onClick = onNavigateToAbout)
                }
            }

            item {
                // Wrapping the action in remember keeps one ShowLogoutDialogAction instance across
                // recompositions; the tap only opens the dialog, and it does not log the user out.
                Button(
                    onClick = remember { ShowLogoutDialogAction(showLogoutDialog) },
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(64.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEF4444).copy(alpha = 0.1f), contentColor = Color(0xFFEF4444)),
                    content = ProfileLogoutButtonContent
                )
            }

            // The version label goes in as the list's last item, so it scrolls with the content.
            item(content = ProfileVersionItem)
        }
    }

    // The dialog sits outside the Scaffold and shows only while the flag is true; every exit path
    // (outside tap, Cancel, Logout) sets the flag back to false.
    if (showLogoutDialog.value) {
        // The confirm handler clears the flag before it calls onLogout, so the dialog is already
        // closing when the caller acts on the logout.
        AlertDialog(
            onDismissRequest = { showLogoutDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog.value = false
                    onLogout()
                }) { Text("LOGOUT", color = Color(0xFFEF4444), fontWeight = FontWeight.Black) }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog.value = false }) { Text("CANCEL", color = TextSecondary, fontWeight = FontWeight.Bold) }
            },
            title = { Text("End Session?", fontWeight = FontWeight.ExtraBold) },
            text = { Text("You will need to authenticate again to access your business data.") },
            shape = RoundedCornerShape(28.dp),
            containerColor = AppSurface
        )
    }
}

/**
 * Puts a small bold caption above a rounded card and stacks the content rows vertically inside
 * that card, in the order the caller emits them.
 */
@Composable
fun ProfileBentoSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column {
        Text(title, modifier = Modifier.padding(start = 12.dp, bottom = 12.dp), color = TextSecondary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(32.dp),
            colors = CardDefaults.cardColors(containerColor = AppSurface)
        ) { Column { content() } }
    }
}

/**
 * A full-width tappable row with a tinted icon tile, a title over a subtitle, and either a
 * caller-supplied trailing control or a chevron.
 */
@Composable
fun ProfileBentoItem(
    title: String,
    subtitle: String,
    icon: ImageVector,
    color: Color,
    trailing: @Composable (() -> Unit)? = null,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the tappable area includes the 20dp padding around the
    // content.
    Row(modifier = Modifier.fillMaxWidth().clickable { onClick() }.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
        // The tile background is the same colour at 10% alpha, and the icon is tinted with that
        // colour at full strength; the icon has no content description.
        Box(modifier = Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(color.copy(alpha = 0.1f)), contentAlignment = Alignment.Center) {
            Icon(icon, null, modifier = Modifier.size(22.dp), tint = color)
        }
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text column all leftover width, which pushes the trailing element
        // to the row's end.
        Column(Modifier.weight(1f)) {
            Text(title, color = TextPrimary, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
            Text(subtitle, color = TextSecondary, style = MaterialTheme.typography.labelMedium)
        }
        // A trailing element replaces the chevron. For example, ThemeToggle passes a Switch, so
        // its row shows no arrow.
        if (trailing != null) trailing()
        else Icon(Icons.Outlined.ChevronRight, null, modifier = Modifier.size(20.dp), tint = TextTertiary)
    }
}

/** Label of the logout button. */
internal val ProfileLogoutButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.PowerSettingsNew, null, Modifier.size(20.dp))
    Spacer(Modifier.width(8.dp))
    Text("DISCONNECT SESSION", fontWeight = FontWeight.Black, letterSpacing = 1.sp)
}

/** The last item: the version label, whose bottom padding keeps it clear of the list's end. */
internal val ProfileVersionItem: @Composable LazyItemScope.() -> Unit = {
    AppVersionLabel(modifier = Modifier.padding(bottom = 32.dp))
}

/**
 * Colours come from the theme's appBackground and textPrimary values, not from the AppBackground
 * constant that the Scaffold uses.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileTopBar() {
    TopAppBar(
        title = { Text("Account", fontWeight = FontWeight.Black) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = appBackground, titleContentColor = textPrimary)
    )
}

/** The signed-in user's name beside an initial. */
@Composable
fun ProfileCard(userName: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(32.dp),
        colors = CardDefaults.cardColors(containerColor = appSurface)
    ) {
        Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(56.dp).clip(CircleShape).background(IndigoPrimary),
                contentAlignment = Alignment.Center
            ) {
                // Shows the first character, upper-cased: the fallback "Business Owner" gives "B",
                // and an empty name leaves the circle blank.
                Text(userName.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.Black, fontSize = 22.sp)
            }
            Spacer(Modifier.width(16.dp))
            Column {
                Text(userName, color = textPrimary, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                Text("Rallatix account", color = textSecondary, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/** Switches the app between its light and dark colours. */
@Composable
fun ThemeToggle() {
    // Tapping the row flips isDarkTheme, while the switch sets it to the value it reports; both
    // write the same theme value, so the subtitle and the switch stay in step.
    ProfileBentoItem(
        "Dark Mode",
        if (isDarkTheme) "Dark colours" else "Light colours",
        Icons.Rounded.DarkMode,
        IndigoPrimary,
        onClick = { isDarkTheme = !isDarkTheme },
        trailing = {
            Switch(
                checked = isDarkTheme,
                onCheckedChange = { isDarkTheme = it },
                colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = IndigoPrimary)
            )
        }
    )
}

/**
 * fillMaxWidth is added after the caller's modifier, so the text is centred across the full width
 * whatever padding the caller passes.
 */
@Composable
fun AppVersionLabel(modifier: Modifier = Modifier) {
    Text(
        "Rallatix v${BuildConfig.VERSION_NAME}",
        modifier = modifier.fillMaxWidth(),
        color = TextTertiary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelMedium
    )
}

/**
 * Has no layout of its own and gives exactly what ProfileCard gives for the same name.
 */
@Composable
fun ProfileHeader(userName: String) = ProfileCard(userName)

/**
 * A one-row section whose only row hands off to the export callback.
 */
@Composable
fun ProfileExportItem(onNavigateToExport: () -> Unit) {
    ProfileBentoSection("DATA & STORAGE") {
        ProfileBentoItem("Export & Backup", "Download CSV / Previous Logs", Icons.Rounded.CloudDownload, Color(0xFF10B981), onClick = onNavigateToExport)
    }
}

/**
 * A one-row section whose only row hands off to the security callback.
 */
@Composable
fun ProfileSecurityItem(onNavigateToSecurity: () -> Unit) {
    ProfileBentoSection("ACCOUNT & SECURITY") {
        ProfileBentoItem("Manage Security", "Session & Advanced Settings", Icons.Rounded.Security, IndigoPrimary, onClick = onNavigateToSecurity)
    }
}

/**
 * Puts all three support actions in one section: help, update check, and about with the build's
 * version name.
 */
@Composable
fun ProfileHelpItem(onNavigateToHelp: () -> Unit, onCheckForUpdates: () -> Unit, onNavigateToAbout: () -> Unit) {
    ProfileBentoSection("SUPPORT") {
        ProfileBentoItem("Get Help", "Guides & Support Center", Icons.Rounded.Help, TextBody, onClick = onNavigateToHelp)
        ProfileBentoItem("Check for Updates", "Verify latest production build", Icons.Rounded.Update, Color(0xFFF59E0B), onClick = onCheckForUpdates)
        ProfileBentoItem("About Rallatix", "System Version: ${BuildConfig.VERSION_NAME}", Icons.Rounded.Info, TextBody, onClick = onNavigateToAbout)
    }
}

/**
 * A function object holding the dialog flag; passing it as a () -> Unit lets the button call it
 * like a lambda. invoke only ever sets the flag to true, and the dialog's handlers do the closing.
 */
internal class ShowLogoutDialogAction(private val showLogoutDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = true
    }
}
