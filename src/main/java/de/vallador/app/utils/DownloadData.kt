package de.vallador.app.utils

/** What a web page's download listener reports about a file to fetch. */
data class DownloadData(
    val url: String,
    val userAgent: String,
    val contentDisposition: String,
    val mimetype: String,
    val contentLength: Long,
)
