/*
 * Click callback that stores its captured rule as the currently selected rule in shared state.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import androidx.compose.runtime.MutableState

import io.github.jalvitra.offlinewebsearch.data.repositories.EntryRule

private class SelectRuleClick(
    private val rule: EntryRule,
    private val selectedRule: MutableState<EntryRule?>
) : Function0<Unit> {
    override operator fun invoke() {
        selectedRule.value = rule
    }
}
