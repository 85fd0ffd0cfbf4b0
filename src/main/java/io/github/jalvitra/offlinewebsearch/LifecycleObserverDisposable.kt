/*
 * Lets a Compose DisposableEffect detach a lifecycle observer when the effect is disposed; the
 * caller must register the observer on the owner's lifecycle beforehand.
 */
package io.github.jalvitra.offlinewebsearch

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Wrapper for LifecycleEventObserver to allow removing the observer.
 */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Removal matches by instance, so this must be the same observer object that was added.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
