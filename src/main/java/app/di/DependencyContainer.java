/*
 * Builds, once per process, the local database adapters, two repositories and the sync API
 * adapters, and serves them through getters. The first getInstance call reads the application's
 * ContentResolver and the stored keys, builds one cryptor, and creates each database adapter field
 * on that pair. The repositories and API adapters are then layered on those same adapter objects,
 * so they share state with the direct getters. The keys are read only once, when the container is
 * built. getHostsApiAdapter is the one getter that creates a new object on each call.
 */
package app.di;

import android.content.ContentResolver;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.PFRulesApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetPackageApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshCertificateApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;

import app.sync3.HostDbRepository;
import app.sync3.IdentityDbRepository;
import app.teamkey.CipherSettings;
import app.teamkey.CollectingCipherWrapper;
import app.teamkey.KeyDerivation;

/**
 * Creates the database adapters, one of each, on the application's content resolver and the
 * local cryptor, and hands them out.
 */
public final class DependencyContainer {
    /**
     * Set lazily by getInstance under the class lock and never cleared, so the first successful
     * construction is reused for the whole process.
     */
    private static DependencyContainer instance;

    /**
     * One adapter per table, each built on the shared resolver and cryptor. The getters return
     * these same instances to every caller.
     */
    private final HostsDBAdapter hostsDbAdapter;
    private final GroupDBAdapter groupDbAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final SshCertificateDBAdapter sshCertificateDBAdapter;
    private final KnownHostsDBAdapter knownHostsDbAdapter;
    private final PFRulesDBAdapter pfRulesDbAdapter;
    private final SnippetDBAdapter snippetDBAdapter;
    private final SnippetHostDBAdapter snippetHostDbAdapter;
    private final SnippetPackageDBAdapter snippetPackageDbAdapter;
    private final LastConnectionDBAdapter lastConnectionDbAdapter;
    private final LastConnectionCacheDBAdapter lastConnectionCacheDbAdapter;
    private final SshConfigDBAdapter sshConfigDbAdapter;
    private final MultiKeyDBAdapter multiKeyDBAdapter;
    private final LocalConfigDBAdapter localConfigDbAdapter;
    private final TelnetConfigDBAdapter telnetConfigDbAdapter;
    private final ProxyDBAdapter proxyDbAdapter;
    private final TagDBAdapter tagDbAdapter;
    private final TagHostDBAdapter tagHostDbAdapter;
    private final ChainHostsDBAdapter chainHostsDbAdapter;
    private final HostDbRepository hostsRepository;
    private final IdentityDbRepository identityRepository;
    /**
     * Each API adapter wraps the matching shared database adapter; the history one takes both the
     * cache and the main last-connection adapters.
     */
    private final HistoryApiAdapter historyApiAdapter;
    private final KnownHostsApiAdapter knownHostsApiAdapter;
    private final SshKeyApiAdapter sshKeyApiAdapter;
    private final SshCertificateApiAdapter sshCertificateApiAdapter;
    private final IdentityApiAdapter identityApiAdapter;
    private final PFRulesApiAdapter pfRulesApiAdapter;
    private final SnippetApiAdapter snippetApiAdapter;
    private final SnippetHostApiAdapter snippetHostApiAdapter;
    private final SnippetPackageApiAdapter snippetPackageApiAdapter;
    private final TagApiAdapter tagApiAdapter;
    private final TagHostApiAdapter tagHostApiAdapter;
    private final MultiKeyApiAdapter multiKeyApiAdapter;
    /**
     * Created with the container and independent of any helper a caller passes to
     * getHostsApiAdapter.
     */
    private final SyncServiceHelper syncServiceHelper = new SyncServiceHelper();

    /**
     * Private, so getInstance is the only way to obtain a container. The repositories and API
     * adapters below read adapter fields assigned earlier in this constructor.
     */
    private DependencyContainer() {
        // Every adapter uses this one resolver, taken from the application context at first use.
        ContentResolver contentResolver = TermiusApplication.getAppContext().getContentResolver();
        // Built once and passed to every adapter below, so all of them share the same key
        // settings.
        CollectingCipherWrapper localCryptor = createLocalCryptor();
        // The adapters have no dependency on one another; each needs only the resolver and the
        // cryptor.
        hostsDbAdapter = new HostsDBAdapter(contentResolver, localCryptor);
        groupDbAdapter = new GroupDBAdapter(contentResolver, localCryptor);
        identityDBAdapter = new IdentityDBAdapter(contentResolver, localCryptor);
        sshKeyDBAdapter = new SshKeyDBAdapter(contentResolver, localCryptor);
        sshCertificateDBAdapter = new SshCertificateDBAdapter(contentResolver, localCryptor);
        knownHostsDbAdapter = new KnownHostsDBAdapter(contentResolver, localCryptor);
        pfRulesDbAdapter = new PFRulesDBAdapter(contentResolver, localCryptor);
        snippetDBAdapter = new SnippetDBAdapter(contentResolver, localCryptor);
        snippetHostDbAdapter = new SnippetHostDBAdapter(contentResolver, localCryptor);
        snippetPackageDbAdapter = new SnippetPackageDBAdapter(contentResolver, localCryptor);
        // Both last-connection adapters are built here and are combined again in historyApiAdapter
        // below.
        lastConnectionDbAdapter = new LastConnectionDBAdapter(contentResolver, localCryptor);
        lastConnectionCacheDbAdapter = new LastConnectionCacheDBAdapter(contentResolver, localCryptor);
        sshConfigDbAdapter = new SshConfigDBAdapter(contentResolver, localCryptor);
        multiKeyDBAdapter = new MultiKeyDBAdapter(contentResolver, localCryptor);
        localConfigDbAdapter = new LocalConfigDBAdapter(contentResolver, localCryptor);
        telnetConfigDbAdapter = new TelnetConfigDBAdapter(contentResolver, localCryptor);
        proxyDbAdapter = new ProxyDBAdapter(contentResolver, localCryptor);
        tagDbAdapter = new TagDBAdapter(contentResolver, localCryptor);
        tagHostDbAdapter = new TagHostDBAdapter(contentResolver, localCryptor);
        chainHostsDbAdapter = new ChainHostsDBAdapter(contentResolver, localCryptor);
        // The three adapters created inline here are fresh instances on the same resolver and
        // cryptor, not the shared sshConfigDbAdapter, telnetConfigDbAdapter and proxyDbAdapter
        // fields. The other arguments are the shared ones.
        hostsRepository = new HostDbRepository(hostsDbAdapter, groupDbAdapter,
                localConfigDbAdapter,
                new SshConfigDBAdapter(contentResolver, localCryptor),
                new TelnetConfigDBAdapter(contentResolver, localCryptor),
                identityDBAdapter, sshKeyDBAdapter,
                new ProxyDBAdapter(contentResolver, localCryptor));
        // Reads identityDBAdapter and sshKeyDBAdapter, which must be assigned above, because Java
        // rejects reading a blank final field by simple name before its assignment.
        identityRepository = new IdentityDbRepository(identityDBAdapter, sshKeyDBAdapter);
        // Wraps both last-connection adapters, the cache one first.
        historyApiAdapter = new HistoryApiAdapter(lastConnectionCacheDbAdapter, lastConnectionDbAdapter);
        knownHostsApiAdapter = new KnownHostsApiAdapter(knownHostsDbAdapter);
        sshKeyApiAdapter = new SshKeyApiAdapter(sshKeyDBAdapter);
        sshCertificateApiAdapter = new SshCertificateApiAdapter(sshCertificateDBAdapter);
        identityApiAdapter = new IdentityApiAdapter(identityDBAdapter);
        pfRulesApiAdapter = new PFRulesApiAdapter(pfRulesDbAdapter);
        snippetApiAdapter = new SnippetApiAdapter(snippetDBAdapter);
        snippetHostApiAdapter = new SnippetHostApiAdapter(snippetHostDbAdapter);
        snippetPackageApiAdapter = new SnippetPackageApiAdapter(snippetPackageDbAdapter);
        tagApiAdapter = new TagApiAdapter(tagDbAdapter);
        tagHostApiAdapter = new TagHostApiAdapter(tagHostDbAdapter);
        multiKeyApiAdapter = new MultiKeyApiAdapter(multiKeyDBAdapter);
    }

    /**
     * synchronized makes the null check and the construction atomic, so two threads calling at
     * once get the same container. Every call takes the lock, even after creation.
     */
    public static synchronized DependencyContainer getInstance() {
        // If the constructor throws, instance stays null and the next call tries again.
        if (instance == null) {
            instance = new DependencyContainer();
        }
        return instance;
    }

    /**
     * The cryptor of the secret fields of local rows, keyed with the stored account keys.
     */
    private static CollectingCipherWrapper createLocalCryptor() {
        // The keys and salts are read once, when the container is built.
        TermiusStorage storage = TermiusStorage.getInstance();
        // The encryption key, the HMAC key and their two salts go in, with a fresh
        // CryptorConfigBuilder for the key derivation.
        CipherSettings cipherSettings = new CipherSettings(storage.getEncryptionKey(), storage.getHmacKey(),
                storage.getCryptoSalt(), storage.getHmacSalt(), new KeyDerivation.CryptorConfigBuilder());
        return new CollectingCipherWrapper(cipherSettings);
    }

    /**
     * Each getter returns the instance built in the constructor, so repeated calls give the same
     * object.
     */
    public HostsDBAdapter getHostsDbAdapter() {
        return hostsDbAdapter;
    }

    public GroupDBAdapter getGroupDbAdapter() {
        return groupDbAdapter;
    }

    public IdentityDBAdapter getIdentityDBAdapter() {
        return identityDBAdapter;
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return sshKeyDBAdapter;
    }

    public SshCertificateDBAdapter getSshCertificateDBAdapter() {
        return sshCertificateDBAdapter;
    }

    public KnownHostsDBAdapter getKnownHostsDbAdapter() {
        return knownHostsDbAdapter;
    }

    public PFRulesDBAdapter getPfRulesDbAdapter() {
        return pfRulesDbAdapter;
    }

    public SnippetDBAdapter getSnippetDBAdapter() {
        return snippetDBAdapter;
    }

    public SnippetHostDBAdapter getSnippetHostDbAdapter() {
        return snippetHostDbAdapter;
    }

    public SnippetPackageDBAdapter getSnippetPackageDbAdapter() {
        return snippetPackageDbAdapter;
    }

    public LastConnectionDBAdapter getLastConnectionDbAdapter() {
        return lastConnectionDbAdapter;
    }

    public LastConnectionCacheDBAdapter getLastConnectionCacheDbAdapter() {
        return lastConnectionCacheDbAdapter;
    }

    public LocalConfigDBAdapter getLocalConfigDbAdapter() {
        return localConfigDbAdapter;
    }

    public MultiKeyDBAdapter getMultiKeyDBAdapter() {
        return multiKeyDBAdapter;
    }

    /**
     * Wraps the same multiKeyDBAdapter that getMultiKeyDBAdapter returns, so both act on one
     * adapter.
     */
    public MultiKeyApiAdapter getMultiKeyApiAdapter() {
        return multiKeyApiAdapter;
    }

    /**
     * A hosts adapter that asks the given helper for a sync after each change.
     */
    public HostsApiAdapter getHostsApiAdapter(SyncServiceHelper syncServiceHelper) {
        // A new adapter on each call, built from the shared hosts, ssh config and identity
        // adapters. The helper passed in is used, not this container's own syncServiceHelper.
        return new HostsApiAdapter(hostsDbAdapter, sshConfigDbAdapter, identityDBAdapter, syncServiceHelper);
    }

    /**
     * The shared ssh config adapter, also given to each hosts API adapter; it is not the one
     * inside the hosts repository.
     */
    public SshConfigDBAdapter getSshConfigDbAdapter() {
        return sshConfigDbAdapter;
    }

    /**
     * The shared telnet config adapter; the hosts repository holds a separate instance.
     */
    public TelnetConfigDBAdapter getTelnetConfigDbAdapter() {
        return telnetConfigDbAdapter;
    }

    /**
     * The shared proxy adapter; the hosts repository holds a separate instance.
     */
    public ProxyDBAdapter getProxyDbAdapter() {
        return proxyDbAdapter;
    }

    public TagDBAdapter getTagDbAdapter() {
        return tagDbAdapter;
    }

    public TagHostDBAdapter getTagHostDbAdapter() {
        return tagHostDbAdapter;
    }

    public ChainHostsDBAdapter getChainHostsDbAdapter() {
        return chainHostsDbAdapter;
    }

    /**
     * The returned repository's ssh config, telnet config and proxy adapters are different objects
     * from those returned by getSshConfigDbAdapter, getTelnetConfigDbAdapter and
     * getProxyDbAdapter.
     */
    public HostDbRepository getHostsRepository() {
        return hostsRepository;
    }

    /**
     * Backed by the same identity and key adapters that getIdentityDBAdapter and
     * getSshKeyDBAdapter return.
     */
    public IdentityDbRepository getIdentityRepository() {
        return identityRepository;
    }

    /**
     * Shares both last-connection adapters with getLastConnectionDbAdapter and
     * getLastConnectionCacheDbAdapter.
     */
    public HistoryApiAdapter getHistoryApiAdapter() {
        return historyApiAdapter;
    }

    public KnownHostsApiAdapter getKnownHostsApiAdapter() {
        return knownHostsApiAdapter;
    }

    /**
     * Wraps the shared sshKeyDBAdapter, which both repositories also use.
     */
    public SshKeyApiAdapter getSshKeyApiAdapter() {
        return sshKeyApiAdapter;
    }

    public SshCertificateApiAdapter getSshCertificateApiAdapter() {
        return sshCertificateApiAdapter;
    }

    public IdentityApiAdapter getIdentityApiAdapter() {
        return identityApiAdapter;
    }

    public PFRulesApiAdapter getPfRulesApiAdapter() {
        return pfRulesApiAdapter;
    }

    public SnippetApiAdapter getSnippetApiAdapter() {
        return snippetApiAdapter;
    }

    public SnippetHostApiAdapter getSnippetHostApiAdapter() {
        return snippetHostApiAdapter;
    }

    public SnippetPackageApiAdapter getSnippetPackageApiAdapter() {
        return snippetPackageApiAdapter;
    }

    public TagApiAdapter getTagApiAdapter() {
        return tagApiAdapter;
    }

    public TagHostApiAdapter getTagHostApiAdapter() {
        return tagHostApiAdapter;
    }

    /**
     * The helper created with the container; callers of getHostsApiAdapter may pass this one or
     * another.
     */
    public SyncServiceHelper getSyncServiceHelper() {
        return syncServiceHelper;
    }
}
