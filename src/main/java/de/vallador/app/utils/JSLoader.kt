package de.vallador.app.utils

import android.content.Context

object JSLoader {

    /** The text of a script in the app's assets, e.g. "home_handler.js". */
    fun loadJS(context: Context, assetPath: String): String =
        context.assets.open(assetPath).bufferedReader().use { it.readText() }
}
