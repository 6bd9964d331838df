/*
 * Holds the id of the snippet package to edit and moves it into and out of a bundle. fromBundle
 * and the Builder both fall back to -1 when no id is given, so a missing key and an explicit -1
 * mean the same thing.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Arguments of the snippet package editor: the local id of the package to edit under
 * "snippetPackageId", or -1 (the default) for a new package.
 */
public final class SnippetPackageEditorScreenArgs implements NavArgs {
    private final long snippetPackageId;

    private SnippetPackageEditorScreenArgs(long snippetPackageId) {
        this.snippetPackageId = snippetPackageId;
    }

    public static SnippetPackageEditorScreenArgs fromBundle(Bundle bundle) {
        // A long needs no class loader, and getLong returns the default -1 when the key is absent.
        return new SnippetPackageEditorScreenArgs(bundle.getLong("snippetPackageId", -1L));
    }

    public long getSnippetPackageId() {
        return snippetPackageId;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("snippetPackageId", snippetPackageId);
        return bundle;
    }

    public static final class Builder {
        /**
         * So Builder().build().toBundle() yields snippetPackageId -1, the new-package case that
         * SnippetPackagesActivity opens.
         */
        private long snippetPackageId = -1L;

        public Builder setSnippetPackageId(long snippetPackageId) {
            this.snippetPackageId = snippetPackageId;
            return this;
        }

        public SnippetPackageEditorScreenArgs build() {
            return new SnippetPackageEditorScreenArgs(snippetPackageId);
        }
    }
}
