/*
 * Binds the aws_credentials layout: a FrameLayout root holding access key and secret token fields
 * with their TextInputLayouts, a region row with its text, a bucket field, a loading FrameLayout,
 * a toolbar, a connect button and a save checkbox. bind looks up these eleven children in a fixed
 * order and groups the button and checkbox into a Footer. It hands the toolbar view to
 * AwsToolbarBinding.bind and keeps that nested binding rather than the raw view. inflate only
 * builds the tree and defers to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the aws_credentials layout, the form that takes the keys, region and bucket
 * of a cloud storage account.
 */
public final class ErrorMessage {
  private final FrameLayout rootView;

  public final TextInputEditText accessKeyInput;

  public final TextInputLayout accessKeyLayout;

  /**
   * Groups connect_button and save_check_box. It has no id of its own and is built by bind from
   * those two lookups.
   */
  public final Footer footer;

  public final FrameLayout loadingLayout;

  public final LinearLayout regionButton;

  public final TextView regionText;

  public final TextInputEditText secretTokenInput;

  public final TextInputLayout secretTokenLayout;

  public final TextInputEditText specificBucketInput;

  /**
   * A nested binding built from the view found under R.id.toolbar, not the view itself.
   */
  public final AwsToolbarBinding toolbar;

  private ErrorMessage(FrameLayout rootView, TextInputEditText accessKeyInput,
      TextInputLayout accessKeyLayout, Footer footer, FrameLayout loadingLayout,
      LinearLayout regionButton, TextView regionText, TextInputEditText secretTokenInput,
      TextInputLayout secretTokenLayout, TextInputEditText specificBucketInput,
      AwsToolbarBinding toolbar) {
    this.rootView = rootView;
    this.accessKeyInput = accessKeyInput;
    this.accessKeyLayout = accessKeyLayout;
    this.footer = footer;
    this.loadingLayout = loadingLayout;
    this.regionButton = regionButton;
    this.regionText = regionText;
    this.secretTokenInput = secretTokenInput;
    this.secretTokenLayout = secretTokenLayout;
    this.specificBucketInput = specificBucketInput;
    this.toolbar = toolbar;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ErrorMessage inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.aws_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first view the layout lacks.
   */
  public static ErrorMessage bind(View rootView) {
    int id;
    // The eleven lookups run in this order, and each sets id first, so a break reaches the throw
    // naming the first absent view. For example, if every view up to region_button is present but
    // region_text is missing, the message names region_text, and the secret, bucket and toolbar
    // views are never searched.
    missingId: {
      id = R.id.access_key_input;
      TextInputEditText accessKeyInput = ViewBindingHelper.findChildViewById(rootView, id);
      if (accessKeyInput == null) {
        break missingId;
      }

      id = R.id.access_key_layout;
      TextInputLayout accessKeyLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (accessKeyLayout == null) {
        break missingId;
      }

      id = R.id.connect_button;
      Button connectButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.save_check_box;
      MaterialCheckBox saveCheckBox = ViewBindingHelper.findChildViewById(rootView, id);
      if (saveCheckBox == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.region_button;
      LinearLayout regionButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (regionButton == null) {
        break missingId;
      }

      id = R.id.region_text;
      TextView regionText = ViewBindingHelper.findChildViewById(rootView, id);
      if (regionText == null) {
        break missingId;
      }

      id = R.id.secret_token_input;
      TextInputEditText secretTokenInput = ViewBindingHelper.findChildViewById(rootView, id);
      if (secretTokenInput == null) {
        break missingId;
      }

      id = R.id.secret_token_layout;
      TextInputLayout secretTokenLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (secretTokenLayout == null) {
        break missingId;
      }

      id = R.id.specific_bucket_input;
      TextInputEditText specificBucketInput = ViewBindingHelper.findChildViewById(rootView, id);
      if (specificBucketInput == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Kept as a plain View, because it is only passed on to AwsToolbarBinding.bind below.
      View toolbar = ViewBindingHelper.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The Footer is built here from the two views found earlier. The toolbar binding is made
      // last, only after all eleven lookups succeeded, and any exception from
      // AwsToolbarBinding.bind propagates out of this call.
      return new ErrorMessage((FrameLayout) rootView, accessKeyInput, accessKeyLayout,
          new Footer(connectButton, saveCheckBox), loadingLayout, regionButton, regionText,
          secretTokenInput, secretTokenLayout, specificBucketInput, AwsToolbarBinding.bind(toolbar));
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * The form's footer: the connect button and the box that keeps the keys on the device.
   */
  public static final class Footer {
    public final Button connectButton;

    public final MaterialCheckBox saveCheckBox;

    /**
     * Package-private, so Footer instances can only be created by code in app.binding, such as
     * bind.
     */
    Footer(Button connectButton, MaterialCheckBox saveCheckBox) {
      this.connectButton = connectButton;
      this.saveCheckBox = saveCheckBox;
    }
  }
}
