/*
 * Turns fetched text into page data. HtmlPage reads a title, a description, images and a
 * publication date from HTML with Jsoup. RssPage parses RSS 2.0 or Atom with Jsoup's XML parser
 * and also builds Entry objects and two hashes. Every property is computed once in the
 * constructor, in declaration order, from a single parsed document. Null contents parse as an
 * empty document, so the fields come out null or empty. Both classes share parseDate and the child
 * lookup helpers at the end.
 */
package io.github.jalvitra.offlinewebsearch.webtoolkit

import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.util.DateUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** A fetched page's data. */
abstract class Page(val url: String, val contents: String?) {
    abstract val title: String?
    abstract val description: String?
    abstract val thumbnails: List<String>
    abstract val datePublished: Instant?
}

class HtmlPage(url: String, contents: String?) : Page(url, contents) {
    /**
     * The page URL is the base URI, which lets absUrl below resolve relative links.
     */
    private val document = Jsoup.parse(contents ?: "", url)

    /**
     * An empty title element falls back to og:title.
     */
    override val title: String? = document.title().trim().ifEmpty { null } ?: meta("og:title")
    override val description: String? = meta("description") ?: meta("og:description")

    /** og:image and twitter:image first, then the images of the body, as absolute URLs. */
    override val thumbnails: List<String> =
        (document.select("meta[property=og:image], meta[name=og:image], meta[name=twitter:image], meta[property=twitter:image]")
            .map { it.absUrl("content") } + document.select("img[src]").map { it.absUrl("src") })
            .filter { it.isNotBlank() }
            .distinct()

    /**
     * The article:published_time meta wins over the first time element's datetime attribute.
     */
    override val datePublished: Instant? =
        parseDate(meta("article:published_time") ?: document.selectFirst("time[datetime]")?.attr("datetime"))

    /**
     * Matches either a property or a name attribute. Blank content becomes null, so the elvis
     * chains above fall through to the next source.
     */
    private fun meta(name: String): String? =
        document.selectFirst("meta[property=$name], meta[name=$name]")?.attr("content")?.trim()?.ifEmpty { null }
}

/**
 * An RSS 2.0 or Atom feed. hash is the SHA-256 hex of the entries' links, one per line; bodyHash
 * the SHA-256 hex of the whole body.
 */
class RssPage(url: String, contents: String?) : Page(url, contents) {
    private val document = Jsoup.parse(contents ?: "", url, Parser.xmlParser())
    /**
     * An Atom document's root element is feed. This property is declared before channel because
     * properties initialize in order.
     */
    private val isAtom = document.children().firstOrNull()?.tagName() == "feed"
    /**
     * An empty stand-alone element lets every lookup below return null or an empty list instead of
     * failing.
     */
    private val channel: Element = (if (isAtom) document.children().firstOrNull() else document.selectFirst("rss > channel"))
        ?: Element("channel")

    /**
     * Only direct children count. The title of an item or entry is never taken as the feed's
     * title.
     */
    override val title: String? = channel.childText("title")
    override val description: String? = channel.childText(if (isAtom) "subtitle" else "description")
    /**
     * Covers the RSS image/url, the itunes:image href and Atom's icon and logo, in that order;
     * blank values are dropped.
     */
    override val thumbnails: List<String> = listOfNotNull(
        channel.childNamed("image")?.childText("url"),
        channel.childNamed("itunes:image")?.attr("href"),
        channel.childText("icon"),
        channel.childText("logo"),
    ).filter { it.isNotBlank() }
    /**
     * The first of the four elements that has text decides the date.
     */
    override val datePublished: Instant? = parseDate(
        channel.childText("pubDate") ?: channel.childText("published") ?: channel.childText("updated")
            ?: channel.childText("lastBuildDate")
    )
    /**
     * Declared before entries on purpose, because rssEntry and atomEntry read it while entries is
     * being built.
     */
    val language: String? = if (isAtom) channel.attr("xml:lang").ifEmpty { null } else channel.childText("language")

    /**
     * Items sit directly under the RSS channel, and Atom entries sit directly under the feed root.
     */
    val entries: List<Entry> = channel.children()
        .filter { it.tagName() == if (isAtom) "entry" else "item" }
        .map { if (isAtom) atomEntry(it) else rssEntry(it) }

    /**
     * Only the links and their order feed this hash, so a changed title or description leaves it
     * the same. An entry without a link adds an empty line.
     */
    val hash: String? = sha256(entries.joinToString("\n") { it.link ?: "" })
    /**
     * Null only when contents is null.
     */
    val bodyHash: String? = contents?.let { sha256(it) }

    /**
     * The link falls back to guid. A parsed date is stored in the second-precision UTC form of
     * DateUtils.toIsoString.
     */
    private fun rssEntry(item: Element) = Entry(
        link = item.childText("link") ?: item.childText("guid"),
        title = item.childText("title"),
        description = item.childText("description") ?: item.childText("content:encoded"),
        author = item.childText("author") ?: item.childText("dc:creator"),
        date_published = parseDate(item.childText("pubDate") ?: item.childText("dc:date"))?.let { DateUtils.toIsoString(it) },
        thumbnail = mediaThumbnail(item)
            ?: item.children().firstOrNull { it.tagName() == "enclosure" && it.attr("type").startsWith("image/") }?.attr("url"),
        language = language,
    )

    /**
     * Only a link whose rel is empty or alternate counts, resolved against the feed URL. An
     * entry's own xml:lang wins over the feed's language.
     */
    private fun atomEntry(entry: Element) = Entry(
        link = entry.children().firstOrNull { it.tagName() == "link" && it.attr("rel") in listOf("", "alternate") }
            ?.absUrl("href")?.ifEmpty { null },
        title = entry.childText("title"),
        description = entry.childText("summary") ?: entry.childText("content"),
        author = entry.childNamed("author")?.childText("name"),
        date_published = parseDate(entry.childText("published") ?: entry.childText("updated"))?.let { DateUtils.toIsoString(it) },
        thumbnail = mediaThumbnail(entry)
            ?: entry.children().firstOrNull { it.tagName() == "link" && it.attr("rel") == "enclosure" && it.attr("type").startsWith("image/") }
                ?.attr("href"),
        language = entry.attr("xml:lang").ifEmpty { language },
    )

    /**
     * Tries media:thumbnail directly or inside media:group, then the first media:content marked as
     * an image by medium or type.
     */
    private fun mediaThumbnail(item: Element): String? =
        (item.childNamed("media:thumbnail") ?: item.childNamed("media:group")?.childNamed("media:thumbnail"))?.attr("url")?.ifEmpty { null }
            ?: item.children().firstOrNull { it.tagName() == "media:content" && (it.attr("medium") == "image" || it.attr("type").startsWith("image/")) }
                ?.attr("url")?.ifEmpty { null }

    /**
     * The whole text is parsed as XML, and only the root tag name decides the result.
     */
    companion object {
        /** Whether text is an RSS or Atom document. */
        fun isFeed(text: String): Boolean =
            Jsoup.parse(text, "", Parser.xmlParser()).children().firstOrNull()?.tagName() in listOf("rss", "feed")
    }
}

/**
 * Compares the full tag name, prefix included, against direct children only.
 */
private fun Element.childNamed(name: String): Element? = children().firstOrNull { it.tagName() == name }

/**
 * Trimmed text, with empty text turned into null.
 */
private fun Element.childText(name: String): String? = childNamed(name)?.text()?.trim()?.ifEmpty { null }

/**
 * toByteArray encodes as UTF-8, and each digest byte becomes two lowercase hex digits, giving 64
 * characters.
 */
private fun sha256(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

/** Reads the date forms pages and feeds use: ISO-8601 (with or without zone or time) and RFC 1123. */
internal fun parseDate(text: String?): Instant? {
    // Null, empty or blank input gives null without trying any parser.
    val value = text?.trim()?.ifEmpty { null } ?: return null
    // The order matters. A full timestamp with an offset or Z comes first, then the RFC 1123 form
    // of RSS. A zone-less date-time is read as UTC, and a bare date as UTC midnight.
    val parsers = listOf<(String) -> Instant>(
        { OffsetDateTime.parse(it).toInstant() },
        { ZonedDateTime.parse(it, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant() },
        { LocalDateTime.parse(it).toInstant(ZoneOffset.UTC) },
        { LocalDate.parse(it).atStartOfDay().toInstant(ZoneOffset.UTC) },
    )
    // The first parser that does not throw wins; when all of them throw, the result is null.
    return parsers.firstNotNullOfOrNull { parse -> runCatching { parse(value) }.getOrNull() }
}
