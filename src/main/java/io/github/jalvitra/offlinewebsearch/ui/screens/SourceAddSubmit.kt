/*
 * Finishes an add-source form submission. It hands the form's state holders to saveSource, clears
 * the saving flag and reports the outcome in a toast. On success it passes the source to
 * onSourceAdded, preferring the copy read back from the database by URL over one rebuilt from the
 * form.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import io.github.jalvitra.offlinewebsearch.data.DatabaseState
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.SourceRepository

@Suppress("LongParameterList")
internal suspend fun submitSource(
    context: Context,
    activeDbState: DatabaseState,
    onSourceAdded: (Source) -> Unit,
    url: MutableState<String>,
    urlError: MutableState<String>,
    ageText: MutableState<String>,
    title: MutableState<String>,
    enabled: MutableState<Boolean>,
    autoTag: MutableState<String>,
    language: MutableState<String>,
    errorMessage: MutableState<String>,
    isSaving: MutableState<Boolean>,
    favicon: MutableState<String>
) {
    val saved = saveSource(
        context, activeDbState, url, urlError, ageText, title, enabled,
        autoTag, language, errorMessage
    )
    // Cleared before the success check, so the flag drops whether or not the save worked.
    isSaving.value = false

    if (!saved) {
        // Shows whatever errorMessage holds after saveSource; returning here means onSourceAdded
        // is never called for a failed save.
        Toast.makeText(context, errorMessage.value, Toast.LENGTH_LONG).show()
        return
    }
    Toast.makeText(context, "Source added", Toast.LENGTH_SHORT).show()
    // If the stored source can't be read back, build one from the form fields.
    val added = SourceRepository.getSourceByUrl(context, activeDbState, url.value)
        ?: Source(url = url.value, title = title.value, enabled = enabled.value, favicon = favicon.value)
    onSourceAdded(added)
}
