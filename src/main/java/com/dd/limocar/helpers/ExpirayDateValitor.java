package com.dd.limocar.helpers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Watches and filters a card-expiry field. Only text on the way to "MM/yy" is let in; the date is
 * valid when the month exists and is not before the current month.
 */
public class ExpirayDateValitor implements TextWatcher, InputFilter {
    private String mText = "";

    /**
     * True for an "MM/yy" (or "M/yy") text of a month that is not over yet.
     */
    public static boolean isValid(String text) {
        Date date = DateHelper.getDateForString(text);
        SimpleDateFormat month = new SimpleDateFormat("yyyyMM", Locale.US);
        return date != null && month.format(date).compareTo(month.format(new Date())) >= 0;
    }

    public boolean isValid() {
        return isValid(mText);
    }

    public boolean hasFullLength() {
        return mText.length() == 5;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        return result.matches("\\d{0,2}|\\d{1,2}/\\d{0,2}") ? null : "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mText = s.toString();
    }
}
