package com.server.auditor.ssh.client.navigation;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.SecurityFlags;

/**
 * The app's security notifications: a notice of medium severity while the app has no lock (neither a
 * confirmed PIN nor biometrics), nothing otherwise.
 */
public final class NotificationsInteractor {

    private final MutableLiveData<NotificationItem> notifications = new MutableLiveData<>();

    public NotificationsInteractor() {
        refresh();
    }

    public LiveData<NotificationItem> getNotifications() {
        return notifications;
    }

    /**
     * True while there is a notification to show.
     */
    public boolean isEnabled() {
        NotificationItem item = notifications.getValue();
        return item != null && !item.getDotType().isEmpty();
    }

    public void refresh() {
        String dotType = SecurityFlags.checks.isAnyProtectionEnabled() ? "" : "medium";
        NotificationItem item = new NotificationItem(dotType);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifications.setValue(item);
        } else {
            notifications.postValue(item);
        }
    }
}
