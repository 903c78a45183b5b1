/*
 * Static helpers whose only kept state is the stored device id. The validators go through
 * checkEmail, checkName and checkPhone, each given an empty-field message and an invalid-field
 * message. The phone helpers use libphonenumber: a dialing code is parsed to a number and mapped
 * to its main region, which then gives country names, example numbers and field limits. The
 * remaining helpers use a Context to start dial and map intents or read preferences.
 */
package com.dd.limocar.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import com.dd.limocar.essentials.Constants;
import com.dd.limocar.models.Country;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Field validators, phone and country helpers and intents. Each validator returns "validated" or
 * the message to show.
 */
public class Helpers {
    /**
     * Callers tell success from a message by this exact text, so no message should equal it.
     */
    private static final String VALIDATED = "validated";

    public static String validateEmailAddress(String email) {
        return checkEmail(email, "Please enter your email address", "Please enter a valid email address");
    }

    public static String validateAdditionalEmailAddress(String email) {
        return checkEmail(email, "Please enter the additional person's email address",
                "Please enter a valid email address for the additional person");
    }

    public static String validatePasswordField(String password) {
        if (TextUtils.isEmpty(password)) return "Please enter your password";
        // Only the length is checked, so any 6 or more characters pass.
        return password.length() < 6 ? "Password must be at least 6 characters" : VALIDATED;
    }

    public static String validateNameField(String name) {
        return checkName(name, "Please enter your name", "Please enter a valid name");
    }

    public static String validateAdditionalNameField(String name) {
        return checkName(name, "Please enter the additional person's name",
                "Please enter a valid name for the additional person");
    }

    public static String validatePhoneNumber(String phone, int length) {
        return checkPhone(phone, length, "Please enter your phone number", "Please enter a valid phone number");
    }

    public static String validateAdditionalPhoneNumber(String phone, int length) {
        return checkPhone(phone, length, "Please enter the additional person's phone number",
                "Please enter a valid phone number for the additional person");
    }

    /**
     * 13 to 19 digits (spaces ignored) that pass the Luhn check.
     */
    public static String validateCardNumber(String cardNumber) {
        // Spaces are dropped first, so grouped input such as "4111 1111 1111 1111" is checked as
        // 16 digits.
        String digits = cardNumber.replace(" ", "");
        if (digits.isEmpty()) return "Please enter your card number";
        if (!digits.matches("\\d{13,19}")) return "Please enter a valid card number";
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            // Every second digit from the right is doubled and reduced by 9 when the result
            // exceeds 9, e.g. 7 becomes 14 and then 5.
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        // For 4111111111111111 the sum is 8 undoubled ones, plus 7 doubled ones (14), plus the
        // doubled 4 (8). That makes 30, so the number passes.
        return sum % 10 == 0 ? VALIDATED : "Please enter a valid card number";
    }

    public static String validateDate(String date) {
        if (TextUtils.isEmpty(date)) return "Please enter the card's expiry date";
        // ExpirayDateValitor.isValid rejects text that isn't "MM/yy" or "M/yy", and any month that
        // has already ended.
        return ExpirayDateValitor.isValid(date) ? VALIDATED : "Please enter a valid expiry date (MM/YY) that has not passed";
    }

    public static String validateSecurityCode(String code) {
        if (TextUtils.isEmpty(code)) return "Please enter the security code";
        // Only 3 or 4 digits pass; "12a" and "12345" both fail.
        return code.matches("\\d{3,4}") ? VALIDATED : "The security code must be 3 or 4 digits";
    }

    public static String validateZipCode(String zipCode) {
        if (TextUtils.isEmpty(zipCode)) return "Please enter your zip code";
        // Exactly five digits are required, so "12345-6789" fails.
        return zipCode.matches("\\d{5}") ? VALIDATED : "The zip code must be 5 digits";
    }

    private static String checkEmail(String email, String emptyMessage, String invalidMessage) {
        if (TextUtils.isEmpty(email)) return emptyMessage;
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() ? VALIDATED : invalidMessage;
    }

    private static String checkName(String name, String emptyMessage, String invalidMessage) {
        // A null, empty or whitespace-only name gets the empty message.
        if (name == null || name.trim().isEmpty()) return emptyMessage;
        // Allows letters of any script plus spaces, dots, apostrophes and hyphens, with at least
        // one letter. "O'Neil" passes; "R2" fails.
        return name.matches("[\\p{L} .'-]*\\p{L}[\\p{L} .'-]*") ? VALIDATED : invalidMessage;
    }

    /**
     * Digits only, exactly length of them when length is known (above 0).
     */
    private static String checkPhone(String phone, int length, String emptyMessage, String invalidMessage) {
        if (TextUtils.isEmpty(phone)) return emptyMessage;
        // With length 10, "12345" fails with the message ending " of 10 digits". With length 0,
        // any digits-only text passes.
        if (!phone.matches("\\d+") || (length > 0 && phone.length() != length)) {
            return length > 0 ? invalidMessage + " of " + length + " digits" : invalidMessage;
        }
        return VALIDATED;
    }

    /**
     * Every region the phone library knows, with its dialing code, sorted by name.
     */
    public static ArrayList<Country> helpGetCountryList(Context context) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        ArrayList<Country> list = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            // Each region gets its display name in the default locale and its dialing code as
            // text.
            list.add(country(region, util.getCountryCodeForRegion(region)));
        }
        final Collator collator = Collator.getInstance();
        // Collator orders names by the default locale's rules rather than by raw character codes.
        Collections.sort(list, (a, b) -> collator.compare(a.getName(), b.getName()));
        return list;
    }

    /**
     * The main country of a dialing code given as "+1" or "1".
     */
    public static Country helpGetCountryByCode(Context context, String code) {
        int dialingCode = parseDialingCode(code);
        // A code shared by several regions resolves to the library's main region only. An
        // unparseable code is looked up as 0.
        return country(PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(dialingCode), dialingCode);
    }

    private static Country country(String region, int dialingCode) {
        // The name comes from a Locale built from the region alone, shown in the device's
        // language.
        return new Country(new Locale("", region).getDisplayCountry(), String.valueOf(dialingCode), region);
    }

    private static int parseDialingCode(String code) {
        try {
            // "+44" and " 44 " both give 44, and text that is not a number gives 0.
            return Integer.parseInt(code.replace("+", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Limits the field to the formatted length of the example mobile number of the code's main
     * region, or of its digits in the US format that stored numbers are shown in when that is
     * longer, and returns that number's digit count (0 when the region has no example).
     */
    public static int setPhoneLimitAndFormat(EditText editText, String dialingCode, Context context) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region = util.getRegionCodeForCountryCode(parseDialingCode(dialingCode));
        Phonenumber.PhoneNumber example = util.getExampleNumberForType(region, PhoneNumberUtil.PhoneNumberType.MOBILE);
        // With no example number, all input filters are removed, so the field has no length limit.
        // The returned 0 makes checkPhone skip its length check.
        if (example == null) {
            editText.setFilters(new InputFilter[0]);
            return 0;
        }
        String digits = util.getNationalSignificantNumber(example);
        String asUs = getFormatedNumber(Constants.PHONE_FORMAT_DEFAULT, digits);
        // The larger of the two formatted lengths is used so text in either format fits. A US
        // formatting that fails counts as 0.
        int formattedLength = Math.max(util.format(example, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).length(),
                asUs == null ? 0 : asUs.length());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(formattedLength)});
        // The digit count, not the formatted length, is the length that validatePhoneNumber
        // compares against.
        return digits.length();
    }

    /**
     * The number in the national format of the region, null when it can't be parsed.
     */
    public static String getFormatedNumber(String region, String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // The region is used only for numbers that don't start with "+" and a country code.
            return util.format(util.parse(number, region), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * The device's Android id, or an id generated once and kept in preferences when it has none.
     */
    public static String helpGetDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty Android id falls back to the stored one.
        if (!TextUtils.isEmpty(id)) return id;
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = preferences.getString("deviceId", null);
        // The id is generated only on the first call without one. apply writes it in the
        // background, and later calls read the same value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public static void phoneIntent(Context context, String number) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    /**
     * Opens a map app at the point, labelled.
     */
    public static void googleIntent(double latitude, double longitude, Context context, String label) {
        String point = latitude + "," + longitude;
        // Builds "geo:lat,lng?q=lat,lng(label)". The label is URL-encoded so spaces or brackets in
        // it don't break the query.
        Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(label) + ")");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
