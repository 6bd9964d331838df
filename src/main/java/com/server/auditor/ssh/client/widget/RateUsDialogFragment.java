/*
 * Shows a bottom-sheet rating prompt whose title and subtitle come from an optional in-app
 * message, falling back to string resources. onCreateView inflates the binding. onViewCreated then
 * fills the texts, wires the close button and five option buttons, and starts observing survey
 * messages from a view model kept in the activity's store. Options one to three report
 * onActionSelected and options four and five report onSecondaryActionSelected, each passing the
 * dialog along. The close button and a user cancel both report onCanceled. The dialog also
 * dismisses itself once its message drops out of the survey list.
 */
package com.server.auditor.ssh.client.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.InAppMessage;
import com.server.auditor.ssh.client.viewmodels.InAppMessageRouterViewModel;

import databinding.RateUsDialogBinding;
import util.DisplayUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class RateUsDialogFragment extends BottomSheetDialogFragment {

    public static final Companion Companion = new Companion(null);
    /**
     * Null means no message: the default texts are shown and the survey observer never dismisses
     * the dialog.
     */
    private final InAppMessage message;
    private final RateUsDialogListener listener;
    /**
     * Resolved on the first getViewModel call from the activity's store, default creation extras
     * and default factory, so the view model is shared with the activity.
     */
    private final kotlin.Lazy viewModelDelegate;
    /** This property is only valid between onCreateView and onDestroyView. */
    private RateUsDialogBinding binding;
    public static final int $stable = 8;

    /**
     * The callback must be non-null; message may be null.
     */
    public RateUsDialogFragment(InAppMessage message, RateUsDialogListener callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.message = message;
        this.listener = callback;
        // Only builds the lazy here; nothing touches the activity until getViewModel runs.
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(InAppMessageRouterViewModel.class), new FragmentViewModelStoreProvider(this), new ViewModelCreationExtrasProvider(null, this), new ViewModelFactoryProvider(this));
    }

    /**
     * For each text, a non-null value from the message wins; a null message or a null field falls
     * back to the resource string.
     */
    private final void setTitleAndSubtitle() {
        TextView titleView = this.getBinding().titleText;
        String messageTitle = message != null ? message.getTitle() : null;
        String title;
        if (messageTitle == null) {
            title = this.getString(R.string.rate_us_bottom_dialog_title);
        } else {
            title = messageTitle;
        }

        titleView.setText(title);
        TextView subtitleView = this.getBinding().subtitleText;
        String messageSubtitle = message != null ? message.getSubtitle() : null;
        String subtitle;
        if (messageSubtitle == null) {
            subtitle = this.getString(R.string.rate_us_bottom_dialog_subtitle);
        } else {
            subtitle = messageSubtitle;
        }

        subtitleView.setText(subtitle);
    }

    /**
     * Gives the local observer class read access to the private message field.
     */
    public static final InAppMessage access$getMessage$p(RateUsDialogFragment $this) {
        return $this.message;
    }

    /**
     * Reports a missing binding as IllegalStateException at the point of use rather than letting a
     * null slip through.
     */
    private final RateUsDialogBinding getBinding() {
        RateUsDialogBinding currentBinding = this.binding;
        if (currentBinding == null) {
            throw new IllegalStateException();
        } else {
            return currentBinding;
        }
    }

    private final InAppMessageRouterViewModel getViewModel() {
        return (InAppMessageRouterViewModel)this.viewModelDelegate.getValue();
    }

    /**
     * Reads the binding, so it must run after onCreateView. Ids 1 to 3 go to primary actions and 4
     * and 5 to secondary ones.
     */
    private final void setupClickListeners() {
        getBinding().closeButton.setOnClickListener(view -> setupClickListeners$lambda$1(this, view));
        getBinding().optionOneButton.setOnClickListener(this.createActionClickListener(1));
        getBinding().optionTwoButton.setOnClickListener(this.createActionClickListener(2));
        getBinding().optionThreeButton.setOnClickListener(this.createActionClickListener(3));
        getBinding().optionFourButton.setOnClickListener(this.createSecondaryClickListener(4));
        getBinding().optionFiveButton.setOnClickListener(this.createSecondaryClickListener(5));
    }

    /**
     * Reports onCanceled itself, because dismiss does not route through onCancel.
     */
    private static final void setupClickListeners$lambda$1(final RateUsDialogFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
        this$0.listener.onCanceled();
    }

    /**
     * Bound to the view lifecycle owner, so the observer is removed when the view is destroyed.
     */
    private final void observeSurveyMessages() {
        LiveData surveyMessagesData = this.getViewModel().getCustomerSurveyInAppMessages();
        LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
        // Dismisses the dialog once its message is no longer among the survey messages.
        final class SurveyMessagesObserver extends Lambda implements Function1 {
            SurveyMessagesObserver() {
                super(1);
            }

            /**
             * Counts survey entries whose id equals this dialog's message id. Any match keeps the
             * dialog; an empty list or zero matches dismisses it. Example: ids [3, 7] with message
             * id 7 count 1 and return, while ids [3] count 0 and dismiss. A null message skips the
             * check entirely.
             */
            public final void onSurveyMessages(List surveyMessages) {
                InAppMessage currentMessage = access$getMessage$p(RateUsDialogFragment.this);
                if (currentMessage != null) {
                    // Throws if the LiveData delivers null instead of a list.
                    Intrinsics.checkNotNull(surveyMessages);
                    if (!(surveyMessages instanceof Collection) || !surveyMessages.isEmpty()) {
                        int count = 0;
                        Iterator iterator = surveyMessages.iterator();

                        while(iterator.hasNext()) {
                            Object element = iterator.next();
                            if (((InAppMessage)element).getId() == RateUsDialogFragment.access$getMessage$p(RateUsDialogFragment.this).getId()) {
                                ++count;
                                // Throws rather than going on if the count wraps past
                                // Integer.MAX_VALUE.
                                if (count < 0) {
                                    CollectionsKt.throwCountOverflow();
                                }
                            }
                        }

                        if (count > 0) {
                            return;
                        }
                    }

                    // Reached when the list is empty or holds no entry with this message's id.
                    RateUsDialogFragment.this.dismiss();
                }

            }

            /**
             * The Function1 entry point that FunctionObserver calls; it casts the value to a list
             * and returns Unit.
             */
            @Override
            public Object invoke(Object surveyMessages) {
                this.onSurveyMessages((List)surveyMessages);
                return Unit.INSTANCE;
            }
        }
        SurveyMessagesObserver observer = new SurveyMessagesObserver();
        // Wrapped so the Kotlin function can be registered as a LiveData Observer.
        surveyMessagesData.observe(lifecycleOwner, new FunctionObserver(observer));
    }

    /**
     * Each listener captures its own actionId. The dialog stays open unless the listener dismisses
     * the instance it receives.
     */
    private final View.OnClickListener createActionClickListener(final int actionId) {
        return view -> createActionClickListener$lambda$5(this, actionId, view);
    }

    private static final void createActionClickListener$lambda$5(RateUsDialogFragment this$0, int $actionId, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.listener.onActionSelected($actionId, this$0);
    }

    /**
     * Like createActionClickListener, but routes to onSecondaryActionSelected without dismissing.
     */
    private final View.OnClickListener createSecondaryClickListener(final int actionId) {
        return view -> createSecondaryClickListener$lambda$7(this, actionId, view);
    }

    private static final void createSecondaryClickListener$lambda$7(RateUsDialogFragment this$0, int $actionId, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.listener.onSecondaryActionSelected($actionId, this$0);
    }

    /**
     * Runs when the dialog is cancelled, for example by back or an outside touch; the close button
     * reports onCanceled on its own path.
     */
    public void onCancel(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onCancel(dialog);
        this.listener.onCanceled();
    }

    /**
     * Opens the sheet fully expanded, since state 3 is BottomSheetBehavior.STATE_EXPANDED. With
     * skipCollapsed false, a drag down can stop at the collapsed state instead of hiding.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(dialog, "onCreateDialog(...)");
        // A dialog that is not a BottomSheetDialog is returned unchanged.
        BottomSheetDialog bottomSheetDialog = dialog instanceof BottomSheetDialog ? (BottomSheetDialog)dialog : null;
        if (bottomSheetDialog != null) {
            bottomSheetDialog.getBehavior().setSkipCollapsed(false);
            bottomSheetDialog.getBehavior().setState(3);
        }

        return dialog;
    }

    /**
     * Inflates with the fragment's own layout inflater and no container, and returns the binding
     * root as the fragment's view.
     */
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        this.binding = RateUsDialogBinding.inflate(this.getLayoutInflater());
        ConstraintLayout root = this.getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
        return root;
    }

    public void onDestroyView() {
        // Dropped so the fragment keeps no reference to the destroyed view; later getBinding calls
        // throw.
        this.binding = null;
        super.onDestroyView();
    }

    /**
     * Applies only in landscape (orientation 2) when the screen width in px exceeds the tablet max
     * width. It then caps the window width at that max and sets full height (-1 is MATCH_PARENT).
     * Example: if dpToPx(screenWidthDp) is 1600 and the max is 1000, the window becomes 1000 px
     * wide. Portrait and narrower screens keep the default layout.
     */
    public void onResume() {
        super.onResume();
        Configuration configuration = this.requireActivity().getResources().getConfiguration();
        int maxWidth = (int)this.requireActivity().getResources().getDimension(R.dimen.max_width_view_tablet_land);
        int screenWidth = DisplayUtils.dpToPx(configuration.screenWidthDp);
        if (configuration.orientation == 2 && screenWidth > maxWidth) {
            Window window = this.requireDialog().getWindow();
            if (window != null) {
                window.setLayout(maxWidth, -1);
            }
        }

    }

    /**
     * All three steps need the binding, so they run here after onCreateView. Observation starts
     * last, so the first survey list can dismiss a dialog that is already fully set up.
     */
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.setTitleAndSubtitle();
        this.setupClickListeners();
        this.observeSurveyMessages();
    }

    /**
     * Each option callback receives the dialog, so the implementation decides whether to dismiss
     * it.
     */
    public interface RateUsDialogListener {
        void onActionSelected(int actionId, RateUsDialogFragment dialog);

        void onSecondaryActionSelected(int actionId, RateUsDialogFragment dialog);

        void onCanceled();
    }

    /**
     * Has no members; the marker constructor only delegates to the private one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
