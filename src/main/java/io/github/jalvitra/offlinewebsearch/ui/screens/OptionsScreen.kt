/*
 * Lets the user pick the active database, set their age and open the other option screens. The
 * config is collected as state, so the list and selection follow every config change. Choosing a
 * database is reported through onActiveDbChange rather than written here, while the age is written
 * straight into the config through AppConfigManager.updateConfig as soon as the typed text is
 * valid. Every other row only calls its navigation callback.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseState

/** The options: the active database, the user's age, and the entries to the other option screens. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OptionsScreen(
    onDatabasesClick: () -> Unit,
    onNavigateToDb: (String?, DatabaseState) -> Unit,
    onPreselectedDbClick: () -> Unit,
    onAboutClick: () -> Unit,
    onLoggingClick: () -> Unit,
    onAdvancedClick: () -> Unit,
    onLinkCheckerClick: () -> Unit,
    onActiveDbChange: (String?) -> Unit,
) {
    val config by AppConfigManager.config.collectAsState()
    // The text is kept apart from the config so invalid input such as "" or "-3" can stay visible
    // while typing; it is seeded once and does not follow age changes made elsewhere.
    var ageText by remember { mutableStateOf(config.userAge.toString()) }

    Scaffold(topBar = { TopAppBar(title = { Text("Options") }) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            SectionTitle("Active database")
            // With no databases a placeholder line is shown instead of an empty section.
            if (config.databases.isEmpty()) {
                Text("No databases", modifier = Modifier.padding(horizontal = 16.dp))
            }
            // Each configured database becomes one row; the row whose url equals the config's
            // active database is the selected one.
            config.databases.forEach { (url, state) ->
                val selected = url == config.activeDatabase
                // The whole row is the selectable target, which is why the radio button below has
                // no click handler of its own.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(selected = selected, role = Role.RadioButton, onClick = { onActiveDbChange(url) })
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(selected = selected, onClick = null)
                    Text(state.displayName, modifier = Modifier.weight(1f).padding(start = 8.dp))
                    // The info button is a separate click target; it opens that database's details
                    // and does not change the selection.
                    IconButton(onClick = { onNavigateToDb(url, state) }) {
                        Icon(Icons.Default.Info, contentDescription = "Details of ${state.displayName}")
                    }
                }
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            SectionTitle("User")
            // Each keystroke that leaves a non-negative whole number writes it at once: typing
            // "12" writes 1 and then 12. Text like "" or "-1" writes nothing, so the config keeps
            // the last valid age while the field shows an error.
            OutlinedTextField(
                value = ageText,
                onValueChange = { text ->
                    ageText = text
                    text.toIntOrNull()?.takeIf { it >= 0 }?.let { age -> AppConfigManager.updateConfig { it.copy(userAge = age) } }
                },
                label = { Text("User age") },
                supportingText = { Text("Entries meant for older users are masked") },
                isError = ageText.toIntOrNull()?.takeIf { it >= 0 } == null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            // The rows appear in this order, each only calling its callback.
            OptionsEntry("Databases", Icons.Default.Storage, onDatabasesClick)
            OptionsEntry("Preselected databases", Icons.Default.Download, onPreselectedDbClick)
            OptionsEntry("Link checker", Icons.Default.Link, onLinkCheckerClick)
            OptionsEntry("Advanced options", Icons.Default.Settings, onAdvancedClick)
            OptionsEntry("App log", Icons.Default.BugReport, onLoggingClick)
            OptionsEntry("About", Icons.Default.Info, onAboutClick)
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    // Section headings use the small title style in the theme's primary color.
    Text(
        text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
}

@Composable
private fun OptionsEntry(label: String, icon: ImageVector, onClick: () -> Unit) {
    // The whole list item is clickable, and the icon has no content description because the label
    // already names the row.
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = { Icon(icon, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
