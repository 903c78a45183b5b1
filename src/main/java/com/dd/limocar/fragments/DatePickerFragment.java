/*
 * DialogFragment that shows a date picker opening on today's date and passes the chosen date to an
 * IDatePickerListener. Callers set the listener and the limit, minimum and month-year flags before
 * the dialog is created, because onCreateDialog reads them only once. Any exception while
 * adjusting the picker is swallowed, so a plain picker is still returned.
 */
package com.dd.limocar.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.dd.limocar.helpers.UiHelpers;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    UiHelpers.IDatePickerListener _iDatePickerListener;
/**
 * isMinimum matters only when isToLimit is true; it chooses a minimum of today instead of a
 * maximum of today.
 */
boolean isToLimit =false;
    boolean isMinimum =false;
    boolean isMonthYearOnly =false;
    public UiHelpers.IDatePickerListener get_iDatePickerListener() {
        return _iDatePickerListener;
    }

    public void set_iDatePickerListener(UiHelpers.IDatePickerListener _iDatePickerListener) {
        this._iDatePickerListener = _iDatePickerListener;
    }

    public boolean isTolimit() {
        return isToLimit;
    }

    public void setTolimit(boolean tolimit) {
        isToLimit = tolimit;
    }

    public void setToMinimum(boolean bool){
        isMinimum =bool;
    }

    public void setMonthYearOnly(boolean bool) {
        this.isMonthYearOnly = bool;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
try {

    if (isMonthYearOnly)
    {
        // Hide the day spinner through reflection so only month and year are shown
        Field[] fields = datePickerDialog.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals("mDatePicker")) {
                field.setAccessible(true);
                DatePicker datePicker = (DatePicker) field.get(datePickerDialog);
                Field datePickerFields[] = field.getType().getDeclaredFields();
                for (Field datePickerField : datePickerFields) {
                    Log.i("test", datePickerField.getName());
                    if ("mDaySpinner".equals(datePickerField.getName())) {
                        datePickerField.setAccessible(true);
                        Object dayPicker = datePickerField.get(datePicker);
                        ((View) dayPicker).setVisibility(View.GONE);
                    }
                }
            }
        }
    }
if(isToLimit){
    if (isMinimum) {
        // Set one second before now so that today stays selectable as the earliest day.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
    } else {
        // The latest selectable date is today, so future dates are blocked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
    }
}

} catch (Exception e) {

}
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (_iDatePickerListener != null)
        _iDatePickerListener.afterSetDate(year, month, day);
    }
}
