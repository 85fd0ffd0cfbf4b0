/*
 * Deletes an entry rule by id from the active database named in the configuration and toasts the
 * result. On success it clears the selection and calls loadRules.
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

private suspend fun deleteEntryRule(
    context: Context,
    ruleId: Long,
    config: State<AppConfiguration>,
    selectedRule: MutableState<EntryRule?>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    rules: MutableState<List<EntryRule>>
) {
    val cfg = config.value
    // The boolean flag marks success. On failure a null error falls back to a fixed message, which
    // is shown for longer.
    val (success, error) = EntryRulesRepository.deleteById(context, cfg.activeDatabaseState, ruleId)

    if (success) {
        Toast.makeText(context, "Rule deleted", Toast.LENGTH_SHORT).show()
        // Clearing the selection means no reference to the deleted rule is kept.
        selectedRule.value = null
        loadRules(scope, context, isLoading, config, rules)
    } else {
        Toast.makeText(context, error ?: "Failed to delete rule", Toast.LENGTH_LONG).show()
    }
}
