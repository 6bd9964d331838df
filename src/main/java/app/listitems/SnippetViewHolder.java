/*
 * Binds a snippet row: the title over the script, each built as a SpannableStringBuilder, with the
 * current terms marked by ColorHighlighter when any are set. The terms belong to this holder and
 * are used at its next bind. The holder also attaches the given drag listener to its root view.
 */
package app.listitems;

import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.models.SnippetItem;

import app.hostgroups.ui.SelectableItemViewHolder;
import app.hosts.DragCallbacks;
import app.snippet.picker.SnippetPackageAdapter;
import app.util.ColorHighlighter;
import databinding.SnippetItemBinding;

/**
 * Snippet row: the title over the script, with the search terms highlighted in both.
 */
public class SnippetViewHolder extends SelectableItemViewHolder {

    private final SnippetItemBinding binding;
    /**
     * Empty by default, which skips highlighting. It must not be null, because bind reads its
     * length.
     */
    private String[] highlights = new String[] {};

    public SnippetViewHolder(SnippetItemBinding binding, DragCallbacks touchHelper,
                             View.OnDragListener dragListener) {
        super(binding.getRoot(), touchHelper);
        this.binding = binding;
        binding.getRoot().setOnDragListener(dragListener);
    }

    public void setHighlights(String[] terms) {
        this.highlights = terms;
    }

    @Override
    protected void bindItemContent(@NonNull Object item, boolean isSelected) {
        // The item must be the picker adapter's ListItem, whose snippet is read directly.
        SnippetItem snippet = ((SnippetPackageAdapter.ListItem) item).snippetItem;
        SpannableStringBuilder title = new SpannableStringBuilder(textOf(snippet.getTitle()));
        SpannableStringBuilder script = new SpannableStringBuilder(textOf(snippet.getScript()));
        // ColorHighlighter's result replaces each builder, so the text set below carries the
        // highlight spans.
        if (highlights.length > 0) {
            title = ColorHighlighter.highlightMatches(highlights, title);
            script = ColorHighlighter.highlightMatches(highlights, script);
        }
        binding.headerText.setText(title);
        binding.footerText.setText(script);
        binding.clickableLayout.setActivated(isSelected);
    }

    /**
     * A null title or script is shown as empty text rather than being passed to the builder.
     */
    private static String textOf(String value) {
        return value != null ? value : "";
    }
}
