/*
 * Shows a pane with two sliders that set how opaque visited and dead entries are for one database.
 * It reads the current values from dbConfig and writes each slider move straight to
 * AppConfigManager.setDatabaseConfig for the given url. The pane keeps no state of its own. The
 * sliders and labels move only when the caller passes a new dbConfig.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.DatabaseConfiguration
import kotlin.ranges.coerceIn

/**
 * Advanced Configuration pane.
 */
@Composable
fun DatabaseAdvancedConfigPane(
    url: String,
    dbConfig: DatabaseConfiguration,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Advanced Configuration",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary
        )
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

        // Visited Entries Alpha
        val visitAlpha = dbConfig.entriesVisitAlpha
        // Shows the percent cut down to a whole number and the value rounded to two decimals,
        // formatted with the US locale so the decimal mark is a dot; 0.456 reads "45% (0.46)".
        Text(
            text = "Visited Entries Alpha: ${(visitAlpha * 100).toInt()}% (${String.format(java.util.Locale.US, "%.2f", visitAlpha)})",
            style = MaterialTheme.typography.bodyMedium
        )
        // Each drag step writes the config at once; coerceIn keeps the stored value within 0 to 1,
        // the same range the slider uses.
        Slider(
            value = visitAlpha,
            onValueChange = {
                AppConfigManager.setDatabaseConfig(url) { cfg ->
                    cfg.copy(entriesVisitAlpha = it.coerceIn(0f, 1f))
                }
            },
            valueRange = 0f..1f,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Dead Entries Alpha
        val deadAlpha = dbConfig.entriesDeadAlpha
        Text(
            text = "Dead Entries Alpha: ${(deadAlpha * 100).toInt()}% (${String.format(java.util.Locale.US, "%.2f", deadAlpha)})",
            style = MaterialTheme.typography.bodyMedium
        )
        // Works like the visited slider, but updates entriesDeadAlpha for the same url.
        Slider(
            value = deadAlpha,
            onValueChange = {
                AppConfigManager.setDatabaseConfig(url) { cfg ->
                    cfg.copy(entriesDeadAlpha = it.coerceIn(0f, 1f))
                }
            },
            valueRange = 0f..1f,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
