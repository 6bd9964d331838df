/*
 * Binds the needed-tools survey layout: a LinearLayout root with six CheckBox options and two
 * buttons. inflate builds the tree and defers to bind. bind resolves the eight ids in declared
 * order and returns a holder only when all are found, otherwise throwing NullPointerException for
 * the first missing id. The binding stores references only; the caller reads which boxes are
 * checked through the public fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the survey page on the tools needed: six check boxes, continue and skip.
 */
public final class NeededToolsSurveyBinding {
  private final LinearLayout rootView;

  /**
   * Nothing in this binding links the options to each other; each CheckBox keeps its own checked
   * state.
   */
  public final CheckBox accountExistsOption;

  public final CheckBox newAccountOption;

  public final CheckBox suggestedOption;

  public final CheckBox otherOption;

  public final CheckBox dontKnowOption;

  public final CheckBox channelOption;

  public final Button primaryButton;

  public final Button secondaryButton;

  private NeededToolsSurveyBinding(LinearLayout rootView, CheckBox accountExistsOption, CheckBox newAccountOption, CheckBox suggestedOption, CheckBox otherOption, CheckBox dontKnowOption, CheckBox channelOption, Button primaryButton, Button secondaryButton) {
    this.rootView = rootView;
    this.accountExistsOption = accountExistsOption;
    this.newAccountOption = newAccountOption;
    this.suggestedOption = suggestedOption;
    this.otherOption = otherOption;
    this.dontKnowOption = dontKnowOption;
    this.channelOption = channelOption;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NeededToolsSurveyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only. Attachment, when asked for, happens after inflation, so
    // bind always gets the survey root.
    View root = inflater.inflate(R.layout.needed_tools_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static NeededToolsSurveyBinding bind(View rootView) {
    int id;
    missingId: {
      // The six options are checked first, then the two buttons. If channel_option and
      // primary_button are both missing, the message names channel_option.
      id = R.id.account_exists_option;
      CheckBox accountExistsOption = ViewBindingHelper.findChildViewById(rootView, id);
      if (accountExistsOption == null) {
        break missingId;
      }

      id = R.id.new_account_option;
      CheckBox newAccountOption = ViewBindingHelper.findChildViewById(rootView, id);
      if (newAccountOption == null) {
        break missingId;
      }

      id = R.id.suggested_option;
      CheckBox suggestedOption = ViewBindingHelper.findChildViewById(rootView, id);
      if (suggestedOption == null) {
        break missingId;
      }

      id = R.id.other_option;
      CheckBox otherOption = ViewBindingHelper.findChildViewById(rootView, id);
      if (otherOption == null) {
        break missingId;
      }

      id = R.id.dont_know_option;
      CheckBox dontKnowOption = ViewBindingHelper.findChildViewById(rootView, id);
      if (dontKnowOption == null) {
        break missingId;
      }

      id = R.id.channel_option;
      CheckBox channelOption = ViewBindingHelper.findChildViewById(rootView, id);
      if (channelOption == null) {
        break missingId;
      }

      id = R.id.primary_button;
      Button primaryButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      Button secondaryButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // Throws ClassCastException here if the root is not a LinearLayout, after all eight children
      // were found.
      return new NeededToolsSurveyBinding((LinearLayout) rootView, accountExistsOption, newAccountOption, suggestedOption, otherOption, dontKnowOption, channelOption, primaryButton, secondaryButton);
    }
    // Reached only through break, so id is the one that failed; for example, secondary_button when
    // only that one is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
