package de.vallador.app.ui.utils

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import kotlinx.coroutines.delay

/** Has a running screen reader speak [text]; without one nothing happens. */
fun announceForAccessibility(context: Context, text: String) {
    val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    if (!manager.isEnabled) return
    val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
    event.text.add(text)
    manager.sendAccessibilityEvent(event)
}

/** Waits [delayMs] first, so that what the screen reader says about a new screen is not cut off. */
suspend fun announceForAccessibilityWithDelay(context: Context, text: String, delayMs: Long) {
    delay(delayMs)
    announceForAccessibility(context, text)
}
