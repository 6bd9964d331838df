/*
 * Moxy view state for the suggestions screen: each SuggestionsView call becomes a command that is
 * queued before delivery, forwarded to all attached views, and released afterwards. initView is
 * kept as a single replayable command. Suggestion updates, the searching animation toggles and the
 * applied suggestion are one-execution, so each is delivered once and then dropped. With no view
 * attached a call returns early, and its command waits in the queue until a view attaches.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import suggestions.SuggestionItem;

public class SuggestionsViewState extends MvpViewState<SuggestionsView> implements SuggestionsView {
    /**
     * Registering with beforeApply before checking for views lets a call made while detached reach
     * the next attached view; without it the call would be lost.
     */
    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (SuggestionsView view : views) {
            view.initView();
        }

        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void updateSuggestions(List<? extends SuggestionItem> suggestions) {
        // The list is held by reference for replay. Each update is one-execution and is added
        // without removing earlier ones, so two updates made while detached are both delivered, in
        // order, on attach.
        UpdateSuggestionsCommand updateSuggestionsCommand = new UpdateSuggestionsCommand(suggestions);
        viewCommands.beforeApply(updateSuggestionsCommand);

        if (hasNotView()) {
            return;
        }

        for (SuggestionsView view : views) {
            view.updateSuggestions(suggestions);
        }

        viewCommands.afterApply(updateSuggestionsCommand);
    }

    @Override
    public void stopSearchingAnimation() {
        // Start and stop are separate one-execution commands. A start followed by a stop while
        // detached replays in that order, which leaves the animation stopped.
        StopSearchingAnimationCommand stopSearchingAnimationCommand = new StopSearchingAnimationCommand();
        viewCommands.beforeApply(stopSearchingAnimationCommand);

        if (hasNotView()) {
            return;
        }

        for (SuggestionsView view : views) {
            view.stopSearchingAnimation();
        }

        viewCommands.afterApply(stopSearchingAnimationCommand);
    }

    @Override
    public void startSearchingAnimation() {
        StartSearchingAnimationCommand startSearchingAnimationCommand = new StartSearchingAnimationCommand();
        viewCommands.beforeApply(startSearchingAnimationCommand);

        if (hasNotView()) {
            return;
        }

        for (SuggestionsView view : views) {
            view.startSearchingAnimation();
        }

        viewCommands.afterApply(startSearchingAnimationCommand);
    }

    @Override
    public void applySelectedSuggestion(SuggestionItem suggestion) {
        ApplySelectedSuggestionCommand applySelectedSuggestionCommand = new ApplySelectedSuggestionCommand(suggestion);
        viewCommands.beforeApply(applySelectedSuggestionCommand);

        if (hasNotView()) {
            return;
        }

        for (SuggestionsView view : views) {
            view.applySelectedSuggestion(suggestion);
        }

        viewCommands.afterApply(applySelectedSuggestionCommand);
    }

    /**
     * Keep-one strategy: a repeated initView replaces the queued copy, and the command stays in
     * the queue to be replayed on each new view.
     */
    public class InitViewCommand extends ViewCommand<SuggestionsView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SuggestionsView view) {
            view.initView();
        }
    }

    public class UpdateSuggestionsCommand extends ViewCommand<SuggestionsView> {

        public final List<? extends SuggestionItem> suggestions;

        UpdateSuggestionsCommand(List<? extends SuggestionItem> suggestions) {
            super("updateSuggestions", OneExecutionStateStrategy.class);
            this.suggestions = suggestions;
        }

        @Override
        public void apply(SuggestionsView view) {
            view.updateSuggestions(suggestions);
        }
    }

    public class StartSearchingAnimationCommand extends ViewCommand<SuggestionsView> {

        StartSearchingAnimationCommand() {
            super("startSearchingAnimation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SuggestionsView view) {
            view.startSearchingAnimation();
        }
    }

    public class StopSearchingAnimationCommand extends ViewCommand<SuggestionsView> {

        StopSearchingAnimationCommand() {
            super("stopSearchingAnimation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SuggestionsView view) {
            view.stopSearchingAnimation();
        }
    }

    public class ApplySelectedSuggestionCommand extends ViewCommand<SuggestionsView> {

        /**
         * Holds the chosen suggestion for a single delivery; a view attaching after it has run
         * does not get it again.
         */
        public final SuggestionItem suggestion;

        ApplySelectedSuggestionCommand(SuggestionItem suggestion) {
            super("applySelectedSuggestion", OneExecutionStateStrategy.class);
            this.suggestion = suggestion;
        }

        @Override
        public void apply(SuggestionsView view) {
            view.applySelectedSuggestion(suggestion);
        }
    }

}
