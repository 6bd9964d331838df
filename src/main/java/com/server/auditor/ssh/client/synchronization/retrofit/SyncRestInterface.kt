package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.AppSettings
import com.server.auditor.ssh.client.synchronization.api.models.Auth2faModel
import com.server.auditor.ssh.client.synchronization.api.models.ChangePasswordResponse
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.DowngradeBulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.TeamTrialExtensionResponse
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.GitHubStudentCheckResponse
import com.server.auditor.ssh.client.synchronization.api.models.EncryptionKeyApiModel
import com.server.auditor.ssh.client.synchronization.api.models.HistoryConnectionsResponse
import com.server.auditor.ssh.client.synchronization.api.models.VaultModelResponse
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRequest
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.api.models.PlayIntegrityNonceResponse
import com.server.auditor.ssh.client.synchronization.api.models.ProTrialExtensionResponse
import com.server.auditor.ssh.client.synchronization.api.models.RegisterTOTPResponse
import com.server.auditor.ssh.client.synchronization.api.models.SsoDomainCheckEmail
import com.server.auditor.ssh.client.synchronization.api.models.TerminalShellAssistRequest
import com.server.auditor.ssh.client.synchronization.api.models.TerminalShellAssistResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.ObtainSecurityTokenRequest
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.ObtainSecurityTokenResponse
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListPendingInvitesResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListTeamMembersResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel
import com.server.auditor.ssh.client.synchronization.api.models.user.CentrifugeToken
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.ResetPasswordRequestModel
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import com.server.auditor.ssh.client.synchronization.api.models.user.UsernameCheckResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.navigation.InAppMessage
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import requests.InviteRequestBody

/**
 * The sync server's endpoints; paths are relative to the server address set in the preferences.
 * One rule for every member: the path is the method's name; GET for request*, fetch*, obtain*, get* and
 * list* without a body, PUT for put*, POST otherwise; arguments that are not the body are query parameters.
 */
interface SyncRestInterface {

    @GET("requestMyEncryptedKeySet")
    fun requestMyEncryptedKeySet(): Call<EncryptedPersonalKeySet>

    @POST("postMyEncryptedKeySet")
    fun postMyEncryptedKeySet(@Body keySet: EncryptedPersonalKeySet): Call<Unit>

    @GET("requestMyEncryptedEncryptionKey")
    fun requestMyEncryptedEncryptionKey(): Call<EncryptedEncryptionKey>

    @POST("postNewEncryptedEncryptionKey")
    fun postNewEncryptedEncryptionKey(@Body encryptionKey: NewEncryptedEncryptionKey): Call<Unit>

    /**
     * The team's new encryption key; the answer is the key as the server stored it.
     */
    @POST("postNewEncryptedEncryptionKeyWithResponse")
    suspend fun postNewEncryptedEncryptionKeyWithResponse(@Body encryptionKey: NewEncryptedEncryptionKey): Response<EncryptedEncryptionKey>

    /**
     * Makes the account the owner of a new team on a trial and invites the e-mails.
     */
    @POST("postCreateTeamForTrial")
    suspend fun postCreateTeamForTrial(@Body request: CreateTeamTrialRequest): Response<CreateATeamResponse>

    @POST("sendInvite")
    suspend fun sendInvite(@Body body: InviteRequestBody): Response<Unit>

    @GET("listPendingTeamInvitations")
    suspend fun listPendingTeamInvitations(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Response<ListPendingInvitesResponse>

    @GET("listTeamMembers")
    suspend fun listTeamMembers(
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): Response<ListTeamMembersResponse>

    @GET("requestBulkAccount")
    suspend fun requestBulkAccount(): Response<BulkAccountResponse>

    /**
     * Every vault item changed on the server after the given last-synced time.
     */
    @GET("requestDataLastSynced")
    suspend fun requestDataLastSynced(@Query("since") since: String): Response<BulkModelFullData>

    /**
     * Posts the items changed and deleted here; the answer is every item changed after the bulk's
     * last-synced time.
     */
    @POST("postFullBulk")
    suspend fun postFullBulk(@Body bulkModel: BulkModel): Response<BulkModelFullData>

    /**
     * The public keys of the devices of the team's members.
     */
    @GET("requestPublicKeys")
    suspend fun requestPublicKeys(): Response<TeamPublicKeysByDevices>

    @POST("enable2faOtp")
    suspend fun enable2faOtp(@Body model: Auth2faModel): Response<Unit>

    @POST("disable2faOtp")
    suspend fun disable2faOtp(@Body model: Auth2faModel): Response<Unit>

    @POST("register2faByTOTP")
    suspend fun register2faByTOTP(): Response<RegisterTOTPResponse>

    @POST("register2faByAuthy")
    suspend fun register2faByAuthy(@Body cellPhone: CellPhoneModel): Response<Unit>

    @POST("postUserEmail")
    suspend fun postUserEmail(@Body request: ChangeEmailRequest): Response<Unit>

    @POST("postUserChangePassword")
    suspend fun postUserChangePassword(@Body model: ChangePasswordModel): Response<ChangePasswordResponse>

    @POST("logoutSpecificDevice")
    suspend fun logoutSpecificDevice(@Query("deviceId") deviceId: Int): Response<Unit>

    @GET("obtainUserActiveDevices")
    suspend fun obtainUserActiveDevices(): Response<List<MobileDevice>>

    @POST("migrateToNewCrypto")
    suspend fun migrateToNewCrypto(@Body request: SrpMigrationOldPasswordRequest): Response<Unit>

    @GET("requestSrpSalt")
    suspend fun requestSrpSalt(): Response<SrpSaltResponse>

    @POST("obtainSecurityToken")
    suspend fun obtainSecurityToken(@Body request: ObtainSecurityTokenRequest): Response<ObtainSecurityTokenResponse>

    @GET("requestEmailConfirmation")
    suspend fun requestEmailConfirmation(): Response<Unit>

    @PUT("putDeviceActivationStatus")
    suspend fun putDeviceActivationStatus(@Body device: MobileDevice): Response<Unit>

    @GET("fetchAppSettings")
    suspend fun fetchAppSettings(): Response<AppSettings>

    @PUT("putAppSettings")
    suspend fun putAppSettings(@Body settings: AppSettings): Response<Unit>

    /** The server's in-app messages for the signed-in account. */
    @GET("requestInAppMessages")
    suspend fun requestInAppMessages(): Response<List<InAppMessage>>

    /**
     * The suffixes of the breached password hashes that start with the prefix; asked without an account.
     */
    @GET("requestPasswordBreachCheck")
    suspend fun requestPasswordBreachCheck(@Query("hashPrefix") hashPrefix: String): Response<String>

    @GET("requestPlayIntegrityNonce")
    suspend fun requestPlayIntegrityNonce(): Response<PlayIntegrityNonceResponse>

    @GET("requestGitHubStudentCheck")
    suspend fun requestGitHubStudentCheck(): Response<GitHubStudentCheckResponse>

    @GET("requestHistoryConnections")
    suspend fun requestHistoryConnections(
        @Query("start") start: Long,
        @Query("end") end: Long
    ): Response<HistoryConnectionsResponse>

    @POST("clearRemoteHistory")
    suspend fun clearRemoteHistory(): Response<Unit>

    /**
     * A page of the account's connection history, newest first.
     */
    @GET("getHistoryPaginated")
    fun getHistoryPaginated(@Query("limit") limit: Int, @Query("offset") offset: Int): Call<HistoryPageResponse>

    /**
     * This device's new history entries, and the server ids of the entries deleted here.
     */
    @POST("postMultipleHistoryBulk")
    fun postMultipleHistoryBulk(@Body historyBulkRequest: HistoryBulkRequest): Call<Unit>

    @POST("storePublicKey")
    suspend fun storePublicKey(@Body body: StorePublicKeyRequestBody): Response<Unit>

    @GET("requestProTrialExtension")
    suspend fun requestProTrialExtension(): Response<ProTrialExtensionResponse>

    @GET("requestIndividualTrialSubscription")
    suspend fun requestIndividualTrialSubscription(): Response<Unit>

    @GET("fetchMyEncryptedKeySet")
    suspend fun fetchMyEncryptedKeySet(): Response<EncryptedPersonalKeySet>

    @GET("requestVaultsList")
    suspend fun requestVaultsList(): Response<VaultModelResponse>

    /**
     * The keys of the account's vaults, each encrypted for this member.
     */
    @GET("requestVaultsKeysList")
    suspend fun requestVaultsKeysList(): Response<List<EncryptionKeyApiModel>>

    /**
     * The key set public keys of a team member, by the member's id.
     */
    @GET("requestTeamMemberPublicKeyCollection")
    fun requestTeamMemberPublicKeyCollection(@Query("teamId") teamId: Int): Call<TeamMemberPublicKeyCollection>

    /** The team's shared items, as they are to be re-encrypted when the team trial ends. */
    @GET("requestUserSharedDataForDeactivate")
    suspend fun requestUserSharedDataForDeactivate(): Response<BulkModelFullData>

    @POST("postDeactivateTeamTrial")
    suspend fun postDeactivateTeamTrial(@Body body: DeactivateTeamRequestBody): Response<DowngradeBulkAccountResponse>

    @GET("requestTeamTrialExtension")
    suspend fun requestTeamTrialExtension(): Response<TeamTrialExtensionResponse>

    @GET("requestCentrifugoToken")
    suspend fun requestCentrifugoToken(): Response<CentrifugeToken>

    /**
     * Whether an account with the e-mail exists (regular client, before sign-in).
     */
    @POST("checkUsername")
    suspend fun checkUsername(
        @Query("username") username: String,
        @Query("token") token: String?
    ): Response<UsernameCheckResponse>

    /**
     * Whether the e-mail's domain signs in through its company's single sign-on (regular client).
     */
    @POST("checkEmailHasEnterpriseSSO")
    suspend fun checkEmailHasEnterpriseSSO(@Query("email") email: String): Response<SsoDomainCheckEmail>

    /**
     * Asks for the mail that lets the account set a new password (regular client).
     */
    @POST("sendResetRequest")
    suspend fun sendResetRequest(@Body model: ResetPasswordRequestModel): Response<Unit>

    @GET("requestSubscriptionUpgrade")
    suspend fun requestSubscriptionUpgrade(): Response<Unit>

    /**
     * A shell command for a prompt, written for the given shell, OS and host.
     */
    @POST("requestTerminalShellAssist")
    suspend fun requestTerminalShellAssist(@Body request: TerminalShellAssistRequest): Response<TerminalShellAssistResponse>

    @POST("sendQuickImportPromoEmail")
    suspend fun sendQuickImportPromoEmail(): Response<Unit>

    @POST("login")
    suspend fun login(@Body model: UserAuthModel): Response<AuthResponseModel>

    /**
     * Asks the server to mail the account a link to the desktop app.
     */
    @POST("sendBackUpAndSyncPromoEmail")
    suspend fun sendBackUpAndSyncPromoEmail(): Response<Unit>
}
