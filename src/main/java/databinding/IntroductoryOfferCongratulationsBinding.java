/*
 * Inflates or wraps the congratulations layout and gives typed access to its four required
 * children. inflate builds the view tree and hands it to bind. bind looks up each child by id and
 * either builds the holder or throws naming the missing id, so a returned instance never holds a
 * null view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;
import com.server.auditor.ssh.client.R;
import views.ViewBindingHelper;

/**
 * Holds the views of the congratulations on a granted offer: the animation, the days, the payment note and continue.
 */
public final class IntroductoryOfferCongratulationsBinding {
  /**
   * Root of the inflated tree. bind casts it to LinearLayout only after every child is found, so a
   * root of another type fails with ClassCastException at that point.
   */
  private final LinearLayout rootView;

  public final LottieAnimationView animationView;

  public final TextView daysText;

  public final TextView paymentText;

  public final Button continueButton;

  private IntroductoryOfferCongratulationsBinding(LinearLayout rootView, LottieAnimationView animationView, TextView daysText, TextView paymentText, Button continueButton) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.daysText = daysText;
    this.paymentText = paymentText;
    this.continueButton = continueButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IntroductoryOfferCongratulationsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, so the root still gets layout params from parent
    // but inflate returns the layout root rather than the parent. Attaching happens by hand below.
    // A null parent with attachToParent true fails on addView.
    View root = inflater.inflate(R.layout.introductory_offer_congratulations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static IntroductoryOfferCongratulationsBinding bind(View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path, with id still
    // holding the id that was being searched.
    missingId: {
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindingHelper.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.days_text;
      TextView daysText = ViewBindingHelper.findChildViewById(rootView, id);
      if (daysText == null) {
        break missingId;
      }

      id = R.id.payment_text;
      TextView paymentText = ViewBindingHelper.findChildViewById(rootView, id);
      if (paymentText == null) {
        break missingId;
      }

      id = R.id.continue_button;
      Button continueButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      return new IntroductoryOfferCongratulationsBinding((LinearLayout) rootView, animationView, daysText, paymentText, continueButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
