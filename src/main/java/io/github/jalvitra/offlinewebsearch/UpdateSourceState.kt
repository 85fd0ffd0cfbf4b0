package io.github.jalvitra.offlinewebsearch

import android.content.Context
import androidx.navigation.NavHostController
import io.github.jalvitra.offlinewebsearch.data.AppConfiguration

/** Enables or disables a source's updates, with a message of the outcome. */
suspend fun updateSourceState(context: Context, sourceId: Long, enabled: Boolean, navController: NavHostController, config: AppConfiguration) {
    // SKELETON
}
