/*
 * Gives typed access to the views of the introductory_offer layout. inflate creates the view tree
 * and calls bind. bind looks up seven children in a fixed order and stops at the first one it
 * cannot find. The private constructor runs only after every lookup has succeeded.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the introductory offer: close, title, the annual and monthly trials, the first charge date and start.
 */
public final class IntroductoryOfferBinding {
  private final LinearLayout rootView;

  public final ImageButton closeButton;

  public final TextView title;

  /**
   * Stored separately from the two offer buttons; bind finds each radio button from the root, not
   * from inside this group.
   */
  public final RadioGroup offerGroup;

  public final RadioButton annualOffer;

  public final RadioButton monthlyOffer;

  public final TextView firstChargeDate;

  public final Button startTrialButton;

  private IntroductoryOfferBinding(LinearLayout rootView, ImageButton closeButton, TextView title, RadioGroup offerGroup, RadioButton annualOffer, RadioButton monthlyOffer, TextView firstChargeDate, Button startTrialButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.title = title;
    this.offerGroup = offerGroup;
    this.annualOffer = annualOffer;
    this.monthlyOffer = monthlyOffer;
    this.firstChargeDate = firstChargeDate;
    this.startTrialButton = startTrialButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because attaching is done by the
   * explicit addView call.
   */
  public static IntroductoryOfferBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.introductory_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static IntroductoryOfferBinding bind(View rootView) {
    int id;
    // id is overwritten before each lookup, so a break out of this labeled block keeps the ID of
    // the failed view for the message below.
    missingId: {
      id = R.id.close_button;
      ImageButton closeButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindingHelper.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.offer_group;
      RadioGroup offerGroup = ViewBindingHelper.findChildViewById(rootView, id);
      if (offerGroup == null) {
        break missingId;
      }

      // Looked up by its own ID, so if it exists anywhere under the root the lookup succeeds, even
      // outside offerGroup.
      id = R.id.annual_offer;
      RadioButton annualOffer = ViewBindingHelper.findChildViewById(rootView, id);
      if (annualOffer == null) {
        break missingId;
      }

      id = R.id.monthly_offer;
      RadioButton monthlyOffer = ViewBindingHelper.findChildViewById(rootView, id);
      if (monthlyOffer == null) {
        break missingId;
      }

      id = R.id.first_charge_date;
      TextView firstChargeDate = ViewBindingHelper.findChildViewById(rootView, id);
      if (firstChargeDate == null) {
        break missingId;
      }

      id = R.id.start_trial_button;
      Button startTrialButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (startTrialButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all seven lookups succeed; any other root type
      // throws ClassCastException here.
      return new IntroductoryOfferBinding((LinearLayout) rootView, closeButton, title, offerGroup, annualOffer, monthlyOffer, firstChargeDate, startTrialButton);
    }
    // getResourceName yields package:type/entry; a missing start_trial_button is reported as the
    // app package followed by :id/start_trial_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
