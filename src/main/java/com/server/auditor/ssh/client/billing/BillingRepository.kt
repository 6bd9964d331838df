package com.server.auditor.ssh.client.billing

import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Sends a store purchase to the account server, which decides whether it unlocks a plan. Nothing is sent
 * without a signed-in account. The code names no server call for the check, so no purchase is confirmed.
 */
class BillingRepository(
    private val restApiClientFactory: SyncRestApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher,
) {

    suspend fun verifyPurchase(purchaseToken: String, products: List<String>): Boolean {
        restApiClientFactory.createAuthenticatedRestApiClient() ?: return false
        return false
    }
}
