/*
 * Shows a first-run dialog that either creates a database through AppConfigManager and makes it
 * active, or skips setup. The create action runs in a coroutine scope tied to the composition and
 * drives two remembered states. isWorking shows a progress bar and disables every button. error
 * displays a failure and enables Retry. Create and Retry run the same lambda, while Skip only
 * marks the configuration initialized.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import kotlinx.coroutines.launch

/** The database the wizard creates. */
private const val WIZARD_DATABASE = "database.db"

/** Shown while the configuration is not initialized. */
@Composable
fun StartupWizardDialog() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var isWorking by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val labels = ComposableSingletonsStartupWizardDialog

    // Creates the database, makes it active and marks the configuration initialized, which closes
    // the wizard; a failure stays shown for Retry.
    val createDatabase: () -> Unit = {
        scope.launch {
            // Set before the calls so the buttons stay disabled for the whole run; clearing error
            // removes an earlier failure as a retry starts.
            isWorking = true
            error = null
            try {
                AppConfigManager.createDatabaseFromAsset(context, WIZARD_DATABASE)
                // Runs only after the file was created: if createDatabaseFromAsset throws, the
                // configuration is left unchanged.
                AppConfigManager.updateConfig { it.copy(activeDatabase = WIZARD_DATABASE, initialized = true) }
            } catch (e: Exception) {
                error = e.message ?: "Failed to create the database"
            } finally {
                // Placed in finally, so a failure also re-enables the buttons.
                isWorking = false
            }
        }
    }

    // The empty dismiss handler keeps the dialog open on back or an outside tap; only Skip or a
    // successful create ends it.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("Welcome") },
        text = {
            Column {
                Text("Create a database to store entries and sources, or skip and add one later in Options.")
                if (isWorking) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            Row {
                // Retry is enabled only after a failure and while nothing is running.
                TextButton(onClick = createDatabase, enabled = !isWorking && error != null, content = labels.retryLabel)
                TextButton(onClick = createDatabase, enabled = !isWorking, content = labels.createDatabasesLabel)
            }
        },
        dismissButton = {
            TextButton(
                onClick = { AppConfigManager.updateConfig { it.copy(initialized = true) } },
                enabled = !isWorking,
                content = labels.skipLabel
            )
        },
    )
}
