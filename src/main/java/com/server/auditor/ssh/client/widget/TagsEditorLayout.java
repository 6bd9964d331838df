package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags field of the host editor: shows the titles of the set tags, or the hint "Tags" when
 * there are none. A click on it is left to the editor's listener.
 */
public class TagsEditorLayout extends LinearLayout {
    private final List<TagDBModel> tags = new ArrayList<>();
    private final TextView tagsText;

    public TagsEditorLayout(Context context) {
        this(context, null);
    }

    public TagsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        tagsText = new TextView(context);
        tagsText.setHint(R.string.tags_title);
        addView(tagsText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTagsList(List<TagDBModel> tagsList) {
        tags.clear();
        tags.addAll(tagsList);
        List<String> titles = new ArrayList<>();
        for (TagDBModel tag : tags) {
            titles.add(tag.getTitle());
        }
        tagsText.setText(TextUtils.join(", ", titles));
    }

    public List<TagDBModel> getTagsList() {
        return new ArrayList<>(tags);
    }
}
