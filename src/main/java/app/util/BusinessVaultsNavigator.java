/*
 * Opens the business vaults promo flow by starting NavigationPopUpWhenLargeActivity with the
 * BusinessVaultsPromoFlow destination, through a stateless companion held in a static field.
 */
package app.util;

import android.content.Context;

import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity;

public abstract class BusinessVaultsNavigator {
    public static final BusinessVaultsCompanion companion = new BusinessVaultsCompanion(null);

    public static final class BusinessVaultsCompanion {
        /**
         * The marker parameter only separates this public constructor from the private no-argument
         * one.
         */
        public BusinessVaultsCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private BusinessVaultsCompanion() {
        }

        public final void openBusinessVaultsPromo(Context context) {
            NavigationPopUpWhenLargeActivity.NavigationDestination destination =
                    NavigationPopUpWhenLargeActivity.NavigationDestination.BusinessVaultsPromoFlow.INSTANCE;
            NavigationPopUpWhenLargeActivity.Companion.start(
                    context, destination);
        }
    }
}
