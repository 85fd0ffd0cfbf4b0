/*
 * Wraps content in MaterialTheme with a color scheme chosen by the system's dark-mode setting. The
 * primary, secondary and tertiary colors come from color resources.
 */
package io.github.jalvitra.offlinewebsearch.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import io.github.jalvitra.offlinewebsearch.R

@Composable
fun OfflineWebSearchTheme(content: @Composable () -> Unit) {
    // The setting is read during composition, so when the system setting changes, the content
    // recomposes with the other scheme.
    val colorScheme = if (isSystemInDarkTheme()) {
        // Roles not set here keep the defaults of the dark scheme.
        darkColorScheme(
            primary = colorResource(R.color.purple_200),
            secondary = colorResource(R.color.teal_200),
            tertiary = colorResource(R.color.purple_500),
        )
    } else {
        lightColorScheme(
            primary = colorResource(R.color.purple_500),
            secondary = colorResource(R.color.teal_700),
            tertiary = colorResource(R.color.purple_700),
        )
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
