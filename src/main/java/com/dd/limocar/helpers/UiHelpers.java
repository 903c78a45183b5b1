package com.dd.limocar.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UiHelpers {
    private static ProgressDialog mProgressDialog;

    public interface IDatePickerListener {
        void afterSetDate(int year, int month, int day);
    }

    /**
     * Shows a blocking progress dialog in place of any shown before.
     */
    public static void showProgressDialog(Context context, String title, String message) {
        hideProgressDialog();
        mProgressDialog = ProgressDialog.show(context, title, message, true, false);
    }

    public static void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    public static void hideKeyboard(View view, Context context) {
        if (view == null || context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * "1" gives "+1"; a code that starts with "+" is kept.
     */
    public static String appendPlus(String code) {
        return code.startsWith("+") ? code : "+" + code;
    }

    /**
     * "HH:mm" or "HH:mm:ss" gives "HH:mm"; other text is returned as it is.
     */
    public static String convertTo24(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
            return format.format(format.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * An alert with up to two buttons; a button with empty text is left out.
     */
    public static AlertDialog showGenricDialog(Context context, String title, String message, String positiveText,
                                        String negativeText, DialogInterface.OnClickListener positive,
                                        DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (!TextUtils.isEmpty(positiveText)) builder.setPositiveButton(positiveText, positive);
        if (!TextUtils.isEmpty(negativeText)) builder.setNegativeButton(negativeText, negative);
        return builder.show();
    }

    /**
     * The first keep children get the given visibility; every later child is hidden.
     */
    public static void hideAllChilds(ViewGroup parent, int visibility, int keep) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setVisibility(i < keep ? visibility : View.GONE);
        }
    }
}
