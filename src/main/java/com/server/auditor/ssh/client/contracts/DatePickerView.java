/*
 * Lets a presenter open or close a date picker and display the chosen date.
 */
package com.server.auditor.ssh.client.contracts;

import java.util.Calendar;

import moxy.MvpView;

public interface DatePickerView extends MvpView {
    void hideDatePicker();

    void showDatePicker();

    void showSelectedDate(Calendar calendar);
}
