/*
 * Shows the notifications screen as one TextView whose text follows the shared notifications
 * LiveData, and supplies its title through ProxyEditorContract.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

import app.di.ServiceLocator;
import contracts.ProxyEditorContract;

/**
 * The notifications screen opened from the bell in the drawer.
 */
public class HomeFragment extends Fragment implements ProxyEditorContract {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a TextView for this cast to succeed.
        TextView view = (TextView) inflater.inflate(R.layout.notifications_screen, container, false);
        // Observed with the view's lifecycle, so updates stop when the view is destroyed. An empty
        // dot type picks the no-notifications text, and any other value picks the app-lock text.
        ServiceLocator.INSTANCE.getNavigationFlow().getNotifications().observe(getViewLifecycleOwner(),
                item -> view.setText(item.getDotType().isEmpty() ? R.string.notifications_none
                        : R.string.notifications_no_app_lock));
        return view;
    }

    @Override
    public int getTitleResId() {
        return R.string.notifications_title;
    }
}
