package com.dd.limocar.helpers;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the app: card expiry "MM/yy" and booking dates "MM/dd/yyyy HH:mm".
 */
public class DateHelper {
    private static final String BOOKING_FORMAT = "MM/dd/yyyy HH:mm";
    private static DateHelper mInstance;

    public static DateHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DateHelper();
        }
        return mInstance;
    }

    private DateHelper() {
    }

    /**
     * "MM/yy HH:mm"; the part before the space is the card-expiry form.
     */
    public String getDateString(Date date) {
        return new SimpleDateFormat("MM/yy HH:mm", Locale.US).format(date);
    }

    /**
     * The first day of the month of an "MM/yy" text, null when the text is not such a date.
     */
    public static Date getDateForString(String date) {
        return parse("MM/yy", date);
    }

    public String getBookingDateString(Date date) {
        return new SimpleDateFormat(BOOKING_FORMAT, Locale.US).format(date);
    }

    /**
     * The date of a "MM/dd/yyyy HH:mm" text, null when it doesn't parse.
     */
    public Date getBookingDate(String date) {
        return parse(BOOKING_FORMAT, date);
    }

    private static Date parse(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        return position.getIndex() == text.length() ? date : null;
    }
}
