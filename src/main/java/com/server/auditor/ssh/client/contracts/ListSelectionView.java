package com.server.auditor.ssh.client.contracts;

import java.util.List;

import moxy.MvpView;

/**
 * showItems receives the list of names together with the current selection and its value.
 */
public interface ListSelectionView extends MvpView {
    void showItems(List<String> list, listeners.SelectionItem selection, String selectedValue);

    void showEmpty();

    void showTitle(String message);

    void showMessage(String errorType);
}
