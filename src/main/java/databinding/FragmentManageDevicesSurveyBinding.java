/*
 * Binds fragment_manage_devices_survey, a LinearLayout holding six check boxes and two buttons.
 * inflate creates the tree and hands it to bind, which looks up the eight required ids in a fixed
 * order inside a labeled block and builds the holder only if every one is found. A missing view
 * breaks out with id still set to it, and the tail throws a NullPointerException carrying that
 * id's resource name. The binding only stores references; reading or changing the check state is
 * left to the caller.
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
 * Holds the views of the survey page on the devices managed: one check box a kind, continue and skip.
 */
public final class FragmentManageDevicesSurveyBinding {
  private final LinearLayout rootView;

  /**
   * The six CheckBox fields are independent views; nothing here groups them or limits how many may
   * be checked.
   */
  public final CheckBox onboardingSurveyFragmentManageDevicesFragmentOnpremiseServersButton;

  public final CheckBox onboardingSurveyFragmentManageDevicesFragmentCloudInfrastructureButton;

  public final CheckBox onboardingSurveyFragmentManageDevicesFragmentNetworkDevicesButton;

  public final CheckBox onboardingSurveyFragmentManageDevicesFragmentIotDevicesButton;

  public final CheckBox onboardingSurveyFragmentManageDevicesFragmentHardwareButton;

  public final CheckBox onboardingSurveyFragmentManageDevicesFragmentOtherButton;

  /**
   * Declared as Button, so the view under this id must be a Button or a subclass; a view of
   * another class fails with ClassCastException when bind assigns it.
   */
  public final Button onboardingSurveyFragmentButtonsEnableAllGroup;

  public final Button onboardingSurveyFragmentButtonsSkipButton;

  /**
   * Stores the views in parameter order; bind passes them in the same order, and since six share
   * the CheckBox type, a swap would still compile.
   */
  private FragmentManageDevicesSurveyBinding(LinearLayout rootView, CheckBox onboardingSurveyFragmentManageDevicesFragmentOnpremiseServersButton, CheckBox onboardingSurveyFragmentManageDevicesFragmentCloudInfrastructureButton, CheckBox onboardingSurveyFragmentManageDevicesFragmentNetworkDevicesButton, CheckBox onboardingSurveyFragmentManageDevicesFragmentIotDevicesButton, CheckBox onboardingSurveyFragmentManageDevicesFragmentHardwareButton, CheckBox onboardingSurveyFragmentManageDevicesFragmentOtherButton, Button onboardingSurveyFragmentButtonsEnableAllGroup, Button onboardingSurveyFragmentButtonsSkipButton) {
    this.rootView = rootView;
    this.onboardingSurveyFragmentManageDevicesFragmentOnpremiseServersButton = onboardingSurveyFragmentManageDevicesFragmentOnpremiseServersButton;
    this.onboardingSurveyFragmentManageDevicesFragmentCloudInfrastructureButton = onboardingSurveyFragmentManageDevicesFragmentCloudInfrastructureButton;
    this.onboardingSurveyFragmentManageDevicesFragmentNetworkDevicesButton = onboardingSurveyFragmentManageDevicesFragmentNetworkDevicesButton;
    this.onboardingSurveyFragmentManageDevicesFragmentIotDevicesButton = onboardingSurveyFragmentManageDevicesFragmentIotDevicesButton;
    this.onboardingSurveyFragmentManageDevicesFragmentHardwareButton = onboardingSurveyFragmentManageDevicesFragmentHardwareButton;
    this.onboardingSurveyFragmentManageDevicesFragmentOtherButton = onboardingSurveyFragmentManageDevicesFragmentOtherButton;
    this.onboardingSurveyFragmentButtonsEnableAllGroup = onboardingSurveyFragmentButtonsEnableAllGroup;
    this.onboardingSurveyFragmentButtonsSkipButton = onboardingSurveyFragmentButtonsSkipButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentManageDevicesSurveyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters during inflation; the root is attached only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_manage_devices_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static FragmentManageDevicesSurveyBinding bind(View rootView) {
    // Written before each lookup; if the hardware box is missing, the first four ids were found,
    // id holds the hardware id at the break, and the message names that entry.
    int id;
    missingId: {
      id = R.id.onboarding_survey_fragment_manage_devices_fragment_onpremise_servers_button;
      CheckBox onboardingSurveyFragmentManageDevicesFragmentOnpremiseServersButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (onboardingSurveyFragmentManageDevicesFragmentOnpremiseServersButton == null) {
        break missingId;
      }

      id = R.id.onboarding_survey_fragment_manage_devices_fragment_cloud_infrastructure_button;
      CheckBox onboardingSurveyFragmentManageDevicesFragmentCloudInfrastructureButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (onboardingSurveyFragmentManageDevicesFragmentCloudInfrastructureButton == null) {
        break missingId;
      }

      id = R.id.onboarding_survey_fragment_manage_devices_fragment_network_devices_button;
      CheckBox onboardingSurveyFragmentManageDevicesFragmentNetworkDevicesButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (onboardingSurveyFragmentManageDevicesFragmentNetworkDevicesButton == null) {
        break missingId;
      }

      id = R.id.onboarding_survey_fragment_manage_devices_fragment_iot_devices_button;
      CheckBox onboardingSurveyFragmentManageDevicesFragmentIotDevicesButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (onboardingSurveyFragmentManageDevicesFragmentIotDevicesButton == null) {
        break missingId;
      }

      id = R.id.onboarding_survey_fragment_manage_devices_fragment_hardware_button;
      CheckBox onboardingSurveyFragmentManageDevicesFragmentHardwareButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (onboardingSurveyFragmentManageDevicesFragmentHardwareButton == null) {
        break missingId;
      }

      id = R.id.onboarding_survey_fragment_manage_devices_fragment_other_button;
      CheckBox onboardingSurveyFragmentManageDevicesFragmentOtherButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (onboardingSurveyFragmentManageDevicesFragmentOtherButton == null) {
        break missingId;
      }

      // The two buttons are checked after all check boxes, so a layout missing both a box and a
      // button reports the box.
      id = R.id.onboarding_survey_fragment_buttons_enable_all_group;
      Button onboardingSurveyFragmentButtonsEnableAllGroup = ViewBindingHelper.findChildViewById(rootView, id);
      if (onboardingSurveyFragmentButtonsEnableAllGroup == null) {
        break missingId;
      }

      id = R.id.onboarding_survey_fragment_buttons_skip_button;
      Button onboardingSurveyFragmentButtonsSkipButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (onboardingSurveyFragmentButtonsSkipButton == null) {
        break missingId;
      }

      // The cast runs last, after all lookups pass; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentManageDevicesSurveyBinding((LinearLayout) rootView, onboardingSurveyFragmentManageDevicesFragmentOnpremiseServersButton, onboardingSurveyFragmentManageDevicesFragmentCloudInfrastructureButton, onboardingSurveyFragmentManageDevicesFragmentNetworkDevicesButton, onboardingSurveyFragmentManageDevicesFragmentIotDevicesButton, onboardingSurveyFragmentManageDevicesFragmentHardwareButton, onboardingSurveyFragmentManageDevicesFragmentOtherButton, onboardingSurveyFragmentButtonsEnableAllGroup, onboardingSurveyFragmentButtonsSkipButton);
    }
    // getResourceName maps the numeric id to its resource name, so the failure identifies which
    // layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
