package io.github.jalvitra.offlinewebsearch.util

/** Links to outside services that tell more about a URL. */
class UrlServices {
    fun getServiceLinks(url: String): List<Pair<String, String>> = emptyList() // SKELETON
}
