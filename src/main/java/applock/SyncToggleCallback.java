/*
 * Singleton one-argument Kotlin function passed to the connectivity check. A true argument starts
 * profile and bulk sync, and false posts "offline" to the sync status LiveData.
 */
package applock;

import com.server.auditor.ssh.client.app.TermiusStorage;

import app.di.DependencyContainer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SyncToggleCallback extends Lambda implements Function1 {
    public static final SyncToggleCallback INSTANCE = new SyncToggleCallback();

    SyncToggleCallback() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        // The cast and unboxing throw on a null or non-Boolean argument.
        onSyncToggled((Boolean) value);
        return Unit.INSTANCE;
    }

    public final void onSyncToggled(boolean enabled) {
        if (enabled) {
            DependencyContainer.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
        } else {
            TermiusStorage.getInstance().getSyncStatusLiveData().postValue("offline");
        }
    }
}
