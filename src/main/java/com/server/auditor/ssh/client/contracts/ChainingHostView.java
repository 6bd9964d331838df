/*
 * Declares the screen operations a presenter drives while a chaining host is picked: loading,
 * empty and list states, description text, an offer, messages and closing.
 */
package com.server.auditor.ssh.client.contracts;

import android.text.SpannableStringBuilder;

import com.server.auditor.ssh.client.models.ChainingHost;

import java.util.ArrayList;

import moxy.MvpView;
import osmodel.OsModelTypeMapper;

public interface ChainingHostView extends MvpView {
    void close();

    void showChainingHost(ChainingHost chainingHost);

    void showDescription(SpannableStringBuilder description);

    void showEmptyState();

    void showHostList(ArrayList hosts);

    void showLoading();

    void showMessage(String message);

    void showOffer(OsModelTypeMapper.OsModelType osModelType);

    /**
     * Takes the whole selection as a primitive array plus a boxed current id, so currentId may be
     * null.
     */
    void updateSelectedIds(long[] selectedIds, Long currentId);
}
