/*
 * Provides helpers for Set-Cookie headers, domain normalising and salted hashing. Both cookie
 * builders scope their cookie to the domain from extractDomain, which first strips the characters
 * that filterUnsupportedCharsInDomain rejects.
 */
package de.vallador.shared

import io.ktor.http.renderSetCookieHeader
import io.ktor.util.date.GMTDate
import io.ktor.util.date.plus
import kotlin.time.Duration.Companion.days
import okio.ByteString.Companion.encodeUtf8

fun String.getCBHeaderAppVersionFormat(): String? = ""
    .let {
        Regex("").matchEntire(this)?.destructured?.let { (major, minor, hotfix) ->
            "${major}.${minor}"
        }
    }

/**
 * Renders a secure cookie with the fixed value "3.0" on path "/", expiring 42 days after the
 * current time, without encoding the value.
 */
fun getXAppVersionCookie(url: String): String {
    return renderSetCookieHeader(
        name = "app_xappversion",
        value = "3.0",
        domain = url.extractDomain(),
        path = "/",
        expires = GMTDate() + 42L.days,
        secure = true,
        includeEncoding = false
    )
}

fun getXRequestedWithCookie(url: String, value: String): String {
    return renderSetCookieHeader(
        name = "app_xrequestedwith",
        value = value,
        domain = url.extractDomain(),
        path = "/",
        expires = GMTDate() + 42L.days,
        secure = true,
        includeEncoding = false
    )
}

/**
 * For example, " a.example.de;" is trimmed and filtered to "a.example.de", giving ".example.de".
 * With fewer than two parts, the original untrimmed receiver is returned.
 */
fun String.extractDomain(): String {
    val parts = this.trim().filterUnsupportedCharsInDomain().split(".")
    return if (parts.size >= 2) {
        "." + parts.takeLast(2).joinToString(".")
    } else {
        this
    }
}

fun String.filterUnsupportedCharsInDomain(): String {
    val sequence = setOf(';', ',', '"', ' ')
    val trimmed = this.trim()
    return buildString {
        for (character in trimmed) {
            if (character !in sequence) {
                append(character)
            }
        }
    }
}

/**
 * The salt is appended to the receiver, and the MD5 of their UTF-8 bytes is returned as a
 * 32-character hex string.
 */
fun String.generateMD5Hash(salt: String): String {
    val saltedPassword = this + salt
    return saltedPassword.encodeUtf8().md5().hex()
}
