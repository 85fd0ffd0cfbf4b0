/*
 * Saves an edited entry rule to the active database named in the configuration and toasts the
 * result. On success it ends editing and calls loadRules with the shared loading flag and rules
 * list.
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

private suspend fun updateEntryRule(
    context: Context,
    updatedRule: EntryRule,
    config: State<AppConfiguration>,
    editingRule: MutableState<EntryRule?>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    rules: MutableState<List<EntryRule>>
) {
    val cfg = config.value
    // On failure the repository's error text is shown for longer, or a fixed message when it is
    // null.
    val (success, error) = EntryRulesRepository.updateRule(context, cfg.activeDatabaseState, updatedRule)

    if (success) {
        Toast.makeText(context, "Entry rule updated", Toast.LENGTH_SHORT).show()
        // The editing state is cleared only after the save succeeds.
        editingRule.value = null
        loadRules(scope, context, isLoading, config, rules)
    } else {
        Toast.makeText(context, error ?: "Failed to update rule", Toast.LENGTH_LONG).show()
    }
}
