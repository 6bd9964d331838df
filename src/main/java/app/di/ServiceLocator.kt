package app.di

import app.util.FeatureFlags
import app.sync3.KnownHostsAdapter
import app.util.NetworkUtils
import app.util.PreferenceFlows
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.BillingLifecycle
import com.server.auditor.ssh.client.navigation.NotificationsInteractor
import com.server.auditor.ssh.client.synchronization.SyncStateStore
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestApiClientFactory
import json.JsonProvider
import com.valmenex.termius.libtermius.wrappers.ConnectionFlowManager
import com.valmenex.termius.libtermius.wrappers.SessionLogAnalyticsInteractor
import com.valmenex.termius.libtermius.wrappers.SessionManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import repository.SessionLogAnalyticsRepository
import sessions.SessionLogCache

/**
 * The app-wide single instances, each made on first use.
 */
object ServiceLocator {

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The account-state preferences, watchable key by key.
     */
    val preferencesStore: PreferenceFlows by lazy {
        PreferenceFlows(TermiusStorage.getInstance().insensitiveKeyValueRepository, appScope)
    }

    val navigationFlow: NotificationsInteractor by lazy { NotificationsInteractor() }

    /**
     * The cache of downloaded account avatars.
     */
    val avatarsCache: KnownHostsAdapter by lazy { KnownHostsAdapter(TermiusApplication.getAppContext()) }

    val billingLifecycle: BillingLifecycle by lazy { BillingLifecycle(TermiusApplication.getAppContext()) }


    val featureFlags: FeatureFlags by lazy { FeatureFlags() }

    val jsonConfig: Json
        get() = JsonProvider.json

    /**
     * The one locator, for callers that reach it as an instance.
     */
    val instance: ServiceLocator
        get() = this

    /**
     * Where network and disk calls run.
     */
    val ioExecutor: CoroutineDispatcher = Dispatchers.IO

    val networkDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Clients of the sync server at the address set in the preferences. Made for the current storage, which
     * TermiusStorage renews when the app's context changes, so it never reads a stale address.
     */
    val primarySyncClientFactory: SyncRestApiClientFactory
        get() = SyncRestApiClientFactory(TermiusStorage.getInstance().preferences)

    val sessionLogAnalyticsInteractor: SessionLogAnalyticsInteractor by lazy {
        SessionLogAnalyticsInteractor(
            ioDispatcher = Dispatchers.IO,
            sessionLogAnalyticsRepository = SessionLogAnalyticsRepository(TermiusStorage.getInstance().preferences),
            sessionManager = SessionManager.getInstance()
        )
    }

    val sessionLogCache: SessionLogCache by lazy { SessionLogCache(TermiusStorage.getInstance().preferences) }

    private val flowManager: ConnectionFlowManager by lazy { ConnectionFlowManager() }

    /**
     * The connection attempts that wait for the user's answers.
     */
    @JvmStatic
    fun getConnectionFlowManager(): ConnectionFlowManager = flowManager

    /**
     * Whether the sync server asked for a newer version of the app.
     */
    @JvmStatic
    fun getSyncStateStore(): SyncStateStore = SyncStateStore(
        TermiusStorage.getInstance().preferences,
        NetworkUtils.getAppVersionName(TermiusApplication.getAppContext()).orEmpty()
    )
}
