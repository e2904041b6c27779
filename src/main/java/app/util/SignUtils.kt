/*
 * Signs the SDK's requests: a signature is the lowercase hex MD5 of the signed string's UTF-8
 * bytes.
 */
package app.util

import java.security.MessageDigest

internal object SignUtils {
    fun sign(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
