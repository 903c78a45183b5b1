package com.dd.limocar.models;

import android.text.TextUtils;

/**
 * The signed-in passenger and the optional additional contact person. The additional phone is
 * kept with its code, e.g. "+44-7911123456".
 */
public class Passenger {
    private String name;
    private String phoneNumber;
    private String email;
    private int passengerId;
    private String countryCode;
    private String additionalPersonName;
    private String additionalPersonEmail;
    private String additionalPersonPhone;
    private int paymentProfileID;

    public Passenger(String name, String phoneNumber, String email, int passengerId, String countryCode,
                     String additionalPersonName, String additionalPersonEmail, String additionalPersonPhone) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.passengerId = passengerId;
        this.countryCode = countryCode;
        this.additionalPersonName = additionalPersonName;
        this.additionalPersonEmail = additionalPersonEmail;
        this.additionalPersonPhone = additionalPersonPhone;
    }

    public String getName() {
        return name;
    }

    /**
     * The name up to its first space.
     */
    public String getFirstName() {
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    /**
     * The name after its first space, "" for a single word.
     */
    public String getLastName() {
        int space = name.indexOf(' ');
        return space < 0 ? "" : name.substring(space + 1);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public int getPassengerId() {
        return passengerId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCompletePhoneNumber() {
        return countryCode + "-" + phoneNumber;
    }

    public String getAdditionalPersonName() {
        return additionalPersonName;
    }

    public String getAdditionalPersonEmail() {
        return additionalPersonEmail;
    }

    /**
     * The additional phone with its code, null when there is none.
     */
    public String getAdditionalPersonPhone() {
        return TextUtils.isEmpty(additionalPersonPhone) ? null : additionalPersonPhone;
    }

    /**
     * The code part of the additional phone, e.g. "+44".
     */
    public String getAdditionalCountryCode() {
        int dash = additionalPersonPhone.indexOf('-');
        return dash < 0 ? "" : additionalPersonPhone.substring(0, dash);
    }

    /**
     * The additional phone without its code, e.g. "7911123456".
     */
    public String getAdditionalPersonPhoneSplit() {
        return additionalPersonPhone.substring(additionalPersonPhone.indexOf('-') + 1);
    }

    public int getPaymentProfileID() {
        return paymentProfileID;
    }

    public void setPaymentProfileID(int paymentProfileID) {
        this.paymentProfileID = paymentProfileID;
    }
}
