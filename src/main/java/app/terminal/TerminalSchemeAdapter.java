/*
 * List adapter for a color scheme picker: each row shows sample text in that scheme's foreground
 * on its background, in the terminal font, with a check icon on the row whose scheme equals the
 * selected one. Rows follow the iteration order of the LinkedHashSet passed in, and the set is
 * stored by reference, so changes to it shift counts and positions.
 */
package app.terminal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

import java.util.LinkedHashSet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import app.terminal.scheme.TerminalColorScheme;

public final class TerminalSchemeAdapter extends BaseAdapter {
    private final Typeface typeface;
    private final LinkedHashSet terminalSchemes;
    private TerminalColorScheme selectedTerminalScheme;

    @Override
    public TerminalColorScheme getItem(int position) {
        // A set has no index, so each lookup walks the set from its start up to position, making
        // every getView call linear in position.
        return (TerminalColorScheme) CollectionsKt.elementAt(this.terminalSchemes, position);
    }

    /**
     * Only stores the new selection; visible rows keep their old icon until the list is redrawn,
     * e.g. after notifyDataSetChanged.
     */
    public final void setSelectedTerminalScheme(TerminalColorScheme terminalColorScheme) {
        Intrinsics.checkNotNullParameter(terminalColorScheme, "<set-?>");
        this.selectedTerminalScheme = terminalColorScheme;
    }

    @Override
    public int getCount() {
        return terminalSchemes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        TerminalColorScheme terminalColorScheme = getItem(position);
        if (view == null) {
            // Recycled rows are reused as given; inflating with no parent means the layout root's
            // layout params are not applied.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_scheme_dialog_item, null);
        }
        TextView textView = view.findViewById(com.server.auditor.ssh.client.R.id.text);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        textView.setTextColor(terminalColorScheme.getForegroundColor(-1, false));
        textView.setBackgroundColor(terminalColorScheme.getBackgroundColor(-1));
        ImageView selectedIcon = view.findViewById(R.id.selected_icon);
        boolean isActiveTheme = Intrinsics.areEqual(selectedTerminalScheme, terminalColorScheme);
        Intrinsics.checkNotNull(selectedIcon);
        selectedIcon.setVisibility(!isActiveTheme ? View.GONE : View.VISIBLE);
        Intrinsics.checkNotNull(view);
        return view;
    }

    public TerminalSchemeAdapter(Context context, LinkedHashSet terminalSchemes, TerminalColorScheme selectedTerminalScheme) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(terminalSchemes, "terminalSchemes");
        Intrinsics.checkNotNullParameter(selectedTerminalScheme, "selectedTerminalScheme");

        this.terminalSchemes = terminalSchemes;
        this.selectedTerminalScheme = selectedTerminalScheme;
        // The terminal font path is read once from shared preferences, falling back to a bundled
        // default asset, so a later font change is only seen by a new adapter.
        String term_font = TermiusStorage.getInstance().getPreferences().getString("fontTerminal", "fonts/SourceCodePro-Medium.ttf");
        typeface = Typeface.createFromAsset(context.getAssets(), term_font);
    }
}
