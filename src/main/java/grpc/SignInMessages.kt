/*
 * Declares the request and reply types that JsonMarshaller turns into JSON for the four sign-in
 * service methods, and the result strings the clients branch on. A field with a default may be
 * missing from a reply and then takes that default, while a field without one must be present or
 * decoding fails. The marshaller's Json also skips unknown keys and writes defaults when encoding,
 * so every request field is sent.
 */
package grpc

import kotlinx.serialization.Serializable

/*
 * The messages of the sign-in service, as JSON (no .proto exists): one request and one reply a method.
 * A reply's result is one of [SignInResult]; message carries the server's text for the others.
 */

object SignInResult {
    /**
     * The only success value. The clients compare results to these strings with plain string
     * equality.
     */
    const val OK = "ok"
    /**
     * No client branches on ERROR by name; it reaches their catch-all error callbacks.
     */
    const val ERROR = "error"
    /**
     * Handled only by the sign-in client, for both of its methods.
     */
    const val AUTHY_TOKEN = "authy_token"
    /**
     * These two are handled only by the sign-up client's signUp reply.
     */
    const val EMAIL_ERROR = "email_error"
    const val VALIDATION_ERROR = "validation_error"
}

/**
 * Only userName lacks a default, though the client always passes every field.
 */
@Serializable
data class SignInRequest(
    val userName: String,
    val otp: String = "",
    val firebaseToken: String = "",
    val ssoDomainToken: String = "",
    val deviceIdentityKey: String = "",
    val deviceName: String = "",
    val deviceToken: String = "",
    val osVersion: String = "",
    val appVersion: String = "",
    val pushToken: String = "",
)

/** The SRP challenge: the server's public value B with the account's salt and identifier. */
@Serializable
data class SignInReply(
    val result: String,
    val message: String = "",
    val session: String = "",
    val publicData: String = "",
    val salt: String = "",
    val identifier: String = "",
)

/**
 * The session here is the one returned in an ok SignInReply.
 */
@Serializable
data class SrpProofRequest(val session: String, val proof: String, val clientKey: String)

/** The server's proof M2 and the API token sealed with the key both sides derive from the session. */
@Serializable
data class SrpProofReply(
    val result: String,
    val message: String = "",
    val serverProof: String = "",
    val encryptedApiKey: String = "",
    val personalKeySet: PersonalKeySet = PersonalKeySet(),
    val salt: String = "",
    val hmacSalt: String = "",
    val sessionSalt: String = "",
    val bulkAccount: BulkAccount = BulkAccount(),
)

/**
 * Without arguments, marketing is false and newCrypto is true, and both are always encoded.
 */
@Serializable
data class SignUpRequest(
    val userName: String,
    val firebaseToken: String = "",
    val recaptchaToken: String = "",
    val integrityToken: String = "",
    val marketing: Boolean = false,
    val newCrypto: Boolean = true,
)

/** The salt and identifier the verifier of a new account is made with. */
@Serializable
data class SignUpReply(
    val result: String,
    val message: String = "",
    val session: String = "",
    val salt: String = "",
    val identifier: String = "",
)

/**
 * The session here is the one returned in an ok SignUpReply.
 */
@Serializable
data class ClientPublicValueRequest(val session: String, val verifier: String)

/**
 * Only result and message are read, and result alone decides success.
 */
@Serializable
data class ClientPublicValueReply(val result: String, val message: String = "")

/**
 * With every field defaulted, a reply without a key set still decodes, as all-empty strings.
 */
@Serializable
data class PersonalKeySet(
    val publicKey: String = "",
    val encryptedPrivateKey: String = "",
    val nonce: String = "",
)

/**
 * Each part of the account may be absent: objects become null, and the access list becomes empty.
 */
@Serializable
data class BulkAccount(
    val trial: Trial? = null,
    val personalSubscription: Subscription? = null,
    val teamSubscription: Subscription? = null,
    val account: Account? = null,
    val team: Team? = null,
    val accessObjects: List<AccessObject> = emptyList(),
) {
    // active has no default, so a trial object without it fails to decode.
    @Serializable
    data class Trial(val active: Boolean)

    @Serializable
    data class Period(val start: String, val end: String)

    // Every field is required, so a subscription object missing any of them fails the whole reply.
    @Serializable
    data class Subscription(
        val periodType: String,
        val currentPeriod: Period,
        val interval: String,
        val tier: String,
        val active: Boolean,
    )

    // A missing flag means the feature is not disabled.
    @Serializable
    data class FeatureToggles(val aiDisabled: Boolean = false)

    // The feature flags default to false, and a missing service id list stays null.
    @Serializable
    data class AuthorizedFeatures(
        val automation: Boolean = false,
        val mosh: Boolean = false,
        val port: Boolean = false,
        val hostname: Boolean = false,
        val snippets: Boolean = false,
        val identity: Boolean = false,
        val serviceIds: List<String>? = null,
    )

    @Serializable
    data class Promotions(val facebook: Boolean = false, val srcFacebook: Boolean = false)

    // userId and login are required whenever an account object is sent; everything else has a
    // default.
    @Serializable
    data class Account(
        val userId: Int,
        val login: String,
        val isActive: Boolean = true,
        val isVerified: Boolean = false,
        val isAdmin: Boolean = false,
        val isAccountAdmin: Boolean = false,
        val featureToggles: FeatureToggles = FeatureToggles(),
        val authorizedFeatures: AuthorizedFeatures? = null,
        val name: String? = null,
        val accessKey: String? = null,
        val className: String? = null,
        val externalId: String? = null,
        val currentPeriod: Period? = null,
        val inviteToTeam: Boolean? = null,
        val promotions: Promotions? = null,
    )

    // Every field is nullable and defaults to null, so even an empty team object decodes.
    @Serializable
    data class Team(
        val customerId: String? = null,
        val createTime: String? = null,
        val privateKey: String? = null,
        val updateTime: String? = null,
        val name: String? = null,
        val memberId: Int? = null,
        val ownerId: Int? = null,
        val status: String? = null,
        val userRole: String? = null,
    )

    // Both ends of the period are required strings, and nothing here parses them.
    @Serializable
    data class AccessPeriod(val from: String, val until: String)

    // objectId is required, while the period may be missing.
    @Serializable
    data class AccessObject(val period: AccessPeriod? = null, val objectId: String)
}
