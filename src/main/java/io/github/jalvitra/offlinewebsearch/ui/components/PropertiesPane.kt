/*
 * Renders a list of label/value properties as full-width rows and skips any property whose value
 * is blank. PropertiesPane filters the items and hands each one to PropertyRow, which picks a
 * plain text row or a link row by the item's type. A link row opens its URL on tap, and on long
 * press it copies the URL and shows a toast. A restricted link shows only masked text and gets no
 * gesture handling.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import android.widget.Toast
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PropertiesPane(
    properties: List<PropertyItem>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
    ) {
        properties.forEach { prop ->
            if (prop.value.isNotBlank()) {
                PropertyRow(prop)
            }
        }
    }
}

@Composable
fun PropertyRow(item: PropertyItem) {
    when (item.type) {
        PropertyType.TEXT -> TextPropertyRow(item.label, item.value)
        // The toast message appears only after a long press has copied the URL.
        PropertyType.LINK -> LinkPropertyRow(item.label, item.value, item.toastMessage, item.isRestricted)
    }
}

@Composable
private fun TextPropertyRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp, horizontal = 0.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.SemiBold
        )
        // Unlike the link value, this text has no line limit or ellipsis, so a long value wraps.
        Text(text = value)
    }
}

@Composable
private fun LinkPropertyRow(label: String, url: String, toastMessage: String, isRestricted: Boolean) {
    val handler = LocalUriHandler.current
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    // Restricted links are masked and ignore taps
    val displayText = if (isRestricted) "xXx" else url

    // The url and isRestricted keys restart the gesture block when either one changes, so a row
    // that becomes restricted stops reacting and a changed URL is the one that gets opened.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp, horizontal = 0.dp)
            .pointerInput(url, isRestricted) {
                if (!isRestricted) {
                    // A long press copies the real url, not the masked display text, and it does
                    // not also fire onTap.
                    detectTapGestures(
                        onTap = {
                            handler.openUri(url)
                        },
                        onLongPress = {
                            clipboardManager.setText(AnnotatedString(url))
                            Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show()
                        }
                    )
                }
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.SemiBold
        )

        // The fill=false weight lets the value take at most the width left beside the label, so a
        // long URL shrinks to one ellipsized line instead of pushing the label away.
        Text(
            text = displayText,
            color = MaterialTheme.colorScheme.primary,
            textDecoration = TextDecoration.Underline,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .weight(1f, fill = false)
                .padding(start = 16.dp)
        )
    }
}
