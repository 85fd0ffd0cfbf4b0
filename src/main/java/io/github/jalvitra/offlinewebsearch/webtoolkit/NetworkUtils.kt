package io.github.jalvitra.offlinewebsearch.webtoolkit

object NetworkUtils {
    fun isStatusCodeValid(statusCode: Int): Boolean = statusCode in 200..299 // SKELETON

    suspend fun executeRequest(url: String): Response = Response(url, 0, null, "SKELETON") // SKELETON
}
