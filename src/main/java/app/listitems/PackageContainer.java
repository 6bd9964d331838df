/*
 * Wraps a PackageItem as a list row of type 2, the package type, and returns the same item from
 * getPackageItem.
 */
package app.listitems;

import com.server.auditor.ssh.client.models.PackageItem;

/**
 * A package row.
 */
public final class PackageContainer implements ListItem {
    private final PackageItem packageItem;

    public PackageContainer(PackageItem packageItem) {
        this.packageItem = packageItem;
    }

    public PackageItem getPackageItem() {
        return packageItem;
    }

    @Override
    public int getType() {
        return 2;
    }
}
