/*
 * Binds the local_storage_picker layout, whose LinearLayout root holds eight children looked up by
 * id. inflate creates the tree and passes it to bind, which finds the children through
 * ViewBindingHelper.findChildViewById in a fixed order, each divider before its directory text.
 * The first null leaves the labeled block with id still set to the failing lookup, and the
 * NullPointerException names that id. On success the root and all eight views go to the private
 * constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import views.ViewBindingHelper;

/**
 * Holds the views of the local storage picker: back, up to three folders, each with its
 * divider, and the button that picks another folder.
 */
public final class LocalStoragePickerBinding {
  private final LinearLayout rootView;

  /**
   * Typed as View, so the back control may be any view type.
   */
  public final View backButton;

  public final View firstDirectoryDivider;

  public final TextView firstDirectory;

  public final View secondDirectoryDivider;

  public final TextView secondDirectory;

  public final View thirdDirectoryDivider;

  public final TextView thirdDirectory;

  public final Button chooseFolderButton;

  private LocalStoragePickerBinding(LinearLayout rootView, View backButton, View firstDirectoryDivider,
      TextView firstDirectory, View secondDirectoryDivider, TextView secondDirectory,
      View thirdDirectoryDivider, TextView thirdDirectory, Button chooseFolderButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.firstDirectoryDivider = firstDirectoryDivider;
    this.firstDirectory = firstDirectory;
    this.secondDirectoryDivider = secondDirectoryDivider;
    this.secondDirectory = secondDirectory;
    this.thirdDirectoryDivider = thirdDirectoryDivider;
    this.thirdDirectory = thirdDirectory;
    this.chooseFolderButton = chooseFolderButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static LocalStoragePickerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With parent given and false passed, the root gets parent's layout params without being
    // added; addView then attaches it only when asked.
    View root = inflater.inflate(R.layout.local_storage_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view that is not found.
   */
  public static LocalStoragePickerBinding bind(View rootView) {
    // Declared outside the block so the throw can read it. If second_directory is missing, for
    // example, it holds that id, because the four lookups before it succeeded.
    int id;
    missingId: {
      id = R.id.back_button;
      View backButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // Dividers are looked up before their directory text, so a layout missing both reports the
      // divider.
      id = R.id.first_directory_divider;
      View firstDirectoryDivider = ViewBindingHelper.findChildViewById(rootView, id);
      if (firstDirectoryDivider == null) {
        break missingId;
      }

      id = R.id.first_directory;
      TextView firstDirectory = ViewBindingHelper.findChildViewById(rootView, id);
      if (firstDirectory == null) {
        break missingId;
      }

      id = R.id.second_directory_divider;
      View secondDirectoryDivider = ViewBindingHelper.findChildViewById(rootView, id);
      if (secondDirectoryDivider == null) {
        break missingId;
      }

      id = R.id.second_directory;
      TextView secondDirectory = ViewBindingHelper.findChildViewById(rootView, id);
      if (secondDirectory == null) {
        break missingId;
      }

      id = R.id.third_directory_divider;
      View thirdDirectoryDivider = ViewBindingHelper.findChildViewById(rootView, id);
      if (thirdDirectoryDivider == null) {
        break missingId;
      }

      id = R.id.third_directory;
      TextView thirdDirectory = ViewBindingHelper.findChildViewById(rootView, id);
      if (thirdDirectory == null) {
        break missingId;
      }

      id = R.id.choose_folder_button;
      // This is the last lookup; if it fails, the message names choose_folder_button even though
      // the seven before it were found.
      Button chooseFolderButton = ViewBindingHelper.findChildViewById(rootView, id);
      if (chooseFolderButton == null) {
        break missingId;
      }

      // Reached only when all eight are found; the cast needs a LinearLayout root or throws
      // ClassCastException.
      return new LocalStoragePickerBinding((LinearLayout) rootView, backButton, firstDirectoryDivider,
          firstDirectory, secondDirectoryDivider, secondDirectory, thirdDirectoryDivider, thirdDirectory,
          chooseFolderButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
