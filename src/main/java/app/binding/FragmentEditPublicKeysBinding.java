/*
 * Turns the fragment_edit_public_keys layout into typed fields. inflate builds the view tree and
 * hands its root to bind, which finds eleven children by ID and passes them with the root to the
 * private constructor. Callers reach each view through the public final fields and the FrameLayout
 * root through getRoot. A binding is made only by inflate or bind, and only on a tree that holds
 * all eleven views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the multi-key screen: its name, the team's public keys by user and device, and the export buttons.
 */
public final class FragmentEditPublicKeysBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the root to FrameLayout, so it must be
   * the layout's outer view.
   */
  private final FrameLayout rootView;

  public final LinearLayout contentContainer;

  public final LinearLayout errorLayout;

  public final MaterialButton exportKeysButton;

  public final MaterialButton exportSnippetButton;

  public final TextInputLayout labelEditLayout;

  public final TextInputEditText labelEditText;

  public final LinearLayout labelReadOnlyLayout;

  public final TextView labelTextView;

  public final ProgressBar loadingProgress;

  public final TextView loadingText;

  public final RecyclerView publicKeysList;

  private FragmentEditPublicKeysBinding(FrameLayout rootView, LinearLayout contentContainer, LinearLayout errorLayout, MaterialButton exportKeysButton, MaterialButton exportSnippetButton, TextInputLayout labelEditLayout, TextInputEditText labelEditText, LinearLayout labelReadOnlyLayout, TextView labelTextView, ProgressBar loadingProgress, TextView loadingText, RecyclerView publicKeysList) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.errorLayout = errorLayout;
    this.exportKeysButton = exportKeysButton;
    this.exportSnippetButton = exportSnippetButton;
    this.labelEditLayout = labelEditLayout;
    this.labelEditText = labelEditText;
    this.labelReadOnlyLayout = labelReadOnlyLayout;
    this.labelTextView = labelTextView;
    this.loadingProgress = loadingProgress;
    this.loadingText = loadingText;
    this.publicKeysList = publicKeysList;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is passed with attachToRoot false, so the inflater can use it for layout parameters
   * while the addView below does the attaching. If attachToParent is true, a null parent throws
   * NullPointerException there.
   */
  public static FragmentEditPublicKeysBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_edit_public_keys, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static FragmentEditPublicKeysBinding bind(View rootView) {
    // Holds the ID being looked up. A failed lookup breaks out of the block with id still set to
    // that view, so the message names the first missing one. For example, if label_edit_text is
    // absent, id stays R.id.label_edit_text and the later lookups are never tried.
    int id;
    missingId: {
      id = R.id.content_container;
      // A null result is taken to mean the view is absent from the tree.
      LinearLayout contentContainer = ViewBindingHelper.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.error_layout;
      LinearLayout errorLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.export_keys_button;
      MaterialButton exportKeysButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (exportKeysButton == null) {
        break missingId;
      }

      id = R.id.export_snippet_button;
      MaterialButton exportSnippetButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (exportSnippetButton == null) {
        break missingId;
      }

      id = R.id.label_edit_layout;
      TextInputLayout labelEditLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (labelEditLayout == null) {
        break missingId;
      }

      id = R.id.label_edit_text;
      TextInputEditText labelEditText = ViewBindingHelper.findChildViewById(rootView, id);
      if (labelEditText == null) {
        break missingId;
      }

      id = R.id.label_read_only_layout;
      LinearLayout labelReadOnlyLayout = ViewBindingHelper.findChildViewById(rootView, id);
      if (labelReadOnlyLayout == null) {
        break missingId;
      }

      id = R.id.label_text_view;
      TextView labelTextView = ViewBindingHelper.findChildViewById(rootView, id);
      if (labelTextView == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindingHelper.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindingHelper.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.public_keys_list;
      RecyclerView publicKeysList = ViewBindingHelper.findChildViewById(rootView, id);
      if (publicKeysList == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed. The cast throws ClassCastException if the
      // root is not a FrameLayout, and this happens only after the lookups have passed.
      return new FragmentEditPublicKeysBinding((FrameLayout) rootView, contentContainer, errorLayout, exportKeysButton, exportSnippetButton, labelEditLayout, labelEditText, labelReadOnlyLayout, labelTextView, loadingProgress, loadingText, publicKeysList);
    }
    // Only the breaks above lead here, because the block otherwise ends in return. getResourceName
    // turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
