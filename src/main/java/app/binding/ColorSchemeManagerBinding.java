/*
 * Wraps the color-scheme and font-size settings screen: a ConstraintLayout root holding two
 * spinners, a seek bar and ten text views for titles, font-size limits and a terminal preview.
 * inflate builds the layout from its resource and hands the root to bind, which finds the twelve
 * required children by ID and stores them in final fields. Callers then reach each child through
 * the fields and the root through getRoot. When any child is absent, bind throws instead of
 * returning a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import views.ViewBindingHelper;

import com.server.auditor.ssh.client.R;

public final class ColorSchemeManagerBinding {
    private final ConstraintLayout rootView;
    
    public final AppCompatTextView buttonDefaultScheme;
    
    public final AppCompatSpinner colorSchemeSpinner;
    
    public final AppCompatTextView chooseFontSize;
    
    public final AppCompatSpinner chooseTypefaceSpinner;
    
    public final AppCompatTextView colorSchemeTitle;
    
    public final AppCompatTextView fontSizeLabel;
    
    public final AppCompatSeekBar fontSizeSeekBar;
    
    public final AppCompatTextView maxFontSize;
    
    public final AppCompatTextView minFontSize;
    
    public final AppCompatTextView terminalPreview;
    
    public final AppCompatTextView terminalTitle;
    
    public final AppCompatTextView typefaceTitle;
    
    /**
     * The typefaceSpinner parameter is stored in the chooseTypefaceSpinner field; every other
     * parameter goes to the field of the same name.
     */
    private ColorSchemeManagerBinding(
        final ConstraintLayout rootView,
        final AppCompatTextView buttonDefaultScheme,
        final AppCompatSpinner colorSchemeSpinner,
        final AppCompatTextView chooseFontSize,
        final AppCompatSpinner typefaceSpinner,
        final AppCompatTextView colorSchemeTitle,
        final AppCompatTextView fontSizeLabel,
        final AppCompatSeekBar fontSizeSeekBar,
        final AppCompatTextView maxFontSize,
        final AppCompatTextView minFontSize,
        final AppCompatTextView terminalPreview,
        final AppCompatTextView terminalTitle,
        final AppCompatTextView typefaceTitle) {
        this.rootView = rootView;
        this.buttonDefaultScheme = buttonDefaultScheme;
        this.colorSchemeSpinner = colorSchemeSpinner;
        this.chooseFontSize = chooseFontSize;
        this.chooseTypefaceSpinner = typefaceSpinner;
        this.colorSchemeTitle = colorSchemeTitle;
        this.fontSizeLabel = fontSizeLabel;
        this.fontSizeSeekBar = fontSizeSeekBar;
        this.maxFontSize = maxFontSize;
        this.minFontSize = minFontSize;
        this.terminalPreview = terminalPreview;
        this.terminalTitle = terminalTitle;
        this.typefaceTitle = typefaceTitle;
    }
    
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
    
    /**
     * Precondition: when attachToParent is true, parent must be non-null, because parent.addView
     * would otherwise throw NullPointerException.
     */
    @NonNull
    public static ColorSchemeManagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, final boolean attachToParent) {
        // Inflating with attachToParent false returns the inflated layout's own root rather than
        // parent, which is the view bind expects. parent still supplies layout parameters, and
        // attaching happens separately below.
        final View root = inflater.inflate(R.layout.color_scheme_manager_screen_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    public static ColorSchemeManagerBinding bind(@NonNull final View rootView) {
        // id is reassigned before every lookup. When a lookup returns null and breaks out of the
        // labeled block, id holds exactly the ID that was missing, so the throw below can name it.
        int id;
        missingId: {
            // Lookups run in a fixed order and stop at the first missing view. If both
            // choose_font_size and typeface_title were absent, only choose_font_size would be
            // reported.
            id = R.id.button_default_scheme;
            final AppCompatTextView buttonDefaultScheme =
                    (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (buttonDefaultScheme == null) {
                break missingId;
            }
            
            id = R.id.choose_color_scheme_spinner;
            final AppCompatSpinner colorSchemeSpinner = (AppCompatSpinner) ViewBindingHelper.findChildViewById(rootView, id);
            if (colorSchemeSpinner == null) {
                break missingId;
            }
            
            id = R.id.choose_font_size;
            final AppCompatTextView chooseFontSize = (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (chooseFontSize == null) {
                break missingId;
            }
            
            id = R.id.choose_typeface_spinner;
            final AppCompatSpinner typefaceSpinner = (AppCompatSpinner) ViewBindingHelper.findChildViewById(rootView, id);
            if (typefaceSpinner == null) {
                break missingId;
            }
            
            id = R.id.color_scheme_title;
            final AppCompatTextView colorSchemeTitle = (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (colorSchemeTitle == null) {
                break missingId;
            }
            
            id = R.id.font_size_label;
            final AppCompatTextView fontSizeLabel = (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (fontSizeLabel == null) {
                break missingId;
            }
            
            id = R.id.font_size_seek_bar;
            final AppCompatSeekBar fontSizeSeekBar = (AppCompatSeekBar) ViewBindingHelper.findChildViewById(rootView, id);
            if (fontSizeSeekBar == null) {
                break missingId;
            }
            
            id = R.id.max_font_size;
            final AppCompatTextView maxFontSize = (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (maxFontSize == null) {
                break missingId;
            }
            
            id = R.id.min_font_size;
            final AppCompatTextView minFontSize = (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (minFontSize == null) {
                break missingId;
            }
            
            id = R.id.terminal_preview;
            final AppCompatTextView terminalPreview = (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (terminalPreview == null) {
                break missingId;
            }
            
            id = R.id.terminal_title;
            final AppCompatTextView terminalTitle = (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (terminalTitle == null) {
                break missingId;
            }
            
            id = R.id.typeface_title;
            final AppCompatTextView typefaceTitle = (AppCompatTextView) ViewBindingHelper.findChildViewById(rootView, id);
            if (typefaceTitle == null) {
                break missingId;
            }
            
            // The root cast happens only after all twelve lookups succeed. A missing child is
            // therefore reported before a root that is not a ConstraintLayout would fail with
            // ClassCastException.
            return new ColorSchemeManagerBinding((ConstraintLayout) rootView, buttonDefaultScheme,
                    colorSchemeSpinner, chooseFontSize, typefaceSpinner, colorSchemeTitle,
                    fontSizeLabel, fontSizeSeekBar, maxFontSize, minFontSize, terminalPreview,
                    terminalTitle, typefaceTitle);
        }
        // getResourceName turns the numeric ID into its "package:id/name" form so the message
        // names the view. For example, the message ends in ":id/font_size_seek_bar" when the seek
        // bar is missing.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(
                id)));
    }
}
