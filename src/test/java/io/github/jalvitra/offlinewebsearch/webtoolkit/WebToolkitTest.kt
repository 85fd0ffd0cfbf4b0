/*
 * Runs the web toolkit against a LocalServer: Url.getPage yields an RssPage for RSS and Atom and
 * an HtmlPage for HTML, with titles, dates, links and images pulled out. It also checks failed
 * requests, a disabled network, and the URL normalizing and query-stripping helpers. Each network
 * test first calls TestSupport.freshConfig, so a setting changed by another test, such as a
 * disabled network, does not carry over. The RSS and PAGE constants are shared with the UI tests.
 */
package io.github.jalvitra.offlinewebsearch.webtoolkit

import io.github.jalvitra.offlinewebsearch.LocalServer
import io.github.jalvitra.offlinewebsearch.TestSupport
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The second item's pubDate is at +0100, so 10:00 becomes 09:00Z after conversion to UTC; its
 * enclosure becomes the entry's thumbnail, and the channel language is copied to each entry.
 */
const val RSS = """<?xml version="1.0"?><rss version="2.0"><channel><title>Local news</title><language>en</language>
<item><title>First</title><link>https://a.test/1</link><pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate></item>
<item><title>Second</title><link>https://a.test/2</link><pubDate>Tue, 02 Jan 2024 10:00:00 +0100</pubDate>
<enclosure url="https://a.test/2.jpg" type="image/jpeg"/></item></channel></rss>"""

/**
 * og:image is relative here, so the test can check that it is resolved against the page URL.
 */
const val PAGE = """<html><head><title>Local page</title><meta name="description" content="About it">
<meta property="og:image" content="/img.png"><meta property="article:published_time" content="2024-03-04T05:06:07Z">
</head><body>Hello</body></html>"""

@RunWith(RobolectricTestRunner::class)
class WebToolkitTest {
    @Test fun feedsParseToTheirEntries() = runBlocking {
        TestSupport.freshConfig()
        LocalServer().use { server ->
            server.serve("/rss", RSS, "application/rss+xml")
            // The Atom link href is relative and resolves against the feed URL to
            // server.url("/a1").
            server.serve("/atom", """<feed xmlns="http://www.w3.org/2005/Atom" xml:lang="de"><title>Atom</title>
                <entry><title>A1</title><link href="/a1"/><author><name>Ann</name></author><updated>2024-02-03T04:05:06Z</updated></entry>
                </feed>""", "application/atom+xml")
            val rss = Url(server.url("/rss")).getPage() as RssPage
            assertEquals("Local news", rss.title)
            assertEquals(listOf("https://a.test/1", "https://a.test/2"), rss.entries.map { it.link })
            assertEquals(listOf("2024-01-01T10:00:00Z", "2024-01-02T09:00:00Z"), rss.entries.map { it.date_published })
            assertEquals("https://a.test/2.jpg", rss.entries[1].thumbnail)
            assertEquals("en", rss.entries[0].language)
            // Only checks that a hash is produced, not its value.
            assertNotNull(rss.hash)
            val atom = Url(server.url("/atom")).getPage() as RssPage
            val entry = atom.entries.single()
            assertEquals(server.url("/a1"), entry.link)
            assertEquals("2024-02-03T04:05:06Z", entry.date_published)
            assertEquals("Ann", entry.author)
        }
    }

    @Test fun htmlPageGivesItsData() = runBlocking {
        TestSupport.freshConfig()
        LocalServer().use { server ->
            server.serve("/page", PAGE)
            val url = Url(server.url("/page"))
            val page = url.getPage()
            assertTrue(page is HtmlPage)
            assertEquals("Local page", url.getTitle())
            assertEquals("About it", page.description)
            // /img.png resolves to the server's absolute URL.
            assertEquals(server.url("/img.png"), url.getThumbnails().first())
            assertEquals("2024-03-04T05:06:07Z", page.datePublished.toString())
        }
    }

    @Test fun failuresGiveInvalidResponses() = runBlocking {
        TestSupport.freshConfig()
        val server = LocalServer()
        // An unserved path gives a 404 response that is marked not valid.
        val missing = Url(server.url("/missing")).getResponse()
        assertEquals(404, missing.statusCode)
        assertFalse(missing.isValid)
        // Closing the server first makes the next request fail to connect.
        server.close()
        val refused = Url(server.url("/page"))
        // A failed connection reports status code 0 and carries an error instead of throwing.
        assertEquals(0, refused.getResponse().statusCode)
        assertNotNull(refused.getResponse().error)
        assertFalse(refused.getResponse().isValid)
        // getPage on a failed request still returns a page, with a null title.
        assertNull(refused.getPage().title)
    }

    @Test fun disabledNetworkSendsNothing() = runBlocking {
        TestSupport.freshConfig()
        // Turns the network off in the config before any request is made.
        AppConfigManager.updateConfig { it.copy(networkConfig = it.networkConfig.copy(disabled = true)) }
        LocalServer().use { server ->
            server.serve("/page", PAGE)
            val response = NetworkUtils.executeRequest(server.url("/page"))
            assertFalse(response.isValid)
            assertNotNull(response.error)
            // No request reached the server at all.
            assertTrue(server.requests.isEmpty())
        }
    }

    @Test fun normalizeAndClearArgs() {
        // Lower-cases the scheme and host, drops the default port 80 and the fragment, and keeps
        // the path case and the query.
        assertEquals("http://example.com/Path?q=1", normalizeUrl("HTTP://Example.COM:80/Path?q=1#top"))
        // Surrounding spaces are trimmed, and a URL with no scheme gets https.
        assertEquals("https://example.com/a", normalizeUrl(" example.com/a "))
        // User info and a non-default port survive; only the host is lower-cased.
        assertEquals("https://user@site.org:8443/x", normalizeUrl("https://user@Site.ORG:8443/x"))
        assertEquals("https://a.test/p", clearUrlArgs("https://a.test/p?x=1&y=2"))
        // clearUrlArgs removes the query but keeps the fragment.
        assertEquals("https://a.test/p#top", clearUrlArgs("https://a.test/p?x=1#top"))
        assertEquals("https://a.test/p", clearUrlArgs("https://a.test/p"))
    }
}
