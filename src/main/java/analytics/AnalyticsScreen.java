/*
 * Holds the enum constants and two small count holders that Analytics writes into its log lines.
 * No enum overrides toString, so each constant appears in a line under its declared name, spelled
 * exactly as here. EntityPayload and ItemsRef supply their own key=value text.
 */
package analytics;

/**
 * The names that analytics reports use for screens, sources and targets.
 */
public final class AnalyticsScreen {

    /**
     * Private, so the class serves only as a namespace for its nested types.
     */
    private AnalyticsScreen() {
    }

    public enum ErrorType {
        SERIALIZATION_ERROR
    }

    public enum ScreenName {
        VAULTS_FILTER
    }

    public enum BackupSource {
        NAV_PANEL
    }

    public enum SftpSource {
        MENU
    }

    public enum AuthMethodType {
        EMAIL
    }

    public enum Answer {
        YES,
        NO
    }

    /**
     * ScreenId.HISTORY, Page.HISTORY and ActionSource.HISTORY print the same text, so a line alone
     * does not show which enum a value came from.
     */
    public enum ScreenId {
        HISTORY,
        TERMINALS,
        KNOWN_HOSTS,
        KEYCHAIN,
        SFTP,
        PORT_FORWARDING
    }

    public enum ScreenEvent {
        SFTP_SCREEN
    }

    public enum Screen {
        SFTP_SCREEN,
        EDIT_KEY_SCREEN,
        INTRODUCTORY_OFFER
    }

    public enum ScreenCategory {
        SEGMENTATION_ONBOARDING
    }

    public enum Page {
        HISTORY
    }

    public enum ActionSource {
        HISTORY,
        PORT_FORWARDING_CONTEXT_MENU,
        /**
         * Constants print verbatim, so PORT_FORWARDING_MULTIMINUSSELECT_CONTEXT_MENU appears in a
         * log line in exactly that form.
         */
        PORT_FORWARDING_MULTIMINUSSELECT_CONTEXT_MENU
    }

    public enum KeychainOrigin {
        KEYCHAIN,
        KEY_PICKER
    }

    public enum KeyType {
        IDENTITY,
        SSH_KEY,
        SSH_CERTIFICATE,
        BIOMETRIC_KEY
    }

    public enum KeyAction {
        GENERATE,
        PASTE,
        IMPORT
    }

    public enum TeamVaultOrigin {
        VAULT_PICKER,
        CONTEXT_KEYCHAIN,
        CONTEXT_MULTISELECT_KEYCHAIN
    }

    public enum ActionFlow {
        COPY,
        MOVE
    }

    public enum Origin {
        CONTEXT_MENU
    }

    /**
     * VaultSelectionKind, TargetVault and VaultFlag all declare PERSONAL and TEAM, which print
     * identically.
     */
    public enum VaultSelectionKind {
        PERSONAL,
        TEAM
    }

    public enum TargetVault {
        PERSONAL,
        TEAM
    }

    public enum SelectionSource {
        TAP,
        LONG_PRESS,
        DELETE
    }

    public enum MenuSource {
        KEYCHAIN_CONTEXT_MENU,
        KEYCHAIN_MULTIMINUSSELECT_CONTEXT_MENU
    }

    public enum ItemType {
        IDENTITY,
        SSH_KEY,
        KEYCHAIN_MULTIMINUSSELECT
    }

    public enum FormAction {
        CREATE,
        COPY,
        MOVE
    }

    public enum FormType {
        EDIT_FORM
    }

    public enum EntityType {
        IDENTITY,
        SNIPPET
    }

    /**
     * TargetVaultType, SourceVaultType and VaultKey share PERSONAL and NOT_MINUSPERSONAL. In
     * FormEvent's data-class text, the first two are prefixed with targetVaultType= and
     * sourceVaultType=, which keeps them apart there.
     */
    public enum TargetVaultType {
        PERSONAL,
        NOT_MINUSPERSONAL
    }

    public enum SourceVaultType {
        PERSONAL,
        NOT_MINUSPERSONAL
    }

    public enum SetupSource {
        EDIT_KEYCHAIN,
        EDIT_SNIPPET
    }

    public enum StorageLocation {
        LOCAL
    }

    public enum CreationMethod {
        PASTED
    }

    /**
     * Action values are written both by logAction on their own and by trackAction together with a
     * Screen and a Category.
     */
    public enum Action {
        EXPORT,
        SAVE,
        SHARE,
        COPY,
        ATTACH,
        PASTE,
        IMPORT
    }

    public enum Category {
        SSH_CERTIFICATE
    }

    /**
     * Where the certificate of a key came from.
     */
    public enum KeySource {
        PASTED,
        IMPORTED
    }

    /**
     * How many entities of each kind a copy or move carried.
     */
    public static final class EntityPayload {
        /**
         * Both counts are fixed at construction and read only by toString.
         */
        private final int identities;
        private final int sshKeys;

        public EntityPayload(int identities, int sshKeys) {
            this.identities = identities;
            this.sshKeys = sshKeys;
        }

        @Override
        public String toString() {
            // new EntityPayload(2, 1) prints "identities=2 ssh_keys=1"; negative counts are
            // printed as given.
            return "identities=" + identities + " ssh_keys=" + sshKeys;
        }
    }

    public enum ScreenSource {
        VAULT_PICKER,
        CONTEXT_KNOWN_HOSTS,
        CONTEXT_MULTISELECT_KNOWN_HOSTS
    }

    public enum MenuKind {
        KNOWN_HOSTS_CONTEXT_MENU,
        KNOWN_HOSTS_MULTIMINUSSELECT_CONTEXT_MENU
    }

    public enum ScreenObject {
        KNOWN_HOSTS,
        KNOWN_HOSTS_MULTIMINUSSELECT
    }

    /**
     * ScreenType is taken by onboarding, end-of-trial and offer-granted reports alike, so its
     * constants span unrelated screens.
     */
    public enum ScreenType {
        AGENT_FORWARDING_SCREEN,
        CERTIFICATE,
        ENVIRONMENT_VARIABLES_SCREEN,
        HOST_CHAINING_SCREEN,
        PATTERN_LOCK_SCREEN,
        PROXIES_SCREEN,
        SYNCHRONIZATION_SCREEN,
        SERIAL,
        STARTUP_SNIPPET,
        SNIPPETS_MULTI_EXEC,
        TRY_PREMIUM_SCREEN,
        STUDENT_SCREEN,
        PROFILE_SCREEN_GO_PREMIUM
    }

    public enum FlowSource {
        VAULT_PICKER,
        CONTEXT_PORT_FORWARDING,
        CONTEXT_MULTISELECT_PORT_FORWARDING
    }

    public enum ItemKind {
        PORT_FORWARDING,
        PORT_FORWARDING_MULTIMINUSSELECT
    }

    public enum EntryPoint {
        CONTEXT_MENU
    }

    /**
     * trackVaultSelected writes one of these constants ahead of the flow id.
     */
    public enum VaultTarget {
        NO_CREDENTIALS_SHARING,
        CREDENTIALS_SHARING,
        MULTIKEY
    }

    public enum VaultRef {
        COPY,
        MOVE
    }

    public enum VaultFlag {
        PERSONAL,
        TEAM
    }

    public enum VaultKey {
        PERSONAL,
        NOT_MINUSPERSONAL
    }

    /**
     * How many port forwarding rules a copy or move carried.
     */
    public static final class ItemsRef {
        /**
         * Fixed at construction and read only by toString.
         */
        private final int portForwardingRules;

        public ItemsRef(int portForwardingRules) {
            this.portForwardingRules = portForwardingRules;
        }

        @Override
        public String toString() {
            // new ItemsRef(3) prints "port_forwarding_rules=3".
            return "port_forwarding_rules=" + portForwardingRules;
        }
    }
}
