package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.util.UrlServices

/**
 * A pane that displays service links for the given entry's URL.
 *
 * @param entry The entry whose URL to build service links for.
 * @param isRestricted Restriction flag passed to each listed property item.
 * @param modifier Modifier for the pane.
 */
@Composable
fun UrlServicesPane(
    entry: Entry,
    isRestricted: Boolean,
    modifier: Modifier = Modifier,
) {
    // An entry without a link renders nothing.
    val url = entry.link ?: return
    val serviceLinks = UrlServices().getServiceLinks(url)
    // No pane is drawn when no service yields a link.
    if (serviceLinks.isEmpty()) return

    // Each service becomes a link row labelled with its name, with a copy message naming it.
    val items = serviceLinks.map { (name, link) ->
        PropertyItem(
            label = name,
            value = link,
            type = PropertyType.LINK,
            toastMessage = "$name link copied",
            isRestricted = isRestricted,
        )
    }

    PropertiesPane(
        properties = items,
        modifier = modifier,
    )
}
