/*
 * Turns one rejected bulk-sync request into a confirmation dialog and, if the user agrees, deletes
 * the matching local object and starts a full sync. showMergeIssue accepts a request only when no
 * dialog is up and both ids and the error message are present. It then formats the message from
 * simplifyObjectType and describeObject and stores the sync helper. describeObject also stores the
 * type's resolver in pendingResolver, which resolveAndSync later invokes with the request's ids.
 * The remove methods clear or delete rows that point at the object before removing it, using the
 * local id when one is given and otherwise the remote id.
 */
package lannovio;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;

import app.di.DependencyContainer;
import app.di.ServiceLocator;
import app.sync3.HostDbRepository;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import logging.ExceptionLogger;

import kotlinx.serialization.internal.StringSerializer;

/**
 * Shows one sync merge conflict to the user and, if confirmed, deletes the conflicting local
 * object and starts a full sync. Only one dialog is handled per instance.
 */
public final class MergeIssueDialog {
    /**
     * True while a dialog is on screen, so the guard in showMergeIssue blocks a second one until it
     * is dismissed.
     */
    private boolean dialogShown;

    // Server-side set names of the syncable object types.
    public enum SetKind {
        /**
         * describeObject compares the request's object type to these strings with a null-safe
         * equals, so a type must match exactly, case included. A type with no constant here
         * reaches the logged "Cannot handle" branch and gets no resolver.
         */
        Group("group_set"),
        SshConfig("sshconfig_set"),
        TelnetConfig("telnetconfig_set"),
        Host("host_set"),
        Identity("identity_set"),
        PfRule("pfrule_set"),
        Tag("tag_set"),
        TagHost("taghost_set"),
        HostSnippet("hostsnippet_set"),
        Proxy("proxycommand_set"),
        Snippet("snippet_set"),
        KnownHost("knownhost_set"),
        HostChain("hostchain_set"),
        /**
         * This set name does not follow the constant's name, so lookups must go through getSetName
         * and not name() or the enum's string form.
         */
        SshKey("sshkeycrypt_set");

        /**
         * Cached entry list, handed out by getEntries so callers don't allocate a new values()
         * array each time.
         */
        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
        private final String setName;

        SetKind(String setName) {
            this.setName = setName;
        }

        public static EnumEntries getEntries() {
            return $ENTRIES;
        }

        public final String getSetName() {
            return this.setName;
        }
    }

    /**
     * Stored by showMergeIssue and used only when the user confirms. resolveAndSync calls it
     * without a null check, so it relies on showMergeIssue having run first on this instance. Each
     * accepted showMergeIssue call replaces it.
     */
    private SyncServiceHelper syncServiceHelper;
    /**
     * Set as a side effect of describeObject, so it always matches the type of the last described
     * request. It stays null for unknown types, which resolveAndSync logs instead of deleting
     * anything.
     */
    private Function2 pendingResolver = null;
    /**
     * Used only to encode the object type into the error log when no resolver exists.
     */
    private final kotlinx.serialization.json.Json errorFormatter = ServiceLocator.INSTANCE.getJsonConfig();

    /**
     * The local id wins over the remote id. A missing row or a null title yields "" rather than
     * null.
     */
    private final String describeGroup(Long localId, Long remoteId) {
        String title;
        GroupDBAdapter groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        // When a local id is given, the remote id is never consulted, even if the local lookup
        // finds nothing. For example, local id 7 with no row and remote id 40 gives "" without
        // trying 40. Every describe and remove method here makes the same local-first choice.
        if (localId != null) {
            GroupDBModel groupDBModel = (GroupDBModel) groupDbAdapter.getItemByLocalId(localId);
            // The assignment inside the condition reads the title once and returns that same
            // value.
            return (groupDBModel == null || (title = groupDBModel.getTitle()) == null) ? "" : title;
        }
        if (remoteId != null) {
            GroupDBModel remoteGroup = (GroupDBModel) groupDbAdapter.getItemByRemoteId(remoteId);
            return (remoteGroup == null || (title = remoteGroup.getTitle()) == null) ? "" : title;
        }
        return "";
    }

    /**
     * Local hosts are labelled through the sync repository, remote ones by the stored title.
     * Returns "" if nothing is found.
     */
    private final String describeHost(Long localId, Long remoteId) {
        DbAdapterAbstract hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        HostDbRepository syncManager = DependencyContainer.getInstance().getHostsRepository();
        String label = "";
        if (localId != null) {
            // getHostById takes the local id, and a missing host leaves the label as "".
            Host hostByLocalId = syncManager.getHostById(localId);
            if (hostByLocalId != null) {
                label = hostByLocalId.getHeaderText();
            }
        } else if (remoteId != null) {
            HostDBModel hostDBModel = (HostDBModel) hostsDbAdapter.getItemByRemoteId(remoteId);
            // A found row with a null title and a missing row both leave the label as "".
            String title = hostDBModel != null ? hostDBModel.getTitle() : null;
            if (title != null) {
                label = title;
            }
        }
        return label;
    }

    /**
     * Unlike the plain lookups, a missing chain is logged and still gets an id-based text, so the
     * dialog never shows an empty name.
     */
    private final String describeHostChain(Long localId, Long remoteId) {
        ChainHostsDBModel chainHostsDBModel;
        DbAdapterAbstract chainHostsDbAdapter = DependencyContainer.getInstance().getChainHostsDbAdapter();
        if (localId != null) {
            chainHostsDBModel = (ChainHostsDBModel) chainHostsDbAdapter.getItemByLocalId(localId);
        } else {
            // With neither id the model is null, so the error is logged and the fallback text
            // reads "localId = null; remoteId = null".
            chainHostsDBModel = remoteId != null ? (ChainHostsDBModel) chainHostsDbAdapter.getItemByRemoteId(remoteId) : null;
        }
        if (chainHostsDBModel != null) {
            return "Host chain " + chainHostsDBModel.getChainigHosts();
        }
        // The exception is only logged, not thrown, so the dialog still opens with the id-based
        // text.
        ExceptionLogger.Logger.e(new IllegalArgumentException("MergeIssueDialog hostchain_set ChainHostsDBModel is null"));
        return "Host chain model with localId = " + localId + "; remoteId = " + remoteId;
    }

    /**
     * Falls back to raw host and snippet ids when either linked row is gone, and to the link ids
     * when the link itself is missing.
     */
    private final String describeHostSnippet(Long localId, Long remoteId) {
        SnippetHostDBModel snippetHostDBModel;
        DbAdapterAbstract snippetHostDbAdapter = DependencyContainer.getInstance().getSnippetHostDbAdapter();
        DbAdapterAbstract hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        DbAdapterAbstract snippetDbAdapter = DependencyContainer.getInstance().getSnippetDBAdapter();
        if (localId != null) {
            snippetHostDBModel = (SnippetHostDBModel) snippetHostDbAdapter.getItemByLocalId(localId);
        } else {
            snippetHostDBModel = remoteId != null ? (SnippetHostDBModel) snippetHostDbAdapter.getItemByRemoteId(remoteId) : null;
        }
        if (snippetHostDBModel != null) {
            // The host and snippet are read by local id from the link's own fields, whichever id
            // found the link.
            HostDBModel host = (HostDBModel) hostsDbAdapter.getItemByLocalId(snippetHostDBModel.getHostId());
            SnippetDBModel snippet = (SnippetDBModel) snippetDbAdapter.getItemByLocalId(snippetHostDBModel.getSnippetId());
            // Example: a link holding host 5 and snippet 9 whose host row is gone reads
            // "Host'n'Snippet bulk model with 5 host and 9 snippet". With both rows present, the
            // host address and snippet title take the place of the two ids.
            return (host == null || snippet == null) ? "Host'n'Snippet bulk model with " + snippetHostDBModel.getHostId() + " host and " + snippetHostDBModel.getSnippetId() + " snippet" : "Host'n'Snippet bulk model with " + host.getAddress() + " host and " + snippet.getTitle() + " snippet";
        }
        // Logged, not thrown, so the dialog still opens with the link ids in its text.
        ExceptionLogger.Logger.e(new IllegalArgumentException("MergeIssueDialog hostsnippet_set SnippetHostDBModel is null"));
        return "Host'n'Snippet bulk model with localId = " + localId + "; remoteId = " + remoteId;
    }

    /**
     * Prefers a non-empty title and otherwise falls back to the username. This may return null
     * when the model exists without a username.
     */
    private final String describeIdentity(Long localId, Long remoteId) {
        IdentityDBModel idModel;
        IdentityDBAdapter identityDbAdapter = DependencyContainer.getInstance().getIdentityDBAdapter();
        if (localId != null) {
            idModel = (IdentityDBModel) identityDbAdapter.getItemByLocalId(localId);
        } else {
            idModel = remoteId != null ? (IdentityDBModel) identityDbAdapter.getItemByRemoteId(remoteId) : null;
        }
        if (idModel != null) {
            CharSequence title = idModel.getTitle();
            // An empty title counts as missing, so an identity titled "" is described by its
            // username. A missing model gives "".
            if (title != null && title.length() != 0) {
                return idModel.getTitle();
            }
        }
        return idModel != null ? idModel.getUsername() : "";
    }

    private final String describeKnownHost(Long localId, Long remoteId) {
        KnownHostsDBModel knownHostsDBModel;
        DbAdapterAbstract knownHostsDbAdapter = DependencyContainer.getInstance().getKnownHostsDbAdapter();
        if (localId != null) {
            knownHostsDBModel = (KnownHostsDBModel) knownHostsDbAdapter.getItemByLocalId(localId);
        } else {
            knownHostsDBModel = remoteId != null ? (KnownHostsDBModel) knownHostsDbAdapter.getItemByRemoteId(remoteId) : null;
        }
        if (knownHostsDBModel != null) {
            // The message goes through Html.fromHtml in showMergeIssue, where a plain newline
            // counts as HTML whitespace rather than a line break.
            return "Known host " + knownHostsDBModel.getHostname() + "\n" + knownHostsDBModel.getPublicKey();
        }
        // Logged, not thrown, so the dialog still opens with the id-based text.
        ExceptionLogger.Logger.e(new IllegalArgumentException("MergeIssueDialog knownhost_set KnownHostDBModel is null"));
        return "Known host model with localId = " + localId + "; remoteId = " + remoteId;
    }

    // Picks the resolver for the object type and returns a readable description of the object.
    private final String describeObject(String objectType, Long localId, Long remoteId) {
        // Branches are tested one at a time and the first match returns. Each branch sets
        // pendingResolver before calling its describe method, so the resolver is already in place
        // when the description is built. The describe method's text is returned as is.
        if (Intrinsics.areEqual(objectType, SetKind.Group.getSetName())) {
            this.pendingResolver = new GroupResolver(this);
            return describeGroup(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.Host.getSetName())) {
            this.pendingResolver = new HostResolver(this);
            return describeHost(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.SshConfig.getSetName())) {
            this.pendingResolver = new SshConfigResolver(this);
            return describeSshConfig(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.TelnetConfig.getSetName())) {
            this.pendingResolver = new TelnetConfigResolver(this);
            return describeTelnetConfig(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.Proxy.getSetName())) {
            this.pendingResolver = new ProxyCommandResolver(this);
            return describeProxy(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.Identity.getSetName())) {
            this.pendingResolver = new IdentityResolver(this);
            return describeIdentity(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.SshKey.getSetName())) {
            this.pendingResolver = new SshKeyResolver(this);
            return describeSshKey(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.Tag.getSetName())) {
            this.pendingResolver = new TagResolver(this);
            return describeTag(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.TagHost.getSetName())) {
            this.pendingResolver = new TagHostResolver(this);
            return describeTagHost(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.PfRule.getSetName())) {
            this.pendingResolver = new PortForwardingRuleResolver(this);
            return describePfRule(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.HostSnippet.getSetName())) {
            this.pendingResolver = new HostSnippetResolver(this);
            return describeHostSnippet(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.Snippet.getSetName())) {
            this.pendingResolver = new SnippetResolver(this);
            return describeSnippet(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.KnownHost.getSetName())) {
            this.pendingResolver = new KnownHostResolver(this);
            return describeKnownHost(localId, remoteId);
        }
        if (Intrinsics.areEqual(objectType, SetKind.HostChain.getSetName())) {
            this.pendingResolver = new HostChainResolver(this);
            return describeHostChain(localId, remoteId);
        }
        // Only whether the ids are present is logged, not their values.
        boolean hasLocalId = localId != null;
        // For an unlisted type "xyz_set" with both ids, the log reads "MergeIssueResolver cannot
        // handle xyz_set object hasLocalId=true; hasRemoteId=true".
        boolean hasRemoteId = remoteId != null;
        ExceptionLogger.Logger.e(new IllegalArgumentException("MergeIssueResolver cannot handle " + objectType + " object hasLocalId=" + hasLocalId + "; hasRemoteId=" + hasRemoteId));
        // Unlike the log entry, this display text includes the id values. pendingResolver is not
        // assigned on this path.
        return "Cannot handle " + objectType + " object with local id = " + localId + "; remote id = " + remoteId;
    }

    /**
     * The format string takes host, local port and remote port in that order. Locale.ENGLISH keeps
     * the digits ASCII.
     */
    private final String describePfRule(Long localId, Long remoteId) {
        RuleDBModel ruleDBModel;
        DbAdapterAbstract pfRulesDbAdapter = DependencyContainer.getInstance().getPfRulesDbAdapter();
        if (localId != null) {
            ruleDBModel = (RuleDBModel) pfRulesDbAdapter.getItemByLocalId(localId);
        } else {
            ruleDBModel = remoteId != null ? (RuleDBModel) pfRulesDbAdapter.getItemByRemoteId(remoteId) : null;
        }
        // A missing rule yields "" with nothing logged, so the dialog shows an empty name.
        if (ruleDBModel == null) {
            return "";
        }
        Locale locale = Locale.ENGLISH;
        String string = TermiusApplication.getInstance().getResources().getString(R.string.dialog_merge_issue_pfrule);
        // Arrays.copyOf with the same length only produces the varargs array, and the ports are
        // boxed as Integer. For example, a rule for host h with local port 8080 and remote port 80
        // passes h, 8080 and 80.
        String text = String.format(locale, string, Arrays.copyOf(new Object[]{ruleDBModel.getHost(), Integer.valueOf(ruleDBModel.getLocalPort()), Integer.valueOf(ruleDBModel.getRemotePort())}, 3));
        return text;
    }

    /**
     * A port of 0 or below is treated as unset and left out, e.g. "example:22" against just
     * "example".
     */
    private final String describeProxy(Long localId, Long remoteId) {
        ProxyDBModel proxyDBModel;
        String description;
        DbAdapterAbstract proxyDbAdapter = DependencyContainer.getInstance().getProxyDbAdapter();
        if (localId != null) {
            proxyDBModel = (ProxyDBModel) proxyDbAdapter.getItemByLocalId(localId);
        } else {
            proxyDBModel = remoteId != null ? (ProxyDBModel) proxyDbAdapter.getItemByRemoteId(remoteId) : null;
        }
        if (proxyDBModel != null && proxyDBModel.getPort() > 0) {
            description = proxyDBModel.getHost() + ":" + proxyDBModel.getPort();
        } else if (proxyDBModel != null) {
            // With a port of 0 or below, the result is whatever getHost returns, so a null host
            // gives null here rather than "".
            description = proxyDBModel.getHost();
        } else {
            description = "";
        }
        return description;
    }

    private final String describeSnippet(Long localId, Long remoteId) {
        SnippetDBModel snippetDBModel;
        DbAdapterAbstract snippetDbAdapter = DependencyContainer.getInstance().getSnippetDBAdapter();
        if (localId != null) {
            snippetDBModel = (SnippetDBModel) snippetDbAdapter.getItemByLocalId(localId);
        } else {
            snippetDBModel = remoteId != null ? (SnippetDBModel) snippetDbAdapter.getItemByRemoteId(remoteId) : null;
        }
        if (snippetDBModel != null) {
            // String concatenation turns a null title into "Snippet model null" rather than
            // falling back to the ids.
            return "Snippet model " + snippetDBModel.getTitle();
        }
        // Logged, not thrown, so the dialog still opens with the id-based text.
        ExceptionLogger.Logger.e(new IllegalArgumentException("MergeIssueDialog snippet_set SnippetDBModel is null"));
        return "Snippet model with localId = " + localId + "; remoteId = " + remoteId;
    }

    /**
     * A config has no own name, so it is described by the first host using it, else the first
     * group, else a "not related" text.
     */
    private final String describeSshConfig(Long localId, Long remoteId) {
        DbAdapterAbstract hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        DbAdapterAbstract groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        ArrayList<HostDBModel> hosts = new ArrayList<>();
        ArrayList<GroupDBModel> groups = new ArrayList<>();
        if (localId != null) {
            // The where clause is built by concatenation, so local id 12 becomes "ssh_config_id =
            // 12". All matching hosts and groups are loaded, although only the first of each is
            // used.
            CollectionsKt.addAll(hosts, hostsDbAdapter.getItemList("ssh_config_id = " + localId));
            CollectionsKt.addAll(groups, groupDbAdapter.getItemList("ssh_config_id = " + localId));
        } else if (remoteId != null) {
            // An unknown remote id leaves both lists empty, which gives the "not related" text.
            SshRemoteConfigDBModel sshRemoteConfigDBModel = (SshRemoteConfigDBModel) DependencyContainer.getInstance().getSshConfigDbAdapter().getItemByRemoteId(remoteId);
            if (sshRemoteConfigDBModel != null) {
                // Hosts and groups are queried by the config's local row id, so the remote id is
                // first resolved to getIdInDatabase.
                CollectionsKt.addAll(hosts, hostsDbAdapter.getItemList("ssh_config_id = " + sshRemoteConfigDBModel.getIdInDatabase()));
                CollectionsKt.addAll(groups, groupDbAdapter.getItemList("ssh_config_id = " + sshRemoteConfigDBModel.getIdInDatabase()));
            }
        }
        // The text is chosen in this order: the first host's address, else the first group's
        // title, else the not-related text. For example, no hosts and two groups give the group
        // text with whichever group the query returned first. This String.format uses the default
        // locale, unlike the pfrule and tag-host texts, which set Locale.ENGLISH.
        String text = !hosts.isEmpty() ? String.format(TermiusApplication.getInstance().getString(R.string.dialog_merge_issue_ssh_config), Arrays.copyOf(new Object[]{hosts.get(0).getAddress()}, 1)) : !groups.isEmpty() ? String.format(TermiusApplication.getInstance().getString(R.string.dialog_merge_issue_ssh_config_group), Arrays.copyOf(new Object[]{groups.get(0).getTitle()}, 1)) : TermiusApplication.getInstance().getString(R.string.dialog_merge_issue_ssh_config_not_related);
        return text;
    }

    private final String describeSshKey(Long localId, Long remoteId) {
        SshKeyDBModel sshKeyDBModel;
        DbAdapterAbstract sshKeyDbAdapter = DependencyContainer.getInstance().getSshKeyDBAdapter();
        if (localId != null) {
            sshKeyDBModel = (SshKeyDBModel) sshKeyDbAdapter.getItemByLocalId(localId);
        } else {
            sshKeyDBModel = remoteId != null ? (SshKeyDBModel) sshKeyDbAdapter.getItemByRemoteId(remoteId) : null;
        }
        // A missing key and a key with a null label both give "".
        String label = sshKeyDBModel != null ? sshKeyDBModel.getLabel() : null;
        return label == null ? "" : label;
    }

    private final String describeTag(Long localId, Long remoteId) {
        TagDBModel tagDBModel;
        DbAdapterAbstract tagDbAdapter = DependencyContainer.getInstance().getTagDbAdapter();
        if (localId != null) {
            tagDBModel = (TagDBModel) tagDbAdapter.getItemByLocalId(localId);
        } else {
            tagDBModel = remoteId != null ? (TagDBModel) tagDbAdapter.getItemByRemoteId(remoteId) : null;
        }
        // A missing tag and a null title both give "".
        String title = tagDBModel != null ? tagDBModel.getTitle() : null;
        return title == null ? "" : title;
    }

    private final String describeTagHost(Long localId, Long remoteId) {
        TagHostDBModel tagHostDBModel;
        DbAdapterAbstract tagHostDbAdapter = DependencyContainer.getInstance().getTagHostDbAdapter();
        DbAdapterAbstract tagDbAdapter = DependencyContainer.getInstance().getTagDbAdapter();
        DbAdapterAbstract hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        if (localId != null) {
            tagHostDBModel = (TagHostDBModel) tagHostDbAdapter.getItemByLocalId(localId);
        } else {
            tagHostDBModel = remoteId != null ? (TagHostDBModel) tagHostDbAdapter.getItemByRemoteId(remoteId) : null;
        }
        if (tagHostDBModel != null) {
            // Tag and host are looked up by local id from the link's fields, whichever id found
            // the link.
            TagDBModel tag = (TagDBModel) tagDbAdapter.getItemByLocalId(tagHostDBModel.getTagId());
            HostDBModel host = (HostDBModel) hostsDbAdapter.getItemByLocalId(tagHostDBModel.getHostId());
            // If either side is gone, the result is "" and nothing is logged, unlike the
            // host-snippet text, which falls back to the raw ids.
            if (tag == null || host == null) {
                return "";
            }
            Locale locale = Locale.ENGLISH;
            String string = TermiusApplication.getInstance().getResources().getString(R.string.dialog_merge_issue_tag_host);
            // The host address goes in first and the tag title second, formatted with
            // Locale.ENGLISH.
            String text = String.format(locale, string, Arrays.copyOf(new Object[]{host.getAddress(), tag.getTitle()}, 2));
            return text;
        }
        // A missing link also gives "" without a log entry.
        return "";
    }

    private final String describeTelnetConfig(Long localId, Long remoteId) {
        DbAdapterAbstract hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        DbAdapterAbstract groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        ArrayList<HostDBModel> hosts = new ArrayList<>();
        ArrayList<GroupDBModel> groups = new ArrayList<>();
        if (localId != null) {
            // Same shape as describeSshConfig but keyed on telnet_config_id, so local id 3 queries
            // "telnet_config_id = 3".
            CollectionsKt.addAll(hosts, hostsDbAdapter.getItemList("telnet_config_id = " + localId));
            CollectionsKt.addAll(groups, groupDbAdapter.getItemList("telnet_config_id = " + localId));
        } else if (remoteId != null) {
            // This is not null-checked, unlike the SSH variant. A missing remote row throws here.
            TelnetRemoteConfigDBModel telnetRemoteConfigDBModel = (TelnetRemoteConfigDBModel) DependencyContainer.getInstance().getTelnetConfigDbAdapter().getItemByRemoteId(remoteId);
            CollectionsKt.addAll(hosts, hostsDbAdapter.getItemList("telnet_config_id = " + telnetRemoteConfigDBModel.getIdInDatabase()));
            CollectionsKt.addAll(groups, groupDbAdapter.getItemList("telnet_config_id = " + telnetRemoteConfigDBModel.getIdInDatabase()));
        }
        // Same order of choice as the SSH text: the first host's address, else the first group's
        // title, else the telnet not-related text, all with the default locale.
        String text = !hosts.isEmpty() ? String.format(TermiusApplication.getInstance().getString(R.string.dialog_merge_issue_telnet_config), Arrays.copyOf(new Object[]{hosts.get(0).getAddress()}, 1)) : !groups.isEmpty() ? String.format(TermiusApplication.getInstance().getString(R.string.dialog_merge_issue_telnet_config_group), Arrays.copyOf(new Object[]{groups.get(0).getTitle()}, 1)) : TermiusApplication.getInstance().getString(R.string.dialog_merge_issue_telnet_config_not_related);
        return text;
    }

    /**
     * Hosts and subgroups are moved to the root rather than deleted, so removing the group does
     * not cascade.
     */
    private final void detachGroupChildren(long groupId) {
        GroupDBAdapter groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        HostsDBAdapter hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        // Hosts are fetched by this group's id, and each is saved with a null group id through
        // editByLocalId, one write per host.
        Iterable<HostDBModel> hostsInGroup = hostsDbAdapter.getItemsListByGroupId(Long.valueOf(groupId));
        for (HostDBModel hostDBModel : hostsInGroup) {
            hostDBModel.setGroupId(null);
            hostsDbAdapter.editByLocalId(hostDBModel.getIdInDatabase(), hostDBModel);
        }
        // Only the groups returned for this id are re-parented. Nothing here recurses, so their
        // own subgroups keep pointing at them and move up with them.
        Iterable<GroupDBModel> childGroups = groupDbAdapter.getItemsListByGroupId(Long.valueOf(groupId));
        for (GroupDBModel groupDBModel : childGroups) {
            groupDBModel.setParentGroupId(null);
            groupDbAdapter.editByLocalId(groupDBModel.getIdInDatabase(), groupDBModel);
        }
    }

    /**
     * Tag and snippet links are dropped by raw where clause before the host row is removed, so no
     * link points at a deleted host.
     */
    private final void deleteHostDependents(long hostId) {
        DbAdapterAbstract tagHostDbAdapter = DependencyContainer.getInstance().getTagHostDbAdapter();
        DbAdapterAbstract snippetHostDbAdapter = DependencyContainer.getInstance().getSnippetHostDbAdapter();
        // Links are removed in bulk by where clause, unlike deleteSnippetHosts and deleteTagHosts,
        // which load each link and remove it by local id.
        tagHostDbAdapter.remove("host_id == " + hostId);
        snippetHostDbAdapter.remove("host_id == " + hostId);
    }

    private final void deleteSnippetHosts(long snippetId) {
        DbAdapterAbstract snippetHostDbAdapter = DependencyContainer.getInstance().getSnippetHostDbAdapter();
        // Every link with this snippet id is loaded and removed one by one by its local id. With
        // no links the loop does nothing, and the caller still removes the snippet.
        Iterable<SnippetHostDBModel> itemList = snippetHostDbAdapter.getItemList("snippet_id = " + snippetId);
        Iterator<SnippetHostDBModel> it = itemList.iterator();
        while (it.hasNext()) {
            snippetHostDbAdapter.removeItemByLocalId(Long.valueOf(it.next().getIdInDatabase()));
        }
    }

    private final void deleteTagHosts(long tagId) {
        DbAdapterAbstract tagHostDbAdapter = DependencyContainer.getInstance().getTagHostDbAdapter();
        // Same load-then-remove pattern as deleteSnippetHosts, keyed on tag_id, so hosts lose the
        // tag but are themselves kept.
        Iterable<TagHostDBModel> itemList = tagHostDbAdapter.getItemList("tag_id = " + tagId);
        Iterator<TagHostDBModel> it = itemList.iterator();
        while (it.hasNext()) {
            tagHostDbAdapter.removeItemByLocalId(Long.valueOf(it.next().getIdInDatabase()));
        }
    }

    /**
     * Clears the identity from SSH configs, telnet configs and proxies so that none of them keeps
     * a dangling identity_id.
     */
    private final void detachIdentityReferences(long identityId) {
        DbAdapterAbstract sshConfigDbAdapter = DependencyContainer.getInstance().getSshConfigDbAdapter();
        DbAdapterAbstract telnetConfigDbAdapter = DependencyContainer.getInstance().getTelnetConfigDbAdapter();
        DbAdapterAbstract proxyDbAdapter = DependencyContainer.getInstance().getProxyDbAdapter();
        // Each of the three tables is queried with the identity's local id. Matching rows are kept
        // and saved back with a null identity id, one write per row.
        Iterable<SshRemoteConfigDBModel> sshConfigs = sshConfigDbAdapter.getItemList("identity_id = " + identityId);
        Iterator<SshRemoteConfigDBModel> sshIterator = sshConfigs.iterator();
        while (sshIterator.hasNext()) {
            SshRemoteConfigDBModel sshConfig = sshIterator.next();
            sshConfig.setIdentityId(null);
            sshConfigDbAdapter.editByLocalId(sshConfig.getIdInDatabase(), sshConfig);
        }
        Iterable<TelnetRemoteConfigDBModel> telnetConfigs = telnetConfigDbAdapter.getItemList("identity_id = " + identityId);
        Iterator<TelnetRemoteConfigDBModel> telnetIterator = telnetConfigs.iterator();
        while (telnetIterator.hasNext()) {
            TelnetRemoteConfigDBModel telnetConfig = telnetIterator.next();
            telnetConfig.setIdentityId(null);
            telnetConfigDbAdapter.editByLocalId(telnetConfig.getIdInDatabase(), telnetConfig);
        }
        Iterable<ProxyDBModel> proxies = proxyDbAdapter.getItemList("identity_id = " + identityId);
        Iterator<ProxyDBModel> proxyIterator = proxies.iterator();
        while (proxyIterator.hasNext()) {
            ProxyDBModel proxy = proxyIterator.next();
            proxy.setIdentityId(null);
            proxyDbAdapter.editByLocalId(proxy.getIdInDatabase(), proxy);
        }
    }

    private final void detachProxyReferences(long proxyId) {
        DbAdapterAbstract sshConfigDbAdapter = DependencyContainer.getInstance().getSshConfigDbAdapter();
        ArrayList<SshRemoteConfigDBModel> sshConfigs = new ArrayList<>();
        // Only SSH configs are searched for proxy_id. The results are copied into a list first,
        // and each match is saved with a null proxy id.
        CollectionsKt.addAll(sshConfigs, sshConfigDbAdapter.getItemList("proxy_id = " + proxyId));
        Iterator<SshRemoteConfigDBModel> it = sshConfigs.iterator();
        while (it.hasNext()) {
            SshRemoteConfigDBModel next = it.next();
            next.setProxyId(null);
            sshConfigDbAdapter.editByLocalId(next.getIdInDatabase(), next);
        }
    }

    private final void detachSshConfigReferences(long sshConfigId) {
        DbAdapterAbstract hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        DbAdapterAbstract groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        ArrayList<HostDBModel> hosts = new ArrayList<>();
        ArrayList<GroupDBModel> groups = new ArrayList<>();
        // Both queries run before any row is edited. Then hosts and groups each get a null SSH
        // config id and are saved one by one by local id.
        CollectionsKt.addAll(hosts, hostsDbAdapter.getItemList("ssh_config_id = " + sshConfigId));
        CollectionsKt.addAll(groups, groupDbAdapter.getItemList("ssh_config_id = " + sshConfigId));
        Iterator<HostDBModel> hostIterator = hosts.iterator();
        while (hostIterator.hasNext()) {
            HostDBModel host = hostIterator.next();
            host.setSshConfigId(null);
            hostsDbAdapter.editByLocalId(host.getIdInDatabase(), host);
        }
        Iterator<GroupDBModel> groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            GroupDBModel group = groupIterator.next();
            group.setSshConfigId(null);
            groupDbAdapter.editByLocalId(group.getIdInDatabase(), group);
        }
    }

    private final void detachSshKeyReferences(long sshKeyId) {
        DbAdapterAbstract identityDbAdapter = DependencyContainer.getInstance().getIdentityDBAdapter();
        // Identities that used the key are kept and saved with a null key id, so the caller
        // deletes only the key itself.
        Iterable<IdentityDBModel> itemList = identityDbAdapter.getItemList("ssh_key_id = " + sshKeyId);
        Iterator<IdentityDBModel> it = itemList.iterator();
        while (it.hasNext()) {
            IdentityDBModel next = it.next();
            next.setSshKeyId(null);
            identityDbAdapter.editByLocalId(next.getIdInDatabase(), next);
        }
    }

    private final void detachTelnetConfigReferences(long telnetConfigId) {
        DbAdapterAbstract hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        DbAdapterAbstract groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        ArrayList<HostDBModel> hosts = new ArrayList<>();
        ArrayList<GroupDBModel> groups = new ArrayList<>();
        // Same as detachSshConfigReferences but on telnet_config_id, clearing the telnet config id
        // of each matching host and group.
        CollectionsKt.addAll(hosts, hostsDbAdapter.getItemList("telnet_config_id = " + telnetConfigId));
        CollectionsKt.addAll(groups, groupDbAdapter.getItemList("telnet_config_id = " + telnetConfigId));
        Iterator<HostDBModel> hostIterator = hosts.iterator();
        while (hostIterator.hasNext()) {
            HostDBModel host = hostIterator.next();
            host.setTelnetConfigId(null);
            hostsDbAdapter.editByLocalId(host.getIdInDatabase(), host);
        }
        Iterator<GroupDBModel> groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            GroupDBModel group = groupIterator.next();
            group.setTelnetConfigId(null);
            groupDbAdapter.editByLocalId(group.getIdInDatabase(), group);
        }
    }

    /**
     * Dependents are detached before the row is removed. For a remote id the local row must be
     * found first, because dependents are keyed by local id; an unknown remote id does nothing.
     */
    private final void removeGroup(Long localId, Long remoteId) {
        DbAdapterAbstract groupDbAdapter = DependencyContainer.getInstance().getGroupDbAdapter();
        // With the ids of a request accepted by showMergeIssue, both ids are non-null, so this
        // local-id branch is the one taken.
        if (localId != null) {
            detachGroupChildren(localId.longValue());
            groupDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            GroupDBModel groupDBModel = (GroupDBModel) groupDbAdapter.getItemByRemoteId(remoteId);
            if (groupDBModel != null) {
                detachGroupChildren(groupDBModel.getIdInDatabase());
                // Children were detached by the local row id found from the remote one, and the
                // group is then removed by its remote id.
                groupDbAdapter.removeItemByRemoteId(remoteId);
            }
        }
    }

    private final void removeHost(Long localId, Long remoteId) {
        DbAdapterAbstract hostsDbAdapter = DependencyContainer.getInstance().getHostsDbAdapter();
        if (localId != null) {
            deleteHostDependents(localId.longValue());
            hostsDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            // An unknown remote id does nothing at all, including the link cleanup.
            HostDBModel hostDBModel = (HostDBModel) hostsDbAdapter.getItemByRemoteId(remoteId);
            if (hostDBModel != null) {
                deleteHostDependents(hostDBModel.getIdInDatabase());
                hostsDbAdapter.removeItemByRemoteId(remoteId);
            }
        }
    }

    /**
     * Chains, host-snippet links, known hosts, rules and tag-host links have no dependents here,
     * so they are deleted directly.
     */
    private final void removeHostChain(Long localId, Long remoteId) {
        DbAdapterAbstract chainHostsDbAdapter = DependencyContainer.getInstance().getChainHostsDbAdapter();
        if (localId != null) {
            chainHostsDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            // With neither id given, nothing is deleted, as with the other plain removals.
            chainHostsDbAdapter.removeItemByRemoteId(remoteId);
        }
    }

    private final void removeHostSnippet(Long localId, Long remoteId) {
        DbAdapterAbstract snippetHostDbAdapter = DependencyContainer.getInstance().getSnippetHostDbAdapter();
        if (localId != null) {
            // Only the link row goes; the host and snippet it joins are untouched.
            snippetHostDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            snippetHostDbAdapter.removeItemByRemoteId(remoteId);
        }
    }

    private final void removeIdentity(Long localId, Long remoteId) {
        DbAdapterAbstract identityDbAdapter = DependencyContainer.getInstance().getIdentityDBAdapter();
        if (localId != null) {
            // SSH configs, telnet configs and proxies using this identity are cleared first, so
            // they survive without one.
            detachIdentityReferences(localId.longValue());
            identityDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            IdentityDBModel identityDBModel = (IdentityDBModel) identityDbAdapter.getItemByRemoteId(remoteId);
            if (identityDBModel != null) {
                // The remote path detaches by the local row id found for the remote one, because
                // the reference queries use that id.
                detachIdentityReferences(identityDBModel.getIdInDatabase());
                identityDbAdapter.removeItemByRemoteId(remoteId);
            }
        }
    }

    private final void removeKnownHost(Long localId, Long remoteId) {
        DbAdapterAbstract knownHostsDbAdapter = DependencyContainer.getInstance().getKnownHostsDbAdapter();
        if (localId != null) {
            knownHostsDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            knownHostsDbAdapter.removeItemByRemoteId(remoteId);
        }
    }

    private final void removePfRule(Long localId, Long remoteId) {
        DbAdapterAbstract pfRulesDbAdapter = DependencyContainer.getInstance().getPfRulesDbAdapter();
        if (localId != null) {
            pfRulesDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            pfRulesDbAdapter.removeItemByRemoteId(remoteId);
        }
    }

    private final void removeProxy(Long localId, Long remoteId) {
        DbAdapterAbstract proxyDbAdapter = DependencyContainer.getInstance().getProxyDbAdapter();
        if (localId != null) {
            // SSH configs pointing at this proxy lose their proxy id first, and the configs
            // themselves remain.
            detachProxyReferences(localId.longValue());
            proxyDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            ProxyDBModel proxyDBModel = (ProxyDBModel) proxyDbAdapter.getItemByRemoteId(remoteId);
            if (proxyDBModel != null) {
                detachProxyReferences(proxyDBModel.getIdInDatabase());
                proxyDbAdapter.removeItemByRemoteId(remoteId);
            }
        }
    }

    private final void removeSnippet(Long localId, Long remoteId) {
        DbAdapterAbstract snippetDbAdapter = DependencyContainer.getInstance().getSnippetDBAdapter();
        if (localId != null) {
            // Host links to the snippet are deleted rather than cleared, and then the snippet row
            // is removed.
            deleteSnippetHosts(localId.longValue());
            snippetDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            SnippetDBModel snippetDBModel = (SnippetDBModel) snippetDbAdapter.getItemByRemoteId(remoteId);
            if (snippetDBModel != null) {
                deleteSnippetHosts(snippetDBModel.getIdInDatabase());
                snippetDbAdapter.removeItemByRemoteId(remoteId);
            }
        }
    }

    private final void removeSshConfig(Long localId, Long remoteId) {
        DbAdapterAbstract sshConfigDbAdapter = DependencyContainer.getInstance().getSshConfigDbAdapter();
        if (localId != null) {
            // Hosts and groups using this config are detached first and keep existing without an
            // SSH config.
            detachSshConfigReferences(localId.longValue());
            sshConfigDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            SshRemoteConfigDBModel sshRemoteConfigDBModel = (SshRemoteConfigDBModel) sshConfigDbAdapter.getItemByRemoteId(remoteId);
            if (sshRemoteConfigDBModel != null) {
                detachSshConfigReferences(sshRemoteConfigDBModel.getIdInDatabase());
                sshConfigDbAdapter.removeItemByRemoteId(remoteId);
            }
        }
    }

    private final void removeSshKey(Long localId, Long remoteId) {
        DbAdapterAbstract sshKeyDbAdapter = DependencyContainer.getInstance().getSshKeyDBAdapter();
        if (localId != null) {
            // Identities using the key are detached first and keep existing.
            detachSshKeyReferences(localId.longValue());
            sshKeyDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            SshKeyDBModel sshKeyDBModel = (SshKeyDBModel) sshKeyDbAdapter.getItemByRemoteId(remoteId);
            if (sshKeyDBModel != null) {
                detachSshKeyReferences(sshKeyDBModel.getIdInDatabase());
                sshKeyDbAdapter.removeItemByRemoteId(remoteId);
            }
        }
    }

    private final void removeTagHost(Long localId, Long remoteId) {
        DbAdapterAbstract tagHostDbAdapter = DependencyContainer.getInstance().getTagHostDbAdapter();
        if (localId != null) {
            // Only the link goes; the tag and the host stay.
            tagHostDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            tagHostDbAdapter.removeItemByRemoteId(remoteId);
        }
    }

    private final void removeTag(Long localId, Long remoteId) {
        DbAdapterAbstract tagDbAdapter = DependencyContainer.getInstance().getTagDbAdapter();
        if (localId != null) {
            // Tag-host links are deleted before the tag, so no link is left pointing at a removed
            // tag.
            deleteTagHosts(localId.longValue());
            tagDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            TagDBModel tagDBModel = (TagDBModel) tagDbAdapter.getItemByRemoteId(remoteId);
            if (tagDBModel != null) {
                deleteTagHosts(tagDBModel.getIdInDatabase());
                tagDbAdapter.removeItemByRemoteId(remoteId);
            }
        }
    }

    private final void removeTelnetConfig(Long localId, Long remoteId) {
        DbAdapterAbstract telnetConfigDbAdapter = DependencyContainer.getInstance().getTelnetConfigDbAdapter();
        if (localId != null) {
            // Hosts and groups using this telnet config are detached first and keep existing.
            detachTelnetConfigReferences(localId.longValue());
            telnetConfigDbAdapter.removeItemByLocalId(localId);
        } else if (remoteId != null) {
            TelnetRemoteConfigDBModel telnetRemoteConfigDBModel = (TelnetRemoteConfigDBModel) telnetConfigDbAdapter.getItemByRemoteId(remoteId);
            if (telnetRemoteConfigDBModel != null) {
                // Unlike describeTelnetConfig, this path checks for a missing row and then does
                // nothing.
                detachTelnetConfigReferences(telnetRemoteConfigDBModel.getIdInDatabase());
                telnetConfigDbAdapter.removeItemByRemoteId(remoteId);
            }
        }
    }

    // Removes the conflicting local object with the chosen resolver, then starts a full sync.
    private final void resolveAndSync(BulkBadRequest request) {
        // This is the resolver chosen by the describeObject call in showMergeIssue, which ran
        // before the dialog appeared, so it belongs to the type of the confirmed request.
        Function2 resolver = this.pendingResolver;
        if (resolver != null) {
            // Both ids are passed as boxed Longs straight from the request, and the resolver's
            // return value is ignored.
            resolver.invoke(request.getLocalId(), request.getRemoteId());
        } else {
            kotlinx.serialization.json.Json json = this.errorFormatter;
            String objectType = request.getObjectType();
            // Called before encoding, as part of the formatter's use pattern.
            json.getSerializersModule();
            // The string serializer encodes the type as a JSON string literal, so xyz_set is
            // logged as {"xyz_set"}, with quotes added and any special characters escaped.
            String encodedType = json.encodeToString(StringSerializer.INSTANCE, objectType);
            ExceptionLogger.Logger.e(new IllegalStateException("Cannot handle merge issue by error: " + request.getErrorMessage() + "; {" + encodedType + "}"));
        }
        // A full sync starts after every confirmation, including the branch where no resolver
        // existed and nothing was deleted.
        this.syncServiceHelper.startFullSync();
    }

    /**
     * Each public static resolve method forwards its ids to the matching private remove method on
     * the given dialog, without starting a sync. The others below follow the same one-line
     * pattern.
     */
    public static final void resolveGroup(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeGroup(localId, remoteId);
    }

    public static final void resolveHost(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeHost(localId, remoteId);
    }

    public static final void resolveHostChain(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeHostChain(localId, remoteId);
    }

    public static final void resolveHostSnippet(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeHostSnippet(localId, remoteId);
    }

    public static final void resolveIdentity(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeIdentity(localId, remoteId);
    }

    public static final void resolveKnownHost(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeKnownHost(localId, remoteId);
    }

    public static final void resolvePfRule(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removePfRule(localId, remoteId);
    }

    public static final void resolveProxy(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeProxy(localId, remoteId);
    }

    public static final void resolveSnippet(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeSnippet(localId, remoteId);
    }

    public static final void resolveSshConfig(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeSshConfig(localId, remoteId);
    }

    public static final void resolveSshKey(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeSshKey(localId, remoteId);
    }

    public static final void resolveTag(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeTag(localId, remoteId);
    }

    public static final void resolveTagHost(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeTagHost(localId, remoteId);
    }

    public static final void resolveTelnetConfig(MergeIssueDialog dialog, Long localId, Long remoteId) {
        dialog.removeTelnetConfig(localId, remoteId);
    }

    // Keeps only the part before the first underscore, e.g. "host" for "host_set".
    private final String simplifyObjectType(String objectType) {
        // A type without an underscore is returned unchanged, so "host" stays "host".
        if (StringsKt.contains(objectType, "_", false)) {
            // Split with limit 0 keeps every part and only the first is used, so "a_b_c" gives
            // "a", and a leading underscore, as in "_set", gives "".
            List parts = StringsKt.split(objectType, new String[]{"_"}, false, 0);
            // The list is copied into an array only to take element 0.
            objectType = ((String[]) parts.toArray(new String[0]))[0];
        }
        return objectType;
    }

    public final void showMergeIssue(Context context, BulkBadRequest request, SyncServiceHelper syncServiceHelper) {
        // Requests missing either id or the error message are ignored, so the resolvers always
        // receive both ids.
        if (this.dialogShown || request == null || request.getLocalId() == null || request.getRemoteId() == null || request.getErrorMessage() == null) {
            return;
        }
        // Set before the dialog is built and cleared only by the dismiss listener below, so if
        // building throws, this instance refuses every later request.
        this.dialogShown = true;
        // Replaced on each accepted call. Since a second dialog is refused while one is up, the
        // helper used on OK is the one passed with the shown request.
        this.syncServiceHelper = syncServiceHelper;
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(context).setTitle(R.string.dialog_title_merge_issue);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The resource receives two values in order: the shortened object type and the description
        // from describeObject.
        String string = context.getString(R.string.dialog_message_merge_issue);
        // describeObject also picks pendingResolver here, so it must run before any button click.
        // The message is parsed as HTML.
        String message = String.format(string, Arrays.copyOf(new Object[]{simplifyObjectType(request.getObjectType()), describeObject(request.getObjectType(), request.getLocalId(), request.getRemoteId())}, 2));
        // Both buttons cancel the dialog, and cancelling dismisses it, so the dismiss listener
        // clears dialogShown in every case. A back press also dismisses it without resolving
        // anything.
        builder.setMessage(Html.fromHtml(message)).setPositiveButton(R.string.dialog_positive_merge_issue, (dialogInterface, which) -> onPositiveClick(this, request, dialogInterface, which)).setNegativeButton(R.string.cancel, (dialogInterface, which) -> onNegativeClick(dialogInterface, which)).setOnDismissListener(dialogInterface -> this.dialogShown = false).show();
    }

    private static final void onPositiveClick(MergeIssueDialog mergeIssueDialog, BulkBadRequest bulkBadRequest, DialogInterface dialogInterface, int which) {
        // The dialog is dismissed before the deletion and sync run on this thread.
        dialogInterface.cancel();
        // Uses the request captured when this dialog was shown, not any later one.
        mergeIssueDialog.resolveAndSync(bulkBadRequest);
    }

    /**
     * Cancel only closes the dialog; no resolver runs and no sync starts.
     */
    private static final void onNegativeClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
