package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import app.di.ServiceLocator;

/**
 * Gives the main screen's drawer button the severity of the current notifications, so it can show a dot.
 */
public class MainScreenNotificationPresenter extends ViewModel {

    private final NotificationsInteractor notificationsInteractor = ServiceLocator.INSTANCE.getNavigationFlow();

    public LiveData<String> onToggleCreated() {
        notificationsInteractor.refresh();
        return Transformations.map(notificationsInteractor.getNotifications(), NotificationItem::getDotType);
    }
}
