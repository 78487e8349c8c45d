/*
 * Decodes the payload segment of a JWT into JwtTokenData without checking its signature.
 * validateJWT throws unless there are exactly three parts, and the catch turns that or any
 * decoding failure into null.
 */
package de.vallador.shared

import io.ktor.util.decodeBase64String
import kotlinx.serialization.json.Json

class JwtParser {

    companion object {
        private const val HEADER = 0
        private const val PAYLOAD = 1
        private const val SIGNATURE = 2
        private const val JWT_PARTS = 3
    }

    fun getPayload(jwt: String): JwtTokenData? {
        return try {
            validateJWT(jwt)
            // JWT parts are base64url, whose '-' and '_' stand for plain base64's '+' and '/'.
            val payloadJson = jwt.split(Regex("\\."))[PAYLOAD].replace('-', '+').replace('_', '/').decodeBase64String()
            // ignoreUnknownKeys lets payloads carry extra claims without failing the decode.
            Json { ignoreUnknownKeys = true }.decodeFromString<JwtTokenData>(payloadJson)
        } catch (error: Exception) {
            error.printStackTrace()
            null
        }
    }

    private fun validateJWT(jwt: String) {
        val jwtParts = jwt.split(Regex("\\."))
        if (jwtParts.size != JWT_PARTS) throw Exception()
    }
}
