package syncserver

import app.terminal.scheme.TerminalSchemeRegistry
import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.api.models.Auth2faModel
import com.server.auditor.ssh.client.synchronization.api.models.ChangePasswordResponse
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.CommonApiErrorResponse
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.api.models.RegisterTOTPResponse
import com.server.auditor.ssh.client.synchronization.api.models.SsoDomainCheckEmail
import com.server.auditor.ssh.client.synchronization.api.models.TwoFactorRegisterBadRequestResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.ObtainSecurityTokenRequest
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.ObtainSecurityTokenResponse
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.FeatureTogglesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.ResetPasswordRequestModel
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.UsernameCheckResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stands in for the app's sync server, which can't be had: a server on the JDK's HttpServer for the REST calls the
 * app makes, with state in memory for the life of the process. It keeps accounts (the SRP salt and verifier that
 * sign-up sends), issues API tokens at sign-in and checks them on every call ("Authorization: ApiKey
 * <username>:<token>"), checks time-based two-factor codes (RFC 6238), and answers as the client's ApiErrorMapper
 * reads it: 400 with the field errors, 401 {"message"} for a missing or revoked token, 429 with Retry-After when one
 * caller sends more than [requestsPerMinute] requests of one route in a minute. Paths follow the app's one rule: the
 * path is the SyncRestInterface method's name. Outside services answer plainly: Authy phone registration
 * 400 "not available", e-mail confirmation 2xx without mail, the breach check against a few of the commonest
 * breached passwords.
 *
 * Sign-up and sign-in are not REST: [SignInService] serves them over gRPC on a second port.
 *
 * Started by the README command (SyncServerMain) or in-process by tests on a free port of 127.0.0.1 (port 0).
 */
class SyncServer(port: Int = 0, private val requestsPerMinute: Int = 60, grpcPort: Int = 0) {

    /**
     * An account as sign-up leaves it: SRP salt and verifier (Base64), the TOTP secret once two-factor is on. The
     * SRP identifier is the e-mail it signed up with and stays when the e-mail changes.
     */
    class Account(var email: String, var salt: String, var verifier: String) {
        val identifier = email
        /** The account's user id, as members and keys name it. */
        val id = nextAccountId.getAndIncrement()
        var pendingTotpSecret: String? = null
        var totpSecret: String? = null
        /** The account's settings: the colour scheme's default and key sync on, until the account puts its own. */
        var settings = AppSettings(TerminalSchemeRegistry.getDefaultScheme().name, true)
        val devices = mutableListOf<MobileDevice>()
        /** The API tokens issued to each device, by the device's token: signing the device out revokes them. */
        val deviceApiTokens = mutableMapOf<String, MutableSet<String>>()
        /** The team the account owns or belongs to. */
        var team: Team? = null
        /** When the account last called the server (milliseconds): presence counts the last five minutes. */
        var lastSeen = 0L
        /** The plan the account fetch reports (user_type): a new account starts on the free plan. */
        var userType = "Free"
        /** Whether the account has a paid plan (pro_mode): set only by a test's own call; billing sells nothing. */
        var proMode = false
        /** The encryption schema the account fetch reports: "v5" once the new encryption's migration ran. */
        var encryptionSchema = "v3"
        /** How far the migration's calls have come (see trackMigration). */
        var migrationStep = 0

        private companion object {
            val nextAccountId = java.util.concurrent.atomic.AtomicInteger(1001)
        }
    }

    /** A team: its owner, the accounts that joined, the e-mails invited, the trial's end and the extensions given. */
    class Team(val id: Int, var name: String, val owner: Account) {
        val members = mutableListOf(owner)
        val invitations = mutableListOf<String>()
        var trialUntil = 0L
        var extendedTimes = 0
    }

    private class Reply(val code: Int, val body: String, val retryAfter: Int? = null)

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val random = SecureRandom()
    private val accounts = mutableMapOf<String, Account>()
    private val tokens = mutableMapOf<String, String>()
    private val requestTimes = mutableMapOf<String, ArrayDeque<Long>>()
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).also {
            it.createContext("/", ::handle)
            it.executor = executor
        }

    /** The accounts' connection history, key sets and vault keys. */
    val historyRoutes = HistoryRoutes()
    /** The accounts' vault data: the full sync's routes. */
    val bulkRoutes = BulkRoutes(this)
    /** The team vaults, their keys per member and the members' public keys. */
    val vaultRoutes = VaultRoutes(this)
    /** The offer routes: the individual trial, the student check, the trial extension. */
    val offerRoutes = OfferRoutes()
    /** The accounts' teams: creation on a trial, invitations, members and presence. */
    val teamRoutes = TeamRoutes(this)
    /** The end of a team trial: shared data moved to the owner, the extension. */
    val downgradeRoutes = DowngradeRoutes(this)
    /** The back up and sync promo: the desktop link mail. */
    val backupSyncRoutes = BackupSyncRoutes()
    /** The in-app messages the server has for each account. */
    val inAppMessageRoutes = InAppMessageRoutes()

    /** Sign-up and sign-in (SRP over gRPC) on their own port. */
    private val signInService = SignInService(this, grpcPort)

    fun start() {
        server.start()
        signInService.start()
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
        signInService.stop()
    }

    /** The address to set as the app's "sync_server_url". */
    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** The address of the sign-in service, to set as the app's "sync_grpc_address". */
    val grpcAddress: String
        get() = "127.0.0.1:${signInService.port}"

    /** Stores an account as sign-up does; false when the e-mail is taken. */
    @Synchronized
    fun addAccount(email: String, salt: String, verifier: String): Boolean {
        if (accounts.containsKey(email)) return false
        accounts[email] = Account(email, salt, verifier)
        return true
    }

    @Synchronized
    fun getAccount(email: String): Account? = accounts[email]

    private var nextTeamId = 1

    /** Makes [owner] the owner of a new team named [name]; every team route and test makes its team here. */
    @Synchronized
    fun createTeam(owner: Account, name: String): Team = Team(nextTeamId++, name, owner).also { owner.team = it }

    /** A fresh API token for the account, as a successful sign-in issues it. */
    @Synchronized
    fun issueToken(email: String): String {
        val bytes = ByteArray(TOKEN_BYTES).also(random::nextBytes)
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        tokens[token] = email
        return token
    }

    /** Revokes a token: its next call is answered 401. */
    @Synchronized
    fun revokeToken(token: String) {
        tokens.remove(token)
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.readAllBytes().decodeToString()
            val route = exchange.requestURI.path.trim('/')
            val query = parseQuery(exchange.requestURI.rawQuery)
            val authorization = exchange.requestHeaders.getFirst("Authorization")
            val reply = synchronized(this) { throttle(route, authorization) ?: route(route, query, body, authorization) }
            send(exchange, reply)
        } catch (e: RuntimeException) {
            send(exchange, message(500, e.toString()))
        } finally {
            exchange.close()
        }
    }

    private fun throttle(route: String, authorization: String?): Reply? {
        val now = System.currentTimeMillis()
        val times = requestTimes.getOrPut("$route|$authorization") { ArrayDeque() }
        while (times.isNotEmpty() && now - times.first() >= MINUTE_MS) times.removeFirst()
        if (times.size >= requestsPerMinute) {
            val seconds = ((MINUTE_MS - (now - times.first())) / 1000 + 1).toInt()
            return Reply(429, encode(CommonApiErrorResponse.serializer(), CommonApiErrorResponse("Too many requests")), seconds)
        }
        times.addLast(now)
        return null
    }

    private fun route(route: String, query: Map<String, String>, body: String, authorization: String?): Reply {
        when (route) {
            "requestPasswordBreachCheck" ->
                return Reply(200, json.encodeToString(String.serializer(), breachedHashes(query["hashPrefix"].orEmpty())))
            "login" -> return login(json.decodeFromString(UserAuthModel.serializer(), body))
        }
        accountCheckRoute(route, query, body)?.let { return it }
        val account = authenticate(authorization) ?: return message(401, "Invalid token")
        account.lastSeen = System.currentTimeMillis()
        trackMigration(route, account)
        securityTokenRoute(route, body, account)?.let { return it }
        credentialsRoute(route, body, account)?.let { return it }
        vaultRoutes.route(route, query, body, account, apiToken(authorization))?.let { (code, text) -> return Reply(code, text) }
        historyRoutes.route(route, query, body, account, apiToken(authorization))?.let { (code, text) -> return Reply(code, text) }
        bulkRoutes.route(route, query, body, account)?.let { (code, text) -> return Reply(code, text) }
        offerRoutes.route(route, account)?.let { (code, text) -> return Reply(code, text) }
        teamRoutes.route(route, query, body, account)?.let { (code, text) -> return Reply(code, text) }
        downgradeRoutes.route(route, body, account)?.let { (code, text) -> return Reply(code, text) }
        backupSyncRoutes.route(route, account)?.let { (code, text) -> return Reply(code, text) }
        inAppMessageRoutes.route(route, account)?.let { (code, text) -> return Reply(code, text) }
        return when (route) {
            "requestBulkAccount" -> ok(BulkAccountResponse.serializer(), bulkAccount(account))
            "requestSrpSalt" -> ok(SrpSaltResponse.serializer(), SrpSaltResponse(account.salt, account.identifier))
            "register2faByTOTP" -> {
                val secret = base32(ByteArray(20).also(random::nextBytes))
                account.pendingTotpSecret = secret
                ok(RegisterTOTPResponse.serializer(), RegisterTOTPResponse(secret, ISSUER, account.email))
            }
            "enable2faOtp" -> {
                val model = json.decodeFromString(Auth2faModel.serializer(), body)
                if (!isSecurityToken(account, model.securityToken)) return fieldErrors("security_token" to EXPIRED_TOKEN)
                val secret = account.pendingTotpSecret ?: return fieldErrors("error" to "Register an authenticator first")
                if (!checkTotp(secret, model.otpToken)) return fieldErrors(487, "otp_token" to "Invalid code")
                account.totpSecret = secret
                account.pendingTotpSecret = null
                Reply(204, "")
            }
            "disable2faOtp" -> {
                val model = json.decodeFromString(Auth2faModel.serializer(), body)
                if (!isSecurityToken(account, model.securityToken)) return fieldErrors("security_token" to EXPIRED_TOKEN)
                val secret = account.totpSecret ?: return fieldErrors("error" to "Two-factor authentication is off")
                if (!checkTotp(secret, model.otpToken)) return fieldErrors(487, "otp_token" to "Invalid code")
                account.totpSecret = null
                Reply(204, "")
            }
            "register2faByAuthy" -> Reply(
                400,
                encode(TwoFactorRegisterBadRequestResponse.serializer(), TwoFactorRegisterBadRequestResponse(listOf("not available")))
            )
            "requestEmailConfirmation" -> Reply(204, "")
            "putDeviceActivationStatus" -> {
                val device = json.decodeFromString(MobileDevice.serializer(), body)
                recordDevice(account, device, apiToken(authorization))
                Reply(204, "")
            }
            "obtainUserActiveDevices" -> ok(ListSerializer(MobileDevice.serializer()), account.devices.toList())
            "logoutSpecificDevice" -> {
                val id = query["deviceId"]?.toIntOrNull() ?: return fieldErrors("deviceId" to "A device id is required")
                val device = account.devices.firstOrNull { it.id == id } ?: return message(404, "No such device")
                account.devices.remove(device)
                account.deviceApiTokens.remove(device.token)?.forEach(tokens::remove)
                Reply(204, "")
            }
            "fetchAppSettings" -> ok(AppSettings.serializer(), account.settings)
            "putAppSettings" -> {
                account.settings = json.decodeFromString(AppSettings.serializer(), body)
                Reply(204, "")
            }
            else -> message(404, "No route $route")
        }
    }

    /**
     * The new encryption's migration fetches the key set, syncs the items, loads the history and ends with the
     * account's devices, with no other call between; a password change or another call on the way stops it.
     */
    private fun trackMigration(route: String, account: Account) {
        account.migrationStep = when (route) {
            "fetchMyEncryptedKeySet" -> if (historyRoutes.publicKey(account) != null) maxOf(account.migrationStep, 1) else 0
            "postFullBulk", "requestDataLastSynced" -> if (account.migrationStep >= 1) 2 else 0
            "obtainUserActiveDevices" -> {
                if (account.migrationStep == 2) account.encryptionSchema = "v5"
                0
            }
            "requestVaultsList", "requestVaultsKeysList", "getHistoryPaginated", "requestHistoryConnections",
            "postMultipleHistoryBulk" -> account.migrationStep
            else -> 0
        }
    }

    /** The account as the account fetch answers it: its plan, two-factor, encryption schema and team. */
    fun bulkAccount(account: Account) = BulkAccountResponse(
        team = account.team?.let {
            TeamResponse(
                isOwner = it.owner == account, name = it.name, memberId = account.id, ownerId = it.owner.id, owner = it.owner.email,
                id = it.id, membersCount = it.members.size, teamPermissions = listOfNotNull(EDIT_SHARED.takeIf { _ -> it.owner == account })
            )
        },
        account = AccountResponse(
            userId = signInService.userId(account), login = account.email, email = account.email, userType = account.userType,
            proMode = account.proMode, twoFactorAuth = account.totpSecret != null, team = account.team != null,
            featureToggles = FeatureTogglesResponse(encryptionSchema = account.encryptionSchema),
        ),
    )

    /** The e-mails that asked for a password reset mail, oldest first (no mail is sent). */
    val resetRequests: List<String>
        @Synchronized get() = resetRequestEmails.toList()

    private val resetRequestEmails = mutableListOf<String>()

    /**
     * The checks made before sign-in, with no account: does the e-mail have an account, does its domain use
     * single sign-on (no company domain does here), and the request for a password reset mail, which is recorded.
     */
    private fun accountCheckRoute(route: String, query: Map<String, String>, body: String): Reply? = when (route) {
        "checkUsername" -> {
            val email = query["username"].orEmpty()
            if (!isEmail(email)) fieldErrors("username" to "Enter a valid e-mail address")
            else ok(UsernameCheckResponse.serializer(), UsernameCheckResponse(accounts.containsKey(email)))
        }
        "checkEmailHasEnterpriseSSO" -> {
            val email = query["email"].orEmpty()
            if (!isEmail(email)) fieldErrors("email" to "Enter a valid e-mail address")
            else ok(SsoDomainCheckEmail.serializer(), SsoDomainCheckEmail(false))
        }
        "sendResetRequest" -> {
            val email = json.decodeFromString(ResetPasswordRequestModel.serializer(), body).username
            if (!isEmail(email)) fieldErrors("username" to "Enter a valid e-mail address")
            else {
                resetRequestEmails += email
                Reply(204, "")
            }
        }
        else -> null
    }

    private fun isEmail(text: String) = EMAIL.matches(text)

    /** Security tokens with the account's e-mail and the time they lapse. */
    private val securityTokens = mutableMapOf<String, Pair<String, Long>>()

    /**
     * The security token that account changes send along: issued for the password's proof as the client sends
     * it, either the Base64 login key that the REST sign-in checks or the SRP verifier made from the account's
     * salt and identifier (requestSrpSalt).
     */
    private fun securityTokenRoute(route: String, body: String, account: Account): Reply? = when (route) {
        "obtainSecurityToken" -> {
            val proof = json.decodeFromString(ObtainSecurityTokenRequest.serializer(), body).passwordHash
            if (!isVerifier(account, proof) && !signInService.passwordMatches(account, proof)) {
                fieldErrors("password" to "Invalid password")
            } else {
                val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(TOKEN_BYTES).also(random::nextBytes))
                securityTokens[token] = account.email to System.currentTimeMillis() + SECURITY_TOKEN_MS
                ok(ObtainSecurityTokenResponse.serializer(), ObtainSecurityTokenResponse(token))
            }
        }
        else -> null
    }

    private fun isVerifier(account: Account, proof: String): Boolean = runCatching {
        java.math.BigInteger(1, Base64.getMimeDecoder().decode(proof)) ==
            java.math.BigInteger(1, Base64.getMimeDecoder().decode(account.verifier))
    }.getOrDefault(false)

    /** True while the security token is the account's and has not lapsed. */
    private fun isSecurityToken(account: Account, token: String): Boolean {
        val (email, lapses) = securityTokens[token] ?: return false
        return email == account.email && System.currentTimeMillis() < lapses
    }

    /**
     * The account's credentials, each change proved by a security token and, with two-factor on, a current code
     * (487 otherwise). A new e-mail (400 when invalid or taken) moves the account and its API tokens to it; the old
     * e-mail no longer signs in. A new password is the new SRP salt and verifier: every API token of the account is
     * revoked and a fresh one issued (201 with the key salts), so only the new password signs in.
     */
    private fun credentialsRoute(route: String, body: String, account: Account): Reply? = when (route) {
        "postUserEmail" -> {
            val request = json.decodeFromString(ChangeEmailRequest.serializer(), body)
            val email = request.email.trim()
            when {
                !isSecurityToken(account, request.securityToken) -> fieldErrors("security_token" to EXPIRED_TOKEN)
                !isEmail(email) -> fieldErrors("email" to "Enter a valid e-mail address")
                accounts.containsKey(email) -> fieldErrors("email" to "An account with this e-mail already exists")
                !checkCode(account, request.otpToken) -> fieldErrors(487, "otp_token" to "Invalid code")
                else -> {
                    val oldEmail = account.email
                    accounts.remove(oldEmail)
                    account.email = email
                    accounts[email] = account
                    tokens.replaceAll { _, owner -> if (owner == oldEmail) email else owner }
                    Reply(204, "")
                }
            }
        }
        "postUserChangePassword" -> {
            val model = json.decodeFromString(ChangePasswordModel.serializer(), body)
            val verifier = runCatching { Base64.getDecoder().decode(model.verifier) }.getOrNull()
            val salt = runCatching { Base64.getDecoder().decode(model.salt) }.getOrNull()
            when {
                !isSecurityToken(account, model.securityToken.orEmpty()) -> fieldErrors("security_token" to EXPIRED_TOKEN)
                verifier == null || verifier.isEmpty() || salt == null || salt.isEmpty() ->
                    fieldErrors("verifier" to "A salt and verifier are required")
                !checkCode(account, model.otpToken) -> fieldErrors(487, "otp_token" to "Invalid code")
                else -> {
                    account.salt = model.salt
                    account.verifier = model.verifier
                    changeKeys(account, model, body)
                    tokens.values.removeAll { it == account.email }
                    val apiKey = signInService.authResponse(account).apiKey!!
                    Reply(201, encode(ChangePasswordResponse.serializer(), ChangePasswordResponse(apiKey.token!!, apiKey.salt!!, apiKey.hmacSalt!!)))
                }
            }
        }
        else -> null
    }

    /**
     * What a password change sends besides the new password: the salts the account's keys now derive from, the
     * private key encrypted with the new password, and the synced items encrypted with the new keys.
     */
    private fun changeKeys(account: Account, model: ChangePasswordModel, body: String) {
        if (model.keySalt != null && model.keyHmacSalt != null) signInService.changeKeySalts(account, model.keySalt, model.keyHmacSalt)
        model.personalKeySet?.let { historyRoutes.changePrivateKey(account, it) }
        json.parseToJsonElement(body).jsonObject["entities"]?.let { bulkRoutes.replaceItems(account, it.jsonArray) }
    }

    /** With two-factor off any code passes; with it on, only a current one. */
    private fun checkCode(account: Account, code: String?): Boolean = account.totpSecret?.let { checkTotp(it, code) } ?: true

    /** The password sign-in over REST (the client's fallback to SRP): the password checked against the verifier. */
    private fun login(model: UserAuthModel): Reply {
        val account = accounts[model.login]?.takeIf { signInService.passwordMatches(it, model.password) }
            ?: return message(400, SignInService.INVALID_CREDENTIALS)
        account.totpSecret?.let { secret ->
            if (model.googleOtpToken.isNullOrBlank()) return fieldErrors("authy_token" to SignInService.CODE_REQUIRED)
            if (!checkTotp(secret, model.googleOtpToken)) return fieldErrors("authy_token" to "Invalid code")
        }
        return ok(AuthResponseModel.serializer(), signInService.authResponse(account))
    }

    /**
     * Records the device as active for the account (a device with the same token is replaced, keeping its
     * id) and ties the API token it signed in with to it.
     */
    @Synchronized
    fun recordDevice(account: Account, device: MobileDevice, apiToken: String?) {
        val previous = account.devices.firstOrNull { it.token == device.token }
        account.devices.removeAll { it.token == device.token }
        val id = device.id ?: previous?.id ?: ((account.devices.maxOfOrNull { it.id ?: 0 } ?: 0) + 1)
        account.devices += device.copy(id = id)
        if (apiToken != null) account.deviceApiTokens.getOrPut(device.token) { mutableSetOf() } += apiToken
    }

    private fun apiToken(authorization: String?): String? =
        authorization?.removePrefix("ApiKey ")?.substringAfter(':', "")?.takeIf { it.isNotEmpty() }

    private fun authenticate(authorization: String?): Account? {
        val credentials = authorization?.removePrefix("ApiKey ")?.takeIf { it != authorization } ?: return null
        val token = credentials.substringAfter(':', "")
        val email = tokens[token] ?: return null
        return accounts[email]?.takeIf { it.email == credentials.substringBefore(':') }
    }

    /** RFC 6238 with HMAC-SHA1, 6 digits, 30-second steps; the step before and after are accepted too. */
    fun checkTotp(secret: String, code: String?, timeMillis: Long = System.currentTimeMillis()): Boolean {
        if (code == null) return false
        val step = timeMillis / 1000 / TOTP_STEP_SECONDS
        return (-1L..1L).any { totp(secret, step + it) == code.trim() }
    }

    fun totp(secret: String, step: Long): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(unbase32(secret), "HmacSHA1"))
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array())
        val offset = hash.last().toInt() and 0x0f
        val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        return (binary % 1_000_000).toString().padStart(6, '0')
    }

    private fun <T> ok(serializer: KSerializer<T>, value: T) = Reply(200, encode(serializer, value))

    private fun <T> encode(serializer: KSerializer<T>, value: T) = json.encodeToString(serializer, value)

    private fun message(code: Int, text: String) =
        Reply(code, encode(CommonApiErrorResponse.serializer(), CommonApiErrorResponse(text)))

    private fun fieldErrors(vararg errors: Pair<String, String>) = fieldErrors(400, *errors)

    private fun fieldErrors(code: Int, vararg errors: Pair<String, String>): Reply {
        val map = errors.associate { (field, text) -> field to listOf(text) }
        return Reply(code, encode(MapSerializer(String.serializer(), ListSerializer(String.serializer())), map))
    }

    private fun send(exchange: HttpExchange, reply: Reply) {
        reply.retryAfter?.let { exchange.responseHeaders.add("Retry-After", it.toString()) }
        val bytes = reply.body.encodeToByteArray()
        if (bytes.isEmpty()) {
            exchange.sendResponseHeaders(reply.code, -1)
        } else {
            exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
            exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    /**
     * Of the breached passwords' hashes (Base64 of the SHA-1, as the app hashes), the rest of each that begins with
     * the prefix, one a line.
     */
    private fun breachedHashes(prefix: String): String = BREACHED_PASSWORDS
        .map { Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(it.toByteArray())) }
        .filter { it.startsWith(prefix) }.joinToString("\n") { it.substring(prefix.length) }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    companion object {
        private const val TOKEN_BYTES = 32
        private const val SECURITY_TOKEN_MS = 10 * 60_000L
        private const val EXPIRED_TOKEN = "The security token has expired; enter the password again"
        private const val MINUTE_MS = 60_000L
        private const val TOTP_STEP_SECONDS = 30L
        private const val ISSUER = "SSH client"
        private const val EDIT_SHARED = "platform__edit_shared_entities"
        private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val BREACHED_PASSWORDS = listOf("123456", "123456789", "12345678", "password", "qwerty", "111111", "password1")

        fun base32(bytes: ByteArray): String {
            val out = StringBuilder()
            var buffer = 0
            var bits = 0
            for (b in bytes) {
                buffer = (buffer shl 8) or (b.toInt() and 0xff)
                bits += 8
                while (bits >= 5) {
                    out.append(BASE32[(buffer shr (bits - 5)) and 31])
                    bits -= 5
                }
            }
            if (bits > 0) out.append(BASE32[(buffer shl (5 - bits)) and 31])
            return out.toString()
        }

        fun unbase32(text: String): ByteArray {
            val out = java.io.ByteArrayOutputStream()
            var buffer = 0
            var bits = 0
            for (c in text.uppercase().filter { it != '=' && it != ' ' }) {
                buffer = (buffer shl 5) or BASE32.indexOf(c).also { require(it >= 0) { "Not base32: $c" } }
                bits += 5
                if (bits >= 8) {
                    out.write((buffer shr (bits - 8)) and 0xff)
                    bits -= 8
                }
            }
            return out.toByteArray()
        }
    }
}
