package io.github.jalvitra.offlinewebsearch.data.repositories

import kotlinx.serialization.Serializable

/** One web entry, a row of linkdatamodel with its tags and social data. */
@Serializable
data class Entry(
    val id: Long? = null,
    val link: String? = null,
    val title: String? = null,
    val description: String? = null,
    val thumbnail: String? = null,
    val author: String? = null,
    val language: String? = null,
    val date_published: String? = null,
    val date_created: String? = null,
    val date_dead_since: String? = null,
    val age: Int? = null,
    val page_rating_votes: Int? = null,
    val page_rating_visits: Int? = null,
    val source_id: Long? = null,
    val source_url: String? = null,
    val tags: List<String> = emptyList(),
    val socialData: SocialData? = null,
)

/** Social counts of an entry, a row of socialdata. */
@Serializable
data class SocialData(
    val thumbsUp: Int? = null,
    val thumbsDown: Int? = null,
    val viewCount: Int? = null,
    val rating: Int? = null,
    val upvoteRatio: Int? = null,
    val upvoteDiff: Int? = null,
    val upvoteViewRatio: Int? = null,
    val stars: Int? = null,
    val followersCount: Int? = null,
)
