/*
 * Moxy view contract for a suggestions list: the presenter pushes suggestion lists, toggles a
 * searching animation, and applies a chosen suggestion.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.List;

import moxy.MvpView;
import suggestions.SuggestionItem;

public interface SuggestionsView extends MvpView {

    void initView();

    void updateSuggestions(List<? extends SuggestionItem> suggestion);

    void stopSearchingAnimation();

    void startSearchingAnimation();

    void applySelectedSuggestion(SuggestionItem suggestion);

}
