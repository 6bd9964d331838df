package sshkeys

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.interfaces.ECPublicKey
import java.util.Base64

/**
 * The SSH wire form of the P-256 keys that the device's keystore and hardware security keys make:
 * "ecdsa-sha2-nistp256" (RFC 5656) and "sk-ecdsa-sha2-nistp256@openssh.com" (OpenSSH
 * PROTOCOL.u2f), and the public key line that authorized_keys takes.
 */
object SshKeyBlob {
    const val ECDSA_P256 = "ecdsa-sha2-nistp256"
    const val SK_ECDSA_P256 = "sk-ecdsa-sha2-nistp256@openssh.com"
    const val CURVE_P256 = "nistp256"

    /**
     * The point as 0x04 followed by its two 32-byte coordinates.
     */
    fun uncompressedPoint(key: ECPublicKey): ByteArray =
        uncompressedPoint(coordinate(key.w.affineX), coordinate(key.w.affineY))

    fun uncompressedPoint(x: ByteArray, y: ByteArray): ByteArray {
        require(x.size == 32 && y.size == 32) { "A P-256 coordinate has 32 bytes" }
        return byteArrayOf(4) + x + y
    }

    fun ecdsaP256(point: ByteArray): ByteArray =
        SshWriter().string(ECDSA_P256).string(CURVE_P256).string(point).toByteArray()

    fun skEcdsaP256(point: ByteArray, application: String): ByteArray =
        SshWriter().string(SK_ECDSA_P256).string(CURVE_P256).string(point).string(application).toByteArray()

    /**
     * "type base64", with the comment after a space when there is one.
     */
    fun publicKeyLine(type: String, blob: ByteArray, comment: String = ""): String {
        val line = type + " " + Base64.getEncoder().encodeToString(blob)
        return if (comment.isEmpty()) line else "$line $comment"
    }

    private fun coordinate(value: BigInteger): ByteArray {
        val bytes = value.toByteArray()
        return when {
            bytes.size == 32 -> bytes
            bytes.size > 32 -> bytes.copyOfRange(bytes.size - 32, bytes.size)
            else -> ByteArray(32 - bytes.size) + bytes
        }
    }
}

/**
 * Writes the SSH wire types: uint32, byte and length-prefixed string.
 */
class SshWriter {
    private val out = ByteArrayOutputStream()

    fun int(value: Int) = apply {
        out.write(value ushr 24)
        out.write(value ushr 16)
        out.write(value ushr 8)
        out.write(value)
    }

    fun byte(value: Int) = apply { out.write(value) }

    fun raw(bytes: ByteArray) = apply { out.write(bytes) }

    fun string(bytes: ByteArray) = apply { int(bytes.size).raw(bytes) }

    fun string(text: String) = string(text.toByteArray(Charsets.UTF_8))

    fun size() = out.size()

    fun toByteArray(): ByteArray = out.toByteArray()
}
