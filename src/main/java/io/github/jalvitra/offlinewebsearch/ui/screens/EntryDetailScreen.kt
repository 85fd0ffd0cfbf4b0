/*
 * Shows one entry and, when the active database can be written, lets the user change it from the
 * same screen. The screen reads the shared app config for the active database state and the user's
 * age. From these it decides whether the edit actions appear and whether the entry is restricted,
 * in which case its text is masked and its tags are hidden. Three flags open the remove, tags and
 * vote dialogs. A tag or vote save runs in a coroutine and on success passes a copy of the entry
 * with the new values to onNavigateToEntry, which refreshes the view; on failure it shows a toast.
 * The read-later flag and the display author load asynchronously, keyed on the entry and the
 * database state.
 */
package io.github.jalvitra.offlinewebsearch.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jalvitra.offlinewebsearch.data.AppConfigManager
import io.github.jalvitra.offlinewebsearch.data.repositories.Entry
import io.github.jalvitra.offlinewebsearch.data.repositories.EntryCompactedTagsRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.ReadLaterRepository
import io.github.jalvitra.offlinewebsearch.data.repositories.Source
import io.github.jalvitra.offlinewebsearch.data.repositories.setVoteInDatabaseFile
import io.github.jalvitra.offlinewebsearch.ui.components.PropertiesPane
import io.github.jalvitra.offlinewebsearch.ui.components.PropertyItem
import io.github.jalvitra.offlinewebsearch.ui.components.RemoteImage
import io.github.jalvitra.offlinewebsearch.ui.components.SocialDataPane
import io.github.jalvitra.offlinewebsearch.ui.components.SourcePane
import io.github.jalvitra.offlinewebsearch.ui.components.UrlServicesPane
import io.github.jalvitra.offlinewebsearch.util.EntryUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One entry with its source, social counts, service links and tags. Vote, tags, read later, edit
 * and remove are offered only while the active database is writable.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun EntryDetailScreen(
    entry: Entry,
    onUrlClick: (String) -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onTagClick: (String) -> Unit,
    onRecordVisit: () -> Unit,
    onNavigateToEntry: (Entry) -> Unit,
    onViewEntries: (Source) -> Unit,
    onToggleReadLater: (Boolean) -> Unit,
    onNavigateBack: () -> Unit,
) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // Collecting the config as state recomposes the screen whenever the config changes, so
    // switching the active database or the user age updates writability and masking at once.
    val config by AppConfigManager.config.collectAsState()
    val state = config.activeDatabaseState
    // A null state, meaning no active database, counts as not writable because null == false is
    // false; only a database whose isReadOnly is false enables vote, tags, read later, edit and
    // remove.
    val isWritable = state?.isReadOnly == false
    val isRestricted = EntryUtils.isRestricted(entry, config.userAge)
    // A missing link becomes the empty string, which hides both the link text and the check-status
    // button further down.
    val link = entry.link.orEmpty()

    var showRemoveDialog by remember { mutableStateOf(false) }
    var showTagsDialog by remember { mutableStateOf(false) }
    var showVoteDialog by remember { mutableStateOf(false) }
    // Keyed on the entry id and state, so moving to another entry or database resets the flag to
    // false until the effect below loads the stored value; without the keys the previous entry's
    // flag would show.
    var isReadLater by remember(entry.id, state) { mutableStateOf(false) }
    // Restarts whenever the entry id or the state changes; an entry without an id is never looked
    // up and keeps the flag false.
    LaunchedEffect(entry.id, state) {
        entry.id?.let { isReadLater = ReadLaterRepository.isReadLater(context, state, it) }
    }
    // Starts with the raw author so something shows at once, then replaces it with
    // EntryUtils.getDisplayAuthor's result; it is recomputed when the entry or state changes.
    val displayAuthor by produceState(initialValue = entry.author, entry, state) {
        value = EntryUtils.getDisplayAuthor(entry, context, state)
    }

    if (showRemoveDialog) {
        // Confirming closes the dialog first and then calls onDeleteClick; the removal itself and
        // any navigation afterwards are left to the caller.
        AlertDialog(
            onDismissRequest = { showRemoveDialog = false },
            confirmButton = {
                TextButton(onClick = { showRemoveDialog = false; onDeleteClick() }, content = ComposableSingletons.removeLabel)
            },
            dismissButton = {
                TextButton(onClick = { showRemoveDialog = false }, content = ComposableSingletons.cancelRemoveLabel)
            },
            title = ComposableSingletons.removeEntryTitle,
            text = ComposableSingletons.removeConfirmText,
        )
    }

    if (showTagsDialog) {
        // Remembered inside the if, so the text is seeded from the current tags each time the
        // dialog opens and is discarded when it closes; tags [a, b] open as "a, b".
        var tagsText by remember { mutableStateOf(entry.tags.joinToString(", ")) }
        // On save the text is split on commas, each piece trimmed, empty pieces dropped and
        // duplicates removed, so " x, ,y,x " becomes [x, y]; the dialog closes before the write
        // starts.
        AlertDialog(
            onDismissRequest = { showTagsDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showTagsDialog = false
                    val tags = tagsText.split(",").map { it.trim() }.filter { it.isNotEmpty() }.distinct()
                    scope.launch(Dispatchers.Main) {
                        // An entry without an id is never written and ends in the failure toast,
                        // as does a false result from setTags.
                        val id = entry.id
                        if (id != null && EntryCompactedTagsRepository.setTags(context, state, id, tags)) {
                            // The refreshed entry carries the parsed list rather than a reload
                            // from the database, so what shows is exactly what was passed to
                            // setTags.
                            onNavigateToEntry(entry.copy(tags = tags))
                        } else {
                            Toast.makeText(context, "Failed to save tags", Toast.LENGTH_SHORT).show()
                        }
                    }
                }, content = ComposableSingletons.saveTagsLabel)
            },
            dismissButton = {
                TextButton(onClick = { showTagsDialog = false }, content = ComposableSingletons.cancelEditLabel)
            },
            title = ComposableSingletons.editTagsTitle,
            text = {
                OutlinedTextField(
                    value = tagsText,
                    onValueChange = { tagsText = it },
                    label = ComposableSingletons.tagsLabel,
                    placeholder = ComposableSingletons.tagsPlaceholder,
                )
            },
        )
    }

    if (showVoteDialog) {
        // Like the tags text, the vote text starts empty each time the dialog opens.
        var voteText by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showVoteDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    val vote = voteText.trim().toIntOrNull()
                    if (vote == null) {
                        // Input that is not a whole number, such as "2.5" or "", keeps the dialog
                        // open and shows a toast; " 3 " is accepted as 3 after trimming, and "-1"
                        // parses as well.
                        Toast.makeText(context, "Enter a whole number", Toast.LENGTH_SHORT).show()
                        return@TextButton
                    }
                    showVoteDialog = false
                    scope.launch(Dispatchers.Main) {
                        // The call returns whether the vote was saved together with the vote count
                        // as stored; the refreshed entry shows that stored count, not the number
                        // typed.
                        val (saved, storedVote) = setVoteInDatabaseFile(state, entry.id, context, vote)
                        if (saved) {
                            onNavigateToEntry(entry.copy(page_rating_votes = storedVote))
                        } else {
                            Toast.makeText(context, "Failed to save vote", Toast.LENGTH_SHORT).show()
                        }
                    }
                }, content = ComposableSingletons.saveVoteLabel)
            },
            dismissButton = {
                TextButton(onClick = { showVoteDialog = false }, content = ComposableSingletons.cancelVoteLabel)
            },
            title = ComposableSingletons.addVoteTitle,
            text = {
                OutlinedTextField(
                    value = voteText,
                    onValueChange = { voteText = it },
                    label = ComposableSingletons.voteLabel,
                    placeholder = ComposableSingletons.votePlaceholder,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            },
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Entry") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (isWritable) {
                        // The local flag flips first so the icon changes at once, then the new
                        // value goes to onToggleReadLater; storing it is left to that callback and
                        // is not awaited here.
                        IconButton(onClick = {
                            isReadLater = !isReadLater
                            onToggleReadLater(isReadLater)
                        }) {
                            Icon(
                                if (isReadLater) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                                contentDescription = if (isReadLater) "Remove from read later" else "Read later",
                            )
                        }
                        IconButton(onClick = onEditClick) {
                            Icon(Icons.Default.Edit, contentDescription = "Edit")
                        }
                        // Removal only opens the confirm dialog; nothing is deleted until it is
                        // confirmed.
                        IconButton(onClick = { showRemoveDialog = true }) {
                            Icon(Icons.Default.Delete, contentDescription = "Remove entry")
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The heading comes from EntryUtils.getDisplayTitle with the user's age;
                // weight(1f) gives the title the remaining width so the badge keeps its place at
                // the end.
                Text(
                    text = EntryUtils.getDisplayTitle(entry, config.userAge),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // The badge marks an entry with an age limit.
                if ((entry.age ?: 0) > 0) {
                    // A null age counts as 0, so only an age above zero shows the badge.
                    Surface(color = MaterialTheme.colorScheme.error, shape = RoundedCornerShape(4.dp), content = ComposableSingletons.badgeLabel)
                }
            }

            if (link.isNotEmpty()) {
                // For a restricted entry the link is replaced by "xXx" and no click handler is
                // attached, so it cannot be opened from here.
                Text(
                    text = if (isRestricted) "xXx" else link,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = if (isRestricted) Modifier else Modifier.clickable {
                        // The visit is recorded first, then the link is opened through the
                        // platform uri handler.
                        onRecordVisit()
                        uriHandler.openUri(link)
                    },
                )
            }

            val thumbnail = entry.thumbnail
            if (!thumbnail.isNullOrBlank()) {
                // A null or blank thumbnail is skipped; otherwise it fills the width at 180 dp
                // high, cropped, and RemoteImage is told whether the entry is restricted.
                RemoteImage(
                    url = thumbnail,
                    modifier = Modifier.fillMaxWidth().height(180.dp),
                    contentScale = ContentScale.Crop,
                    isRestricted = isRestricted,
                )
            }

            if (!entry.description.isNullOrBlank()) {
                // The description is masked the same way as the link for restricted entries.
                Text(if (isRestricted) "xXx" else entry.description)
            }

            // Missing dates and text show as empty strings and missing counts as 0; author and
            // language are masked for restricted entries, while dates and counts are always shown.
            PropertiesPane(
                properties = listOf(
                    PropertyItem("Published", entry.date_published.orEmpty()),
                    PropertyItem("Added", entry.date_created.orEmpty()),
                    PropertyItem("Dead since", entry.date_dead_since.orEmpty()),
                    PropertyItem("Author", displayAuthor?.let { if (isRestricted) "xXx" else it }.orEmpty()),
                    PropertyItem("Language", entry.language?.let { if (isRestricted) "xXx" else it }.orEmpty()),
                    PropertyItem("Votes", (entry.page_rating_votes ?: 0).toString()),
                    PropertyItem("Visits", (entry.page_rating_visits ?: 0).toString()),
                )
            )

            SocialDataPane(data = entry.socialData)

            // Choosing the entry's source is passed to onViewEntries.
            SourcePane(entry = entry, isRestricted = isRestricted, onSelectSource = onViewEntries)

            UrlServicesPane(entry = entry, isRestricted = isRestricted)

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Tags",
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.secondary,
                )
                // The heading always shows; only the edit button needs a writable database.
                if (isWritable) {
                    IconButton(onClick = { showTagsDialog = true }, content = ComposableSingletons.editTagsIcon)
                }
            }
            // Tags of a restricted entry are hidden, as EntryTagsPane hides them.
            if (!isRestricted) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each tag becomes a chip whose click passes that tag to onTagClick.
                    entry.tags.forEach { tag ->
                        SuggestionChip(onClick = { onTagClick(tag) }, label = { Text(tag) })
                    }
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Adding a vote needs a writable database; checking the status needs a link and an
                // unrestricted entry, and passes the link to onUrlClick.
                if (isWritable) {
                    TextButton(onClick = { showVoteDialog = true }, content = ComposableSingletons.addVoteLabel)
                }
                if (link.isNotEmpty() && !isRestricted) {
                    TextButton(onClick = { onUrlClick(link) }, content = ComposableSingletons.checkStatusLabel)
                }
            }
        }
    }
}
