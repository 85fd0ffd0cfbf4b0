package io.github.jalvitra.offlinewebsearch.ui

/** Sentinel value meaning no database is selected. */
const private val SENTINEL_NO_DATABASE = "\$__no_database__"
