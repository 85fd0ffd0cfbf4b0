package io.github.jalvitra.offlinewebsearch.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import io.github.jalvitra.offlinewebsearch.data.DatabaseState

/** Checks the add-source form, inserts the source and fetches its entries; false with errorMessage set on failure. */
@Suppress("LongParameterList")
suspend fun saveSource(
    context: Context,
    activeDbState: DatabaseState,
    url: MutableState<String>,
    urlError: MutableState<String>,
    ageText: MutableState<String>,
    title: MutableState<String>,
    enabled: MutableState<Boolean>,
    autoTag: MutableState<String>,
    language: MutableState<String>,
    errorMessage: MutableState<String>,
): Boolean = false // SKELETON
