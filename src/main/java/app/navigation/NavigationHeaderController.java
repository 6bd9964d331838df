/*
 * Builds three drawer headers (no account, premium, team), adds them to a NavigationView hidden,
 * pads them below the status bar and wires their click listeners. It then observes notification
 * LiveData, and each item toggles the bell and applies its dot type on all three headers.
 * updateForUserType maps a user type to a menu state, shows exactly one header and fills its
 * email, team name and avatar from TermiusStorage. The headers and the interactor must exist
 * before observing starts, which the constructor's order of steps ensures.
 */
package app.navigation;

import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.di.ServiceLocator;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.BadgeType;
import com.server.auditor.ssh.client.models.BadgedMenuState;
import com.server.auditor.ssh.client.models.MenuState;
import com.server.auditor.ssh.client.models.NoAccountState;
import com.server.auditor.ssh.client.models.TeamState;
import com.server.auditor.ssh.client.models.UserType;
import com.server.auditor.ssh.client.navigation.NotificationItem;
import com.server.auditor.ssh.client.navigation.NotificationsInteractor;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.widget.NoAccountMenuHeader;
import com.server.auditor.ssh.client.widget.PremiumMenuHeader;
import com.server.auditor.ssh.client.widget.TeamMenuHeader;
import com.server.auditor.ssh.client.widget.TeamOnlineWidget;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NavigationHeaderController {
    /**
     * Holder with no members beyond its constructors.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Used to hide all three headers at construction, before any user type is applied.
     */
    private static final int GONE_VISIBILITY = View.GONE;
    /**
     * Fallback when no team name bytes are stored, decoding to an empty team name.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * The header and interactor fields stay null when the constructor returns early at the
     * lifecycle check.
     */
    private NoAccountMenuHeader noAccountMenuHeader;
    private PremiumMenuHeader premiumMenuHeader;
    private TeamMenuHeader teamMenuHeader;
    private NotificationsInteractor notificationsInteractor;

    public NavigationHeaderController(
            SshNavigationDrawerActivity activity,
            View parentHeaderView,
            NavigationView navigationView,
            View.OnClickListener onClickListener,
            View.OnClickListener onNoAccountClickListener,
            View.OnClickListener onBellClickListener
    ) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(parentHeaderView, "parentHeaderView");
        Intrinsics.checkNotNullParameter(navigationView, "navigationView");
        Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
        Intrinsics.checkNotNullParameter(onNoAccountClickListener, "onNoAccountClickListener");
        Intrinsics.checkNotNullParameter(onBellClickListener, "onBellClickListener");

        // INITIALIZED ranks above only DESTROYED, so this returns early only for a destroyed
        // activity.
        if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
            return;
        }

        noAccountMenuHeader = new NoAccountMenuHeader(activity);
        premiumMenuHeader = new PremiumMenuHeader(activity);
        teamMenuHeader = new TeamMenuHeader(activity);
        // Push the headers below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets rootWindowInsets = activity.getWindow().getWindowManager().getCurrentWindowMetrics().getWindowInsets();
            Intrinsics.checkNotNullExpressionValue(rootWindowInsets, "getWindowInsets(...)");
            Insets insets = rootWindowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars());
            Intrinsics.checkNotNullExpressionValue(insets, "getInsetsIgnoringVisibility(...)");
            int statusBarTopMargin = insets.top;
            noAccountMenuHeader.setPadding(0, statusBarTopMargin, 0, 0);
            premiumMenuHeader.setPadding(0, statusBarTopMargin, 0, 0);
            teamMenuHeader.setPadding(0, statusBarTopMargin, 0, 0);
        } else {
            // Older versions pad the headers whenever insets are dispatched to the parent header
            // view, so the padding follows later inset changes too.
            ViewCompat.setOnApplyWindowInsetsListener(parentHeaderView, (v, insets) -> applyTopInsets(this, v, insets));
        }

        // All three headers are added and then hidden; updateForUserType later makes exactly one
        // visible.
        navigationView.addHeaderView(this.noAccountMenuHeader);
        navigationView.addHeaderView(this.premiumMenuHeader);
        navigationView.addHeaderView(this.teamMenuHeader);
        this.premiumMenuHeader.setVisibility(GONE_VISIBILITY);
        this.noAccountMenuHeader.setVisibility(GONE_VISIBILITY);
        this.teamMenuHeader.setVisibility(GONE_VISIBILITY);
        // Premium and team headers share the main click listener, the no-account header gets its
        // own, and all three share the bell listener.
        this.premiumMenuHeader.setOnClickListener(onClickListener);
        this.premiumMenuHeader.setOnBellClickListener(onBellClickListener);
        this.noAccountMenuHeader.setOnClickListener(onNoAccountClickListener);
        this.noAccountMenuHeader.setOnBellClickListener(onBellClickListener);
        this.teamMenuHeader.setOnClickListener(onClickListener);
        this.teamMenuHeader.setOnBellClickListener(onBellClickListener);
        // Set before observing, because observeNotifications reads this field and throws if it is
        // unset.
        notificationsInteractor = ServiceLocator.INSTANCE.getNavigationFlow();
        startObserving(activity);
    }

    /**
     * Uses the system window top inset and returns the same insets object, so dispatch continues
     * with them unchanged.
     */
    private static final WindowInsetsCompat applyTopInsets(NavigationHeaderController controller, View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        int statusBarTopMargin = insets.getSystemWindowInsetTop();
        controller.noAccountMenuHeader.setPadding(0, statusBarTopMargin, 0, 0);
        controller.premiumMenuHeader.setPadding(0, statusBarTopMargin, 0, 0);
        controller.teamMenuHeader.setPadding(0, statusBarTopMargin, 0, 0);
        return insets;
    }

    /**
     * Reads the enabled flag from the locator on each call rather than from the stored interactor.
     * When disabled, the bells are hidden and dotType is ignored; when enabled, the bells are
     * shown and dotType is applied to every header.
     */
    private void updateHeaders(String dotType) {
        boolean isChainEnabled = ServiceLocator.INSTANCE
                .getNavigationFlow()
                .isEnabled();
        if (!isChainEnabled) {
            this.premiumMenuHeader.hideNotificationBell();
            this.teamMenuHeader.hideNotificationBell();
            this.noAccountMenuHeader.hideNotificationViews();
        } else {
            this.premiumMenuHeader.showNotificationBell();
            this.teamMenuHeader.showNotificationBell();
            this.noAccountMenuHeader.showNotificationViews();

            this.teamMenuHeader.setBellDotType(dotType);
            this.premiumMenuHeader.setBellDotType(dotType);
            this.noAccountMenuHeader.setDotType(dotType);
        }
    }

    private void observeNotifications(LifecycleOwner owner) {
        NotificationsInteractor interactor = this.notificationsInteractor;
        if (interactor == null) {
            // The Kotlin intrinsic throws UninitializedPropertyAccessException naming the
            // property, so getNotifications is only reached with an interactor.
            Intrinsics.throwUninitializedPropertyAccessException("notificationsInteractor");
            interactor = null;
        }
        LiveData notifications = interactor.getNotifications();

        // A one-argument Lambda whose invoke casts the value to NotificationItem and returns Unit;
        // any other value type would throw ClassCastException.
        final class NotificationCallback extends Lambda implements Function1 {
            NotificationCallback() {
                super(1);
            }

            public final void handleNotification(NotificationItem item) {
                String dotType = item.getDotType();
                NavigationHeaderController.this.updateHeaders(dotType);
            }

            @Override
            public Object invoke(Object p0) {
                handleNotification((NotificationItem) p0);
                return Unit.INSTANCE;
            }
        }

        NotificationCallback callback = new NotificationCallback();
        // Bound to the owner's lifecycle, so updates arrive only while it is active and the
        // observer is dropped when it is destroyed.
        notifications.observe(owner, new FunctionObserver(callback));
    }

    private void startObserving(LifecycleOwner owner) {
        observeNotifications(owner);
    }

    /**
     * Only the no-account header is touched; the premium and team headers are left as they are.
     */
    public final void refreshAccount() {
        noAccountMenuHeader.restartAnimation();
    }

    /**
     * Maps each known UserType to a menu state: Starter, Pro and ProTrial to badges, every team or
     * business type to TeamState, GitHub students and teachers by their team name, and Undefined
     * by login status. Any other type throws NoWhenBranchMatchedException.
     */
    private MenuState resolveMenuState(UserType type) {
        MenuState result;

        if (type instanceof UserType.Starter) {
            result = new BadgedMenuState(BadgeType.Starter.INSTANCE);
        } else if (type instanceof UserType.Pro) {
            result = new BadgedMenuState(BadgeType.Pro.INSTANCE);
        } else if (type instanceof UserType.TeamOwner) {
            result = TeamState.INSTANCE;
        } else if (type instanceof UserType.TeamMember) {
            result = TeamState.INSTANCE;
        } else if (type instanceof UserType.TeamTrialWithPro) {
            result = TeamState.INSTANCE;
        } else if (type instanceof UserType.ProTrial) {
            result = new BadgedMenuState(BadgeType.Trial.INSTANCE);
        } else if (type instanceof UserType.BusinessTeamOwner) {
            result = TeamState.INSTANCE;
        } else if (type instanceof UserType.BusinessTeamMember) {
            result = TeamState.INSTANCE;
        } else if (type instanceof UserType.TeamTrialOwner) {
            result = TeamState.INSTANCE;
        } else if (type instanceof UserType.GitHubStudent) {
            UserType.GitHubStudent studentType = (UserType.GitHubStudent) type;
            // isBlank is also true for whitespace, so a team name of spaces yields a Pro badge
            // rather than the team header.
            if (!StringsKt.isBlank(studentType.getTeamName())) {
                result = TeamState.INSTANCE;
            } else {
                result = new BadgedMenuState(BadgeType.Pro.INSTANCE);
            }
        } else if (type instanceof UserType.GitHubTeacher) {
            UserType.GitHubTeacher teacherType = (UserType.GitHubTeacher) type;
            if (!StringsKt.isBlank(teacherType.getTeamName())) {
                result = TeamState.INSTANCE;
            } else {
                result = new BadgedMenuState(BadgeType.Pro.INSTANCE);
            }
        } else {
            if (!Intrinsics.areEqual(type, UserType.Undefined.INSTANCE)) {
                throw new NoWhenBranchMatchedException();
            }
            // A logged-in Undefined user gets the Free badge, which shows the loading indicator in
            // the premium header; a logged-out one gets the no-account header.
            if (TermiusStorage.getInstance().isLoggedIn()) {
                result = new BadgedMenuState(BadgeType.Free.INSTANCE);
            } else {
                result = NoAccountState.INSTANCE;
            }
        }
        return result;
    }

    private void showNoAccountHeader() {
        noAccountMenuHeader.setVisibility(View.VISIBLE);
        teamMenuHeader.setVisibility(View.GONE);
        premiumMenuHeader.setVisibility(View.GONE);
    }

    /**
     * Each badge branch sets all five flags, so switching badges clears the previous one's
     * indicators. Starter and Trial show the upgrade icon and Free shows loading. A badge type
     * outside these four changes the visibility only and leaves the flags as they were.
     */
    private void showPremiumHeader(BadgedMenuState state) {
        premiumMenuHeader.setVisibility(View.VISIBLE);
        noAccountMenuHeader.setVisibility(View.GONE);
        teamMenuHeader.setVisibility(View.GONE);

        BadgeType badgeType = state.getBadgeType();
        if (Intrinsics.areEqual(badgeType, BadgeType.Pro.INSTANCE)) {
            premiumMenuHeader.setStarterBadgeVisible(false);
            premiumMenuHeader.setProBadgeVisible(true);
            premiumMenuHeader.setTrialBadgeVisible(false);
            premiumMenuHeader.setSmallUpgradeIconVisible(false);
            premiumMenuHeader.setLoadingVisible(false);
        } else if (Intrinsics.areEqual(badgeType, BadgeType.Starter.INSTANCE)) {
            premiumMenuHeader.setStarterBadgeVisible(true);
            premiumMenuHeader.setProBadgeVisible(false);
            premiumMenuHeader.setTrialBadgeVisible(false);
            premiumMenuHeader.setSmallUpgradeIconVisible(true);
            premiumMenuHeader.setLoadingVisible(false);
        } else if (Intrinsics.areEqual(badgeType, BadgeType.Trial.INSTANCE)) {
            premiumMenuHeader.setStarterBadgeVisible(false);
            premiumMenuHeader.setProBadgeVisible(false);
            premiumMenuHeader.setTrialBadgeVisible(true);
            premiumMenuHeader.setSmallUpgradeIconVisible(true);
            premiumMenuHeader.setLoadingVisible(false);
        } else if (Intrinsics.areEqual(badgeType, BadgeType.Free.INSTANCE)) {
            premiumMenuHeader.setStarterBadgeVisible(false);
            premiumMenuHeader.setProBadgeVisible(false);
            premiumMenuHeader.setTrialBadgeVisible(false);
            premiumMenuHeader.setSmallUpgradeIconVisible(false);
            premiumMenuHeader.setLoadingVisible(true);
        }
    }

    private void showTeamHeader() {
        teamMenuHeader.setVisibility(View.VISIBLE);
        premiumMenuHeader.setVisibility(View.GONE);
        noAccountMenuHeader.setVisibility(View.GONE);
    }

    /**
     * Resolves the menu state, then shows the matching header. The premium and team paths also
     * load the email and avatar, and the team path loads the team name.
     */
    public final void updateForUserType(UserType userType) {
        Intrinsics.checkNotNullParameter(userType, "userType");
        MenuState menuState = resolveMenuState(userType);

        if (menuState instanceof NoAccountState) {
            showNoAccountHeader();
        } else if (menuState instanceof BadgedMenuState) {
            showPremiumHeader((BadgedMenuState) menuState);
            ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
            // The email is the stored API key's username; without a key the header keeps its
            // previous email.
            String email = apiKey != null ? apiKey.getUsername() : null;

            if (email != null) {
                premiumMenuHeader.setEmail(email);
            }

            // With no stored avatar index, the avatar is left untouched.
            Integer avatarIndex = TermiusStorage.getInstance().getAvatarIndex();
            if (avatarIndex != null) {
                Uri avatarUri = ServiceLocator.INSTANCE.getAvatarsCache().getAvatarUri(
                        avatarIndex
                );
                if (avatarUri != null) {
                    premiumMenuHeader.setAvatarImage(avatarUri);
                } else if (email != null) {
                    // No avatar image: show the first letter on a color picked by the avatar index.
                    String upperName = email.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperName, "toUpperCase(...)");
                    String initials = String.valueOf(StringsKt.first(upperName));
                    // Math.abs keeps the index inside the color list even for negative indexes:
                    // with 5 colors, 7 gives 2 and -7 gives abs(-2) = 2. The first character of an
                    // email starting with "k" becomes "K"; an empty email would make first throw.
                    int colorIndex = Math.abs(avatarIndex % TeamOnlineWidget.Companion.getAvatarColors().size());
                    premiumMenuHeader.setAvatarInitials(colorIndex, initials);
                }
            }
        } else if (menuState instanceof TeamState) {
            showTeamHeader();

            ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
            String email = apiKey != null ? apiKey.getUsername() : null;
            if (email != null) {
                teamMenuHeader.setEmail(email);
            }

            // Stored bytes are decoded as UTF-8; null decodes EMPTY_BYTES, so the team name is set
            // to an empty string.
            byte[] teamNameBytes = TermiusStorage.getInstance().getTeamNameBytes();
            teamMenuHeader.setTeamName(
                    new String(teamNameBytes != null ? teamNameBytes : EMPTY_BYTES, Charsets.UTF_8)
            );

            Integer avatarIndex = TermiusStorage.getInstance().getAvatarIndex();
            if (avatarIndex != null) {
                Uri avatarUri = ServiceLocator.INSTANCE.getAvatarsCache().getAvatarUri(
                        avatarIndex
                );
                if (avatarUri != null) {
                    teamMenuHeader.setAvatarImage(avatarUri);
                } else if (email != null) {
                    String upperName = email.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperName, "toUpperCase(...)");
                    String initials = String.valueOf(StringsKt.first(upperName));
                    // Same color choice as the premium path, so both headers pick the same color
                    // for the same index.
                    int colorIndex = Math.abs(avatarIndex % TeamOnlineWidget.Companion.getAvatarColors().size());
                    teamMenuHeader.setAvatarInitials(colorIndex, initials);
                }
            }
        }
    }

    /**
     * The marker constructor only delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
