package io.github.jalvitra.offlinewebsearch.webtoolkit

/** The outcome of one request: error is set when no valid answer came. */
data class Response(
    val url: String,
    val statusCode: Int,
    val text: String?,
    val error: String?,
    val contentType: String? = null,
    val bytes: ByteArray? = null,
) {
    val isValid: Boolean
        get() = error == null && NetworkUtils.isStatusCodeValid(statusCode)
}
