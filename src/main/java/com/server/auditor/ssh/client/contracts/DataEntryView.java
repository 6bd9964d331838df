package com.server.auditor.ssh.client.contracts;

import java.util.List;

import app.charset.TypefaceModel;
import moxy.MvpView;

/**
 * Positions are list indexes into the view's adapter. showDialog is passed the names of the list's
 * items.
 */
public interface DataEntryView extends MvpView {

    void removeItem(int position);

    void showEmptyState();

    /**
     * id is boxed and may be null. What null means is up to the view.
     */
    void onFontDialogResult(Integer id, String title, TypefaceModel model);

    void selectPosition(int position);

    void showDialog(List<String> items, String selectedId, int count, boolean stacked);

    void onTypefaceSelected(TypefaceModel model);

    void moveItem(int fromPosition, int toPosition);


}
