/*
 * Gathers ten repository objects into one list typed by RepositoryInterface, kept in the order
 * written.
 */
package io.github.jalvitra.offlinewebsearch.data.repositories

object RepositoryList {
    /**
     * Built on first access only; every later read returns that same list.
     */
    val repositories: List<RepositoryInterface> by lazy {
        listOf(
            EntryRepository,
            SourceRepository,
            EntryTransitionHistoryRepository,
            EntryVisitHistoryRepository,
            ReadLaterRepository,
            SearchHistoryRepository,
            SocialDataRepository,
            SourceOperationalDataRepository,
            EntryCompactedTagsRepository,
            AppLoggingRepository
        )
    }
}
