/*
 * Shows the read-later list by passing filterByVisited false and filterByReadLater true to
 * FilteredEntriesScreen.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.Composable
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry

@Composable
fun ReadLaterScreen(onEntryClick: (Entry) -> Unit, onBack: () -> Unit) {
    FilteredEntriesScreen("Read later", filterByVisited = false, filterByReadLater = true, onEntryClick, onBack)
}
