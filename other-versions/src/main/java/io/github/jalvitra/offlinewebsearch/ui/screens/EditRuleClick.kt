/*
 * Click callback that marks a rule as the one being edited by storing it in shared state.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.MutableState

import io.github.jalvitra.offlinewebsearch.data.repositories.EntryRule

private class EditRuleClick(
    private val rule: EntryRule,
    private val editingRule: MutableState<EntryRule?>
) : Function0<Unit> {
    override operator fun invoke() {
        editingRule.value = rule
    }
}
