/*
 * Draws a compact row of engagement counts for one SocialData value, or nothing at all.
 * SocialDataPane first returns early through isEmptyOrZero. It then checks which of five counts
 * (thumbs up, thumbs down, views, stars, followers) are set and non-zero, and draws an
 * icon-and-number chip for each one, with the number formatted by EntryUtils.formatCount.
 * isEmptyOrZero looks at nine fields, four more than the pane ever draws, so the two checks can
 * disagree.
 */
package io.github.jalvitra.offlinewebsearch.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jalvitra.offlinewebsearch.data.repositories.SocialData
import io.github.jalvitra.offlinewebsearch.util.EntryUtils

/**
 * A visual representation of social engagement metrics (thumbs/views/stars/followers).
 */
@Composable
fun SocialDataPane(
    data: SocialData?,
    modifier: Modifier = Modifier
) {
    // Null data, or data whose nine checked fields are all null or zero, emits no layout at all,
    // so the caller's modifier is not applied either.
    if (data == null || data.isEmptyOrZero()) return

    // The caller's modifier is extended with fillMaxWidth, and the Column holds only the metrics
    // row.
    Column(modifier = modifier.fillMaxWidth()) {
        // Metrics icons row (thumbs, views, stars, followers)
        val hasIcons = data.thumbsUp != null && data.thumbsUp != 0 || 
                       data.thumbsDown != null && data.thumbsDown != 0 || 
                       data.viewCount != null && data.viewCount != 0 ||
                       data.stars != null && data.stars != 0 ||
                       data.followersCount != null && data.followersCount != 0
        
        // hasIcons covers only the five drawn fields, and && binds tighter than ||, so each pair
        // reads as "set and non-zero". Example: rating = 4 with every other field null passes the
        // early return, but hasIcons is false, so only the empty full-width Column is emitted.
        if (hasIcons) {
            // Chips are spaced 16.dp apart, and each chip appears only when its own guard below
            // holds. With thumbsUp = 0 and stars = 12, the row holds just the stars chip.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Thumbs Up
                if (data.thumbsUp != null && data.thumbsUp != 0) {
                    // Each chip is an 18.dp icon followed by its count, 4.dp apart and vertically
                    // centred, and the same shape repeats for all five metrics.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The contentDescription gives accessibility services a label, since the
                        // number alone does not say what it counts.
                        Icon(
                            Icons.Default.ThumbUp,
                            contentDescription = "Thumbs Up",
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        // The count is shown only after the guard above has ruled out null and
                        // zero, so formatCount never receives either from this pane.
                        Text(
                            text = EntryUtils.formatCount(data.thumbsUp),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Thumbs Down
                if (data.thumbsDown != null && data.thumbsDown != 0) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The error colour marks the negative reaction apart from the
                        // primary-tinted thumbs up.
                        Icon(
                            Icons.Default.ThumbDown,
                            contentDescription = "Thumbs Down",
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.error
                        )
                        Text(
                            text = EntryUtils.formatCount(data.thumbsDown),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Views
                if (data.viewCount != null && data.viewCount != 0) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Views use the secondary colour, so they read apart from the reaction
                        // chips.
                        Icon(
                            Icons.Default.Visibility,
                            contentDescription = "Views",
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.secondary
                        )
                        Text(
                            text = EntryUtils.formatCount(data.viewCount),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Stars
                if (data.stars != null && data.stars != 0) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Stars use the tertiary colour, which no other chip here shares.
                        Icon(
                            Icons.Default.Star,
                            contentDescription = "Stars",
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.tertiary
                        )
                        Text(
                            text = EntryUtils.formatCount(data.stars),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // Followers
                if (data.followersCount != null && data.followersCount != 0) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Followers reuse the primary tint that thumbs up also uses.
                        Icon(
                            Icons.Default.People,
                            contentDescription = "Followers",
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Text(
                            text = EntryUtils.formatCount(data.followersCount),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Helper to check if all relevant social data fields are null or zero.
 */
fun SocialData.isEmptyOrZero(): Boolean {
    // A local lambda keeps the nine checks below to one test each: null and 0 both count as empty.
    val isNullOrZeroInt: (Int?) -> Boolean = { it == null || it == 0 }

    // The result is true only when all nine fields are null or zero. Any other value, including a
    // negative one, makes it false. Example: thumbsUp = 0, upvoteDiff = -3, rest null gives false,
    // so SocialDataPane goes past its early return.
    return isNullOrZeroInt(thumbsUp) && 
           isNullOrZeroInt(thumbsDown) && 
           isNullOrZeroInt(viewCount) && 
           isNullOrZeroInt(rating) &&
           isNullOrZeroInt(upvoteRatio) &&
           isNullOrZeroInt(upvoteDiff) &&
           isNullOrZeroInt(upvoteViewRatio) &&
           isNullOrZeroInt(stars) &&
           isNullOrZeroInt(followersCount)
}
