/*
 * Checks whether a password appears in a breach list without handing the full hash to the lookup.
 * The password arrives as encoded bytes and is decoded, SHA-1 digested and encoded into a string.
 * Only that string's first five characters go to the repository, and the remaining characters are
 * searched for in the hashes it returns. Repository outcomes are folded into the local four-value
 * result, analytics receives a YES or NO answer only when the lookup succeeds, and the decoded
 * input and raw digest are zeroed after use.
 */
package app.account

import app.teamkey.Base64Codec
import analytics.Analytics
import analytics.AnalyticsScreen
import app.sync3.PasswordBreachChecker as AppPasswordBreachChecker
import kotlinx.coroutines.coroutineScope
import logging.ExceptionLogger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class PasswordBreachChecker(
    private val passwordBreachCheckRepository: AppPasswordBreachChecker,
    private val avoAnalytics: Analytics
) {

    suspend fun checkPasswordBreached(password: ByteArray): BreachCheckResult = coroutineScope {
        // An empty password or a digest failure yields null here, which ends the check as
        // Unavailable before any lookup is made.
        val hash = hashLowerCase(password) ?: return@coroutineScope BreachCheckResult.Unavailable

        // Assumes the encoded digest has at least five characters; this prefix is the only part of
        // the hash passed to the repository.
        val prefix = hash.substring(0, 5)
        val hashesResult = passwordBreachCheckRepository.checkPasswordBreach(prefix)

        when (hashesResult) {
            is AppPasswordBreachChecker.BreachCheckResult.Success -> {
                // Starts at index 5, so the suffix begins right after the prefix.
                val suffix = hash.substring(5)

                return@coroutineScope if (hashesResult.breachedHashes.indexOf(suffix) != -1) {
                    avoAnalytics.reportAnswer(AnalyticsScreen.Answer.YES)
                    BreachCheckResult.Breached
                } else {
                    avoAnalytics.reportAnswer(AnalyticsScreen.Answer.NO)
                    BreachCheckResult.NotBreached
                }
            }
            // A network error maps to Unsupported, while the error and failure cases below both
            // map to Unavailable.
            AppPasswordBreachChecker.BreachCheckResult.NetworkError -> {
                return@coroutineScope BreachCheckResult.Unsupported
            }
            is AppPasswordBreachChecker.BreachCheckResult.Error -> {
                ExceptionLogger.log(hashesResult.exception)
                return@coroutineScope BreachCheckResult.Unavailable
            }
            AppPasswordBreachChecker.BreachCheckResult.Failed -> {
                return@coroutineScope BreachCheckResult.Unavailable
            }
        }
    }

    private fun hashLowerCase(bytes: ByteArray): String? {
        if (bytes.isEmpty()) {
            return null
        }

        val value = String(bytes, Charsets.UTF_8)
        val data = Base64Codec.decode(value)

        val hashBytes: ByteArray
        try {
            val digest = MessageDigest.getInstance("SHA1")
            hashBytes = digest.digest(data)
            digest.reset()
        } catch (e: NoSuchAlgorithmException) {
            ExceptionLogger.log(e)
            return null
        } catch (e: NullPointerException) {
            ExceptionLogger.log(e)
            return null
        } finally {
            // Runs on every path out of the try, so the decoded password bytes are wiped whether
            // the digest succeeded or threw.
            data.fill(0)
        }

        return Base64Codec.encode(hashBytes).also { hashBytes.fill(0) }
    }

    sealed class BreachCheckResult {
        object Unsupported : BreachCheckResult()
        object Unavailable : BreachCheckResult()
        object Breached : BreachCheckResult()
        object NotBreached : BreachCheckResult()
    }

    companion object
}
