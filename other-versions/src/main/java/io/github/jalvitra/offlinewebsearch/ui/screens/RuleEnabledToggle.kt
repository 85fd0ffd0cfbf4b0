/*
 * Switch callback that saves a rule's new enabled flag in a launched coroutine. On success it
 * swaps the changed rule into the shared rules list instead of reloading.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import io.github.jalvitra.offlinewebsearch.data.AppConfiguration
import io.github.jalvitra.offlinewebsearch.data.repositories.EntryRule
import io.github.jalvitra.offlinewebsearch.data.repositories.EntryRulesRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RuleEnabledToggle(
    private val scope: CoroutineScope,
    private val rule: EntryRule,
    private val context: Context,
    private val config: State<AppConfiguration>,
    private val rules: MutableState<List<EntryRule>>
) : Function1<Boolean, Unit> {
    override operator fun invoke(newEnabled: Boolean) {
        scope.launch {
            // The copy is built from the rule captured at construction, not from the list's
            // current copy of it.
            val updatedRule = rule.copy(enabled = newEnabled)
            val cfg = config.value
            val (success, _) = EntryRulesRepository.updateRule(context, cfg.activeDatabaseState, updatedRule)
            if (success) {
                // Assigning a new list changes the state. For example, disabling id 7 in [5, 7, 9]
                // replaces only 7. If the update fails, the list is left as it was.
                rules.value = rules.value.map { if (it.id == rule.id) updatedRule else it }
            }
        }
    }
}
