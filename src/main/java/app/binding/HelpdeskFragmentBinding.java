/*
 * Wraps the helpdesk layout. inflate builds the view tree and passes its root to bind. bind finds
 * sixteen children by id: link titles, social buttons and their container, the Facebook icon, and
 * five plain divider views. It passes them to the private constructor, so a returned binding never
 * holds a null view. The first id that cannot be found stops bind with a NullPointerException
 * naming that resource. getRoot returns the top ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

public final class HelpdeskFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is filled from the view with id ImageButtonFacebook, not from an id matching the
   * field name, so renaming the field does not change which view it gets.
   */
  @NonNull
  public final ImageView facebookIcon;

  @NonNull
  public final MaterialTextView bugReportTitle;

  @NonNull
  public final MaterialTextView changelogTitle;

  @NonNull
  public final MaterialTextView documentationTitle;

  @NonNull
  public final LinearLayout facebookBtn;

  @NonNull
  public final MaterialTextView featureRequestTitle;

  @NonNull
  public final MaterialTextView librariesTitle;

  /**
   * The five line fields are typed as plain View, so only View methods are available on them
   * without a cast.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final View line4;

  @NonNull
  public final View line5;

  @NonNull
  public final LinearLayout mediumBlogBtn;

  @NonNull
  public final LinearLayout shareUsBtn;

  @NonNull
  public final ConstraintLayout socialButtons;

  @NonNull
  public final LinearLayout twitterBtn;

  private HelpdeskFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView facebookIcon, @NonNull MaterialTextView bugReportTitle,
      @NonNull MaterialTextView changelogTitle, @NonNull MaterialTextView documentationTitle,
      @NonNull LinearLayout facebookBtn, @NonNull MaterialTextView featureRequestTitle,
      @NonNull MaterialTextView librariesTitle, @NonNull View line1, @NonNull View line2,
      @NonNull View line3, @NonNull View line4, @NonNull View line5,
      @NonNull LinearLayout mediumBlogBtn, @NonNull LinearLayout shareUsBtn,
      @NonNull ConstraintLayout socialButtons, @NonNull LinearLayout twitterBtn) {
    this.rootView = rootView;
    this.facebookIcon = facebookIcon;
    this.bugReportTitle = bugReportTitle;
    this.changelogTitle = changelogTitle;
    this.documentationTitle = documentationTitle;
    this.facebookBtn = facebookBtn;
    this.featureRequestTitle = featureRequestTitle;
    this.librariesTitle = librariesTitle;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.line5 = line5;
    this.mediumBlogBtn = mediumBlogBtn;
    this.shareUsBtn = shareUsBtn;
    this.socialButtons = socialButtons;
    this.twitterBtn = twitterBtn;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpdeskFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The view is attached below, so the value passed to
    // bind is the inflated root and not the parent.
    View root = inflater.inflate(R.layout.helpdesk_fragment, parent, false);
    // A true flag needs a non-null parent; if parent is null, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpdeskFragmentBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its resource name.
    int id;
    // The lookups run in the order the constructor takes its arguments and stop at the first null.
    // If every view up to libraries_title exists but line1 does not, id is left at R.id.line1 and
    // that name is reported.
    missingId: {
      // This id keeps its capitalised form as written; it must match the layout's id exactly for
      // the lookup to succeed.
      id = R.id.ImageButtonFacebook;
      ImageView facebookIcon = ViewBindingHelper.findChildViewById(rootView, id);
      if (facebookIcon == null) {
        break missingId;
      }

      id = R.id.bug_report_title;
      MaterialTextView bugReportTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (bugReportTitle == null) {
        break missingId;
      }

      id = R.id.changelog_title;
      MaterialTextView changelogTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (changelogTitle == null) {
        break missingId;
      }

      id = R.id.documentation_title;
      MaterialTextView documentationTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (documentationTitle == null) {
        break missingId;
      }

      id = R.id.facebook_btn;
      LinearLayout facebookBtn = ViewBindingHelper.findChildViewById(rootView, id);
      if (facebookBtn == null) {
        break missingId;
      }

      id = R.id.feature_request_title;
      MaterialTextView featureRequestTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (featureRequestTitle == null) {
        break missingId;
      }

      id = R.id.libraries_title;
      MaterialTextView librariesTitle = ViewBindingHelper.findChildViewById(rootView, id);
      if (librariesTitle == null) {
        break missingId;
      }

      // The fully qualified R here and at line3 is the same class as the imported R, so these ids
      // resolve like the rest.
      id = com.server.auditor.ssh.client.R.id.line1;
      View line1 = ViewBindingHelper.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindingHelper.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = com.server.auditor.ssh.client.R.id.line3;
      View line3 = ViewBindingHelper.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.line4;
      View line4 = ViewBindingHelper.findChildViewById(rootView, id);
      if (line4 == null) {
        break missingId;
      }

      id = R.id.line5;
      View line5 = ViewBindingHelper.findChildViewById(rootView, id);
      if (line5 == null) {
        break missingId;
      }

      id = R.id.medium_blog_btn;
      LinearLayout mediumBlogBtn = ViewBindingHelper.findChildViewById(rootView, id);
      if (mediumBlogBtn == null) {
        break missingId;
      }

      id = R.id.share_us_btn;
      LinearLayout shareUsBtn = ViewBindingHelper.findChildViewById(rootView, id);
      if (shareUsBtn == null) {
        break missingId;
      }

      id = R.id.social_buttons;
      ConstraintLayout socialButtons = ViewBindingHelper.findChildViewById(rootView, id);
      if (socialButtons == null) {
        break missingId;
      }

      id = R.id.twitter_btn;
      LinearLayout twitterBtn = ViewBindingHelper.findChildViewById(rootView, id);
      if (twitterBtn == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a ConstraintLayout
      // throws ClassCastException here instead of a missing-view error.
      return new HelpdeskFragmentBinding((ConstraintLayout) rootView, facebookIcon, bugReportTitle,
          changelogTitle, documentationTitle, facebookBtn, featureRequestTitle, librariesTitle,
          line1, line2, line3, line4, line5, mediumBlogBtn, shareUsBtn, socialButtons, twitterBtn);
    }
    // This is reached only through a break out of the labeled block; getResourceName turns the
    // stored numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
