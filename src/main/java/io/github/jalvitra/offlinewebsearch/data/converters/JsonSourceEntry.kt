package io.github.jalvitra.offlinewebsearch.data.converters

import kotlinx.serialization.Serializable

/** One source of a JSON database's "sources" list. */
@Serializable
class JsonSourceEntry
