/*
 * Unit tests, run under Robolectric, for the payment card rules: the expiry-date input filter and
 * its validity check, and the checks on card number, security code and zip code. Each check
 * returns either the text "validated" or an error message, so the tests compare strings.
 */
package com.dd.limocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;

import com.dd.limocar.helpers.ExpirayDateValitor;
import com.dd.limocar.helpers.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    @Test
    public void expiryFilterLetsInOnlyMonthSlashYearAndValidityNeedsARealMonthNotOver() {
        // filter follows the InputFilter contract: null keeps the typed text and an empty string
        // drops it. Each case in these two loops types the whole string into an empty field.
        ExpirayDateValitor validator = new ExpirayDateValitor();
        for (String typed : new String[]{"1", "12", "1/", "12/", "12/3", "12/34"}) {
            assertNull(typed, validator.filter(typed, 0, typed.length(), new SpannableString(""), 0, 0));
        }
        // Rejected here: a third month digit, a letter, a leading slash, a second slash, a
        // three-digit year and a leading sign.
        for (String typed : new String[]{"123", "1a", "/1", "12//", "12/345", "-12"}) {
            assertEquals(typed, "", validator.filter(typed, 0, typed.length(), new SpannableString(""), 0, 0));
        }
        // "3" typed between "12/" and "4" of "12/4"; "2" typed into "1/345" makes "12/345".
        assertNull(validator.filter("3", 0, 1, new SpannableString("12/4"), 3, 3));
        assertEquals("", validator.filter("2", 0, 1, new SpannableString("1/345"), 1, 1));

        // The dates are built from today's calendar. The current month must be valid, the month
        // before must not be, and a month roughly two years ahead must be valid.
        SimpleDateFormat format = new SimpleDateFormat("MM/yy", Locale.US);
        Calendar month = Calendar.getInstance();
        assertEquals(true, ExpirayDateValitor.isValid(format.format(month.getTime())));
        month.add(Calendar.MONTH, -1);
        assertEquals(false, ExpirayDateValitor.isValid(format.format(month.getTime())));
        // After the earlier minus one month, adding two years lands 23 months ahead of today.
        month.add(Calendar.YEAR, 2);
        assertEquals(true, ExpirayDateValitor.isValid(format.format(month.getTime())));
        // Month 13 and month 00 are out of range, "1/4" has a one-digit year, "12-40" uses the
        // wrong separator, and the empty string fails too. A one-digit month with a two-digit
        // year, as in "1/40", still passes.
        for (String invalid : new String[]{"13/40", "00/40", "1/4", "12-40", ""}) {
            assertEquals(invalid, false, ExpirayDateValitor.isValid(invalid));
        }
        assertEquals(true, ExpirayDateValitor.isValid("1/40"));
    }

    @Test
    public void cardNumberPassesLuhnAndCodeAndZipHaveTheirDigitCounts() {
        // Spaces between the digit groups are accepted. These numbers have 15 or 16 digits.
        for (String valid : new String[]{"4111 1111 1111 1111", "5555555555554444", "378282246310005", "6011111111111117"}) {
            assertEquals(valid, "validated", Helpers.validateCardNumber(valid));
        }
        // The first three differ from valid numbers only in their last digit. The others are
        // shorter, use dashes, or have 20 digits.
        for (String invalid : new String[]{"4111111111111112", "5555555555554445", "378282246310006", "411111111111",
                "4111-1111-1111-1111", "41111111111111111111"}) {
            assertEquals(invalid, "Please enter a valid card number", Helpers.validateCardNumber(invalid));
        }
        // A blank number gets the prompt to enter one, not the invalid-number message.
        assertEquals("Please enter your card number", Helpers.validateCardNumber(" "));

        // Each pair holds the input and the expected result. Wrong length and a non-digit
        // character share one message.
        String[][] cases = {{"123", "validated"}, {"1234", "validated"}, {"12", "The security code must be 3 or 4 digits"},
                {"12345", "The security code must be 3 or 4 digits"}, {"12a", "The security code must be 3 or 4 digits"},
                {"", "Please enter the security code"}};
        for (String[] c : cases) {
            assertEquals(c[1], Helpers.validateSecurityCode(c[0]));
        }
        cases = new String[][]{{"33101", "validated"}, {"3310", "The zip code must be 5 digits"},
                {"331011", "The zip code must be 5 digits"}, {"3310a", "The zip code must be 5 digits"},
                {"", "Please enter your zip code"}};
        for (String[] c : cases) {
            assertEquals(c[1], Helpers.validateZipCode(c[0]));
        }
    }
}
