/*
 * Binds the rate-us layout to typed fields for its title, subtitle, close button and five rating
 * buttons. inflate builds the layout with no parent and binds it. bind looks up the three single
 * views in order, then collects the rating buttons in a loop over an id array. The constructor
 * unpacks that array by index into one field per rating.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the rate-us sheet: its texts, the close button and the five rating buttons.
 */
public final class RateUsDialogBinding {
  private final ConstraintLayout rootView;

  public final TextView titleText;

  public final TextView subtitleText;

  public final ImageButton closeButton;

  public final Button optionOneButton;

  public final Button optionTwoButton;

  public final Button optionThreeButton;

  public final Button optionFourButton;

  public final Button optionFiveButton;

  /**
   * options must hold at least five buttons in order; bind passes the array built from optionIds,
   * so index 0 becomes optionOneButton and index 4 becomes optionFiveButton.
   */
  private RateUsDialogBinding(ConstraintLayout rootView, TextView titleText, TextView subtitleText, ImageButton closeButton,
      Button[] options) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.closeButton = closeButton;
    this.optionOneButton = options[0];
    this.optionTwoButton = options[1];
    this.optionThreeButton = options[2];
    this.optionFourButton = options[3];
    this.optionFiveButton = options[4];
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so the root gets no layout params from a parent and is not
   * attached anywhere; the caller places getRoot() itself.
   */
  public static RateUsDialogBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.rate_us_dialog, null, false));
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static RateUsDialogBinding bind(View rootView) {
    // The order here decides both the field each button lands in and which missing id is reported
    // first.
    int[] optionIds = {R.id.rate_us_option_one, R.id.rate_us_option_two, R.id.rate_us_option_three,
        R.id.rate_us_option_four, R.id.rate_us_option_five};
    int id;
    missingId: {
      id = R.id.rate_us_title;
      TextView titleText = ViewBindingHelper.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.rate_us_subtitle;
      TextView subtitleText = ViewBindingHelper.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.rate_us_close;
      ImageButton closeButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Sized from optionIds, so it has the five slots the constructor reads.
      Button[] options = new Button[optionIds.length];
      for (int i = 0; i < optionIds.length; i++) {
        // id is updated before each lookup. If option three is missing, the loop breaks at i = 2
        // with id equal to rate_us_option_three, and the message names that id; the labeled break
        // leaves both the loop and the block.
        id = optionIds[i];
        options[i] = ViewBindingHelper.findChildViewById(rootView, id);
        if (options[i] == null) {
          break missingId;
        }
      }

      return new RateUsDialogBinding((ConstraintLayout) rootView, titleText, subtitleText, closeButton, options);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
