package io.github.jalvitra.offlinewebsearch.ui.components

enum class PropertyType { TEXT, LINK }

/** One labelled row of a PropertiesPane; toastMessage is shown when a link is copied. */
data class PropertyItem(
    val label: String,
    val value: String,
    val type: PropertyType = PropertyType.TEXT,
    val toastMessage: String = "",
    val isRestricted: Boolean = false,
)
