/*
 * Binds the views of a layout whose root is a LinearLayout to thirty-seven typed, non-null public
 * fields. inflate creates the tree and hands its root to bind. bind looks up every child by ID in
 * one fixed sequence and stops at the first one that is absent, naming it in a
 * NullPointerException. A binding therefore exists only when the layout holds all thirty-seven
 * children. The fields fall into attach and detach controls, a credentials mode selector with
 * lines above and below it, multikey header parts, and identity, key, password and username
 * sections. Each of those sections has its own inheritance container and name text.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.sharingmodeselector.CredentialsModeSelectorView;

import views.ViewBindingHelper;

/**
 * The root is kept only in a private field, and this class has no getter for it. A caller that
 * needs the root view must keep the View it passed to bind.
 */
public final class IdentityEditorItemBinding {
  private final LinearLayout rootView;

  /**
   * Each public field is final and is assigned once from a lookup that bind has already checked
   * for null, so the fields are never null on a constructed binding.
   */
  public final AppCompatImageButton attachIdentityButton;

  public final AppCompatTextView attachIdentityHint;

  public final AppCompatImageButton attachKeyButton;

  public final AppCompatTextView attachedIdentityInfo;

  public final AppCompatTextView attachedKeyInfo;

  /**
   * attachedSshKeyHint is declared as a plain TextView, while the neighbouring text fields are
   * AppCompatTextView. The cast in bind follows whichever type is declared here.
   */
  public final TextView attachedSshKeyHint;

  /**
   * credentialsModeBottomLine and credentialsModeTopLine are plain Views, so bind accepts any view
   * class for them and applies no cast.
   */
  public final View credentialsModeBottomLine;

  /**
   * credentialsModeSelector is cast directly to CredentialsModeSelectorView, so the layout must
   * use that class or a subclass under this ID, or bind throws ClassCastException.
   */
  public final CredentialsModeSelectorView credentialsModeSelector;

  public final View credentialsModeTopLine;

  public final AppCompatImageButton detachIdentityButton;

  public final AppCompatImageButton detachKeyButton;

  /**
   * The three firstMultikey fields are a footer text, a header text and an icon. Like every other
   * child, each of them must be present for bind to succeed.
   */
  public final AppCompatTextView firstMultikeyFooterText;

  public final AppCompatTextView firstMultikeyHeaderText;

  public final AppCompatImageView firstMultikeyIcon;

  /**
   * Both flip animation fields are RelativeLayouts. A layout that changes either one to another
   * container class breaks the cast in bind.
   */
  public final RelativeLayout flipAnimationIdentityLayout;

  public final RelativeLayout flipAnimationKeyLayout;

  public final ConstraintLayout identityContainer;

  /**
   * identityDivider and keyDivider are typed as FrameLayout, unlike the credentials mode lines,
   * which are plain Views. Their casts in bind can therefore fail on a class mismatch.
   */
  public final FrameLayout identityDivider;

  /**
   * The identity, key, password and username sections each pair a LinearLayout inheritance info
   * container with an AppCompatTextView inheritance name. All eight of these views are required.
   */
  public final LinearLayout identityInheritanceInfoContainer;

  public final AppCompatTextView identityInheritanceName;

  public final ConstraintLayout identitySectionContainer;

  public final FrameLayout keyDivider;

  public final LinearLayout keyInheritanceInfoContainer;

  public final AppCompatTextView keyInheritanceName;

  public final ConstraintLayout keySectionContainer;

  /**
   * multikeyItem is a ConstraintLayout, as are identityContainer, the four section containers and
   * usernameContainer.
   */
  public final ConstraintLayout multikeyItem;

  /**
   * The password and username inputs each pair a TextInputEditText with a TextInputLayout. bind
   * looks up the edit text and the layout under separate IDs.
   */
  public final TextInputEditText passwordEditText;

  public final LinearLayout passwordInheritanceInfoContainer;

  public final AppCompatTextView passwordInheritanceName;

  public final TextInputLayout passwordInputLayout;

  public final ConstraintLayout passwordSectionContainer;

  /**
   * revealPasswordButton is a ToggleButton and is cast as such in bind.
   */
  public final ToggleButton revealPasswordButton;

  public final ConstraintLayout usernameContainer;

  public final TextInputEditText usernameEditText;

  public final LinearLayout usernameInheritanceInfoContainer;

  public final AppCompatTextView usernameInheritanceName;

  public final TextInputLayout usernameInputLayout;

  /**
   * The constructor is private and is reached only from bind, after every lookup has passed. Many
   * parameters share a type, such as the twelve AppCompatTextView arguments. Swapping two of them
   * in bind's call would still compile but would attach the wrong view to a field, so the order
   * here and in bind must stay identical.
   */
  private IdentityEditorItemBinding(LinearLayout rootView,
      AppCompatImageButton attachIdentityButton, AppCompatTextView attachIdentityHint,
      AppCompatImageButton attachKeyButton, AppCompatTextView attachedIdentityInfo,
      AppCompatTextView attachedKeyInfo, TextView attachedSshKeyHint,
      View credentialsModeBottomLine, CredentialsModeSelectorView credentialsModeSelector,
      View credentialsModeTopLine, AppCompatImageButton detachIdentityButton,
      AppCompatImageButton detachKeyButton, AppCompatTextView firstMultikeyFooterText,
      AppCompatTextView firstMultikeyHeaderText, AppCompatImageView firstMultikeyIcon,
      RelativeLayout flipAnimationIdentityLayout, RelativeLayout flipAnimationKeyLayout,
      ConstraintLayout identityContainer, FrameLayout identityDivider,
      LinearLayout identityInheritanceInfoContainer, AppCompatTextView identityInheritanceName,
      ConstraintLayout identitySectionContainer, FrameLayout keyDivider,
      LinearLayout keyInheritanceInfoContainer, AppCompatTextView keyInheritanceName,
      ConstraintLayout keySectionContainer, ConstraintLayout multikeyItem,
      TextInputEditText passwordEditText, LinearLayout passwordInheritanceInfoContainer,
      AppCompatTextView passwordInheritanceName, TextInputLayout passwordInputLayout,
      ConstraintLayout passwordSectionContainer, ToggleButton revealPasswordButton,
      ConstraintLayout usernameContainer, TextInputEditText usernameEditText,
      LinearLayout usernameInheritanceInfoContainer, AppCompatTextView usernameInheritanceName,
      TextInputLayout usernameInputLayout) {
    this.rootView = rootView;
    this.attachIdentityButton = attachIdentityButton;
    this.attachIdentityHint = attachIdentityHint;
    this.attachKeyButton = attachKeyButton;
    this.attachedIdentityInfo = attachedIdentityInfo;
    this.attachedKeyInfo = attachedKeyInfo;
    this.attachedSshKeyHint = attachedSshKeyHint;
    this.credentialsModeBottomLine = credentialsModeBottomLine;
    this.credentialsModeSelector = credentialsModeSelector;
    this.credentialsModeTopLine = credentialsModeTopLine;
    this.detachIdentityButton = detachIdentityButton;
    this.detachKeyButton = detachKeyButton;
    this.firstMultikeyFooterText = firstMultikeyFooterText;
    this.firstMultikeyHeaderText = firstMultikeyHeaderText;
    this.firstMultikeyIcon = firstMultikeyIcon;
    this.flipAnimationIdentityLayout = flipAnimationIdentityLayout;
    this.flipAnimationKeyLayout = flipAnimationKeyLayout;
    this.identityContainer = identityContainer;
    this.identityDivider = identityDivider;
    this.identityInheritanceInfoContainer = identityInheritanceInfoContainer;
    this.identityInheritanceName = identityInheritanceName;
    this.identitySectionContainer = identitySectionContainer;
    this.keyDivider = keyDivider;
    this.keyInheritanceInfoContainer = keyInheritanceInfoContainer;
    this.keyInheritanceName = keyInheritanceName;
    this.keySectionContainer = keySectionContainer;
    this.multikeyItem = multikeyItem;
    this.passwordEditText = passwordEditText;
    this.passwordInheritanceInfoContainer = passwordInheritanceInfoContainer;
    this.passwordInheritanceName = passwordInheritanceName;
    this.passwordInputLayout = passwordInputLayout;
    this.passwordSectionContainer = passwordSectionContainer;
    this.revealPasswordButton = revealPasswordButton;
    this.usernameContainer = usernameContainer;
    this.usernameEditText = usernameEditText;
    this.usernameInheritanceInfoContainer = usernameInheritanceInfoContainer;
    this.usernameInheritanceName = usernameInheritanceName;
    this.usernameInputLayout = usernameInputLayout;
  }

  public static IdentityEditorItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is given to the inflater with attach set to false, so the root gets layout params
    // matching the parent. The root is attached below only when attachToParent is true. A null
    // parent with true would fail at addView.
    View root = inflater.inflate(R.layout.identity_editor_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Performs thirty-seven lookups in a single pass, sorted by resource entry name from
   * attach_identity_button to username_input_layout. Each lookup costs a search of the tree, and
   * the first failure ends the pass without looking up the rest.
   */
  public static IdentityEditorItemBinding bind(View rootView) {
    int id;
    // The labeled block lets any failed check jump straight to the error path below with id still
    // set to the ID that failed. For example, if attach_key_button is missing, the lookups for the
    // two earlier IDs succeed and the third breaks, leaving id equal to R.id.attach_key_button.
    missingId: {
      id = R.id.attach_identity_button;
      // A null result counts as missing, and a result of another class throws ClassCastException
      // at this cast before the null check is reached.
      AppCompatImageButton attachIdentityButton =
          (AppCompatImageButton) ViewBindingHelper.findChildViewById(rootView, id);
      if (attachIdentityButton == null) {
        break missingId;
      }

      id = R.id.attach_identity_hint;
      AppCompatTextView attachIdentityHint =
          (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (attachIdentityHint == null) {
        break missingId;
      }

      id = R.id.attach_key_button;
      AppCompatImageButton attachKeyButton =
          (AppCompatImageButton) ViewBindingHelper.findChildViewById(rootView, id);
      if (attachKeyButton == null) {
        break missingId;
      }

      id = R.id.attached_identity_info;
      AppCompatTextView attachedIdentityInfo =
          (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (attachedIdentityInfo == null) {
        break missingId;
      }

      id = R.id.attached_key_info;
      AppCompatTextView attachedKeyInfo =
          (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (attachedKeyInfo == null) {
        break missingId;
      }

      id = R.id.attached_ssh_key_hint;
      TextView attachedSshKeyHint = (TextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (attachedSshKeyHint == null) {
        break missingId;
      }

      id = R.id.credentials_mode_bottom_line;
      // credentials_mode_bottom_line needs no cast because its field is a plain View.
      View credentialsModeBottomLine = ViewBindingHelper.findChildViewById(rootView, id);
      if (credentialsModeBottomLine == null) {
        break missingId;
      }

      id = R.id.credentials_mode_selector;
      // The project widget cast here sits between two uncast View lookups. The selector's ID must
      // therefore resolve to that widget class.
      CredentialsModeSelectorView credentialsModeSelector =
          (CredentialsModeSelectorView) ViewBindingHelper.findChildViewById(rootView, id);
      if (credentialsModeSelector == null) {
        break missingId;
      }

      id = R.id.credentials_mode_top_line;
      View credentialsModeTopLine = ViewBindingHelper.findChildViewById(rootView, id);
      if (credentialsModeTopLine == null) {
        break missingId;
      }

      id = R.id.detach_identity_button;
      AppCompatImageButton detachIdentityButton =
          (AppCompatImageButton) ViewBindingHelper.findChildViewById(rootView, id);
      if (detachIdentityButton == null) {
        break missingId;
      }

      id = R.id.detach_key_button;
      AppCompatImageButton detachKeyButton =
          (AppCompatImageButton) ViewBindingHelper.findChildViewById(rootView, id);
      if (detachKeyButton == null) {
        break missingId;
      }

      id = R.id.first_multikey_footer_text;
      AppCompatTextView firstMultikeyFooterText =
          (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (firstMultikeyFooterText == null) {
        break missingId;
      }

      id = R.id.first_multikey_header_text;
      AppCompatTextView firstMultikeyHeaderText =
          (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (firstMultikeyHeaderText == null) {
        break missingId;
      }

      id = R.id.first_multikey_icon;
      AppCompatImageView firstMultikeyIcon =
          (AppCompatImageView) ViewBindingHelper.findChildViewById(rootView, id);
      if (firstMultikeyIcon == null) {
        break missingId;
      }

      id = R.id.flip_animation_identity_layout;
      RelativeLayout flipAnimationIdentityLayout =
          (RelativeLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (flipAnimationIdentityLayout == null) {
        break missingId;
      }

      id = R.id.flip_animation_key_layout;
      RelativeLayout flipAnimationKeyLayout =
          (RelativeLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (flipAnimationKeyLayout == null) {
        break missingId;
      }

      id = R.id.identity_container;
      ConstraintLayout identityContainer =
          (ConstraintLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (identityContainer == null) {
        break missingId;
      }

      id = R.id.identity_divider;
      // identity_divider is cast to FrameLayout, so a plain View under this ID would throw rather
      // than be accepted.
      FrameLayout identityDivider = (FrameLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (identityDivider == null) {
        break missingId;
      }

      id = R.id.identity_inheritance_info_container;
      LinearLayout identityInheritanceInfoContainer =
          (LinearLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (identityInheritanceInfoContainer == null) {
        break missingId;
      }

      id = R.id.identity_inheritance_name;
      AppCompatTextView identityInheritanceName =
          (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (identityInheritanceName == null) {
        break missingId;
      }

      id = R.id.identity_section_container;
      ConstraintLayout identitySectionContainer =
          (ConstraintLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (identitySectionContainer == null) {
        break missingId;
      }

      id = R.id.key_divider;
      FrameLayout keyDivider = (FrameLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (keyDivider == null) {
        break missingId;
      }

      id = R.id.key_inheritance_info_container;
      LinearLayout keyInheritanceInfoContainer =
          (LinearLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (keyInheritanceInfoContainer == null) {
        break missingId;
      }

      id = R.id.key_inheritance_name;
      AppCompatTextView keyInheritanceName =
          (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (keyInheritanceName == null) {
        break missingId;
      }

      id = R.id.key_section_container;
      ConstraintLayout keySectionContainer =
          (ConstraintLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (keySectionContainer == null) {
        break missingId;
      }

      id = R.id.multikey_item;
      // multikey_item comes after all identity and key entries in the order. If any of those are
      // missing, it is never looked up.
      ConstraintLayout multikeyItem =
          (ConstraintLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (multikeyItem == null) {
        break missingId;
      }

      id = R.id.password_edit_text;
      // password_edit_text is cast to TextInputEditText. password_input_layout is looked up
      // separately below, so each of the two must be found independently.
      TextInputEditText passwordEditText =
          (TextInputEditText) ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.password_inheritance_info_container;
      LinearLayout passwordInheritanceInfoContainer =
          (LinearLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordInheritanceInfoContainer == null) {
        break missingId;
      }

      id = R.id.password_inheritance_name;
      AppCompatTextView passwordInheritanceName =
          (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordInheritanceName == null) {
        break missingId;
      }

      id = R.id.password_input_layout;
      TextInputLayout passwordInputLayout =
          (TextInputLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.password_section_container;
      ConstraintLayout passwordSectionContainer =
          (ConstraintLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (passwordSectionContainer == null) {
        break missingId;
      }

      id = R.id.reveal_password_button;
      // reveal_password_button must be a ToggleButton. A plain Button with this ID fails the cast.
      ToggleButton revealPasswordButton =
          (ToggleButton) ViewBindingHelper.findChildViewById(rootView, id);
      if (revealPasswordButton == null) {
        break missingId;
      }

      id = R.id.username_container;
      ConstraintLayout usernameContainer =
          (ConstraintLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (usernameContainer == null) {
        break missingId;
      }

      id = R.id.username_edit_text;
      TextInputEditText usernameEditText =
          (TextInputEditText) ViewBindingHelper.findChildViewById(rootView, id);
      if (usernameEditText == null) {
        break missingId;
      }

      id = R.id.username_inheritance_info_container;
      LinearLayout usernameInheritanceInfoContainer =
          (LinearLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (usernameInheritanceInfoContainer == null) {
        break missingId;
      }

      id = R.id.username_inheritance_name;
      AppCompatTextView usernameInheritanceName =
          (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
      if (usernameInheritanceName == null) {
        break missingId;
      }

      // username_input_layout is the last lookup. Getting past this check means all thirty-seven
      // children were found.
      id = R.id.username_input_layout;
      TextInputLayout usernameInputLayout =
          (TextInputLayout) ViewBindingHelper.findChildViewById(rootView, id);
      if (usernameInputLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only now, after every child lookup. A root of another
      // class throws ClassCastException here, not at the start.
      return new IdentityEditorItemBinding((LinearLayout) rootView, attachIdentityButton,
          attachIdentityHint, attachKeyButton, attachedIdentityInfo, attachedKeyInfo,
          attachedSshKeyHint, credentialsModeBottomLine, credentialsModeSelector,
          credentialsModeTopLine, detachIdentityButton, detachKeyButton, firstMultikeyFooterText,
          firstMultikeyHeaderText, firstMultikeyIcon, flipAnimationIdentityLayout,
          flipAnimationKeyLayout, identityContainer, identityDivider,
          identityInheritanceInfoContainer, identityInheritanceName, identitySectionContainer,
          keyDivider, keyInheritanceInfoContainer, keyInheritanceName, keySectionContainer,
          multikeyItem, passwordEditText, passwordInheritanceInfoContainer,
          passwordInheritanceName, passwordInputLayout, passwordSectionContainer,
          revealPasswordButton, usernameContainer, usernameEditText,
          usernameInheritanceInfoContainer, usernameInheritanceName, usernameInputLayout);
    }
    // Reached only through a break. The numeric id is converted to its full package:type/entry
    // name so the message identifies the first absent child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
