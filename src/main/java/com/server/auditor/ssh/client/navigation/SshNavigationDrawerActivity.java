/*
 * Runs the main screen: a navigation drawer, a bottom navigation view and one content frame whose
 * fragment the inner FragmentRouter swaps, saving the last opened section in shared preferences so
 * onCreate can bring it back. Each incoming intent is wrapped in an IntentHandler and queued on
 * SessionManager, which routes shortcuts, notifications, file views and USB attachments to
 * sessions or screens. Sync service answers arrive through onServiceCallback and are split by
 * response code and bundle action. onCreate must build the ListenerManager before the init methods
 * that wire the fragments, because they read its listener fields. The BackStackListener keeps
 * contentFragment, activeFragment, the drawer lock and the toggle icon in step with the back
 * stack.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.OpenableColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmenex.terminal.utils.CustomTypefaceSpan;
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowActivity;
import com.valmenex.termius.libtermius.wrappers.NewConnectionFlowQueue;
import com.valmenex.termius.libtermius.wrappers.SessionLogAnalyticsInteractor;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.billing.BillingManager;
import com.server.auditor.ssh.client.billing.BillingRepository;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.serial.SerialConnectParameters;
import com.server.auditor.ssh.client.fragments.snippets.SnippetEditorScreen;
import com.server.auditor.ssh.client.help.HelpArticleFragment;
import com.server.auditor.ssh.client.help.HelpCenterFragment;
import com.server.auditor.ssh.client.help.HelpDeskNavigation;
import com.server.auditor.ssh.client.help.HelpDeskNavigationModel;
import com.server.auditor.ssh.client.help.HelpFragment;
import com.server.auditor.ssh.client.help.ProductBoardWebViewScreen;
import com.server.auditor.ssh.client.navigation.InAppMessage;
import com.server.auditor.ssh.client.viewmodels.InAppMessageRouterViewModel;
import com.server.auditor.ssh.client.widget.RateUsDialogFragment;
import com.server.auditor.ssh.client.keymanager.KeyFileReader;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.ExpiredSubscriptionScreenType;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.UserType;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData;
import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter;
import com.server.auditor.ssh.client.receivers.NetworkBroadcastReceiver;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.synchronization.SyncConstants;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.widget.NotificationDotDrawable;
import com.server.auditor.ssh.client.widget.OutdatedAppDialog;

import analytics.Analytics;
import analytics.AnalyticsScreen;

import cache.TempFilesCleaner;

import connectiondata.QuickConnectData;

import core.ActivityTracker;
import app.di.DependencyContainer;
import app.di.ServiceLocator;

import events.ConnectionsUpdatedEvent;

import groupeditor.GroupEditorFragment;

import groups.GroupsPresenter;
import labels.HostLabels;

import hostdetails.HistoryFragment;
import hostdetails.HostDetailsFragment;

import app.hosts.GroupItemsHandler;
import hosts.HostsFragment;
import app.hosts.HostActionHandler;

import app.subscription.UserTypeProvider;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.identity.editor.IdentityEditorFragment;
import app.identity.editor.KeychainFragment;
import app.identity.editor.SelectionHandler;
import multikey.DialogHelper;
import app.multikey.ui.EditPublicKeysFragment;
import keys.MultiKeyItem;

import app.knownhosts.ui.KnownHostsActions;
import app.knownhosts.ui.KnownHostsFragment;
import app.knownhosts.ui.KnownHostsFragment2;

import listeners.ConnectionListener;
import localterminal.LocalTerminalFragment;
import listeners.SyncListener;
import contracts.ProxyEditorContract;

import app.ui.connection.ChangeAndConnectFragment;
import app.ui.connection.CreateLocalFragment;
import app.ui.connection.EditLocalFragment;
import app.hosts.HostActionsDialogFragment;
import fragments.NewHostFragment;

import applock.BooleanObfuscator;

import navargs.LoginActivityArgs;

import logging.ExceptionLogger;

import logout.LogoutHelper;

import autocomplete.l_2;

import app.navigation.NavigationHeaderController;

import app.history.BulkAccountAccessStore;
import app.history.IntroductoryOfferPrefs;
import onboarding.SyncSuccessHandler;

import pin.PinRepository;

import app.portforwarding.KnownHostsAdapter;
import app.portforwarding.PortForwardingFragment;

import connection.ConnectionType;

import quickconnect.QuickConnectFragment;
import quickconnect.QuickConnectListener;
import remoteterminal.RemoteTerminalFragment;

import fragments.EditHostFragment;

import screens.DrawerIndicatorEvent;
import screens.LogoutAware;
import screens.MasterPasswordHost;
import screens.SyncStateAware;

import storage.KeyValueStorage;

import security.ScreenSecurity;

import settings.SettingsFragment;

import snippets.SnippetClickListener;
import snippets.SnippetRunner;
import app.snippet.picker.SnippetVariableSetupArgs;
import app.snippet.picker.SnippetsFragment;
import app.snippet.picker.TargetPickerFragment;

import sshkey.SshKeyFlowArgs;

import subscription.SubscriptionController;
import app.sync2.TrialPromoShowedInteractor;

import lannovio.MergeIssueDialog;

import app.terminals.ConnectionActionHandler;
import app.terminals.TerminalsFragment;

import terminalsettings.ColorSchemeProvider;
import terminalsettings.FontProvider;
import terminalsettings.HotkeysProvider;
import terminalsettings.KeyboardProvider;

import timber.log.Timber;

import titles.ActionBarTitleUpdater;

import app.util.CoreHolder;
import app.util.FeatureFlags;
import app.util.HotkeyChecker;
import app.util.ShortcutPublisher;
import app.util.ThemeUtils;

public class SshNavigationDrawerActivity extends SshBaseFragmentActivity implements SyncCallbackResultReceiver, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag under which the rate-us dialog is shown. observeRateUsMessages also looks the tag up, so
     * a new emission of the message list while a dialog is on screen does not open a second one.
     */
    private static final String RATE_US_TAG = "RateUsDialogFragment";
    /**
     * Screen the drawer should end on. onNavigationItemSelected only sets this and closes the
     * drawer; the toggle's onDrawerClosed then navigates to it when the content frame holds a
     * different fragment. replaceContentFragment and the back stack listener overwrite it with
     * whatever is actually shown.
     */
    private Fragment activeFragment;
    private Toolbar toolbar;
    /**
     * Created on demand by ensureSftpFragment, so it stays null until the SFTP item is first
     * enabled or restored; every use below checks for null first.
     */
    private SftpFragment sftpFragment;
    /**
     * Holds the known-host detail screen that the known-host listener's onHostOpened builds just
     * before openKeychainFragment shows it; null until a known host is opened.
     */
    private KnownHostsFragment2 knownHostFragment;
    private SnippetsFragment snippetsFragment;
    private HostLabels hostLabels;
    /**
     * Built in onCreate before any init method runs. Those methods, the network receiver and the
     * router read its listener fields, so using them earlier fails with a null pointer.
     */
    private ListenerManager listenerManager;
    /**
     * In-memory copy of the section saved under the LastOpenedFragment preference;
     * setLastOpenedFragment keeps the two in step.
     */
    private NavigationSection currentSection;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView parentNavView;
    private NavigationView navView;
    private NavigationView bottomNavView;
    private ActionBarTitleUpdater fragmentTitleUpdater;
    private PFRulesDBAdapter pfRulesDbAdapter;
    private IdentityDBAdapter identityDbAdapter;
    private SnippetDBAdapter snippetDbAdapter;
    /**
     * Set on the first 401 callback whose expired token was not yet handled. Cleared when the
     * master password screen returns result code 1 or 1001.
     */
    private boolean authRefreshPending;
    private SyncServiceHelper syncServiceHelper;
    private HostActionHandler hostListView;
    private GroupsPresenter groupsPresenter;
    private MergeIssueDialog syncErrorHandler;
    /**
     * Set when quick connect could not be popped after a connection because the fragment manager
     * refused the pop. onStart retries the pop once the activity is started again, if quick
     * connect is still in the frame.
     */
    private boolean popQuickConnectOnStart;
    private MainScreenNotificationPresenter notificationPresenter;
    private NavigationHeaderController mainMenuPresenter;
    private Toast hotkeysToast;
    /**
     * Registered in onCreate rather than here. Its results go to onSecondaryResult, which opens
     * the keychain list on RESULT_OK; importKeyFromPath launches the key import flow through it.
     */
    private ActivityResultLauncher<Intent> importKeyLauncher;
    /**
     * Fragment currently in the content frame, as last set by replaceContentFragment or read back
     * from the frame by the back stack listener. onBackPressed compares it by identity with the
     * section fragments.
     */
    private Fragment contentFragment;

    private final HotkeyDispatcher hotkeyDispatcher = new HotkeyDispatcher();
    /**
     * Result of the last SessionManager.bindService call in onResume; onDestroy unbinds only when
     * this is true and then resets it.
     */
    private boolean isServiceBound = false;

    /**
     * The section fragments are built once per activity instance and reused. Navigation,
     * findMenuIdForFragment and onBackPressed compare against these exact objects, so a newly
     * constructed copy would never match a menu id.
     */
    private final HelpFragment helpFragment = new HelpFragment();
    private final HomeFragment homeFragment = new HomeFragment();
    private final HostsFragment hostsFragment = new HostsFragment();
    private final SettingsFragment settingsFragment = new SettingsFragment();
    private final TerminalsFragment terminalsFragment = new TerminalsFragment();
    private final PortForwardingFragment pfRulesFragment = new PortForwardingFragment();
    private final KeychainFragment keychainsFragment = new KeychainFragment();
    /**
     * Reused for every snippet run: openTargetPicker hands it the snippet, and
     * initSnippetRunListener installs its callback once in onCreate.
     */
    private final TargetPickerFragment targetPickerFragment = new TargetPickerFragment();
    /**
     * The snippet the target picker runs, its variables filled in.
     */
    private SnippetItem runSnippet;
    private final HistoryFragment historyFragment = new HistoryFragment();
    private final KnownHostsFragment knownHostsFragment = new KnownHostsFragment();
    /**
     * Maps menu item id to section fragment. SparseArray keeps its keys in ascending order, so the
     * hotkey path that selects by position counts in id order, not in the order the items appear
     * in the menu. registerNavigationItems clears and refills it, and the SFTP and snippets
     * entries are added or removed according to access.
     */
    private final SparseArray fragmentsByMenuId = new SparseArray<>();

    private final FragmentRouter fragmentRouter = new FragmentRouter();
    private final RefreshReceiver refreshReceiver = new RefreshReceiver();

    private NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
    /**
     * Set by IntentHandler after it writes a section name to the LastOpenedFragment preference.
     * onResume then pops the frame, shows that section through restoreLastFragment and clears the
     * flag.
     */
    private boolean pendingFragmentReload = false;
    /**
     * USB device waiting for the user's permission answer. handleUsbPermission consumes it and
     * clears it whether permission was granted or not.
     */
    private UsbDevice pendingUsbDevice = null;

    private final FeatureFlags featureAccess = new FeatureFlags();
    /**
     * Taken when the activity object is constructed, before onCreate. The same preferences hold
     * the last opened section, the sync flags and the last used serial line settings.
     */
    private final SharedPreferences preferences = TermiusStorage.getInstance().getPreferences();
    private final SyncSuccessHandler sessionResultHandler =
            new SyncSuccessHandler(TermiusStorage.getInstance(), preferences);
    private final SubscriptionController subscriptionController =
            new SubscriptionController(ServiceLocator.INSTANCE.getPreferencesStore());
    private final TrialPromoShowedInteractor subscriptionDialogs =
            new TrialPromoShowedInteractor(TermiusStorage.getInstance().getInsensitiveKeyValueRepository());
    private final UserTypeProvider introOfferController = new UserTypeProvider(
            TermiusStorage.getInstance(),
            ServiceLocator.INSTANCE.getPreferencesStore(),
            subscriptionDialogs,
            new BulkAccountAccessStore(ServiceLocator.INSTANCE.getPreferencesStore())
    );
    private final PinRepository pinController = new PinRepository(preferences);
    SessionLogAnalyticsInteractor sessionLogAnalytics = ServiceLocator.INSTANCE.getSessionLogAnalyticsInteractor();
    private final BillingManager billingManager =
            new BillingManager(
                    ServiceLocator.INSTANCE.getBillingLifecycle(),
                    new BillingRepository(
                            ServiceLocator.INSTANCE.getPrimarySyncClientFactory(),
                            ServiceLocator.INSTANCE.getIoExecutor()
                    ),
                    pinController,
                    subscriptionDialogs,
                    Analytics.getInstance()
            );

    /**
     * The two-factor setup screen's result goes to onImportKeyResult, which asks the sync helper
     * to activate the device whatever the result code.
     */
    private final ActivityResultLauncher<Intent> twoFactorLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onImportKeyResult);

    /**
     * Master password screen result; handleLoginResult reads only its result code.
     */
    private final ActivityResultLauncher<Intent> masterPasswordLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onMasterPasswordResult);

    /**
     * Welcome flow result: code 12 finishes this activity, any other code pops the back stack.
     */
    private final ActivityResultLauncher<Intent> welcomeLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoginFlowResult);

    /**
     * Login flow result; handleActivityResultCode pops the back stack and then routes on the code.
     */
    public final ActivityResultLauncher<Intent> loginFlowLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLoginActivityResult);

    /**
     * Snippet variable form result; onSnippetVariablesResult takes the filled-in snippet from the
     * returned data.
     */
    private final ActivityResultLauncher<Intent> snippetVariablesLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSnippetVariablesResult);

    /**
     * At most one at a time: each attached device replaces and unregisters the previous receiver,
     * and onDestroy unregisters the last one.
     */
    private BroadcastReceiver usbPermissionReceiver = null;
    /**
     * The action must equal the one on the permission intent built in handleUsbDeviceAttached and
     * the one handleUsbPermission checks, or the answer is never seen.
     */
    private final IntentFilter usbPermissionFilter = new IntentFilter("com.server.auditor.ssh.client.USB_PERMISSION");

    /**
     * Given to the terminals list. Both actions first pop the snippet target picker if it is
     * showing, so the new screen replaces it instead of stacking on top.
     */
    private final QuickConnectListener sessionActionListener = new QuickConnectListener() {

        @Override
        public void openQuickConnect(View view) {
            popIfDefaultFragment();
            fragmentRouter.openQuickConnectFragment(view);
        }

        @Override
        public void startSerialConnection() {
            popIfDefaultFragment();
            fragmentRouter.openSerialFragment();
        }
    };

    /**
     * HotkeyDispatcher calls this while dispatching a terminal hotkey. openAccount and
     * selectMenuItem return the title of the screen they opened.
     */
    private final HotkeyDispatcher.Callback hotkeyCallback = new HotkeyDispatcher.Callback() {
        @Override
        public void openQuickConnect() {
            fragmentRouter.openQuickConnectFragment(null);
        }

        @Override
        public String openAccount() {
            Intent intent = new Intent(SshNavigationDrawerActivity.this, FragmentNavigationContainerActivity.class);
            intent.setAction("accountFlow");
            startActivity(intent);

            return getString(R.string.user_info_title);
        }

        // Picks the fragment at a position among the sorted menu ids. It returns null when the
        // position is past the end and an empty string when the slot holds null; otherwise it
        // navigates and returns the title. With eight sections registered, positions 0 to 7 each
        // open one and position 8 yields null.
        @Override
        public String selectMenuItem(int menuPosition) {
            if (fragmentsByMenuId.size() > menuPosition) {
                int menuKey = fragmentsByMenuId.keyAt(menuPosition);
                ProxyEditorContract fragment = (ProxyEditorContract) fragmentsByMenuId.get(menuKey);
                if (fragment == null) {
                    return "";
                }
                fragmentRouter.navigateToFragment((Fragment) fragment);

                return getString(fragment.getTitleResId());
            } else {
                return null;
            }
        }

        @Override
        public View findView(int viewId) {
            return findViewById(viewId);
        }

        // Returns true when this call closed the drawer and false when it opened it.
        @Override
        public boolean toggleDrawer() {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
                return false;
            }
        }

        @Override
        public void onUnhandledHotkey() {
        }

        @Override
        public String getStringResource(int stringResId) {
            return getString(stringResId);
        }
    };

    /**
     * Handed to the help desk view model in initMainViewModel. Each help page is a new fragment
     * pushed on the back stack; findMenuIdForFragment finds no map entry for a new instance and
     * returns 0 for it, not a section menu id.
     */
    private final HelpDeskNavigation.Callback helpDeskCallback = new HelpDeskNavigation.Callback() {

        @Override
        public void openHelpCenter() {
            HelpCenterFragment child = new HelpCenterFragment();
            fragmentRouter.replaceContentFragment(child, findMenuIdForFragment(child), true);
        }

        @Override
        public void openArticle(String name) {
            HelpArticleFragment child = new HelpArticleFragment(name);
            fragmentRouter.replaceContentFragment(child, findMenuIdForFragment(child), true);
        }

        @Override
        public void openFeatureBoard() {
            ProductBoardWebViewScreen child = new ProductBoardWebViewScreen();
            fragmentRouter.replaceContentFragment(child, findMenuIdForFragment(child), true);
        }
    };

    /**
     * Attached to quick connect screens opened by the router. After a connection succeeds it pops
     * quick connect, but only while that is still the fragment in the content frame.
     */
    private final QuickConnectFragment.Callback quickConnectCallback = new QuickConnectFragment.Callback() {

        @Override
        public void onConnected(Connection connection) {
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QuickConnectFragment) {
                try {
                    getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e1) {
                    popQuickConnectOnStart = true;
                }
            }
        }

        @Override
        public void onConnectionFailed(int sshConfigId, Connection connection) {

        }
    };

    /**
     * Must run before initNavigationViews, because the drawer toggle is built around this toolbar.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Hands the color scheme, font, keyboard and hotkeys provider singletons to the object
     * returned by l_2.f(). Runs on the background thread started at the end of onCreate, not on
     * the main thread.
     */
    private void configureAnalytics() {
        l_2 configuration = l_2.f();
        configuration.l(ColorSchemeProvider.getInstance());
        configuration.j(FontProvider.getInstance());
        configuration.i(KeyboardProvider.getInstance());
        configuration.k(HotkeysProvider.getInstance());
    }

    private void openTeamPresence() {
        fragmentRouter.openTeamPresenceFlow();
    }

    /**
     * Runs at the end of initNavigationViews, after parentNavView and navView are found. The
     * header controller gets the first header view and three click handlers, and user type changes
     * are forwarded to it through a LiveData observed with this activity as owner.
     */
    private void initNavigationPresenter() {
        mainMenuPresenter = new NavigationHeaderController(this, parentNavView.getHeaderView(0), navView,
                view -> onHotkeyClick(view), view -> onBackupClick(view), view -> onHomeClick(view));
        introOfferController.getUserTypeLiveData().observe(this, value -> onUserTypeChanged((UserType) value));
    }

    private void initBillingLifecycle() {
        ServiceLocator.INSTANCE.getBillingLifecycle().connect();
    }

    /**
     * Must run before initNavigationViews, which reads notificationPresenter to drive the toggle's
     * dot. Both view models are scoped to this activity, so they are kept across configuration
     * changes.
     */
    private void initMainViewModel() {
        ViewModelProvider provider = new ViewModelProvider(this);
        notificationPresenter = (MainScreenNotificationPresenter) provider.get(MainScreenNotificationPresenter.class);
        ((HelpDeskNavigation) provider.get(HelpDeskNavigationModel.class)).createMainView(helpDeskCallback);
    }

    /**
     * Replaces the activity intent with an empty one after opening quick connect, so a later
     * onResume with the same intent does not open it again.
     */
    private void handleQuickConnectIntent() {
        if ("action_open_quick_connect".equals(getIntent().getAction())) {
            if (fragmentRouter != null) {
                fragmentRouter.openQuickConnectFragment(null);
                setIntent(new Intent());
            }
        }
    }

    /**
     * Unchecks every leaf item at any depth; an item that owns a submenu is not unchecked itself,
     * only the items inside it.
     */
    private void uncheckMenuItems(Menu menuItems) {
        int size = menuItems.size();
        for (int i2 = 0; i2 < size; i2++) {
            MenuItem menuItem = menuItems.getItem(i2);
            if (menuItem.hasSubMenu()) {
                uncheckMenuItems(menuItem.getSubMenu());
            } else {
                menuItem.setChecked(false);
            }
        }
    }

    /**
     * Shows the welcome flow only when the welcome-shown flag is still false (a missing flag
     * counts as false) and nobody is logged in. It runs before setContentView, and its result
     * comes back later through welcomeLauncher.
     */
    private void showWelcomeIfNeeded() {
        boolean isLoginFlowShown = TermiusStorage.getInstance().getInsensitiveKeyValueRepository().getBoolean(
                WelcomeScreenPresenter.WELCOME_SHOWN_KEY,
                false
        );
        if (!isLoginFlowShown && !TermiusStorage.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction("redesignedWelcomeFlowAction");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            welcomeLauncher.launch(intent);
        }
    }

    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Finds the drawer views, installs inset handling for the content frame and the drawer, styles
     * the menu titles, and builds the drawer toggle and the header controller. toolbar and
     * notificationPresenter must already be set.
     */
    private void initNavigationViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        bottomNavView = (NavigationView) findViewById(R.id.nav_view_bottom);

        View contentFrame = findViewById(R.id.content_frame);
        // The content frame's bottom margin follows the keyboard when it is up and the navigation
        // bar otherwise. Returning CONSUMED stops these insets from reaching the frame's children.
        ViewCompat.setOnApplyWindowInsetsListener(contentFrame, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                // Example: a 600 px keyboard gives a 600 px margin; once it hides, a 48 px
                // navigation bar gives 48 px.
                if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                    lp.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                } else {
                    lp.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                }
                // On Android 10 and lower the bottom app bar takes the same value as padding and
                // the floating button half of it as margin: a 48 px margin gives 48 px of padding
                // and a 24 px button margin. Both views are looked up on each pass and may be
                // absent.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    View bottomAppBar = findViewById(R.id.bottom_app_bar);
                    View materialFab = findViewById(R.id.material_fab);
                    if (bottomAppBar != null && materialFab != null) {
                        ViewGroup.MarginLayoutParams fabLp = (ViewGroup.MarginLayoutParams) materialFab.getLayoutParams();
                        bottomAppBar.setPadding(0, 0, 0, lp.bottomMargin);
                        if (fabLp != null) {
                            fabLp.bottomMargin = lp.bottomMargin / 2;
                        }
                    }
                }
                return WindowInsetsCompat.CONSUMED;
            }
        });
        bottomNavView.setNavigationItemSelectedListener(this);

        navView = (NavigationView) findViewById(R.id.nav_view);
        parentNavView = (NavigationView) findViewById(R.id.parent_nav_view);

        navView.setNavigationItemSelectedListener(this);

        ViewCompat.setOnApplyWindowInsetsListener(parentNavView,
                new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // The drawer's last child is lifted above the navigation bar. Below Android 11 the
                // inner navView is also pushed below the status bar through its top margin.
                ViewGroup viewGroup = (ViewGroup) v;
                View lastChild = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
                ViewGroup.MarginLayoutParams lastChildLayoutParams = (ViewGroup.MarginLayoutParams) lastChild.getLayoutParams();

                lastChildLayoutParams.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) navView.getLayoutParams();

                    layoutParams.topMargin = statusBarInsets.top;
                }
                return WindowInsetsCompat.CONSUMED;
            }
        });

        // Login and pro status changes both only recompute the bottom view's padding. LiveData
        // delivers each change while this activity is at least started.
        LiveData isLoggined = TermiusStorage.getInstance().getLoginLiveData();
        LiveData isProUser = TermiusStorage.getInstance().getProModeLiveData();
        Timber.d("register to observe isLogined initializeNavViews");
        isLoggined.observe(this, value -> updateBottomNavigation((Boolean) value));
        isProUser.observe(this, value -> updateBottomNavFromProStatus((Boolean) value));

        Menu menuItems = navView.getMenu();
        Menu bottomMenuItems = bottomNavView.getMenu();

        // Only top-level items get the font; items inside submenus keep their default typeface.
        for (int i2 = 0; i2 < menuItems.size(); i2++) {
            MenuItem item = menuItems.getItem(i2);
            applyCustomTypefaceToMenuItem(item);
        }

        for (int i2 = 0; i2 < bottomMenuItems.size(); i2++) {
            MenuItem item = bottomMenuItems.getItem(i2);
            applyCustomTypefaceToMenuItem(item);
        }

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The toggle ties the drawer to the toolbar's navigation icon and also carries out the
        // navigation that a menu selection asked for.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

                if (activeFragment != null && !activeFragment.equals(fragment)) {
                    fragmentRouter.navigateToFragment(activeFragment);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                updateNavBadges();
                hideSoftKeyboard();
                refreshAllFragments();
                mainMenuPresenter.refreshAccount();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };

        // The toggle icon is a drawable that can show a dot; the view model supplies its severity
        // string.
        NotificationDotDrawable drawerArrowDrawable = new NotificationDotDrawable(this);
        drawerToggle.setDrawerArrowDrawable(drawerArrowDrawable);
        LiveData toggleDataLiveData = notificationPresenter.onToggleCreated();
        toggleDataLiveData.observe(this, value -> drawerArrowDrawable.setSeverity((String) value));
        // setDrawerListener replaces any earlier listener; the toggle is the only one registered
        // here.
        drawerLayout.setDrawerListener(drawerToggle);

        initNavigationPresenter();
        updateThemeMenuItem(R.id.themes_nav_item);
    }

    /**
     * Runs once from onDestroy and must follow registerNetworkReceiver; afterwards the receiver
     * field is null.
     */
    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
        networkReceiver.setListener(null);
        listenerManager.syncListener = null;
        networkReceiver = null;
    }

    /**
     * Reads a byte entry under a fixed key from key-value storage. When the entry is missing, the
     * default is the helper's encoding of true for that same key, so a missing entry goes through
     * the same decode as a stored true. The bytes become a UTF-8 string and are decoded with true
     * as the fallback. onResume stops early whenever this returns true.
     */
    private boolean verifyStoredFlag() {
        KeyValueStorage preferences = TermiusStorage.getInstance().getKeyValueStorage();
        byte[] defaultValue = BooleanObfuscator.encode(true, "6170705F6C6F636B6564").getBytes(kotlin.text.Charsets.UTF_8);
        byte[] flagBytes = preferences.get("6170705F6C6F636B6564", defaultValue);
        String flag = new String(flagBytes, kotlin.text.Charsets.UTF_8);
        return BooleanObfuscator.decode(flag, "6170705F6C6F636B6564", true);
    }

    private void updateBottomNavigation(Boolean isLoggined) {
        updateBottomPadding(isLoggined);
    }

    private static boolean isConnectionUriIntentStatic(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        String scheme = data.getScheme();
        return "ssh".equals(scheme) || "telnet".equals(scheme);
    }

    /**
     * The pro flag itself is not read; a change only reapplies padding for the current login
     * state.
     */
    private void updateBottomNavFromProStatus(Boolean isProUser) {
        updateBottomPadding(TermiusStorage.getInstance().isLoggedIn());
    }

    private boolean isViewAction(Intent intent) {
        return Intent.ACTION_VIEW.equals(intent.getAction());
    }

    /**
     * Writes the enum constant's name, which is what toString returns for this enum, so
     * getLastOpenedFragment can read it back with valueOf.
     */
    private void setLastOpenedFragment(NavigationSection currentSection) {
        this.currentSection = currentSection;
        preferences.edit().putString("LastOpenedFragment", this.currentSection.toString()).apply();
    }

    /**
     * Starts the introductory offer flow only for a logged-in user whose preference asks for it; a
     * false value or a logged-out state does nothing.
     */
    private void showProOnboarding(Boolean isNeedShow) {
        if (TermiusStorage.getInstance().isLoggedIn()) {
            if (isNeedShow) {
                IntroductoryOfferPrefs.Companion.showIntroOfferFlow(this);
            }
        }
    }

    /**
     * The counters come from the session manager's live session id lists. They are redrawn
     * whenever the drawer opens or connections change.
     */
    private void updateNavBadges() {
        updateTerminalsBadge(R.id.terminals_nav_item, SessionManager.getInstance().getTerminalSessionIds().size());
        updatePfBadge(R.id.pf_rules_nav_item, SessionManager.getInstance().getPFSessionsIds().size());
    }

    private void showSubscriptionScreen(ExpiredSubscriptionScreenType screenType) {
        ExpiredSubscriptionNavigator.open(this, screenType, subscriptionDialogs);
    }

    /**
     * Rebuilds the menu map from scratch, then decides on SFTP and snippets. A free-access flag
     * shows its item for everyone; without the flag the item is shown only to a logged-in pro
     * user, and for everyone else hideUnavailableNavItems removes it. Example: with free SFTP off,
     * free snippets on and nobody logged in, snippets shows while SFTP is hidden and dropped from
     * the map.
     */
    private void updateNavMenuVisibility() {
        TermiusStorage storage = TermiusStorage.getInstance();
        registerNavigationItems();
        if (featureAccess.isFreeSftpEnabled()) {
            ensureSftpFragment();
        }
        if (featureAccess.isFreeSnippetsAndTabsEnabled()) {
            ensureSnippetsFragment();
        }
        if (storage.isLoggedIn()) {
            if (storage.isProUser()) {
                if (!featureAccess.isFreeSftpEnabled()) {
                    ensureSftpFragment();
                }
                if (!featureAccess.isFreeSnippetsAndTabsEnabled()) {
                    ensureSnippetsFragment();
                }
            } else {
                hideUnavailableNavItems();
            }
        } else {
            hideUnavailableNavItems();
        }
    }

    /**
     * Runs on each pro-mode change observed in initObservers; the value itself is not read.
     */
    private void onLoginStatusChanged(Boolean isLogined) {
        updateNavMenuVisibility();
    }

    private void notifyAttachedFragment(Fragment fragment) {
        if (fragment instanceof ProxyEditorContract) {
            ProxyEditorContract titledFragment = (ProxyEditorContract) fragment;
            if (fragmentTitleUpdater != null) {
                fragmentTitleUpdater.update(titledFragment);
            }
        }
    }

    /**
     * Reacts only to the exact status string success; other statuses, such as offline posted by
     * the network listener, are ignored.
     */
    private void onLoginSuccess(String status) {
        if (status.equals("success")) {
            sessionResultHandler.onSyncSucceeded(this);
        }
    }

    /**
     * Null counts as logged out. A logged-out user gets a 25 dp bottom padding rounded to pixels:
     * at density 2.75 that is 25 × 2.75 + 0.5 = 69.25, cast down to 69 px. A logged-in user gets
     * none.
     */
    private void updateBottomPadding(Boolean isLogined) {
        boolean loginedState = isLogined != null && isLogined;

        Menu menu = bottomNavView.getMenu();
        if (!loginedState) {
            int additionalPadding = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
            int navigationBarHeight = additionalPadding;
            bottomNavView.setPadding(0, 0, 0, navigationBarHeight);
        } else {
            bottomNavView.setPadding(0, 0, 0, 0);
        }
    }

    private static void postKeychainRefreshEvent() {
        CoreHolder.getCore().post(new KeychainFragment.IdentityUpdatedEvent());
    }

    private void onBackupClick(final View view) {
        openBackupSync();
    }

    private void onHomeClick(View view) {
        goToHomeFragment();
    }

    /**
     * Loads the font on each call and spans it over the whole title; the inclusive span flags also
     * cover text inserted at either end.
     */
    private void applyCustomTypefaceToMenuItem(MenuItem menuItem) {
        Typeface customTypeface = ResourcesCompat.getFont(this, R.font.circularxx_book);
        SpannableString spannableTitle = new SpannableString(menuItem.getTitle());
        spannableTitle.setSpan(new CustomTypefaceSpan("", customTypeface), 0, spannableTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(spannableTitle);
    }

    private void onUserTypeChanged(UserType userType) {
        mainMenuPresenter.updateForUserType(userType);
    }

    /**
     * Pops only when the snippet target picker is the active screen and the back stack has an
     * entry; any other screen is left in place.
     */
    private void popIfDefaultFragment() {
        if (activeFragment != null) {
            if (activeFragment.equals(targetPickerFragment)) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    private void onHotkeyClick(View view) {
        triggerHotkeyBack();
    }

    /**
     * A null or empty path does nothing. The key file is parsed first; the key flow then opens in
     * a container activity under a random tag, and its result arrives through importKeyLauncher,
     * which onCreate must already have registered. Any failure while reading or launching is
     * logged and shown as a toast.
     */
    private void importKeyFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        KeyFileReader keyFileReader = new KeyFileReader();
        try {
            SshKeyDBModel keyDBModel = keyFileReader.readKey(path);
            EditKeyData editKeyData = new EditKeyData(keyDBModel, "import_key_action", "", 0);
            String managerTag = UUID.randomUUID().toString();
            Intent intent = new Intent(this, FragmentNavigationContainerActivity.class);
            intent.setAction("sshKeyFlow");
            final Bundle params = new SshKeyFlowArgs.Builder(editKeyData, managerTag).build().toBundle();
            intent.putExtras(params);
            importKeyLauncher.launch(intent);
        } catch (Throwable e1) {
            ExceptionLogger.e(e1);

            Toast.makeText(this, this.getString(R.string.import_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ignores the result code and always asks the sync helper to activate the device.
     */
    private void onImportKeyResult(ActivityResult result) {
        activateDevice2();
    }

    /**
     * Can be called repeatedly: it reuses one instance, puts it back into the map (which
     * registerNavigationItems may have cleared) and makes the menu item visible.
     */
    private Fragment ensureSftpFragment() {
        if (sftpFragment == null) {
            sftpFragment = new SftpFragment();
        }
        fragmentsByMenuId.put(R.id.sftp_nav_item, sftpFragment);
        navView.getMenu().findItem(R.id.sftp_nav_item).setVisible(true);
        return sftpFragment;
    }

    private void onMasterPasswordResult(ActivityResult result) {
        handleLoginResult(result.getResultCode());
    }

    /**
     * Builds the snippets list once, with a click listener that looks snippets up by local id; ids
     * no longer found in the database are ignored. Each call registers it in the map again and
     * shows its menu item.
     */
    private Fragment ensureSnippetsFragment() {
        if (snippetsFragment == null) {
            SnippetClickListener controller = new SnippetClickListener() {
                @Override
                public void onSnippetClicked(long localId) {
                    SnippetDBModel model = snippetDbAdapter.getItemByLocalId(localId);
                    if (model != null) {
                        fragmentRouter.openSnippetFragment(model);
                    }
                }

                @Override
                public void onNewSnippetClicked(Long packageId) {
                    fragmentRouter.openNewSnippetFragment(packageId);
                }

                @Override
                public void onRunSnippetClicked(long localId) {
                    SnippetDBModel model = snippetDbAdapter.getItemByLocalId(localId);
                    if (model != null) {
                        runSnippet(new SnippetItem(model));
                    }
                }
            };
            snippetsFragment = new SnippetsFragment();
            snippetsFragment.setSnippetClickListener(controller);
        }
        fragmentsByMenuId.put(R.id.snippets_nav_item, snippetsFragment);
        navView.getMenu().findItem(R.id.snippets_nav_item).setVisible(true);

        return snippetsFragment;
    }

    /**
     * A snippet with variables asks their values first; then the target picker offers the hosts
     * and terminals to run it on.
     */
    private void runSnippet(SnippetItem snippet) {
        if (SnippetRunner.hasVariables(snippet)) {
            // The variable form is a separate activity; its answer comes back in
            // onSnippetVariablesResult, which then continues to the picker.
            Intent intent = new Intent(this, FragmentNavigationContainerActivity.class);
            intent.setAction("snippetVariableSetupFlow");
            intent.putExtras(new SnippetVariableSetupArgs.Builder(snippet).setShowContinueTitle(true).build().toBundle());
            snippetVariablesLauncher.launch(intent);
        } else {
            fragmentRouter.openTargetPicker(snippet);
        }
    }

    /**
     * Continues to the target picker only when the form returned RESULT_OK with a snippet under
     * snippetItemExtraKey; a cancel or a missing extra ends the run.
     */
    private void onSnippetVariablesResult(ActivityResult result) {
        SnippetItem snippet = result.getData() != null ? result.getData().getParcelableExtra("snippetItemExtraKey") : null;
        if (result.getResultCode() == Activity.RESULT_OK && snippet != null) {
            fragmentRouter.openTargetPicker(snippet);
        }
    }

    /**
     * Picked hosts get new sessions that run the snippet at start, and the terminal opens when
     * there is one; picked terminals get the script typed in. The Terminals list shows the rest.
     */
    private void initSnippetRunListener() {
        targetPickerFragment.setCallback(new TargetPickerFragment.SelectionCallback() {
            @Override
            public void onItemsSelected(ArrayList selectedItems) {
                // openTargetPicker set runSnippet before the picker was shown, so it holds the
                // snippet being run.
                SnippetRunner.runInSessions(runSnippet, selectedItems, false);
                fragmentRouter.navigateToFragment(terminalsFragment);
            }

            @Override
            public void onSelectionChanged(boolean closeAfterRun, ArrayList hostIds) {
                // One host opens straight into its terminal after the picker is popped. Several
                // hosts each get a queued session and the terminals list is shown, so picking
                // three hosts queues three sessions. An empty list also lands on the terminals
                // list.
                List<Host> hosts = SnippetRunner.prepareHosts(runSnippet, hostIds, closeAfterRun);
                if (hosts.size() == 1) {
                    getSupportFragmentManager().popBackStack();
                    fragmentRouter.openConnectionFragment(hosts.get(0), true, true);
                } else {
                    for (Host host : hosts) {
                        TerminalConnectionManager.enqueueStartTerminalSession(host);
                    }
                    fragmentRouter.navigateToFragment(terminalsFragment);
                }
            }
        });
    }

    private void onLoginActivityResult(ActivityResult result) {
        handleActivityResultCode(result.getResultCode());
    }

    /**
     * Runs on a plain background thread started in onCreate: stale temporary files are removed and
     * the providers are handed over.
     */
    private void initSyncAndServices() {
        TempFilesCleaner.clean();
        configureAnalytics();
    }

    /**
     * Toolbar navigation click. With entries on the back stack it acts as up and pops one;
     * otherwise it toggles the drawer. When the app lock is on, its timer is stopped and reset
     * before this and started again after.
     */
    private void handleSecondaryNav(View view) {
        if (TermiusApplication.isLockEnabled()) {
            TermiusApplication.stopLockTimer();
            TermiusApplication.resetLockTimer();
        }
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (drawerLayout != null) {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }
        if (TermiusApplication.isLockEnabled()) {
            TermiusApplication.startLockTimer();
        }
    }

    /**
     * Always pops one back stack entry first. Codes 1 and 2 then go to the hosts list and open the
     * account screen, code 3 only goes to hosts, and any other code stops after the pop.
     */
    private void handleActivityResultCode(int result) {
        getSupportFragmentManager().popBackStack();
        switch (result) {
            case 1:
            case 2:
                fragmentRouter.navigateToFragment(hostsFragment);
                triggerHotkeyBack();
                break;
            case 3:
                fragmentRouter.navigateToFragment(hostsFragment);
                break;
        }
    }

    private void goToHomeFragment() {
        selectHomeFragment();
    }

    /**
     * Registers only the sections that are always present; SFTP and snippets are added separately
     * by their ensure methods.
     */
    private void registerNavigationItems() {
        fragmentsByMenuId.clear();
        fragmentsByMenuId.put(R.id.hosts_nav_item, hostsFragment);
        fragmentsByMenuId.put(R.id.terminals_nav_item, terminalsFragment);
        fragmentsByMenuId.put(R.id.pf_rules_nav_item, pfRulesFragment);
        fragmentsByMenuId.put(R.id.keychains_nav_item, keychainsFragment);
        fragmentsByMenuId.put(R.id.histories_nav_item, historyFragment);
        fragmentsByMenuId.put(R.id.known_hosts_nav_item, knownHostsFragment);
        fragmentsByMenuId.put(R.id.settings_nav_item, settingsFragment);
        fragmentsByMenuId.put(R.id.feedback_nav_item, helpFragment);
    }

    /**
     * On RESULT_OK the keychain list is shown; any other code leaves the screen as it is.
     */
    private void onSecondaryResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            fragmentRouter.navigateToFragment(keychainsFragment);
        }
    }

    /**
     * Linear search with equals, which for fragments is identity. It returns the first matching
     * menu id, or 0 when the fragment is not a registered section, as with any newly built detail
     * fragment.
     */
    private int findMenuIdForFragment(Fragment fragment) {
        int menuId = 0;
        for (int i2 = 0; i2 < fragmentsByMenuId.size(); i2++) {
            int key = fragmentsByMenuId.keyAt(i2);
            if (fragment.equals(fragmentsByMenuId.get(key))) {
                menuId = key;
                break;
            }
        }
        return menuId;
    }

    /**
     * Reports the navigation panel as the source, then opens the backup and sync flow in a
     * separate activity.
     */
    private void openBackupSync() {
        Analytics.getInstance().reportBackupAndSyncOpened(AnalyticsScreen.BackupSource.NAV_PANEL, false);
        Analytics.getInstance().reportSyncScreenShown();
        Intent intent = new Intent(this, NavigationRouterActivity.class);
        intent.setAction("backupAndSyncFlow");
        startActivity(intent);
    }

    /**
     * Code 1 only clears authRefreshPending; code 1001 also tells the current fragment about sync
     * state and logout. Other codes leave the flag as it is.
     */
    private void handleLoginResult(int resultCode) {
        switch (resultCode) {
            case 1:
                authRefreshPending = false;
                break;
            case 1001:
                authRefreshPending = false;
                notifyCurrentFragmentVisible();
                break;
        }
    }

    private void activateDevice2() {
        DependencyContainer daoFactory = DependencyContainer.getInstance();
        daoFactory.getSyncServiceHelper().activateDevice();
    }

    /**
     * Synchronized on the activity. It builds a serial host from the last used line settings
     * (defaults: 9600 baud, 8 data bits, 1 stop bit, and 0 for parity and flow control) and queues
     * a terminal session for it. Nothing is queued when no device is pending or permission was
     * refused, but the pending device is cleared either way.
     */
    private synchronized void handleUsbPermission(Intent intent) {
        if ("com.server.auditor.ssh.client.USB_PERMISSION".equals(intent.getAction())) {
            UsbDevice usbDevice = pendingUsbDevice;
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

            if (usbDevice != null && usbManager.hasPermission(usbDevice)) {
                int baudRate = preferences.getInt("serial_last_used_baud_rate", 9600);
                int flowControl = preferences.getInt("serial_last_used_flow_control", 0);
                int dataBits = preferences.getInt("serial_last_used_data_bits", 8);
                int stopBits = preferences.getInt("serial_last_used_stop_bits", 1);
                int parity = preferences.getInt("serial_last_used_parity", 0);

                SerialProperties serialProperties = new SerialProperties(usbDevice, baudRate,
                        dataBits, parity, stopBits, flowControl);
                Host host = new Host(usbDevice.getManufacturerName(), serialProperties);
                TerminalConnectionManager.enqueueStartTerminalSession(host);
            }
            pendingUsbDevice = null;
        }
    }

    /**
     * Observers set up in onCreate. An expired subscription opens its screen, pro-mode changes
     * rebuild the menu, a successful sync status reaches the success handler, and connection flow
     * requests reopen the flow dialog; the intro offer and rate-us observers follow.
     */
    private void initObservers() {
        subscriptionController.getExpiredScreenLiveData()
                .observe(this, value -> showSubscriptionScreen((ExpiredSubscriptionScreenType) value));
        TermiusStorage.getInstance().getProModeLiveData().observe(this, value -> onLoginStatusChanged((Boolean) value));
        TermiusStorage.getInstance().getSyncStatusLiveData().observe(this, value -> onLoginSuccess((String) value));
        ServiceLocator.getConnectionFlowManager().getRequestsData()
                .observe(this, requests -> {
                    // Skipped while finishing, so the dialog is not reopened over an activity that
                    // is closing.
                    if (!isFinishing()) {
                        NewConnectionFlowActivity.reopenDialogIfNeeded();
                    }
                });
        observeIntroOffer();
        observeRateUsMessages();
    }

    /**
     * Shows the rate-us sheet for the server's first rate-us message; an answer or a cancel marks the message as
     * forced, which takes it off the list and so closes the sheet.
     */
    private void observeRateUsMessages() {
        InAppMessageRouterViewModel inAppMessages = new ViewModelProvider(this).get(InAppMessageRouterViewModel.class);
        inAppMessages.getCustomerSurveyInAppMessages().observe(this, messages -> {
            if (messages.isEmpty() || getSupportFragmentManager().findFragmentByTag(RATE_US_TAG) != null) {
                return;
            }
            // Later messages wait until this one is marked and the list is emitted again.
            InAppMessage message = messages.get(0);
            new RateUsDialogFragment(message, new RateUsDialogFragment.RateUsDialogListener() {
                @Override
                public void onActionSelected(int actionId, RateUsDialogFragment dialog) {
                    inAppMessages.markInAppMessageAsForced(message);
                }

                @Override
                public void onSecondaryActionSelected(int actionId, RateUsDialogFragment dialog) {
                    inAppMessages.markInAppMessageAsForced(message);
                }

                @Override
                public void onCanceled() {
                    inAppMessages.markInAppMessageAsForced(message);
                }
            }).show(getSupportFragmentManager(), RATE_US_TAG);
        });
    }

    private void onLoginFlowResult(ActivityResult result) {
        if (result.getResultCode() == 12) {
            this.finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void handleConnectIntent() {
        if (getIntent() == null) {
            return;
        }

        Uri intentUri = getIntent().getData();
        if (intentUri == null) {
            return;
        }

        String username = intentUri.getUserInfo();
        if (username == null) {
            username = "";
        }

        int port = intentUri.getPort();

        String host = intentUri.getHost();
        if (host == null) {
            host = "";
        }

        QuickConnectData hostModel = new QuickConnectData();
        String scheme = intentUri.getScheme();
        if (scheme == null) {
            scheme = ConnectionType.ssh.name();
        }
        String password = getIntent().getStringExtra("com.serverauditor.password");

        hostModel.setScheme(scheme);
        hostModel.setUsername(username);
        hostModel.setHost(host);
        hostModel.setPort(port);

        if (password != null) {
            hostModel.setPassword(password);
        }

        // The hosts list is shown first, clearing the back stack, and is then asked to open quick
        // connect filled in with this data.
        fragmentRouter.navigateToFragment(hostsFragment);
        hostsFragment.showQuickConnect(hostModel);
    }

    /**
     * newTask only adds CLEAR_TOP; the result arrives in onLoginActivityResult.
     */
    private void startLoginFlow(boolean newTask) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("loginFlowAction");

        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        final Bundle params = new LoginActivityArgs.Builder(110, true, true).build().toBundle();
        intent.putExtras(params);
        loginFlowLauncher.launch(intent);
    }

    /**
     * The five sync actions share one result handler. A user profile fetched with 200 starts a
     * full sync, and logout reads whether to keep biometric keys. Returns false for any other
     * action; onServiceCallback does not use the value.
     */
    private boolean handleServiceAction(Bundle callbackBundle, String action, int responseCode) {
        switch (action) {
            case "action_get_bulk_with_last_synced":
            case "action_full_profile_bulk_sync":
            case "action_full_sync":
            case "action_first_sync":
            case "action_reload_all_data":
                handleSyncResult(callbackBundle, responseCode);
                return true;
            case "action_get_user_profile":
                if (responseCode == 200) {
                    DependencyContainer daoFactory = DependencyContainer.getInstance();
                    daoFactory.getSyncServiceHelper().startFullSync();
                }

                return true;
            case "action_logout":
                boolean isKeepBiometricKeys = callbackBundle.getBoolean("keep_biometric_keys", false);
                LogoutHelper.logout(this, isKeepBiometricKeys);
                return true;
            default:
        }

        return false;
    }

    /**
     * If the tracked foreground activity can show the master password prompt itself, it does so;
     * otherwise a protected pop-up activity is launched, and its result returns through
     * masterPasswordLauncher.
     */
    private void requestMasterPassword(String username) {
        Activity activity = ActivityTracker.INSTANCE.getCurrentActivity();
        if (activity instanceof MasterPasswordHost) {
            ((MasterPasswordHost) activity).showMasterPassword(username);
        } else {
            Intent intent = new Intent(this, NavigationPopUpWhenLargeProtectedActivity.class);
            intent.setAction("masterPasswordFlow");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final Bundle params = new MasterPasswordFlowArgs.Builder(username).build().toBundle();
            intent.putExtras(params);
            masterPasswordLauncher.launch(intent);
        }
    }

    /**
     * Codes 200 and 201 broadcast refreshes for keys and connections and store the current time as
     * the last sync; 400 shows the merge issue dialog with the error model from the bundle. Every
     * outcome then clears the in-progress flag in preferences and in live data, and a repeat flag
     * in the bundle starts another full sync.
     */
    private void handleSyncResult(Bundle callbackBundle, int responseCode) {
        switch (responseCode) {
            case 200:
            case 201:
                sendRefreshKeysBroadcast();
                sendRefreshConnectionsBroadcast();

                String lastSyncDate = SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date());
                preferences.edit().putString("last_sync_datetime", lastSyncDate).apply();
                break;
            case 400:
                BulkBadRequest bulkBadRequest = (BulkBadRequest) callbackBundle.getParcelable("bad_request_error_model");
                syncErrorHandler.showMergeIssue(this, bulkBadRequest, syncServiceHelper);
                break;
        }

        preferences.edit().putBoolean("sync_in_progress", false).apply();
        // postValue may be called from any thread, unlike setValue.
        TermiusStorage.getInstance().getSyncInProgressLiveData().postValue(Boolean.FALSE);
        boolean isRepeatSyncRequire = callbackBundle.getBoolean("is_repeat_require", false);

        if (isRepeatSyncRequire) {
            syncServiceHelper.startFullSync();
        }
    }

    private void openUpdateInfo() {
        Intent intent = new Intent(this, UpdateInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Only terminal hotkeys reach this, as filtered in dispatchHotkey.
     */
    private boolean handleHotkey(KeyEvent keyEvent) {
        return hotkeyDispatcher.dispatch(hotkeyCallback, keyEvent);
    }

    /**
     * A start destination is added on top of the built arguments, together with the enable action
     * set on both the intent and the arguments.
     */
    private void openTwoFactorSetup() {
        Intent intent = new Intent(this, RequireTwoFactorAuthActivity.class);
        intent.setAction("actionTwoFactorEnable");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Bundle params = new TwoFactorAuthFlowArgs.Builder("actionTwoFactorEnable").build().toBundle();
        params.putString(
                "startDestination",
                "forceTwoFactorAuthDestination"
        );
        intent.putExtras(params);
        twoFactorLauncher.launch(intent);
    }

    /**
     * Imports a key from a URI. A null URI shows a failure toast; a file URI imports from its
     * path; a content URI is first copied into the cache directory under its display name and the
     * copy is imported. Other schemes lead to no import.
     */
    private void openFileUri(Uri fileUri) {
        if (fileUri == null) {
            Toast.makeText(this, R.string.open_file_failed, Toast.LENGTH_LONG).show();
            return;
        }

        if (fileUri.getScheme().equals("termiuskeyconfirmation")) {
            fileUri.getQueryParameter("publicKey");
        } else if (fileUri.getScheme().equals("file")) {
            importKeyFromPath(fileUri.getPath());
        } else if (fileUri.getScheme().equals("content")) {
            String name;
            Cursor returnCursor = null;
            try {
                returnCursor = getContentResolver().query(fileUri, null, null, null, null);
                // The provider's display name becomes the cache file name. A missing name column,
                // a null name or a name that resolves outside the cache directory ends the import
                // without a message.
                returnCursor.moveToFirst();
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex < 0) {
                    returnCursor.close();
                    return;
                }

                name = returnCursor.getString(nameIndex);
                if (name == null) {
                    returnCursor.close();
                    return;
                }
                // A name such as ../shared_prefs/x resolves outside the cache directory and is
                // refused here.
                if (!isInsideDirectory(getCacheDir(), new File(getCacheDir(), name))) {
                    returnCursor.close();
                    return;
                }
                returnCursor.close();
            } catch (Exception e1) {
                if (returnCursor != null) {
                    returnCursor.close();
                }
                ExceptionLogger.e(e1);
                return;
            }

            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(fileUri);
                File file = new File(getCacheDir(), name);
                OutputStream outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
                try {
                    try {
                        // Copies in 1 KB chunks until read returns -1.
                        final byte[] buffers = new byte[1024];
                        int read;
                        while ((read = inputStream.read(buffers)) != -1) {
                            outputStream.write(buffers, 0, read);
                        }
                        outputStream.flush();
                    } catch (Throwable t) {
                        outputStream.close();
                        throw t;
                    }
                    outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
                // Imported only after the copy is fully written and closed.
                importKeyFromPath(file.getAbsolutePath());
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links. The trailing separator stops a
     * sibling such as cache2/f from counting as inside cache, and the directory itself does not
     * count as inside.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Reads the sync listener, so listenerManager must already exist.
     */
    private void registerNetworkReceiver() {
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver.setListener(listenerManager.syncListener);
        registerReceiver(networkReceiver, networkFilter);
    }

    /**
     * Acts only on items without free access: their fragments are dropped from the map, so hotkeys
     * and menu lookups no longer reach them, and the items are hidden.
     */
    private void hideUnavailableNavItems() {
        if (!featureAccess.isFreeSftpEnabled()) {
            if (sftpFragment != null && fragmentsByMenuId.get(R.id.sftp_nav_item) != null) {
                fragmentsByMenuId.delete(R.id.sftp_nav_item);
            }

            navView.getMenu().findItem(R.id.sftp_nav_item).setVisible(false);
        }

        if (!featureAccess.isFreeSnippetsAndTabsEnabled()) {
            if (snippetsFragment != null && fragmentsByMenuId.get(R.id.snippets_nav_item) != null) {
                fragmentsByMenuId.delete(R.id.snippets_nav_item);
            }

            navView.getMenu().findItem(R.id.snippets_nav_item).setVisible(false);
        }
    }

    /**
     * Local broadcasts only; the two actions match the ones used by the send methods below.
     */
    private void registerRefreshReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        intentFilter.addAction("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
    }

    /**
     * Asks for the master password only outside the exit flow and while still logged in. The
     * username comes from the stored API key, or is empty when there is none.
     */
    private void handleUnauthorizedSession() {
        final TermiusStorage common = TermiusStorage.getInstance();
        boolean isExitFlow = TermiusApplication.isExitFlow();
        if (!isExitFlow && common.isLoggedIn()) {
            ApiKey apiKey = common.getApiKey();
            String username = apiKey != null ? apiKey.getUsername() : "";
            StringBuilder sb = new StringBuilder(username);
            requestMasterPassword(String.valueOf(sb));
        }
    }

    private void initHistoryListener() {
        historyFragment.setConnectionListener(listenerManager.historyListener);
    }

    /**
     * Reloads each section list; snippets only once that fragment has been created.
     */
    private void refreshAllFragments() {
        hostsFragment.refresh();
        pfRulesFragment.reloadRules();
        keychainsFragment.refreshList();
        if (snippetsFragment != null) {
            snippetsFragment.refresh();
        }
        knownHostsFragment.reloadHosts();
    }

    /**
     * Needs listenerManager and hostLabels from onCreate. The host handler opens a host in a
     * terminal session, and its onFinished reports and opens the team presence flow, reporting
     * logout as true when sync is disabled.
     */
    private void initFragmentControllers() {
        hostListView = new HostActionHandler(
                this,
                listenerManager.hostListListener,
                listenerManager.hostActionListener,
                hostLabels,
                connection -> listenerManager.connectionListener.onConnect(connection),
                DependencyContainer.getInstance().getHostsRepository()
        ) {
            @Override
            public void onHostAction(long sshConfigId, Host host) {
                SshNavigationDrawerActivity.this.openHost(host, true);
            }

            @Override
            public void onFinished() {
                String analyticsUUID = UUID.randomUUID().toString();
                boolean isLogout = !TermiusStorage.getInstance().isSyncEnabled();
                Analytics.getInstance().reportTeamPresenceOpened(isLogout, analyticsUUID);
                SshNavigationDrawerActivity.this.openTeamPresence();
            }
        };

        // Moving items goes through the groups presenter; a null group selection is ignored.
        GroupItemsHandler groupsController = new GroupItemsHandler() {

            @Override
            public void onGroupsSelected(List<GroupDBModel> hosts, Long groupId, boolean addToHosts) {
                groupsPresenter.moveItems(hosts, groupId, addToHosts);
            }

            @Override
            public void onGroupSelected(GroupDBModel groupDBModel) {
                if (groupDBModel == null) return;
                fragmentRouter.openGroupFragment(groupDBModel);
            }
        };

        hostsFragment.setHostsListController(hostListView);
        hostsFragment.setGroupsActionListener(groupsController);
        hostsFragment.setConnectionListener(listenerManager.connectionListener);
        hostsFragment.setHostActionsListener(new HostActionsDialogFragment.HostActionsListener() {
            @Override
            public void onNewHost() {
                // A new host goes into the group currently open in the list and carries that
                // group's encryption setting; with no open group, both values are null.
                Long groupId = hostsFragment.getOpenGroupId();
                GroupDBModel group = groupId != null
                        ? DependencyContainer.getInstance().getGroupDbAdapter().getItemByLocalId(groupId) : null;
                Fragment fragment = NewHostFragment.newInstanceForGroup(groupId, group != null ? group.getEncryptedWith() : null);
                fragmentRouter.replaceContentFragment(fragment, findMenuIdForFragment(fragment), true);
            }

            @Override
            public void onNewGroup() {
                Fragment fragment = GroupEditorFragment.newGroupInstance(hostsFragment.getOpenGroupId());
                fragmentRouter.replaceContentFragment(fragment, findMenuIdForFragment(fragment), true);
            }

            @Override
            public void onAddLocalHost() {
                Fragment fragment = CreateLocalFragment.newInstance(hostsFragment.getOpenGroupId());
                fragmentRouter.replaceContentFragment(fragment, findMenuIdForFragment(fragment), true);
            }

            @Override
            public void onQuickConnect() {
                fragmentRouter.openQuickConnectFragment(null);
            }
        });
    }

    /**
     * Both interfaces are checked separately, so a fragment implementing both gets both calls.
     */
    private void notifyCurrentFragmentVisible() {
        if (contentFragment instanceof SyncStateAware) {
            ((SyncStateAware) contentFragment).onSyncStateChanged();
        }

        if (contentFragment instanceof LogoutAware) {
            ((LogoutAware) contentFragment).onLogout();
        }
    }

    /**
     * Shows the saved section, falling back to hosts; the navigation clears the back stack.
     */
    private void restoreLastFragment() {
        Fragment fragment = fragmentRouter.getLastOpenedFragment();

        fragmentRouter.navigateToFragment(fragment);
    }

    private void observeIntroOffer() {
        ServiceLocator.INSTANCE.getPreferencesStore().booleanPreference("IS_NEED_SHOW_INTRODUCTORY_OFFER_FLOW", false)
                .observe(this, value -> showProOnboarding((Boolean) value));
    }

    /**
     * Opens the account screen; the returned title is not used.
     */
    private void triggerHotkeyBack() {
        hotkeyCallback.openAccount();
    }

    /**
     * The known-host listener's delete callback is called right away, so the list is loaded as
     * soon as the screen is wired.
     */
    private void initKnownHostsListener() {
        KnownHostsActions knownHostsController = new KnownHostsActions(listenerManager.knownHostListener);
        knownHostsFragment.setActions(knownHostsController);
        listenerManager.knownHostListener.onHostsDeleted();
    }

    private void initPfRulesListener() {
        KnownHostsAdapter pfRulesController = new KnownHostsAdapter(this, listenerManager.pfRulesListener, pfRulesDbAdapter);
        pfRulesFragment.setActionListener(pfRulesController);
    }

    /**
     * Needs syncServiceHelper, which onCreate sets before calling this. Clicking an identity opens
     * its editor, and multi-key items open the public keys editor.
     */
    private void initIdentityListeners() {
        SelectionHandler identitiesController = new SelectionHandler(DependencyContainer.getInstance().getSshKeyDBAdapter(),
                identityDbAdapter) {
            @Override
            public void onIdentityClicked(Identity identity) {
                SshNavigationDrawerActivity.this.openIdentity(identity);
            }
        };
        keychainsFragment.setSelectionHandler(identitiesController);
        keychainsFragment.setDialogHelper(new DialogHelper(syncServiceHelper));
        keychainsFragment.setItemActionListener(fragmentRouter::openMultiKeyFragment);
    }

    /**
     * The menu item's action view must be a TextView. A count of 0 clears the text so no badge
     * shows; a count of 3 shows 3.
     */
    private void updatePfBadge(int menuItemId, int size) {
        TextView actionView = (TextView) navView.getMenu().findItem(menuItemId).getActionView();
        actionView.setText(size > 0 ? String.valueOf(size) : null);
    }

    /**
     * A leftover in-progress flag is reset for non-pro users before the live data is set. setValue
     * must run on the main thread, as it does from onCreate.
     */
    private void syncLoginState() {
        boolean isSyncInProgress = preferences.getBoolean("sync_in_progress", false);
        if (isSyncInProgress && !TermiusStorage.getInstance().isProUser()) {
            preferences.edit().putBoolean("sync_in_progress", false).apply();
            isSyncInProgress = false;
        }
        TermiusStorage.getInstance().getSyncInProgressLiveData().setValue(isSyncInProgress);
    }

    private void updateTerminalsBadge(int menuItemId, int size) {
        TextView actionView = (TextView) navView.getMenu().findItem(menuItemId).getActionView();
        actionView.setText(size > 0 ? String.valueOf(size) : null);
    }

    private void initSessionListeners() {
        ConnectionActionHandler sessionController = new ConnectionActionHandler(this, listenerManager.connectionListener);
        terminalsFragment.setConnectionActionHandler(sessionController);
        terminalsFragment.setQuickConnectListener(sessionActionListener);
    }

    /**
     * Android 10 and newer hide the theme item; older versions label it with the current night
     * mode name.
     */
    private void updateThemeMenuItem(int menuItemId) {
        MenuItem item = navView.getMenu().findItem(menuItemId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            item.setVisible(false);
        } else {
            TextView actionView = (TextView) navView.getMenu().findItem(menuItemId).getActionView();
            actionView.setText(ThemeUtils.nightModeName(TermiusStorage.getInstance().getThemeType()));
        }
    }

    /**
     * Only records the home screen and closes the drawer; the actual switch is left to
     * onDrawerClosed.
     */
    public void selectHomeFragment() {
        activeFragment = homeFragment;
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void startTerminalSession(Connection connection) {
        TerminalConnectionManager.enqueueStartTerminalSession(connection);
    }

    public void openHost(Host host, boolean useSession) {
        openHost(host, useSession, false);
    }

    /**
     * openKeyboard is passed as the router's last flag, which only chooses the analytics event
     * when useSession is false.
     */
    public void openHost(Host host, boolean useSession, boolean openKeyboard) {
        fragmentRouter.openConnectionFragmentWithFlags(host, true, useSession, openKeyboard);
    }

    public void openIdentity(Identity identity) {
        fragmentRouter.openIdentityFragment(identity);
    }

    /**
     * Event bus subscriber. The activity is registered from onStart to onStop, so events posted
     * outside that window do not reach it.
     */
    @org.greenrobot.eventbus.Subscribe
    public void handleUnauthorizedApiResponse(UnauthorizedApiResponseEvent event) {
        handleUnauthorizedSession();
    }

    /**
     * Legacy request codes. Request 112 with result 200 or 201 pops, shows hosts and unchecks the
     * bottom menu; request 1105 with RESULT_OK shows the keychain list; everything else is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 112) {
            if (requestCode == 1105 && resultCode == Activity.RESULT_OK) {
                if (fragmentRouter != null) {
                    fragmentRouter.navigateToFragment(keychainsFragment);
                }
            }
        } else if (resultCode == 200 || resultCode == 201) {
            getSupportFragmentManager().popBackStack();
            fragmentRouter.navigateToFragment(hostsFragment);
            uncheckMenuItems(bottomNavView.getMenu());
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        notifyAttachedFragment(fragment);
    }

    /**
     * Checked in order. An open drawer closes first. The hosts list handles back itself and
     * returns true to let the default back run. The snippets, SFTP, port forwarding, keychain and
     * known-host sections return to hosts when their handler returns true. Otherwise the back
     * stack is popped, or hosts is shown when the stack is empty.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (hostsFragment != null && hostsFragment.isVisible()) {
            if (hostsFragment.handleBackPressed()) {
                super.onBackPressed();
            }
        } else if (snippetsFragment != null && contentFragment == snippetsFragment) {
            if (snippetsFragment.handleBackPressed()) {
                fragmentRouter.navigateToFragment(hostsFragment);
            }
        } else if (sftpFragment != null && contentFragment == sftpFragment) {
            if (sftpFragment.handleBackPressed()) {
                fragmentRouter.navigateToFragment(hostsFragment);
            }
        } else if (pfRulesFragment != null && contentFragment == pfRulesFragment) {
            if (pfRulesFragment.collapseSearchIfOpen()) {
                fragmentRouter.navigateToFragment(hostsFragment);
            }
        } else if (keychainsFragment != null && contentFragment == keychainsFragment) {
            if (keychainsFragment.handleBackPress()) {
                fragmentRouter.navigateToFragment(hostsFragment);
            }
        } else if (knownHostsFragment != null && contentFragment == knownHostsFragment) {
            if (knownHostsFragment.handleBackPress()) {
                fragmentRouter.navigateToFragment(hostsFragment);
            }
        } else {
            int fragmentBackStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (contentFragment instanceof HostsFragment) {
                super.onBackPressed();
            } else if (fragmentBackStackCount == 0) {
                fragmentRouter.navigateToFragment(hostsFragment);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before anything else; the network listener sets it again once connectivity is
        // reported.
        TermiusStorage.getInstance().setNetworkChecked(false);
        super.onCreate(savedInstanceState);

        // Launches the welcome flow if needed; its result arrives after onCreate has finished.
        showWelcomeIfNeeded();
        setContentView(R.layout.drawer_main);
        initMainViewModel();
        syncLoginState();
        initToolbar();
        ScreenSecurity.apply(this);
        // Runs any transactions still pending from restored state before the views and listeners
        // are wired.
        getSupportFragmentManager().executePendingTransactions();

        // Must come before the init calls below, which read its listeners.
        listenerManager = new ListenerManager();
        authRefreshPending = false;
        initNavigationViews();
        syncErrorHandler = new MergeIssueDialog();
        DependencyContainer daoFactory = DependencyContainer.getInstance();
        pfRulesDbAdapter = daoFactory.getPfRulesDbAdapter();
        snippetDbAdapter = daoFactory.getSnippetDBAdapter();
        identityDbAdapter = daoFactory.getIdentityDBAdapter();
        syncServiceHelper = daoFactory.getSyncServiceHelper();
        syncServiceHelper.addListener(this);
        hostLabels = new HostLabels(daoFactory.getHostsDbAdapter());

        // Needs syncServiceHelper and the host list listener from the lines above.
        groupsPresenter = new GroupsPresenter(this, listenerManager.hostListListener, syncServiceHelper);

        initSessionListeners();
        initSnippetRunListener();
        initFragmentControllers();
        initPfRulesListener();
        initIdentityListeners();
        initHistoryListener();
        initKnownHostsListener();

        // Only a fresh start queues the launch intent; later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            SessionManager.getInstance().enqueueIntentHandler(new IntentHandler(getIntent()));
        }

        registerRefreshReceiver();
        registerNetworkReceiver();
        initObservers();
        // The back stack listener is attached before the first navigation, so the pops it causes
        // already update the drawer lock and the content tracking.
        fragmentRouter.attachBackStackListener();
        restoreLastFragment();
        initBillingLifecycle();
        fragmentTitleUpdater = new ActionBarTitleUpdater(getSupportActionBar());

        // Temporary file cleanup and provider setup run off the main thread.
        new Thread(this::initSyncAndServices).start();

        if (TermiusStorage.isThemeChanged()) {
            TermiusStorage.setThemeChanged(false);
        }

        drawerLayout.setScrimColor(ThemeUtils.resolveThemeColor(this, R.attr.blackoutColor));
        // Registered during onCreate, before the activity is started, as the activity result API
        // requires.
        importKeyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSecondaryResult);

        sessionLogAnalytics.sendConnectionCloseEventsIfNeeded();
    }

    /**
     * Tears down the USB receiver, the session service binding, both broadcast receivers and the
     * sync listener, then removes temporary files.
     */
    @Override
    public void onDestroy() {
        Timber.d("SessionManager: SshNavDrawerActivity onDestroy");
        if (usbPermissionReceiver != null) {
            unregisterReceiver(usbPermissionReceiver);
            usbPermissionReceiver = null;
        }
        if (isServiceBound) {
            try {
                Timber.d("SessionManager: SshNavDrawerActivity onDestroy unbindService");
                // Unbinding a service that is no longer bound throws IllegalArgumentException; it
                // is logged and the flag is still reset.
                SessionManager.getInstance().unbindService(this);
            } catch (IllegalArgumentException e1) {
                ExceptionLogger.e(e1);
            }
            isServiceBound = false;
        } else {
            Timber.d("SessionManager: SshNavDrawerActivity onDestroy service is not binded");
        }
        unregisterLocalReceiver();
        unregisterNetworkReceiver();
        syncServiceHelper.removeListener(this);
        TempFilesCleaner.clean();

        super.onDestroy();
    }

    /**
     * Cancels the previous hotkey toast, so only the newest message stays on screen.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onHotkeysToastEvent(HotkeysToastEvent event) {
        if (hotkeysToast != null) {
            hotkeysToast.cancel();
        }
        hotkeysToast = Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT);
        hotkeysToast.show();
    }

    /**
     * The delete key acts as back inside a visible SFTP screen and returns its result; otherwise
     * default handling applies.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (sftpFragment != null && sftpFragment.isVisible()) return sftpFragment.handleBackPressed();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The intent is queued for SessionManager and also made current, so onResume checks and resets
     * the new one.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SessionManager.getInstance().enqueueIntentHandler(new IntentHandler(intent));
        setIntent(intent);
    }

    /**
     * Closes the drawer when leaving, so it is shut on return.
     */
    @Override
    protected void onPause() {
        TermiusApplication.onActivityPaused();
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        super.onPause();
    }

    /**
     * syncState sets the toggle icon to match the drawer after state restore. The toolbar listener
     * then replaces the one the toggle installed, so clicks go to handleSecondaryNav.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        drawerToggle.syncState();

        toolbar.setNavigationOnClickListener(view -> handleSecondaryNav(view));
    }

    /**
     * Order matters: the intent may be reset first, the session service is bound before session
     * work, pending section reloads and quick connect run next, and connection URIs are handled
     * last, after the stored-flag check.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (TermiusStorage.getInstance().isIntentResetRequired()) {
            setIntent(new Intent());

            TermiusStorage.getInstance().clearIntentResetRequired();
        }
        // The messaging token is compared with the stored copy. A new or changed token is stored,
        // and for a logged-in user the device is activated again.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this, (task) -> {
            if (!task.isSuccessful()) {
                return;
            }

            String token = (String) task.getResult();
            KeyValueStorage preferences = TermiusStorage.getInstance().getKeyValueStorage();
            byte[] pushTokenBdata = preferences.get("66636D5F707573685F746F6B656E", new byte[0]);
            String loadedToken = new String(pushTokenBdata);
            if (!token.equals(loadedToken)) {
                byte[] tokenBytes = token.getBytes(kotlin.text.Charsets.UTF_8);
                preferences.put("66636D5F707573685F746F6B656E", tokenBytes);

                if (TermiusStorage.getInstance().isLoggedIn()) {
                    DependencyContainer.getInstance().getSyncServiceHelper().activateDevice();
                }
            }
        });

        // Binds again when not bound, or when the session manager reports no storage service.
        if (!isServiceBound || SessionManager.getInstance().isSessionStorageServiceNull()) {
            isServiceBound = SessionManager.getInstance().bindService(this);
        }

        if (TermiusStorage.getInstance().isAuthorizationRequired()) {
            handleUnauthorizedSession();
        }

        // An intent routed earlier set a section in preferences; the top entry is popped at once
        // and that section restored.
        if (pendingFragmentReload) {
            getSupportFragmentManager().popBackStackImmediate();
            restoreLastFragment();
            pendingFragmentReload = false;
        }

        handleQuickConnectIntent();
        // Asked from the connection flow, which the user has just used.
        Connection hostToEdit = NewConnectionFlowQueue.INSTANCE.pollHostToEdit();
        if (hostToEdit != null) {
            fragmentRouter.openHostTypeFragment(hostToEdit);
        }

        // When the stored flag reads true the rest is skipped, so a connection URI stays in the
        // intent and the flow dialog is not reopened on this resume.
        if (verifyStoredFlag()) {
            return;
        }
        // A connect URI is handled once and then cleared from the intent.
        if (isConnectionUriIntentStatic(getIntent())) {
            handleConnectIntent();
            setIntent(new Intent());
        }
        NewConnectionFlowActivity.reopenDialogIfNeeded();
    }

    /**
     * Callbacks without a bundle action are dropped. 401 marks an expired token as handled only
     * the first time but always asks for the master password; 490 opens update info only with a
     * non-empty message; 487 opens two-factor setup only for the exact team message and only when
     * that screen is not already up. Everything else goes to handleServiceAction.
     */
    @Override
    public void onServiceCallback(int responseCode, Bundle callbackBundle) {
        String action = callbackBundle.getString("bundle_action");
        if (action == null) {
            return;
        }

        switch (responseCode) {
            case 401:
                TermiusStorage common = TermiusStorage.getInstance();
                if (!authRefreshPending && !common.isExpiredTokenHandled()) {
                    common.markExpiredTokenHandled();
                    authRefreshPending = true;
                }
                handleUnauthorizedSession();
                break;
            case 490:
                String updateReason = callbackBundle.getString("bundle_outdated_message");
                if (!TextUtils.isEmpty(updateReason)) {
                    ServiceLocator.getSyncStateStore().setUpdateRequired();
                    openUpdateInfo();
                }
                break;
            case 487:
                String requireTwoFactorForTeamString = callbackBundle
                        .getString("bundle_require_two_factor_auth_for_team_members_message");
                if ("Two factor auth should be set up before sync.".equals(requireTwoFactorForTeamString) &&
                        !RequireTwoFactorAuthActivity.Companion.isShown()
                ) {
                    this.openTwoFactorSetup();
                }

                break;
            default:
                handleServiceAction(callbackBundle, action, responseCode);

                break;
        }
    }

    /**
     * Registers on the event bus and finishes a quick connect pop that was refused earlier.
     */
    @Override
    public void onStart() {
        super.onStart();
        CoreHolder.getCore().register(this);
        Fragment firstFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (popQuickConnectOnStart && firstFragment instanceof QuickConnectFragment) {
            popQuickConnectOnStart = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Refreshes the launcher shortcuts and unregisters from the event bus.
     */
    @Override
    public void onStop() {
        super.onStop();
        ShortcutPublisher.updateShortcuts(this);
        CoreHolder.getCore().unregister(this);
    }

    /**
     * Settings skips the checking logic. Themes flips between types 0 and 1: type 1 plus one is 2,
     * which wraps to 0, and the activity is recreated. Picking an item in one menu unchecks the
     * other, and the item is checked unless its title is the literal Settings. The fragment is
     * only recorded in activeFragment; closing the drawer makes onDrawerClosed switch to it. Items
     * without a fragment just close the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        final int id = menuItem.getItemId();

        if (id != R.id.settings_nav_item) {
            if (id == R.id.themes_nav_item) {
                int nextType = TermiusStorage.getInstance().getThemeType() + 1;
                int themeType = nextType > 1 ? 0 : nextType;
                TermiusStorage.getInstance().setThemeType(themeType);
                TermiusStorage.setThemeChanged(true);
                recreate();
            }

            if (navView.getMenu().findItem(id) != null) {
                uncheckMenuItems(bottomNavView.getMenu());
            }
            if (bottomNavView.getMenu().findItem(id) != null) {
                uncheckMenuItems(navView.getMenu());
            }

            String menuItemTitle = menuItem.getTitle().toString();

            if (!menuItemTitle.equals("Settings")) {
                menuItem.setChecked(true);
            }
        }

        ProxyEditorContract fragment = (ProxyEditorContract) fragmentsByMenuId.get(id);
        if (fragment instanceof Fragment) {
            activeFragment = (Fragment) fragment;
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Only terminal hotkeys reach the dispatcher; any other key returns false to the base class.
     */
    @Override
    protected boolean dispatchHotkey(KeyEvent event) {
        if (HotkeyChecker.isTerminalHotkeyPressed(event)) {
            return handleHotkey(event);
        }
        return false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateBottomNavigationViewVisibility() {
        updateBottomNavigation(TermiusStorage.getInstance().isLoggedIn());
    }

    /**
     * Connection changes redraw the counters, open the top level of the hosts list, reload the
     * known hosts and reload the port forwarding rules.
     */
    @org.greenrobot.eventbus.Subscribe
    public void updateCurrentConnections(ConnectionsUpdatedEvent event) {
        updateNavBadges();
        listenerManager.hostListListener.onIdReady(null);
        listenerManager.pfRulesListener.onRulesChanged();
    }

    /**
     * Locks or unlocks the drawer as a whole and for both edges.
     */
    @org.greenrobot.eventbus.Subscribe
    public void updateDrawerIndicator(DrawerIndicatorEvent event) {
        if (event.isEnabled) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
        } else {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        }
    }

    /**
     * Local broadcast, which RefreshReceiver acts on only while this activity is resumed.
     */
    protected void sendRefreshConnectionsBroadcast() {
        Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void sendRefreshKeysBroadcast() {
        Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Writes nothing and does not call the base method, so no view or fragment state is added to
     * outState here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Quick connect and serial commit their own transactions; every other screen change goes
     * through replaceContentFragment, and navigateToFragment adds section bookkeeping on top of
     * it.
     */
    private class FragmentRouter {

        private void openGroupFragment(@NonNull GroupDBModel groupDBModel) {
            Analytics.getInstance().reportGroupEditorOpened();
            Long sshConfigId = groupDBModel.getSshConfigId();
            GroupEditorFragment fragment = GroupEditorFragment.newInstance(groupDBModel.getIdInDatabase(), sshConfigId);
            replaceContentFragment(fragment, findMenuIdForFragment(fragment), true);
        }

        /**
         * Shows the known-host detail screen held in knownHostFragment, which onHostOpened sets
         * just before calling this.
         */
        private void openKeychainFragment() {
            replaceContentFragment(knownHostFragment, findMenuIdForFragment(knownHostFragment), true);
        }

        /**
         * Does nothing if quick connect is already in the frame. A given view becomes a shared
         * element for the transition. This commits its own transaction, so the back stack
         * listener, not this method, updates contentFragment.
         */
        private void openQuickConnectFragment(@Nullable View view) {
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QuickConnectFragment)
                return;

            QuickConnectFragment child = new QuickConnectFragment();
            child.setCallback(quickConnectCallback);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (view != null) {
                fragmentTransaction.addSharedElement(view, "quick_connect_open");
            }
            fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
            fragmentTransaction.replace(R.id.content_frame, child).addToBackStack(null).commit();
        }

        /**
         * A local connection without a host id opens the change-and-connect screen, a local one
         * with an id opens the local editor, and a remote one opens the host editor; other types
         * are ignored.
         */
        private void openHostTypeFragment(@NonNull Connection connection) {
            switch (connection.getHostType()) {
                case local:
                    Fragment childFragment = connection.getHostId() == null
                            ? ChangeAndConnectFragment.newInstance(connection) : EditLocalFragment.newInstance(connection);
                    replaceContentFragment(childFragment, findMenuIdForFragment(childFragment), true);
                    break;
                case remote:
                    Fragment sshFragment = EditHostFragment.newInstance(connection);
                    replaceContentFragment(sshFragment, findMenuIdForFragment(sshFragment), true);
                    break;
                default:
                    break;
            }
        }

        /**
         * Same pattern as quick connect, without a shared element: nothing happens if the serial
         * screen is already shown.
         */
        private void openSerialFragment() {
            if (isSerialFragmentShown()) return;

            SerialConnectParameters serialFragment = new SerialConnectParameters();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
            fragmentTransaction.replace(R.id.content_frame, serialFragment).addToBackStack(null);
            fragmentTransaction.commit();
        }

        private void openTeamPresenceFlow() {
            NavigationPopUpWhenLargeActivity.Companion.start(SshNavigationDrawerActivity.this,
                    NavigationPopUpWhenLargeActivity.NavigationDestination.TeamPresenceFlow.INSTANCE);
        }

        private void attachBackStackListener() {
            getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener());
        }

        private boolean isSerialFragmentShown() {
            return getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SerialConnectParameters;
        }

        /**
         * Records the new fragment as both content and active before committing. The transaction
         * comes from the previous fragment's manager while it is attached, otherwise from the
         * activity's. Fade animations are skipped only when leaving a settings wrapper screen, and
         * the matching menu item, if any, is checked. commit is asynchronous and throws if the
         * activity has already saved its state.
         */
        private void replaceContentFragment(@NonNull Fragment fragment,
                                            int menuId,
                                            boolean addToBackStack) {
            Fragment previousFragment = contentFragment;

            contentFragment = fragment;
            activeFragment = contentFragment;

            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = (previousFragment != null && previousFragment.getFragmentManager() != null
                    ? previousFragment.getFragmentManager() : supportFragmentManager).beginTransaction();
            MenuItem menuItem = navView.getMenu().findItem(menuId);
            if (menuItem != null) {
                menuItem.setChecked(true);
            }
            if (previousFragment != null) {
                if (!previousFragment.getClass().toString().contains("SettingsBackgroundWrapper")) {
                    fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
                }
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
            }
            if (addToBackStack) {
                fragmentTransaction.replace(R.id.content_frame, fragment).addToBackStack(null);
            } else {
                fragmentTransaction.replace(R.id.content_frame, fragment);
            }
            fragmentTransaction.commit();
        }

        /**
         * Returns without effect while finishing or destroyed. The whole back stack is cleared
         * first. The fragment must implement ProxyEditorContract; its title resource id picks the
         * section, which is checked in the menu and saved as last opened. Only settings and home
         * are pushed on the back stack. Example: going to terminals saves Terminals and replaces
         * without a back entry, so Back there finds an empty stack and returns to hosts.
         */
        private void navigateToFragment(@NonNull Fragment fragment) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            int fragmentId = ((ProxyEditorContract) fragment).getTitleResId();
            if (fragmentId == terminalsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.terminals_nav_item);
                currentSection = NavigationSection.Terminals;
                setLastOpenedFragment(currentSection);
            } else if (fragmentId == hostsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.hosts_nav_item);
                currentSection = NavigationSection.Hosts;
                setLastOpenedFragment(currentSection);
                // Hosts also opens the top group level, and port forwarding reloads its rules and
                // counters.
                listenerManager.hostListListener.onIdReady(null);
            } else if (fragmentId == pfRulesFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.pf_rules_nav_item);
                currentSection = NavigationSection.PFRules;
                setLastOpenedFragment(currentSection);
                listenerManager.pfRulesListener.onRulesChanged();
            } else if (fragmentId == historyFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.histories_nav_item);
                currentSection = NavigationSection.History;
                setLastOpenedFragment(currentSection);
            } else if (sftpFragment != null && fragmentId == sftpFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.sftp_nav_item);
                // Also registers and shows the SFTP item again, and reports the menu as the SFTP
                // source.
                ensureSftpFragment();
                currentSection = NavigationSection.Sftp;
                setLastOpenedFragment(currentSection);
                Analytics.getInstance().reportSftpOpened(AnalyticsScreen.SftpSource.MENU);
            } else if (fragmentId == keychainsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.keychains_nav_item);
                currentSection = NavigationSection.Identities;
                setLastOpenedFragment(currentSection);
            } else if (fragmentId == knownHostsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.known_hosts_nav_item);
                currentSection = NavigationSection.KnownHosts;
                setLastOpenedFragment(currentSection);
            }

            boolean isSettingsScreen = fragment instanceof SettingsFragment
                    || fragment instanceof HomeFragment;
            replaceContentFragment(fragment, findMenuIdForFragment(fragment), isSettingsScreen);
        }

        private void openUsedHostFragment(@NonNull UsedHost host, ResultReceiver resultReceiver) {
            Fragment fragment = HostDetailsFragment.Companion.newInstance(host, resultReceiver);
            replaceContentFragment(fragment, findMenuIdForFragment(fragment), true);
        }

        private void openIdentityFragment(@Nullable Identity identity) {
            IdentityEditorFragment identityFragment = new IdentityEditorFragment();
            if (identity != null) {
                identityFragment.setIdentity(identity);
            }
            replaceContentFragment(identityFragment, findMenuIdForFragment(identityFragment), true);
        }

        private void openMultiKeyFragment(@NonNull MultiKeyItem multiKey) {
            EditPublicKeysFragment fragment = new EditPublicKeysFragment();
            fragment.setMultiKey(multiKey);
            replaceContentFragment(fragment, findMenuIdForFragment(fragment), true);
        }

        private void openSnippetFragment(SnippetDBModel model) {
            SnippetEditorScreen fragment = SnippetEditorScreen.newInstance(model, model.getPackageId(), null, false, false);
            replaceContentFragment(fragment, findMenuIdForFragment(fragment), true);
        }

        private void openNewSnippetFragment(Long packageId) {
            SnippetEditorScreen fragment = SnippetEditorScreen.newInstance(null, packageId, null, false, false);
            replaceContentFragment(fragment, findMenuIdForFragment(fragment), true);
        }

        /**
         * runSnippet must be set before the picker appears, because the picker's callback reads
         * it.
         */
        private void openTargetPicker(SnippetItem snippet) {
            runSnippet = snippet;
            targetPickerFragment.onSnippetSelected(snippet);
            replaceContentFragment(targetPickerFragment, findMenuIdForFragment(targetPickerFragment), true);
        }

        private void openConnectionFragment(@NonNull Connection connection, boolean addToBackStack,
                                            boolean useSession) {
            openConnectionFragmentWithFlags(connection, addToBackStack, useSession, false);
        }

        /**
         * Analytics event: useSession reports a connect from a host; otherwise historyFlags
         * chooses between a connect from the editor and a plain connect. Local and remote types
         * then open their terminal screens, and any other type does nothing, analytics included.
         */
        private void openConnectionFragmentWithFlags(@NonNull Connection connection,
                                                     boolean addToBackStack,
                                                     boolean useSession,
                                                     boolean historyFlags) {
            switch (connection.getHostType()) {
                case local:
                    if (useSession) {
                        Analytics.getInstance().reportConnectFromHost();
                    } else {
                        if (historyFlags) {
                            Analytics.getInstance().reportConnectFromEditor();
                        } else {
                            Analytics.getInstance().reportConnect();
                        }
                    }

                    Fragment localFragment = LocalTerminalFragment.newInstance(connection);
                    replaceContentFragment(localFragment, findMenuIdForFragment(localFragment), addToBackStack);
                    break;
                case remote:
                    if (useSession) {
                        Analytics.getInstance().reportConnectFromHost();
                    } else {
                        if (historyFlags) {
                            Analytics.getInstance().reportConnectFromEditor();
                        } else {
                            Analytics.getInstance().reportConnect();
                        }
                    }

                    Fragment sshFragment = RemoteTerminalFragment.newInstance(connection);
                    replaceContentFragment(sshFragment, findMenuIdForFragment(sshFragment), addToBackStack);
                    break;
                default:
                    break;
            }
        }

        /**
         * Unknown or unreadable names fall back to hosts, and the resolved section is written
         * back. Sftp goes through ensureSftpFragment, which also registers and shows the SFTP menu
         * item whatever the current access.
         */
        public Fragment getLastOpenedFragment() {
            try {
                String lastFragmentName = preferences
                        .getString("LastOpenedFragment", NavigationSection.Hosts.name());
                currentSection = NavigationSection.valueOf(lastFragmentName);
            } catch (IllegalArgumentException e1) {
                currentSection = NavigationSection.Hosts;
            }
            setLastOpenedFragment(currentSection);

            Fragment fragment;
            switch (currentSection) {
                case Terminals:
                    fragment = terminalsFragment;
                    break;
                case Hosts:
                    fragment = hostsFragment;
                    break;
                case PFRules:
                    fragment = pfRulesFragment;
                    break;
                case History:
                    fragment = historyFragment;
                    break;
                case Sftp:
                    fragment = ensureSftpFragment();
                    break;
                case Identities:
                    fragment = keychainsFragment;
                    break;
                case KnownHosts:
                    fragment = knownHostsFragment;
                    break;
                default:
                    fragment = hostsFragment;
                    break;
            }

            return fragment;
        }
    }

    /**
     * Acts only while the activity is resumed; broadcasts that arrive while it is paused are
     * dropped, and nothing here replays them later.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                String action = intent.getAction();
                // A connections refresh posts an update event, opens the top level of the hosts
                // list and reloads the port forwarding rules.
                if ("com.valmenex.gloria.SA_REFRESH_CONNECTIONS".equals(action)) {
                    CoreHolder.getCore().post(new ConnectionsUpdatedEvent());

                    listenerManager.hostListListener.onIdReady(null);
                    listenerManager.pfRulesListener.onRulesChanged();
                }

                if ("com.valmenex.gloria.SA_REFRESH_SSH_KEYS".equals(action)) {
                    CoreHolder.getCore().post(new KeychainFragment.IdentityUpdatedEvent());
                }
            }
        }
    }

    /**
     * Owns the listeners the section fragments share. The constructor order matters: the
     * connection listener must exist before the history listener that wraps it.
     */
    class ListenerManager {
        private ConnectionListener connectionListener;
        private HostActionHandler.IdCallback hostListListener;
        private HostActionHandler.ResultCallback hostActionListener;
        private hostdetails.ConnectionListener historyListener;
        private KnownHostsAdapter.Listener pfRulesListener;
        private SyncListener syncListener;
        private KnownHostsActions.Callback knownHostListener;

        private void createHistoryListener() {
            historyListener = new hostdetails.ConnectionListener(connectionListener);
        }

        private void createKnownHostListener() {
            knownHostListener = new KnownHostsActions.Callback() {
                @Override
                public void onHostsDeleted() {
                    // Reloads the known hosts list after deletions; onHostsListChanged and
                    // initKnownHostsListener also call this to refresh the list.
                    knownHostsFragment.reloadHosts();
                }

                @Override
                public void onHostOpened(KnownHost knownHostIdentity) {
                    // Builds the detail screen for the known host first, then shows it.
                    knownHostFragment = KnownHostsFragment2.newInstance(knownHostIdentity);
                    fragmentRouter.openKeychainFragment();
                }

                @Override
                public void onConnectionOpened(Connection connection) {
                    knownHostsFragment.reloadHosts();
                    fragmentRouter.openConnectionFragment(connection, true, true);
                }
            };
        }

        private void createHostActionListener() {
            hostActionListener = hostId -> onHostActionSelected(hostId);
        }

        private void createHostListListener() {
            hostListListener = groupId -> onHostsListChanged(groupId);
        }

        /**
         * Rule changes redraw the counters and reload the rule list; errors are shown as short
         * toasts.
         */
        private void createPfRulesListener() {
            pfRulesListener = new KnownHostsAdapter.Listener() {
                @Override
                public void onRulesChanged() {
                    updateNavBadges();

                    pfRulesFragment.reloadRules();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(SshNavigationDrawerActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            };
        }

        /**
         * Network loss posts offline as the sync status, which onLoginSuccess ignores. When the
         * network returns, a profile and bulk sync starts only for a logged-in user while this
         * activity is resumed, and the network is marked as checked in every case.
         */
        private void createSyncListener() {
            syncListener = new SyncListener() {

                @Override
                public void onNetworkLost() {
                    TermiusStorage.getInstance().getSyncStatusLiveData().postValue("offline");
                }

                @Override
                public void onNetworkAvailable() {
                    boolean isLoginStatus = TermiusStorage.getInstance().isLoggedIn();
                    if (isLoginStatus && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        DependencyContainer daoFactory = DependencyContainer.getInstance();
                        SyncServiceHelper syncServiceHelper = daoFactory.getSyncServiceHelper();
                        syncServiceHelper.startProfileAndBulkSync();
                    }

                    TermiusStorage.getInstance().setNetworkChecked(true);
                }
            };
        }

        private void createConnectionListener() {
            connectionListener = new ConnectionListener() {
                @Override
                public void onEditConnection(Connection connection) {
                    fragmentRouter.openHostTypeFragment(connection);
                }

                @Override
                public void onDeleteConnection(Connection connection) {
                    // Disconnects the session whose id is the connection id narrowed to int.
                    SessionManager.getInstance().disconnectTerminalSession((int) connection.getId());
                }

                @Override
                public void onConnect(Connection connection) {
                    fragmentRouter.openConnectionFragment(connection, true, true);
                }

                @Override
                public void onUsedHostClicked(UsedHost usedHost) {
                    // The receiver's Handler is built on the calling thread, the main thread for
                    // clicks, so its result runs there. Any result code opens the host's terminal
                    // without a back stack entry.
                    ResultReceiver receiver = new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            fragmentRouter.openConnectionFragment(usedHost, false, true);
                        }
                    };
                    fragmentRouter.openUsedHostFragment(usedHost, receiver);
                }
            };
        }

        /**
         * Opens SFTP for the host only when the SFTP screen already exists; otherwise the action
         * does nothing.
         */
        private void onHostActionSelected(Long hostId) {
            if (sftpFragment != null) {
                sftpFragment.openSftpForHost(hostId);
            }
        }

        /**
         * Opens the given group (null for the top level) and reloads the known hosts list.
         */
        private void onHostsListChanged(Long groupId) {
            hostsFragment.openGroup(groupId);
            knownHostListener.onHostsDeleted();
        }

        private ListenerManager() {
            createConnectionListener();
            createHostListListener();
            createHostActionListener();
            createPfRulesListener();
            createKnownHostListener();
            createHistoryListener();
            createSyncListener();
        }
    }

    /**
     * Wraps one intent for the session manager's queue; handleIntent routes it by action. The
     * constructor only stores the intent.
     */
    public class IntentHandler {
        private final Intent intent;

        IntentHandler(Intent intent) {
            this.intent = intent;
        }

        /**
         * Any earlier permission receiver is dropped first. Nothing more happens while the serial
         * screen is shown, without a device extra or for a non-pro user. Otherwise the device
         * becomes pending, a receiver for the permission answer is registered and the system
         * permission dialog is requested. The value 4455 serves both as the pending intent's
         * request code and as an extra the receiver checks.
         */
        private void handleUsbDeviceAttached(Intent intent) {
            if (usbPermissionReceiver != null) {
                unregisterReceiver(usbPermissionReceiver);
                usbPermissionReceiver = null;
            }

            if (fragmentRouter.isSerialFragmentShown()) return;

            UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
            boolean isSessionValid = TermiusStorage.getInstance().isProUser();

            if (usbDevice != null && isSessionValid) {
                pendingUsbDevice = usbDevice;
                Intent permissionIntent = new Intent("com.server.auditor.ssh.client.USB_PERMISSION");
                permissionIntent.putExtra("autostart_usb_permission_request", 4455);

                PendingIntent permissionPendingIntent = PendingIntent.getBroadcast(SshNavigationDrawerActivity.this,
                        4455, permissionIntent, PendingIntent.FLAG_IMMUTABLE);

                usbPermissionReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getIntExtra("autostart_usb_permission_request", 0) == 4455) {
                            handleUsbPermission(intent);
                        }
                    }
                };

                registerReceiver(usbPermissionReceiver, usbPermissionFilter);

                UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                usbManager.requestPermission(usbDevice, permissionPendingIntent);
            }
        }

        private void openEditor(Intent intent) {
            // A missing host_id reads as -1. A host that is found opens in a terminal screen with
            // useSession false and the keyboard flag set, which reports a connect from the editor.
            long hostId = intent.getLongExtra("host_id", -1L);
            DependencyContainer daoFactory = DependencyContainer.getInstance();

            Host host = daoFactory.getHostsRepository().getHostById(hostId);
            if (host != null) {
                openHost(host, false, true);
            }
        }

        /**
         * Section actions write a section name to the LastOpenedFragment preference and set
         * pendingFragmentReload, so the next onResume shows that section. Some branches also
         * replace the activity intent with an empty one; the others leave it in place.
         */
        public void handleIntent() {
            if (intent == null) {
                return;
            }

            if ("VIEW_CONNECTIONS".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                pendingFragmentReload = true;
                List<ActiveConnection> activeConnections = SessionManager.getInstance().getActiveTerminalConnection();
                // With exactly one terminal session and at least one active connection, that
                // connection opens directly and this activity finishes.
                if (SessionManager.getInstance().getTerminalSessionIds().size() == 1 && activeConnections.size() > 0) {
                    ActiveConnection activeConnection = activeConnections.get(0);
                    TerminalConnectionManager.openActiveTerminalSession(SshNavigationDrawerActivity.this, (int) activeConnection.getId());

                    finish();
                }
            } else if ("VIEW_CHOSEN_CONNECTIONS".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                pendingFragmentReload = true;
            } else if ("VIEW_PORT_FORWARDING".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "PFRules").apply();
                pendingFragmentReload = true;
                setIntent(new Intent());
            } else if ("VIEW_SFTP".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Sftp").apply();
                pendingFragmentReload = true;
                setIntent(new Intent());

            } else if ("action_on_click".equals(intent.getAction())) {
                // Extras are tried in order: a host to connect to, an active connection to open,
                // then a connection to close, each reading -1 when absent. Once -1 is ruled out,
                // the host id is read again with 0 as its default.
                if (intent.getLongExtra("host_item", -1L) != -1L) {
                    preferences.edit().putString("LastOpenedFragment", "Hosts").apply();
                    pendingFragmentReload = true;
                    long hostId = intent.getLongExtra("host_item", 0L);
                    DependencyContainer daoFactory = DependencyContainer.getInstance();
                    Host host = daoFactory.getHostsRepository().getHostById(hostId);
                    if (host != null) {
                        TerminalConnectionManager.enqueueStartTerminalSession(host);
                    }
                } else if (intent.getIntExtra("active_connection_item", -1) != -1) {
                    preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                    pendingFragmentReload = true;
                    TerminalConnectionManager.openActiveTerminalSession(SshNavigationDrawerActivity.this, intent.getIntExtra("active_connection_item", -1));
                } else if (intent.getIntExtra("connection_close_item", -1) != -1) {
                    preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                    pendingFragmentReload = true;
                    SessionManager.getInstance().disconnectTerminalSession(intent.getIntExtra("connection_close_item", -1));
                }
                setIntent(new Intent());

            } else if ("action_learn_more_pro".equals(intent.getAction())) {
                pendingFragmentReload = true;
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                TermiusPremiumFeaturesListActivity.Companion.start(SshNavigationDrawerActivity.this, 115);
            } else if ("action_connect_to_host".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                pendingFragmentReload = true;
                // A missing host id reads as 0 and is looked up like any other; if no host is
                // found, no session is started.
                long hostId = intent.getLongExtra("host_item", 0L);
                DependencyContainer daoFactory = DependencyContainer.getInstance();
                Host host = daoFactory.getHostsRepository().getHostById(hostId);
                setIntent(new Intent());
                if (host != null) {
                    TerminalConnectionManager.enqueueStartTerminalSession(host);
                }
            } else if ("action_connect_to_current".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                pendingFragmentReload = true;
                long connectionId = intent.getLongExtra("active_connection_item", 0L);
                TerminalConnectionManager.openActiveTerminalSession(
                        SshNavigationDrawerActivity.this,
                        (int) connectionId);
            } else if ("action_open_pro".equals(intent.getAction())) {
                TermiusPremiumFeaturesListActivity.Companion.start(SshNavigationDrawerActivity.this, 115);
            } else if ("VIEW_LOGIN_FRAGMENT".equals(intent.getAction())) {
                activeFragment = settingsFragment;
                fragmentRouter.navigateToFragment(activeFragment);
            } else if ("VIEW_OUTDATE_ALERT".equals(intent.getAction())) {
                OutdatedAppDialog outdateAlert = new OutdatedAppDialog(SshNavigationDrawerActivity.this);
                outdateAlert.show();
            } else if ("android.intent.action.QUICK_CONNECT".equals(intent.getAction())) {
                QuickConnectFragment fragment = new QuickConnectFragment();
                fragment.setCallback(new QuickConnectFragment.Callback() {

                    @Override
                    public void onConnected(Connection connection) {
                        finish();
                    }

                    @Override
                    public void onConnectionFailed(int sshConfigId, Connection connection) {

                    }
                });
                fragmentRouter.replaceContentFragment(fragment, findMenuIdForFragment(fragment), false);
            } else if ("android.intent.action.CONNECT_HOST".equals(intent.getAction())) {
                // Shortcut connections need a real host id; -1 or an unknown host ends handling
                // without touching the intent.
                long hostId = intent.getLongExtra("shortcut_connection_id", -1L);

                if (hostId == -1L) {
                    return;
                }

                DependencyContainer daoFactory = DependencyContainer.getInstance();
                Host host = daoFactory.getHostsRepository().getHostById(hostId);
                if (host == null) {
                    return;
                }

                startTerminalSession(host);
                setIntent(new Intent());
            } else if ("android.intent.action.FORCE_LOGOUT".equals(intent.getAction())) {
                // Forced logout clears the session, notifies the current fragment and starts login
                // again with CLEAR_TOP.
                LogoutHelper.forceLogout(SshNavigationDrawerActivity.this);
                notifyCurrentFragmentVisible();
                startLoginFlow(true);
            } else if (isViewAction(intent)) {
                openFileUri(intent.getData());
                if (!isConnectionUriIntentStatic(getIntent())) {
                    setIntent(new Intent());
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                handleUsbDeviceAttached(intent);
            } else if ("VIEW_HOST_EDITOR".equals(intent.getAction())) {
                openEditor(intent);
            }
        }

        /**
         * The intent's action, which can be null.
         */
        @Override
        public String toString() {
            return intent.getAction();
        }
    }

    /**
     * The constant names are stored in preferences, and IntentHandler writes some of them as
     * literals. Renaming one makes values stored under the old name fall back to Hosts when read.
     */
    private enum NavigationSection {
        Terminals,
        Hosts,
        PFRules,
        Sftp,
        History,
        Identities,
        KnownHosts
    }

    /**
     * Posted on the event bus with the message to show; onHotkeysToastEvent displays it.
     */
    public static class HotkeysToastEvent {
        private final String message;

        public HotkeysToastEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Keeps the drawer lock, the toggle icon, the keyboard and the tracked content fragment in
     * step with every back stack change.
     */
    private class BackStackListener implements FragmentManager.OnBackStackChangedListener {

        /**
         * An empty stack animates the toggle from back arrow to drawer icon, and any entry
         * animates it the other way, over 500 ms with deceleration. The animated value is passed
         * to the toggle as a slide offset between 0 and 1.
         */
        private void animateDrawerIndicator() {
            ValueAnimator valueAnimator;
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            } else {
                valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            }
            valueAnimator.addUpdateListener(animation -> onDrawerSlideAnimated(animation));
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(500);
            valueAnimator.start();
        }

        /**
         * While screens are pushed, the drawer is locked closed at the start edge so a swipe
         * cannot open it over them; an empty stack unlocks it.
         */
        private void updateDrawerLock() {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
            }
        }

        private void onDrawerSlideAnimated(ValueAnimator valueAnimator) {
            float slideAnimated = (Float) valueAnimator.getAnimatedValue();
            drawerToggle.onDrawerSlide(drawerLayout, slideAnimated);
        }

        @Override
        public void onBackStackChanged() {
            updateDrawerLock();
            animateDrawerIndicator();
            // The fragment now in the frame, possibly null, becomes both the content and the
            // active fragment, and its title is applied.
            Fragment parentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (parentFragment != null) {
                final String fragmentName = parentFragment.getClass().toString();
                // the keyboard stays open while a host is being created or edited
                if (!fragmentName.contains("CreateHostFragment") && !fragmentName
                        .contains("EditHostFragment")) {
                    hideSoftKeyboard();
                }
            }

            contentFragment = parentFragment;
            activeFragment = contentFragment;
            notifyAttachedFragment(parentFragment);
        }
    }
}
