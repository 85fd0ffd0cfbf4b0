/*
 * Inserts a new entry rule into the active database named in the configuration and reports the
 * outcome with a toast. On success it closes the add dialog and calls loadRules with the shared
 * loading flag and rules list.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import io.github.jalvitra.offlinewebsearch.data.AppConfiguration
import io.github.jalvitra.offlinewebsearch.data.repositories.EntryRule
import io.github.jalvitra.offlinewebsearch.data.repositories.EntryRulesRepository

import kotlinx.coroutines.CoroutineScope

private suspend fun addEntryRule(
    context: Context,
    newRule: EntryRule,
    config: State<AppConfiguration>,
    showAddDialog: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    rules: MutableState<List<EntryRule>>
) {
    val cfg = config.value
    // A non-null id marks success. The error is read only on failure, and a fixed fallback message
    // is used when it is null.
    val (id, error) = EntryRulesRepository.insertRule(context, cfg.activeDatabaseState, newRule)

    if (id != null) {
        Toast.makeText(context, "Entry rule added", Toast.LENGTH_SHORT).show()
        showAddDialog.value = false
        loadRules(scope, context, isLoading, config, rules)
    } else {
        Toast.makeText(context, error ?: "Failed to add rule", Toast.LENGTH_LONG).show()
    }
}
