/*
 * Scores a password with the zxcvbn library and returns its score, warning and suggestions as an
 * AuthResult. The password comes in as encoded bytes, and toPasswordBuffer decodes them into a
 * char buffer capped at 100 characters. measureStrength runs the measurement on the Default
 * dispatcher and wipes the chars, and evaluatePassword turns the Strength into English feedback.
 * Failures along the way produce an empty AuthResult rather than an exception.
 */
package app.account

import app.teamkey.Base64Codec
import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.models.AuthResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import logging.ExceptionLogger
import java.nio.CharBuffer
import java.util.Locale

class PasswordStrengthMeter {

    suspend fun evaluatePassword(password: ByteArray, contextualHints: List<String?>): AuthResult =
        coroutineScope {
            if (password.isEmpty()) {
                return@coroutineScope AuthResult()
            }

            val strength =
                measureStrength(password, contextualHints) ?: return@coroutineScope AuthResult()

            // The single warning is wrapped in a list and dropped when blank, so a blank warning
            // yields an empty warnings list.
            val warnings =
                listOf(strength.feedback.getWarning(locale)).filterNot { it.isBlank() }
            val suggestions =
                strength.feedback.getSuggestions(locale).filterNot { it.isBlank() }
            AuthResult(strength.score, warnings, suggestions)
        }

    private fun truncateBuffer(buffer: CharBuffer): CharBuffer {
        // Keeps only the first 100 chars of the backing array, so a 150-char password is measured
        // on chars 0 to 99 only.
        return if (buffer.length > 100) {
            CharBuffer.wrap(buffer.array(), 0, 100)
        } else {
            buffer
        }
    }

    private suspend fun measureStrength(
        password: ByteArray, contextualHints: List<String?>
    ): Strength? = withContext(Dispatchers.Default) {
        try {
            toPasswordBuffer(password)?.also { buffer ->
                val strength = Zxcvbn().measure(buffer, contextualHints)
                // Zeroes the whole backing array shared with the truncated buffer, wiping the
                // entire decoded password and not just the measured part.
                buffer.array().fill(0.toChar())
                return@withContext strength
            }
            return@withContext null
        } catch (exception: NumberFormatException) {
            ExceptionLogger.log(exception)
            return@withContext null
        } catch (exception: Exception) {
            ExceptionLogger.log(exception)
            return@withContext null
        }
    }

    private fun toPasswordBuffer(password: ByteArray): CharBuffer? {
        val value = String(password, Charsets.UTF_8)
        val data = Base64Codec.decode(value)

        val buffer = try {
            val bytes = Base64Codec.toChars(data)
            CharBuffer.wrap(bytes)
        } catch (e: IndexOutOfBoundsException) {
            ExceptionLogger.log(e)
            return null
        } finally {
            // Wipes the decoded bytes whether or not the conversion to chars succeeded.
            data.fill(0)
        }
        return try {
            truncateBuffer(buffer)
        } catch (e: IndexOutOfBoundsException) {
            ExceptionLogger.log(e)
            null
        }
    }

    companion object {

        private val locale = Locale.ENGLISH
    }
}
