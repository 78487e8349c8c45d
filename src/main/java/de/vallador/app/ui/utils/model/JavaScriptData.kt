package de.vallador.app.ui.utils.model

/** A script to run on the page at [url] once it has loaded. */
data class JavaScriptData(val url: String, val javaScriptCode: String)
