/*
 * Serves as the item-content lambda for a lazy list. Each call casts the item at the given index
 * to an EntryRule, builds change, edit and select handlers that are remembered across
 * recompositions, and passes them with the writable flag to EntryRuleCard.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import io.github.jalvitra.offlinewebsearch.data.repositories.EntryRule

import kotlinx.coroutines.CoroutineScope

class EntryRuleItemContent(
    private val items: List<Any>,
    private val isWritable: Boolean,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val config: State<
        io.github.jalvitra.offlinewebsearch.data.repositories.UserConfiguration?
    >,
    private val rules: MutableState<List<EntryRule>>,
    private val editingRule: MutableState<EntryRule?>,
    private val selectedRule: MutableState<EntryRule?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every index that reaches this line must hold an EntryRule; any other item throws
        // ClassCastException.
        val rule = items[index] as EntryRule
        // Rebuilt only when the scope, rule, context or config changes; rules is passed in but is
        // not a key.
        val onChange = remember(coroutineScope, rule, context, config) {
            EntryRuleChangeHandler(coroutineScope, rule, context, config, rules)
        }
        val onEdit = remember(rule) { EditRuleAction(rule, editingRule) }
        val onSelect = remember(rule) { SelectRuleAction(rule, selectedRule) }
        EntryRuleCard(rule, isWritable, onChange, onEdit, onSelect)
    }
}
