// Stand-in for SublimePicker's SelectedDate (com.appeaser.sublimepickerlibrary), which no served
// registry holds: the date a SublimePicker hands back. Only single dates are picked here.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {

    private final Calendar firstDate;

    public SelectedDate(Calendar firstDate) {
        this.firstDate = firstDate;
    }

    public Calendar getFirstDate() {
        return firstDate;
    }
}
