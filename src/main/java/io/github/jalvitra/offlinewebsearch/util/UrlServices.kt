package io.github.jalvitra.offlinewebsearch.util

import java.net.URLEncoder

/** Links to outside services that tell more about a URL. */
class UrlServices {
    /** (service name, link) pairs, each link carrying url encoded as its parameter. */
    fun getServiceLinks(url: String): List<Pair<String, String>> {
        val encoded = URLEncoder.encode(url, "UTF-8")
        return listOf(
            "Wayback Machine" to "https://web.archive.org/web/*/$encoded",
            "W3C Validator" to "https://validator.w3.org/nu/?doc=$encoded",
            "Google Translate" to "https://translate.google.com/translate?u=$encoded",
        )
    }
}
