package io.github.jalvitra.offlinewebsearch.webtoolkit

import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.NetworkConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

object NetworkUtils {
    private const val MAX_REDIRECTS = 5

    fun isStatusCodeValid(statusCode: Int): Boolean = statusCode in 200..299

    /**
     * One GET of url with the configured timeouts and user agent, following redirects (also between
     * http and https). A request that fails gives status code 0 and the exception's message as error;
     * with the network disabled nothing is sent.
     */
    suspend fun executeRequest(url: String): Response = withContext(Dispatchers.IO) {
        val network = AppConfigManager.config.value.networkConfig
        if (network.disabled) return@withContext Response(url, 0, null, "Network access is disabled")
        try {
            fetch(url, URL(url), network, MAX_REDIRECTS)
        } catch (e: Exception) {
            Response(url, 0, null, e.message ?: e.toString())
        }
    }

    private fun fetch(url: String, target: URL, network: NetworkConfig, redirectsLeft: Int): Response {
        val connection = target.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = network.connectTimeout
            connection.readTimeout = network.readTimeout
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("User-Agent", network.userAgent)
            val status = connection.responseCode
            val location = connection.getHeaderField("Location")
            if (status in 300..399 && location != null && redirectsLeft > 0) {
                return fetch(url, URL(target, location), network, redirectsLeft - 1)
            }
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            val bytes = stream?.use { it.readBytes() } ?: ByteArray(0)
            val contentType = connection.contentType
            return Response(url, status, String(bytes, charsetOf(contentType)), null, contentType, bytes)
        } finally {
            connection.disconnect()
        }
    }

    /** The charset a Content-Type names; UTF-8 when it names none or an unknown one. */
    private fun charsetOf(contentType: String?): Charset {
        val name = contentType?.split(';')
            ?.map { it.trim() }
            ?.firstOrNull { it.startsWith("charset=", ignoreCase = true) }
            ?.substringAfter('=')?.trim('"', ' ')
        return try {
            if (name.isNullOrEmpty()) Charsets.UTF_8 else Charset.forName(name)
        } catch (e: Exception) {
            Charsets.UTF_8
        }
    }
}
