package com.server.auditor.ssh.client.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.ServiceLocator
import app.sync.api.ConfirmAccessToTeamMemberRepository
import app.sync.api.EncryptedKeyFetcher
import app.sync.api.TeamMemberPublicKeyRepository
import app.sync.api.TeamMembersFetcher
import app.teamkey.TeamKeyManager
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.InAppMessage
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKey
import cryptosystem.CryptoSystem
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import team.member.TeamMemberAccessConfirmer
import team.member.TeamMemberPublicKeyRequester

/**
 * The signed-in account's in-app messages, fetched from the server once an activity: the rate-us messages go to
 * the customer survey list, every other one to the routed list. A message marked as forced has been acted on; it
 * leaves both lists and is not shown again on this device. Granting access of a "kex" message gives each waiting
 * team member a copy of the team key.
 */
class InAppMessageRouterViewModel : ViewModel() {

    private val inAppMessages = MutableLiveData<List<InAppMessage>>()
    private val customerSurveyInAppMessages = MutableLiveData<List<InAppMessage>>()
    private val preferences = TermiusStorage.getInstance().preferences

    init {
        if (TermiusStorage.getInstance().isLoggedIn()) viewModelScope.launch { fetchMessages() }
    }

    fun getInAppMessagesLiveData(): LiveData<List<InAppMessage>> = inAppMessages

    fun getCustomerSurveyInAppMessages(): LiveData<List<InAppMessage>> = customerSurveyInAppMessages

    fun markInAppMessageAsForced(inAppMessage: InAppMessage) {
        preferences.edit().putStringSet(FORCED_IDS, forcedIds() + inAppMessage.id.toString()).apply()
        inAppMessages.value = inAppMessages.value.orEmpty() - inAppMessage
        customerSurveyInAppMessages.value = customerSurveyInAppMessages.value.orEmpty() - inAppMessage
    }

    /**
     * Every team member whose key set holds no copy of the team key gets one: the team key, as this device's copy
     * opens it, encrypted for the member. The message is marked as acted on only when each waiting member got it;
     * otherwise it comes again with the next fetch.
     */
    fun grantAccess(inAppMessage: InAppMessage) {
        viewModelScope.launch { if (grantWaitingMembers(inAppMessage.id)) markInAppMessageAsForced(inAppMessage) }
    }

    private suspend fun grantWaitingMembers(listenerId: Int): Boolean {
        val factory = ServiceLocator.primarySyncClientFactory
        val dispatcher = ServiceLocator.networkDispatcher
        val members = (TeamMembersFetcher(factory, dispatcher).fetchTeamMembers() as? TeamMembersFetcher.Result.Success)
            ?.inviteResponse?.objects ?: return false
        val ownCopy = (EncryptedKeyFetcher(factory, dispatcher).fetchEncryptedKey() as? EncryptedKeyFetcher.FetchKeyResult.Success)
            ?.encryptedEncryptionKey ?: return false
        val storage = TermiusStorage.getInstance()
        val teamKey = CryptoSystem.CryptoSystemFromKeyPairFactory()
            .create(TeamKeyManager.decodeBase64(ownCopy.encryptedWith.publicKey), storage.privateKey)
            .decrypt(TeamKeyManager.decodeBase64(ownCopy.encryptedKey)) ?: return false
        var granted = true
        val waiting = mutableSetOf<Int>()
        val requester = TeamMemberPublicKeyRequester(TeamMemberPublicKeyRepository(factory, dispatcher),
            object : TeamMemberPublicKeyRequester.PublicKeyRequestCallback {
                override fun onRequestTeamMemberPublicKeyFailed(listenerId: Int) {
                    granted = false
                }

                override fun onRequestTeamMemberPublicKeyNetworkError(listenerId: Int) {
                    granted = false
                }

                override fun onRequestTeamMemberPublicKeySuccess(teamMemberId: Int, publicKeys: List<TeamMemberPublicKey>, listenerId: Int) {
                    if (publicKeys.any { !it.hasTeamKey }) waiting += teamMemberId
                }
            })
        val confirmer = TeamMemberAccessConfirmer(ConfirmAccessToTeamMemberRepository(factory, dispatcher), storage,
            object : TeamMemberAccessConfirmer.ConfirmAccessCallback {
                override fun onTeamMemberConfirmingAccessFailed(teamMemberId: Int) {
                    granted = false
                }

                override fun onTeamMemberConfirmingAccessSuccess(teamMemberId: Int) = Unit
            })
        members.forEach { requester.requestPublicKeys(it.id.toInt(), listenerId) }
        members.filter { it.id.toInt() in waiting }.forEach { confirmer.confirmAccess(it.id.toInt(), it.id.toInt(), it.email, teamKey) }
        return granted
    }

    private fun forcedIds(): Set<String> = preferences.getStringSet(FORCED_IDS, null).orEmpty()

    private suspend fun fetchMessages() {
        val client = ServiceLocator.primarySyncClientFactory.createAuthenticatedRestApiClient() ?: return
        val messages = try {
            withContext(ServiceLocator.networkDispatcher) { client.requestInAppMessages() }.body() ?: return
        } catch (e: IOException) {
            return
        }
        val forced = forcedIds()
        val (surveys, others) = messages.filter { it.id.toString() !in forced }.partition { it.url == RATE_US_URL }
        customerSurveyInAppMessages.value = surveys
        inAppMessages.value = others
    }

    companion object {
        const val RATE_US_URL = "termius-message://rate-us"
        private const val FORCED_IDS = "forced_in_app_message_ids"
    }
}
