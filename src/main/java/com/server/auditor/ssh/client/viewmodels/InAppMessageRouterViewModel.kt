package com.server.auditor.ssh.client.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.ServiceLocator
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.InAppMessage
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in account's in-app messages, fetched from the server once an activity: the rate-us messages go to
 * the customer survey list, every other one to the routed list. A message marked as forced has been acted on; it
 * leaves both lists and is not shown again on this device.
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
