/*
 * Edits a local copy of the network settings, taken from the config once when the screen enters
 * composition; nothing is stored until Save. Both timeouts are parsed on every recomposition. A
 * value that is not a positive integer marks its field as an error, shows the hint and disables
 * Save, which is what the non-null assertions inside Save rely on. Save replaces the whole
 * networkConfig with one built from the four fields and goes back, while Back leaves the config
 * unchanged.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.NetworkConfig

/** The network settings; Save stores them and goes back, unless a timeout is not a positive number. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OptionsAdvancedScreen(onNavigateBack: () -> Unit) {
    // Remembered without keys, so a config change made while the screen is open is not picked up,
    // and Save writes these values over it.
    val network = remember { AppConfigManager.config.value.networkConfig }
    var connectTimeout by remember { mutableStateOf(network.connectTimeout.toString()) }
    var readTimeout by remember { mutableStateOf(network.readTimeout.toString()) }
    var userAgent by remember { mutableStateOf(network.userAgent) }
    var disabled by remember { mutableStateOf(network.disabled) }
    // "5000" gives 5000; "0", "-1", "5s", "" and numbers beyond the Int range give null.
    val connectValue = connectTimeout.toIntOrNull()?.takeIf { it > 0 }
    val readValue = readTimeout.toIntOrNull()?.takeIf { it > 0 }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Advanced options") },
            navigationIcon = {
                IconButton(onClick = onNavigateBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            }
        )
    }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Internet access disabled", modifier = Modifier.weight(1f))
                // Only the local flag changes; the switch takes effect on Save.
                Switch(checked = disabled, onCheckedChange = { disabled = it })
            }
            OutlinedTextField(
                value = connectTimeout,
                onValueChange = { connectTimeout = it },
                label = { Text("Connect timeout (ms)") },
                isError = connectValue == null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = readTimeout,
                onValueChange = { readTimeout = it },
                label = { Text("Read timeout (ms)") },
                isError = readValue == null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The user agent is stored exactly as typed, including empty text.
            OutlinedTextField(
                value = userAgent,
                onValueChange = { userAgent = it },
                label = { Text("User agent") },
                modifier = Modifier.fillMaxWidth()
            )
            if (connectValue == null || readValue == null) {
                Text("Timeouts must be positive whole numbers")
            }
            Button(
                onClick = {
                    AppConfigManager.updateConfig {
                        // The values are passed by position, so their order must match
                        // NetworkConfig's constructor parameters; the assertions hold only because
                        // the button is disabled while either value is null.
                        it.copy(networkConfig = NetworkConfig(connectValue!!, readValue!!, userAgent, disabled))
                    }
                    onNavigateBack()
                },
                enabled = connectValue != null && readValue != null
            ) {
                Text("Save")
            }
        }
    }
}
