/*
 * Looks up every required child view of the debug panel layout by resource id and holds each one
 * in a typed, final field, so callers reach widgets through fields instead of searching the tree.
 * Callers either call inflate, which builds the tree from R.layout.debug_panel_fragment_layout and
 * can add it to a parent, or call bind on a tree they already have. Both paths end in bind. bind
 * checks fifty ids in a fixed order and builds the holder only when all of them are present;
 * otherwise it throws with the name of the first missing id. Once built, the object holds no other
 * state and its fields never change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Instances can only come from bind, because the constructor is private. That is what guarantees
 * every public field below is non-null: bind returns nothing until each lookup has succeeded.
 */
public final class DebugPanelBinding {
    /**
     * The top-level view of the bound tree. It is typed as ConstraintLayout because bind casts the
     * root it receives to that type, and it is kept private and read through getRoot.
     */
    private final ConstraintLayout rootView;

    /**
     * Each public field holds one child view found under rootView by its resource id. The fields
     * are final, so a binding never switches to a different view after construction; a tree
     * inflated again needs a new binding.
     */
    public final LinearLayoutCompat accountDataSectionLayout;

    public final TextView accountDataSectionTitle;

    public final RadioGroup appearanceGroup;

    public final LinearLayoutCompat appearanceSectionLayout;

    public final TextView appearanceSectionTitle;

    /**
     * Guideline and Flow fields refer to ConstraintLayout helpers, which are View subclasses. bind
     * therefore resolves and requires them exactly like the visible widgets, and removing one from
     * the layout makes bind throw.
     */
    public final Guideline bottomMarginGuide;

    public final ConstraintLayout componentsSectionLayout;

    public final TextView componentsSectionTitle;

    public final MaterialButton createInitialDataForSharing;

    public final RadioButton darkThemeButton;

    public final MaterialButton deleteAllCreatedData;

    public final Guideline endMarginGuide;

    public final ConstraintLayout featuresSectionLayout;

    public final TextView featuresSectionTitle;

    public final MaterialButton forceFetchTeamMembersButton;

    public final MaterialButton generateNewLocalCryptoButton;

    public final CheckBox hasDesktopDeviceBypass;

    public final CheckBox introductoryOfferFlowNeedToShow;

    public final CheckBox isLoggedWithEnterpriseSso;

    public final MaterialButton launchTeamVaultSetupButton;

    public final RadioButton lightThemeButton;

    public final MaterialButton reloadAllDataButton;

    public final MaterialButton reloadAllDataKeepIdentitiesButton;

    public final MaterialButton reloadHistoryEntriesButton;

    public final MaterialButton removeLastSyncTimeButton;

    public final MaterialButton removeWasSharedFlagButton;

    public final MaterialButton requestNewHistoryGetApi;

    public final MaterialButton setRooted;

    public final MaterialButton showErrorSnackbar;

    public final MaterialButton showInfoSnackbar;

    public final MaterialButton showProgressDialog;

    public final CheckBox showRateUsItemInHosts;

    public final MaterialButton showSuccessSnackbar;

    public final Flow snackbarsFlow;

    public final MaterialButton startConnectionFlowProgressPrototype;

    public final Guideline startMarginGuide;

    public final LinearProgressIndicator syncProgressIndicator;

    public final RadioButton systemThemeButton;

    public final MaterialButton testCryptorsButton;

    public final ConstraintLayout testCryptorsLayout;

    public final MaterialButton testEachDisposeCryptorsButton;

    public final MaterialSwitch testMaterialSwitch;

    public final MaterialSwitch testMaterialSwitchDisabled;

    public final MaterialSwitch testMaterialSwitchDisabledChecked;

    public final Flow testSharingFlow;

    public final Guideline topMarginGuide;

    public final CheckBox trialOnboardingFinished;

    public final CheckBox trialPromoShowedCheckBox;

    public final MaterialButton unshareEverything;

    public final CheckBox wasGroupsShared;

    /**
     * Takes the root plus one argument per field, in the same order as the field declarations.
     * bind passes them by position, so adding, removing or reordering a field means changing the
     * parameter list, the assignments and the call in bind together. Many neighbouring parameters
     * share the type MaterialButton, so swapped arguments still compile and silently land in the
     * wrong field.
     */
    private DebugPanelBinding(ConstraintLayout rootView,
            LinearLayoutCompat accountDataSectionLayout,
            TextView accountDataSectionTitle,
            RadioGroup appearanceGroup,
            LinearLayoutCompat appearanceSectionLayout,
            TextView appearanceSectionTitle,
            Guideline bottomMarginGuide,
            ConstraintLayout componentsSectionLayout,
            TextView componentsSectionTitle,
            MaterialButton createInitialDataForSharing,
            RadioButton darkThemeButton,
            MaterialButton deleteAllCreatedData, Guideline endMarginGuide,
            ConstraintLayout featuresSectionLayout,
            TextView featuresSectionTitle,
            MaterialButton forceFetchTeamMembersButton,
            MaterialButton generateNewLocalCryptoButton,
            CheckBox hasDesktopDeviceBypass,
            CheckBox introductoryOfferFlowNeedToShow,
            CheckBox isLoggedWithEnterpriseSso,
            MaterialButton launchTeamVaultSetupButton,
            RadioButton lightThemeButton, MaterialButton reloadAllDataButton,
            MaterialButton reloadAllDataKeepIdentitiesButton,
            MaterialButton reloadHistoryEntriesButton,
            MaterialButton removeLastSyncTimeButton,
            MaterialButton removeWasSharedFlagButton,
            MaterialButton requestNewHistoryGetApi, MaterialButton setRooted,
            MaterialButton showErrorSnackbar, MaterialButton showInfoSnackbar,
            MaterialButton showProgressDialog,
            CheckBox showRateUsItemInHosts,
            MaterialButton showSuccessSnackbar, Flow snackbarsFlow,
            MaterialButton startConnectionFlowProgressPrototype,
            Guideline startMarginGuide,
            LinearProgressIndicator syncProgressIndicator,
            RadioButton systemThemeButton,
            MaterialButton testCryptorsButton,
            ConstraintLayout testCryptorsLayout,
            MaterialButton testEachDisposeCryptorsButton,
            MaterialSwitch testMaterialSwitch,
            MaterialSwitch testMaterialSwitchDisabled,
            MaterialSwitch testMaterialSwitchDisabledChecked,
            Flow testSharingFlow, Guideline topMarginGuide,
            CheckBox trialOnboardingFinished,
            CheckBox trialPromoShowedCheckBox,
            MaterialButton unshareEverything, CheckBox wasGroupsShared) {
        // Plain one-to-one assignment with no checks. The non-null guarantee comes entirely from
        // bind having checked each view first.
        this.rootView = rootView;
        this.accountDataSectionLayout = accountDataSectionLayout;
        this.accountDataSectionTitle = accountDataSectionTitle;
        this.appearanceGroup = appearanceGroup;
        this.appearanceSectionLayout = appearanceSectionLayout;
        this.appearanceSectionTitle = appearanceSectionTitle;
        this.bottomMarginGuide = bottomMarginGuide;
        this.componentsSectionLayout = componentsSectionLayout;
        this.componentsSectionTitle = componentsSectionTitle;
        this.createInitialDataForSharing = createInitialDataForSharing;
        this.darkThemeButton = darkThemeButton;
        this.deleteAllCreatedData = deleteAllCreatedData;
        this.endMarginGuide = endMarginGuide;
        this.featuresSectionLayout = featuresSectionLayout;
        this.featuresSectionTitle = featuresSectionTitle;
        this.forceFetchTeamMembersButton = forceFetchTeamMembersButton;
        this.generateNewLocalCryptoButton = generateNewLocalCryptoButton;
        this.hasDesktopDeviceBypass = hasDesktopDeviceBypass;
        this.introductoryOfferFlowNeedToShow = introductoryOfferFlowNeedToShow;
        this.isLoggedWithEnterpriseSso = isLoggedWithEnterpriseSso;
        this.launchTeamVaultSetupButton = launchTeamVaultSetupButton;
        this.lightThemeButton = lightThemeButton;
        this.reloadAllDataButton = reloadAllDataButton;
        this.reloadAllDataKeepIdentitiesButton = reloadAllDataKeepIdentitiesButton;
        this.reloadHistoryEntriesButton = reloadHistoryEntriesButton;
        this.removeLastSyncTimeButton = removeLastSyncTimeButton;
        this.removeWasSharedFlagButton = removeWasSharedFlagButton;
        this.requestNewHistoryGetApi = requestNewHistoryGetApi;
        this.setRooted = setRooted;
        this.showErrorSnackbar = showErrorSnackbar;
        this.showInfoSnackbar = showInfoSnackbar;
        this.showProgressDialog = showProgressDialog;
        this.showRateUsItemInHosts = showRateUsItemInHosts;
        this.showSuccessSnackbar = showSuccessSnackbar;
        this.snackbarsFlow = snackbarsFlow;
        this.startConnectionFlowProgressPrototype = startConnectionFlowProgressPrototype;
        this.startMarginGuide = startMarginGuide;
        this.syncProgressIndicator = syncProgressIndicator;
        this.systemThemeButton = systemThemeButton;
        this.testCryptorsButton = testCryptorsButton;
        this.testCryptorsLayout = testCryptorsLayout;
        this.testEachDisposeCryptorsButton = testEachDisposeCryptorsButton;
        this.testMaterialSwitch = testMaterialSwitch;
        this.testMaterialSwitchDisabled = testMaterialSwitchDisabled;
        this.testMaterialSwitchDisabledChecked = testMaterialSwitchDisabledChecked;
        this.testSharingFlow = testSharingFlow;
        this.topMarginGuide = topMarginGuide;
        this.trialOnboardingFinished = trialOnboardingFinished;
        this.trialPromoShowedCheckBox = trialPromoShowedCheckBox;
        this.unshareEverything = unshareEverything;
        this.wasGroupsShared = wasGroupsShared;
    }

    /**
     * Returns the root that bind received. For a binding made by inflate, this is the newly
     * inflated layout, never the parent container.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the debug panel layout and binds it. parent may be null only when attachToParent is
     * false, because the attach branch calls parent.addView directly and would throw
     * NullPointerException on a null parent.
     */
    public static DebugPanelBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false even when the caller wants the view attached. With
        // false, LayoutInflater returns the inflated layout itself rather than parent, and bind
        // needs that view for its ConstraintLayout cast and its lookups. parent is still used to
        // create the layout params for the root.
        View root = inflater.inflate(R.layout.debug_panel_fragment_layout, parent, false);
        // Attachment is done by hand after inflation, so the root is added exactly once. With
        // attachToParent false, the tree stays detached and adding getRoot() is left to the
        // caller.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so a missing id throws only after the root is already inside
        // parent's hierarchy.
        return bind(root);
    }

    /**
     * Resolves all fifty required children under rootView. Each step stores the id it is about to
     * look up in id before the lookup, so when a lookup returns null, the labeled break leaves id
     * pointing at exactly that view. Example: if the layout lacked R.id.appearance_group, the
     * first two lookups succeed and the third yields null. The block is left with id equal to
     * R.id.appearance_group, and the exception names that resource. Lookups after the missing one
     * never run, so only the first absent view in this order is reported.
     */
    public static DebugPanelBinding bind(View rootView) {
        // Declared outside the labeled block, so its last value is still in scope for building the
        // error message after a break.
        int id;
        // Labeled block that gives every failed lookup a single exit. The label has the same name
        // as the String declared after the block, which Java allows because labels and variables
        // live in separate namespaces. Normal completion never reaches the code after the block,
        // because the block ends in a return.
        missingId: {
            id = R.id.account_data_section_layout;
            // The helper's result is assigned to the field's declared type without an explicit
            // cast. A view found under this id but of another class therefore fails at this
            // assignment with ClassCastException, not through the null path.
            LinearLayoutCompat accountDataSectionLayout = ViewBindingHelper.findChildViewById(rootView, id);
            // A null result is treated as the view being absent from this tree. Nothing is created
            // or defaulted in its place.
            if (accountDataSectionLayout == null) {
                break missingId;
            }

            id = R.id.account_data_section_title;
            TextView accountDataSectionTitle = ViewBindingHelper.findChildViewById(rootView, id);
            if (accountDataSectionTitle == null) {
                break missingId;
            }

            id = R.id.appearance_group;
            RadioGroup appearanceGroup = ViewBindingHelper.findChildViewById(rootView, id);
            if (appearanceGroup == null) {
                break missingId;
            }

            id = R.id.appearance_section_layout;
            LinearLayoutCompat appearanceSectionLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (appearanceSectionLayout == null) {
                break missingId;
            }

            id = R.id.appearance_section_title;
            TextView appearanceSectionTitle = ViewBindingHelper.findChildViewById(rootView, id);
            if (appearanceSectionTitle == null) {
                break missingId;
            }

            id = R.id.bottom_margin_guide;
            Guideline bottomMarginGuide = ViewBindingHelper.findChildViewById(rootView, id);
            if (bottomMarginGuide == null) {
                break missingId;
            }

            id = R.id.components_section_layout;
            ConstraintLayout componentsSectionLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (componentsSectionLayout == null) {
                break missingId;
            }

            id = R.id.components_section_title;
            TextView componentsSectionTitle = ViewBindingHelper.findChildViewById(rootView, id);
            if (componentsSectionTitle == null) {
                break missingId;
            }

            // The checks follow the alphabetical order of the id names, not the layout's visual
            // order. That order decides which id is reported when several are missing: if both
            // create_initial_data_for_sharing and was_groups_shared were absent, only
            // create_initial_data_for_sharing would be named.
            id = R.id.create_initial_data_for_sharing;
            MaterialButton createInitialDataForSharing = ViewBindingHelper.findChildViewById(rootView, id);
            if (createInitialDataForSharing == null) {
                break missingId;
            }

            id = R.id.dark_theme_button;
            RadioButton darkThemeButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (darkThemeButton == null) {
                break missingId;
            }

            id = R.id.delete_all_created_data;
            MaterialButton deleteAllCreatedData = ViewBindingHelper.findChildViewById(rootView, id);
            if (deleteAllCreatedData == null) {
                break missingId;
            }

            id = R.id.end_margin_guide;
            Guideline endMarginGuide = ViewBindingHelper.findChildViewById(rootView, id);
            if (endMarginGuide == null) {
                break missingId;
            }

            id = R.id.features_section_layout;
            ConstraintLayout featuresSectionLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (featuresSectionLayout == null) {
                break missingId;
            }

            id = R.id.features_section_title;
            TextView featuresSectionTitle = ViewBindingHelper.findChildViewById(rootView, id);
            if (featuresSectionTitle == null) {
                break missingId;
            }

            id = R.id.force_fetch_team_members_button;
            MaterialButton forceFetchTeamMembersButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (forceFetchTeamMembersButton == null) {
                break missingId;
            }

            id = R.id.generate_new_local_crypto_button;
            MaterialButton generateNewLocalCryptoButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (generateNewLocalCryptoButton == null) {
                break missingId;
            }

            id = R.id.has_desktop_device_bypass;
            CheckBox hasDesktopDeviceBypass = ViewBindingHelper.findChildViewById(rootView, id);
            if (hasDesktopDeviceBypass == null) {
                break missingId;
            }

            id = R.id.introductory_offer_flow_need_to_show;
            CheckBox introductoryOfferFlowNeedToShow = ViewBindingHelper.findChildViewById(rootView, id);
            if (introductoryOfferFlowNeedToShow == null) {
                break missingId;
            }

            id = R.id.is_logged_with_enterprise_sso;
            CheckBox isLoggedWithEnterpriseSso = ViewBindingHelper.findChildViewById(rootView, id);
            if (isLoggedWithEnterpriseSso == null) {
                break missingId;
            }

            id = R.id.launch_team_vault_setup_button;
            MaterialButton launchTeamVaultSetupButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (launchTeamVaultSetupButton == null) {
                break missingId;
            }

            id = R.id.light_theme_button;
            RadioButton lightThemeButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (lightThemeButton == null) {
                break missingId;
            }

            id = R.id.reload_all_data_button;
            MaterialButton reloadAllDataButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (reloadAllDataButton == null) {
                break missingId;
            }

            // reload_all_data_button is checked just before this one because "button" sorts before
            // "keep" at the first differing character, 'b' versus 'k'.
            id = R.id.reload_all_data_keep_identities_button;
            MaterialButton reloadAllDataKeepIdentitiesButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (reloadAllDataKeepIdentitiesButton == null) {
                break missingId;
            }

            id = R.id.reload_history_entries_button;
            MaterialButton reloadHistoryEntriesButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (reloadHistoryEntriesButton == null) {
                break missingId;
            }

            id = R.id.remove_last_sync_time_button;
            MaterialButton removeLastSyncTimeButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (removeLastSyncTimeButton == null) {
                break missingId;
            }

            id = R.id.remove_was_shared_flag_button;
            MaterialButton removeWasSharedFlagButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (removeWasSharedFlagButton == null) {
                break missingId;
            }

            id = R.id.request_new_history_get_api;
            MaterialButton requestNewHistoryGetApi = ViewBindingHelper.findChildViewById(rootView, id);
            if (requestNewHistoryGetApi == null) {
                break missingId;
            }

            id = R.id.set_rooted;
            MaterialButton setRooted = ViewBindingHelper.findChildViewById(rootView, id);
            if (setRooted == null) {
                break missingId;
            }

            id = R.id.show_error_snackbar;
            MaterialButton showErrorSnackbar = ViewBindingHelper.findChildViewById(rootView, id);
            if (showErrorSnackbar == null) {
                break missingId;
            }

            id = R.id.show_info_snackbar;
            MaterialButton showInfoSnackbar = ViewBindingHelper.findChildViewById(rootView, id);
            if (showInfoSnackbar == null) {
                break missingId;
            }

            id = R.id.show_progress_dialog;
            MaterialButton showProgressDialog = ViewBindingHelper.findChildViewById(rootView, id);
            if (showProgressDialog == null) {
                break missingId;
            }

            id = R.id.show_rate_us_item_in_hosts;
            CheckBox showRateUsItemInHosts = ViewBindingHelper.findChildViewById(rootView, id);
            if (showRateUsItemInHosts == null) {
                break missingId;
            }

            id = R.id.show_success_snackbar;
            MaterialButton showSuccessSnackbar = ViewBindingHelper.findChildViewById(rootView, id);
            if (showSuccessSnackbar == null) {
                break missingId;
            }

            id = R.id.snackbars_flow;
            Flow snackbarsFlow = ViewBindingHelper.findChildViewById(rootView, id);
            if (snackbarsFlow == null) {
                break missingId;
            }

            id = R.id.start_connection_flow_progress_prototype;
            MaterialButton startConnectionFlowProgressPrototype = ViewBindingHelper.findChildViewById(rootView, id);
            if (startConnectionFlowProgressPrototype == null) {
                break missingId;
            }

            id = R.id.start_margin_guide;
            Guideline startMarginGuide = ViewBindingHelper.findChildViewById(rootView, id);
            if (startMarginGuide == null) {
                break missingId;
            }

            id = R.id.sync_progress_indicator;
            LinearProgressIndicator syncProgressIndicator = ViewBindingHelper.findChildViewById(rootView, id);
            if (syncProgressIndicator == null) {
                break missingId;
            }

            id = R.id.system_theme_button;
            RadioButton systemThemeButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (systemThemeButton == null) {
                break missingId;
            }

            id = R.id.test_cryptors_button;
            MaterialButton testCryptorsButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (testCryptorsButton == null) {
                break missingId;
            }

            id = R.id.test_cryptors_layout;
            ConstraintLayout testCryptorsLayout = ViewBindingHelper.findChildViewById(rootView, id);
            if (testCryptorsLayout == null) {
                break missingId;
            }

            id = R.id.test_each_dispose_cryptors_button;
            MaterialButton testEachDisposeCryptorsButton = ViewBindingHelper.findChildViewById(rootView, id);
            if (testEachDisposeCryptorsButton == null) {
                break missingId;
            }

            id = R.id.test_material_switch;
            MaterialSwitch testMaterialSwitch = ViewBindingHelper.findChildViewById(rootView, id);
            if (testMaterialSwitch == null) {
                break missingId;
            }

            id = R.id.test_material_switch_disabled;
            MaterialSwitch testMaterialSwitchDisabled = ViewBindingHelper.findChildViewById(rootView, id);
            if (testMaterialSwitchDisabled == null) {
                break missingId;
            }

            id = R.id.test_material_switch_disabled_checked;
            MaterialSwitch testMaterialSwitchDisabledChecked = ViewBindingHelper.findChildViewById(rootView, id);
            if (testMaterialSwitchDisabledChecked == null) {
                break missingId;
            }

            id = R.id.test_sharing_flow;
            Flow testSharingFlow = ViewBindingHelper.findChildViewById(rootView, id);
            if (testSharingFlow == null) {
                break missingId;
            }

            id = R.id.top_margin_guide;
            Guideline topMarginGuide = ViewBindingHelper.findChildViewById(rootView, id);
            if (topMarginGuide == null) {
                break missingId;
            }

            id = R.id.trial_onboarding_finished;
            CheckBox trialOnboardingFinished = ViewBindingHelper.findChildViewById(rootView, id);
            if (trialOnboardingFinished == null) {
                break missingId;
            }

            id = R.id.trial_promo_showed_check_box;
            CheckBox trialPromoShowedCheckBox = ViewBindingHelper.findChildViewById(rootView, id);
            if (trialPromoShowedCheckBox == null) {
                break missingId;
            }

            id = R.id.unshare_everything;
            MaterialButton unshareEverything = ViewBindingHelper.findChildViewById(rootView, id);
            if (unshareEverything == null) {
                break missingId;
            }

            // Last lookup. Reaching the return below means every one of the fifty ids resolved to
            // a non-null view.
            id = R.id.was_groups_shared;
            CheckBox wasGroupsShared = ViewBindingHelper.findChildViewById(rootView, id);
            if (wasGroupsShared == null) {
                break missingId;
            }

            // The cast assumes the layout's root element is a ConstraintLayout. If bind is called
            // on a root of another type, every lookup can pass and the call then fails here with
            // ClassCastException instead of the missing-id error. The arguments follow the
            // constructor's parameter order exactly.
            return new DebugPanelBinding((ConstraintLayout) rootView, accountDataSectionLayout, accountDataSectionTitle, appearanceGroup, appearanceSectionLayout, appearanceSectionTitle, bottomMarginGuide, componentsSectionLayout, componentsSectionTitle, createInitialDataForSharing, darkThemeButton, deleteAllCreatedData, endMarginGuide, featuresSectionLayout, featuresSectionTitle, forceFetchTeamMembersButton, generateNewLocalCryptoButton, hasDesktopDeviceBypass, introductoryOfferFlowNeedToShow, isLoggedWithEnterpriseSso, launchTeamVaultSetupButton, lightThemeButton, reloadAllDataButton, reloadAllDataKeepIdentitiesButton, reloadHistoryEntriesButton, removeLastSyncTimeButton, removeWasSharedFlagButton, requestNewHistoryGetApi, setRooted, showErrorSnackbar, showInfoSnackbar, showProgressDialog, showRateUsItemInHosts, showSuccessSnackbar, snackbarsFlow, startConnectionFlowProgressPrototype, startMarginGuide, syncProgressIndicator, systemThemeButton, testCryptorsButton, testCryptorsLayout, testEachDisposeCryptorsButton, testMaterialSwitch, testMaterialSwitchDisabled, testMaterialSwitchDisabledChecked, testSharingFlow, topMarginGuide, trialOnboardingFinished, trialPromoShowedCheckBox, unshareEverything, wasGroupsShared);
        }
        // Reached only through a break. getResourceName turns the numeric id into its full
        // "package:type/entry" name, so the message matches the id written in the layout rather
        // than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // The method throws instead of returning null, so callers never receive a partial binding.
        // The message names only the first missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
