package io.github.jalvitra.offlinewebsearch.webtoolkit

private val schemePrefix = Regex("^[A-Za-z][A-Za-z0-9+.-]*://")
private val defaultPorts = mapOf("http" to ":80", "https" to ":443")

/** url without its query arguments; a fragment stays. */
fun clearUrlArgs(url: String): String {
    val withoutFragment = url.substringBefore('#')
    return withoutFragment.substringBefore('?') + url.substring(withoutFragment.length)
}

/**
 * url with scheme and host in lower case, without the scheme's default port and the fragment;
 * https:// is put in front when the scheme is missing.
 */
fun normalizeUrl(url: String): String {
    val trimmed = url.trim().substringBefore('#')
    val withScheme = if (schemePrefix.containsMatchIn(trimmed)) trimmed else "https://$trimmed"
    val scheme = withScheme.substringBefore("://").lowercase()
    val rest = withScheme.substringAfter("://")
    val authorityEnd = rest.indexOfFirst { it == '/' || it == '?' }.let { if (it < 0) rest.length else it }
    val authority = rest.substring(0, authorityEnd)
    val userInfoEnd = authority.lastIndexOf('@') + 1
    val host = authority.substring(userInfoEnd).lowercase().removeSuffix(defaultPorts[scheme] ?: "")
    return "$scheme://${authority.substring(0, userInfoEnd)}$host${rest.substring(authorityEnd)}"
}
