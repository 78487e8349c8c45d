package de.vallador.shared

import android.content.Context

private lateinit var coreContext: Context

/**
 * The Application calls it before it starts Koin; the preferences are opened with this context.
 */
fun setCoreApplicationContext(context: Context) {
    coreContext = context.applicationContext ?: context
}

fun getCoreApplicationContext(): Context = coreContext
