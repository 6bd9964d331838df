/*
 * Reads boolean feature switches from the application's resources. The Resources handle is
 * captured at construction and replaced by refresh. Each getter reads its flag from whichever
 * handle is current at call time.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

public final class FeatureFlags {

    /**
     * This field is not final so that refresh can swap it; the getters always use the instance
     * last stored here.
     */
    private Resources resources;

    public FeatureFlags() {
        Context context = TermiusApplication.getInstance();
        Resources appResources = context.getResources();

        this.resources = appResources;
    }

    /**
     * Reads the flags again from the application's current resources (a new session may run under another
     * configuration).
     */
    public final void refresh() {
        resources = TermiusApplication.getInstance().getResources();
    }

    public final boolean isFreeSftpEnabled() {
        return resources.getBoolean(R.bool.ft_free_sftp);
    }

    public final boolean isFreeSnippetsAndTabsEnabled() {
        return resources.getBoolean(R.bool.ft_free_snippets_and_tabs_enable);
    }

    public final boolean isPurchaseDismissedEnabled() {
        return resources.getBoolean(R.bool.purchase_dismissed_enable);
    }

    public final boolean isSnippetsPackagesEnabled() {
        return resources.getBoolean(R.bool.ft_snippets_packages_enable);
    }
}
