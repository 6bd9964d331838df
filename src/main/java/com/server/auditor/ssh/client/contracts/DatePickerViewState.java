/*
 * Queues each DatePickerView call as a Moxy command and forwards it to every attached view, so a
 * view that attaches later gets pending commands replayed. Each method registers its command with
 * beforeApply, returns early when no view is attached, otherwise calls the view method on all
 * views and then afterApply, which lets the command's strategy drop or keep it.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.Calendar;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class DatePickerViewState extends MvpViewState<DatePickerView> implements DatePickerView {
    @Override
    public void showDatePicker() {
        // The early return skips afterApply, so this one-execution command stays queued and runs
        // once on the next view to attach.
        PlayConfettiAnimationCommand command = new PlayConfettiAnimationCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (DatePickerView datePickerView : views) {
            datePickerView.showDatePicker();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideDatePicker() {
        CloseFlowCommand command = new CloseFlowCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (DatePickerView datePickerView : views) {
            datePickerView.hideDatePicker();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showSelectedDate(Calendar calendar) {
        // The add-to-end-single strategy keeps only the newest command of this type in the queue,
        // so a view attaching later gets just the last date, and still gets it after it has
        // already run.
        ShowSelectedDateCommand command = new ShowSelectedDateCommand(calendar);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (DatePickerView datePickerView : views) {
            datePickerView.showSelectedDate(calendar);
        }
        viewCommands.afterApply(command);
    }

    public class ShowSelectedDateCommand extends ViewCommand<DatePickerView> {

        /**
         * The same Calendar instance the caller passed; it is not copied.
         */
        public final Calendar calendar;

        ShowSelectedDateCommand(Calendar calendar1) {
            super("initView", AddToEndSingleStrategy.class);
            calendar = calendar1;
        }

        @Override
        public void apply(DatePickerView view) {
            view.showSelectedDate(calendar);
        }
    }

    public class CloseFlowCommand extends ViewCommand<DatePickerView> {

        CloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DatePickerView view) {
            view.hideDatePicker();
        }
    }

    public class PlayConfettiAnimationCommand extends ViewCommand<DatePickerView> {

        PlayConfettiAnimationCommand() {
            super("playConfettiAnimation", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(DatePickerView view) {
            view.showDatePicker();
        }
    }
}
