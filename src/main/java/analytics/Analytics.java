/*
 * A lazily created singleton whose void methods each turn a named report and its arguments into
 * one line through track. track joins the event name and the string form of each argument with
 * single spaces and writes the result at info level under the Analytics tag. No state is kept
 * between calls: setters such as setTeamId or setUserId only write a line. Several methods share
 * an event name, so a reader tells them apart by the values that follow. getLoginMethod and
 * getScreenName instead return strings derived from the type of an authentication model.
 */
package analytics;

import analyticsevents.FormEvent;
import com.server.auditor.ssh.client.models.account.AuthenticationModel;
import com.server.auditor.ssh.client.models.account.EmailAuthentication;
import com.server.auditor.ssh.client.models.account.EnterpriseSingleSignOnAuthentication;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel;
import events.EntityActionFinishEvent;
import events.EntityActionStartEvent;
import timber.log.Timber;

/**
 * The app's usage analytics. Each report is recorded in the local app log under the "Analytics" tag; no
 * analytics service is contacted.
 */
public final class Analytics {

    /**
     * Set once by getInstance and read only there, under its lock.
     */
    private static Analytics instance;

    private Analytics() {
    }

    /**
     * synchronized makes concurrent first callers get the same instance; later calls return it
     * without creating another.
     */
    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void logScreenView(AnalyticsScreen.ScreenId screenId) { track("screen_view", screenId); }

    public void logActionSource(AnalyticsScreen.ActionSource source) { track("action_source", source); }

    public void trackScreen(AnalyticsScreen.ScreenId screenId) { track("screen", screenId); }

    public void logMigrationShown() { track("new_crypto_migration_shown"); }

    /**
     * Arguments keep their order in the line: reason 3, uuid "abc" and session 7 write
     * "connection_closed 3 abc 7".
     */
    public void trackConnectionClosed(int reason, String uuid, long sessionId) { track("connection_closed", reason, uuid, sessionId); }

    public void trackKeychainOptionSelected(AnalyticsScreen.KeyType keyType, AnalyticsScreen.KeychainOrigin origin) { track("keychain_option_selected", keyType, origin); }

    public void trackFido2KeyGenerationStarted(String operationId) { track("fido2_key_generation_started", operationId); }

    /**
     * trackTeamVaultSetupStarted and reportTeamVaultSetupStarted share the event name
     * team_vault_setup_started. The origin or setup-source constant after it shows which of them
     * wrote the line.
     */
    public void trackTeamVaultSetupStarted(AnalyticsScreen.TeamVaultOrigin origin, String operationId) { track("team_vault_setup_started", origin, operationId); }

    public void trackKeyAddAction(AnalyticsScreen.KeyAction action, AnalyticsScreen.KeychainOrigin origin, AnalyticsScreen.KeyType keyType) { track("key_add_action", action, origin, keyType); }

    /**
     * certificates comes last in the line, after source and keyType, because values follow the
     * parameter order.
     */
    public void trackKeychainSummary(int biometricKeys, int identities, int sshKeys, AnalyticsScreen.SelectionSource source, AnalyticsScreen.KeyType keyType, int certificates) { track("keychain_summary", biometricKeys, identities, sshKeys, source, keyType, certificates); }

    public void trackShareButtonClick(boolean isBiometricKey) { track("share_button_click", isBiometricKey); }

    public void trackAddButtonClick(boolean isKeyPicker) { track("add_button_click", isKeyPicker); }

    public void trackKeyItemClick(boolean isBiometricKey) { track("key_item_click", isBiometricKey); }

    public void trackMultiSelectStarted(AnalyticsScreen.ScreenId screenId) { track("multi_select_started", screenId); }

    public void trackTeamVaultPromoShown(AnalyticsScreen.MenuSource source, AnalyticsScreen.ItemType itemType) { track("team_vault_promo_shown", source, itemType); }

    public void reportMoveToTeamClicked() { track("move_to_team_clicked"); }

    /**
     * Nothing is stored: the team id appears only in this line, and clearTeamId likewise only
     * writes a line.
     */
    public void setTeamId(int teamId) { track("team_id", teamId); }

    public void setUserId(String userId) { track("user_id", userId); }

    /**
     * code is written in decimal, and a null errorType is written as "null".
     */
    public void logEvent(int code, String errorType) { track("event", code, errorType); }

    public void clearTeamId() { track("team_id_cleared"); }

    public void reportExpiredTeamOwnerScreenShown() { track("expired_team_owner_screen_shown"); }

    public void reportExpiredTeamOwnerAction() { track("expired_team_owner_action"); }

    public void reportExpiredTeamMemberScreenShown() { track("expired_team_member_screen_shown"); }

    /**
     * Only writes a line; the instance stays in place and getInstance keeps returning it.
     */
    public void release() { track("release"); }

    /**
     * logScreenOpened writes screen_opened with nothing after it, while sendScreenOpened appends
     * the screen name.
     */
    public void logScreenOpened() { track("screen_opened"); }

    public void reportTeamVaultSetupStarted(AnalyticsScreen.SetupSource source, String flowId) { track("team_vault_setup_started", source, flowId); }

    /**
     * Seven values follow in parameter order, counts first: for example "items_count 1 0 2 5 LOCAL
     * PASTED SSH_KEY".
     */
    public void reportItemsCount(int biometricKeys, int identities, int sshKeys, int hosts, AnalyticsScreen.StorageLocation location, AnalyticsScreen.CreationMethod method, AnalyticsScreen.ItemType itemType) { track("items_count", biometricKeys, identities, sshKeys, hosts, location, method, itemType); }

    public void logAction(AnalyticsScreen.Action action) { track("action", action); }

    /**
     * The event object is written through its toString, so the line shows whatever that method
     * returns.
     */
    public void trackEntityActionStarted(EntityActionStartEvent event) { track("entity_action_started", event); }

    public void trackEntityActionFinished(EntityActionFinishEvent event) { track("entity_action_finished", event); }

    /**
     * FormEvent is a data class, so the line reads like "form_event FormEvent(formAction=CREATE,
     * formType=EDIT_FORM, entityType=SNIPPET, ...)".
     */
    public void reportFormEvent(FormEvent event) { track("form_event", event); }

    public void trackTeamVaultFlowStarted(AnalyticsScreen.ScreenSource source, String flowId) { track("team_vault_flow_started", source, flowId); }

    public void trackContextMenuItem(AnalyticsScreen.MenuKind kind, AnalyticsScreen.ScreenObject object) { track("context_menu_item", kind, object); }

    /**
     * With no properties the line is just the event name. Null properties are written as "null",
     * AnalyticsScreen constants by their declared names, and booleans as true or false.
     */
    private void track(String event, Object... properties) {
        StringBuilder line = new StringBuilder(event);
        for (Object property : properties) {
            line.append(' ').append(property);
        }
        // A Timber tag applies to the next message only, so each line carries Analytics regardless
        // of what was logged before.
        Timber.tag("Analytics").i(line.toString());
    }

    public void reportBackupAndSyncOpened(AnalyticsScreen.BackupSource source, boolean isLoggedIn) { track("backup_and_sync_opened", source, isLoggedIn); }

    public void reportSyncScreenShown() { track("sync_screen_shown"); }

    public void confirm() { track("backup_sync_promo_confirmed"); }

    public void completeVaultSetup() { track("backup_sync_vault_setup_completed"); }

    public void updateSyncState(boolean syncEnabled) { track("backup_sync_state", syncEnabled); }

    /**
     * load, start and complete carry no properties, so repeated calls give identical lines that
     * only their order separates.
     */
    public void load() { track("backup_sync_desktop_promo_shown"); }

    public void start() { track("backup_sync_desktop_link_requested"); }

    public void complete() { track("backup_sync_desktop_promo_completed"); }

    public void reportTeamPresenceOpened(boolean isLogout, String uuid) { track("team_presence_opened", isLogout, uuid); }

    public void trackOnlineShown() { track("team_presence_online_shown"); }

    public void trackOfflineShown() { track("team_presence_offline_shown"); }

    public void reportGroupEditorOpened() { track("group_editor_opened"); }

    public void reportSftpOpened(AnalyticsScreen.SftpSource source) { track("sftp_opened", source); }

    public void reportAwsConnectionStarted() { track("aws_connection_started"); }

    public void reportAwsConnectionFailed(String reason) { track("aws_connection_failed", reason); }

    public void reportAwsConnectionSucceeded() { track("aws_connection_succeeded"); }

    public void reportTypefaceChanged(String typefaceTitle) { track("typeface_changed", typefaceTitle); }

    public void reportShortcutsOpened() { track("shortcuts_opened"); }

    public void reportConnectFromHost() { track("connect_from_host"); }

    public void reportConnectFromEditor() { track("connect_from_editor"); }

    public void reportConnect() { track("connect"); }

    public void reportPurchaseVerified() { track("purchase_verified"); }

    public void trackPurchaseUnavailable(String screen) { track("purchase_unavailable", screen); }

    public void trackScreenOpen() { track("introductory_offer_opened"); }

    /**
     * username is written into the line as given, followed by screen, method, trial and trialDays.
     */
    public void trackPurchase(String username, AnalyticsScreen.Screen screen, AnalyticsScreen.AuthMethodType method, boolean trial, String trialDays) { track("purchase", username, screen, method, trial, trialDays); }

    public void logScreenEvent(String username, AnalyticsScreen.ScreenCategory category, AnalyticsScreen.AuthMethodType method, boolean purchased, String trialDays) { track("screen_event", username, category, method, purchased, trialDays); }

    /**
     * Takes any object and writes its toString, so the caller decides how the answer reads.
     */
    public void putAppUsageType(Object appUsageType) { track("survey_app_usage", appUsageType); }

    public void trackOfferGranted(String username, AnalyticsScreen.ScreenType screen, AnalyticsScreen.AuthMethodType method, boolean purchased, String trialDays) { track("offer_granted", username, screen, method, purchased, trialDays); }

    public void trackFlowStarted() { track("student_offer_flow_started"); }

    public void trackScreenOpened() { track("student_offer_screen_opened"); }

    public void skipAppUsageSurvey() { track("survey_app_usage_skipped"); }

    public void saveManageDevicesSurvey(Object manageDevices) { track("survey_manage_devices", manageDevices); }

    public void skipManageDevicesSurvey() { track("survey_manage_devices_skipped"); }

    public void saveNeededToolsSurvey(Object neededTools) { track("survey_needed_tools", neededTools); }

    public void reportLogout(boolean keepBiometricKeys) { track("logout", keepBiometricKeys); }

    public void logAuthMethod(AnalyticsScreen.AuthMethodType method) { track("auth_method", method); }

    public void reportAnswer(AnalyticsScreen.Answer answer) { track("answer", answer); }

    public void sendScreenOpened(AnalyticsScreen.ScreenName screenName) { track("screen_opened", screenName); }

    public void reportMovedToVault(String wayToMove, String credentialsMode, int count) { track("moved_to_vault", wayToMove, credentialsMode, count); }

    public void reportCopiedToVault(String credentialsMode, int count) { track("copied_to_vault", credentialsMode, count); }

    /**
     * logScreen and the trackScreen overloads all write the event name screen; only the value that
     * follows, such as SFTP_SCREEN or HISTORY, tells them apart.
     */
    public void logScreen(AnalyticsScreen.ScreenEvent screenEvent) { track("screen", screenEvent); }

    public void trackScreen(AnalyticsScreen.Screen screen) { track("screen", screen); }

    /**
     * Page.HISTORY and ScreenId.HISTORY both print HISTORY, so this overload and
     * trackScreen(ScreenId) can write the same line, "screen HISTORY".
     */
    public void trackScreen(AnalyticsScreen.Page page) { track("screen", page); }

    public void logRemoteOpen() { track("remote_open"); }

    public void logPickingToggle() { track("picking_toggle"); }

    public void logActionModeStart(AnalyticsScreen.ScreenId screenId) { track("action_mode_start", screenId); }

    public void reportHostPicked(String connectionType) { track("host_picked", connectionType); }

    public void sendAddVariableClicked(String snippetServerId) { track("add_variable_clicked", snippetServerId); }

    public void sendVariableInserted(String snippetServerId, int nameLength) { track("variable_inserted", snippetServerId, nameLength); }

    /**
     * The whole script text is placed in the line, between packagesCount and isInTeamVault.
     */
    public void sendSnippetCreated(int snippetsCount, int packagesCount, String script, boolean isInTeamVault, int variablesCount) { track("snippet_created", snippetsCount, packagesCount, script, isInTeamVault, variablesCount); }

    public void SelectSnippetPackage(events.SnippetPackageEvent event) { track("select_snippet_package", event); }

    public void reportTeamPresenceScreenShown() { track("team_presence_screen_shown"); }

    public void trackTrialExtendedScreenShown() { track("trial_extended_screen_shown"); }

    public void setSessionId(String sessionId) { track("session_id", sessionId); }

    public void trackWizardStart() { track("wizard_start"); }

    public void logLocalRuleScreen() { track("local_rule_screen"); }

    public void logRemoteRuleScreen() { track("remote_rule_screen"); }

    public void trackDestinationHostScreenShown() { track("destination_host_screen_shown"); }

    public void trackDestinationHostScreenOpened() { track("destination_host_screen_opened"); }

    public void trackVaultSelected(AnalyticsScreen.VaultTarget target, String flowId) { track("vault_selected", target, flowId); }

    /**
     * Move and copy requests are written through their own toString; the two event names keep them
     * apart.
     */
    public void sendMoveRequest(requests.MoveRequest request) { track("move_request", request); }

    public void sendCopyRequest(requests.CopyRequest request) { track("copy_request", request); }

    public void trackFlowDone(String flowId) { track("flow_done", flowId); }

    /**
     * flowId is copied into the line as given, so the flow_start and flow_done lines of one flow
     * carry the same id.
     */
    public void trackFlowStart(AnalyticsScreen.FlowSource source, String flowId) { track("flow_start", source, flowId); }

    public void trackSelection(AnalyticsScreen.ActionSource action, AnalyticsScreen.ItemKind kind) { track("selection", action, kind); }

    public void sendOnboardingCreateAccountEvent() { track("onboarding_create_account"); }

    public void sendOnboardingScreenShownEvent(AnalyticsScreen.ScreenType screenType, boolean isLoggedIn) { track("onboarding_screen_shown", screenType, isLoggedIn); }

    public void sendOnboardingScreenViewEvent(AnalyticsScreen.ScreenType screenType, boolean isLoggedIn) { track("onboarding_screen_view", screenType, isLoggedIn); }

    public void reportEndOfTrialScreenShown(String source, AnalyticsScreen.ScreenType screenType) { track("end_of_trial_screen_shown", source, screenType); }

    public void trackKeyPairCreated() { track("key_pair_created"); }

    public void trackTeamKeyCreated() { track("team_key_created"); }

    public void trackTeamKeyPulled() { track("team_key_pulled"); }

    public void startScreen() { track("key_editor_started"); }

    /**
     * Booleans are written as true or false, so setRequestingKey(true) writes "key_requested
     * true"; no flag is kept on the instance.
     */
    public void setRequestingKey(boolean isRequesting) { track("key_requested", isRequesting); }

    public void setSavingKey(boolean isSaving) { track("key_saving", isSaving); }

    /**
     * trackAction and trackScreen(Category, Screen) write their values in parameter order: action,
     * screen, category for the first, and category, screen for the second.
     */
    public void trackAction(AnalyticsScreen.Action action, AnalyticsScreen.Screen screen, AnalyticsScreen.Category category) { track("action", action, screen, category); }

    public void trackScreen(AnalyticsScreen.Category category, AnalyticsScreen.Screen screen) { track("screen", category, screen); }

    public void trackKeyDeleted(AnalyticsScreen.KeyType keyType) { track("key_deleted", keyType); }

    public void logFullSyncRequested() { track("full_sync_requested"); }

    public void onLastPageSelected() { track("last_page_selected"); }

    public void trackSignUp(boolean success) { track("sign_up", success); }

    /**
     * The email parameter is not part of the line; only plan and loginMethod follow the event
     * name.
     */
    public void trackUserLogin(String email, UserPlanModel plan, String loginMethod) { track("user_login", plan, loginMethod); }

    public void trackLoginError(String details) { track("login_error", details); }

    /**
     * Writes the same login_error event as trackLoginError, so calls to the two methods leave
     * lines that cannot be told apart.
     */
    public void logError(String details) { track("login_error", details); }

    public void trackReloginStart() { track("relogin_start"); }

    public void trackReloginSharing() { track("relogin_sharing"); }

    public void trackReloginEnd() { track("relogin_end"); }

    public void showEnableSharingScreen() { track("enable_sharing_screen_shown"); }

    public void trackScreenView(String screenName) { track("screen_view", screenName); }

    /**
     * Without a screen name the line is just screen_view. trackScreenView and
     * logScreenView(ScreenId) share that event name but append a value.
     */
    public void logScreenView() { track("screen_view"); }

    public void reportChooseTwoFactorProviderShown() { track("choose_two_factor_provider_shown"); }

    /**
     * providerId is written in decimal: 2 gives "two_factor_provider_selected 2".
     */
    public void reportTwoFactorProviderSelected(long providerId) { track("two_factor_provider_selected", providerId); }

    /**
     * Reports are only written to the local log, so there is nothing queued to send.
     */
    public void flush() { track("flush"); }

    /**
     * Only EmailAuthentication and EnterpriseSingleSignOnAuthentication are tested; any other
     * type, and a null model, fall through to firebase_sso.
     */
    public String getLoginMethod(AuthenticationModel model) {
        if (model instanceof EmailAuthentication) {
            return "email";
        }
        return model instanceof EnterpriseSingleSignOnAuthentication ? "enterprise_sso" : "firebase_sso";
    }

    /**
     * For an EmailAuthentication this gives sign_in_password_email; for a null model it gives
     * sign_in_password_firebase_sso.
     */
    public String getScreenName(AuthenticationModel model) { return "sign_in_password_" + getLoginMethod(model); }
}
