package com.server.auditor.ssh.client.sftp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * Path bar of the file list: one entry per directory of the path, from the root down. A tap on an
 * entry asks the listener to change to that directory. A text that is not an absolute path is
 * shown as a single entry.
 */
public final class AppToolbarBinding {

    private final Context context;
    private final PathChangeListener listener;
    private ViewGroup container;

    public AppToolbarBinding(Context context, PathChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void bind(ViewGroup container) {
        this.container = container;
    }

    public void setPath(String path) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!path.startsWith("/")) {
            addEntry(path, null);
            return;
        }
        addEntry("/", "/");
        StringBuilder directory = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            directory.append('/').append(part);
            addEntry(part, directory.toString());
        }
    }

    private void addEntry(String title, String directory) {
        TextView entry = (TextView) LayoutInflater.from(context).inflate(R.layout.item_header_groups_path, container, false);
        entry.setText(title);
        if (directory != null) {
            entry.setOnClickListener(v -> listener.changeDirectory(directory));
        }
        container.addView(entry);
    }
}
