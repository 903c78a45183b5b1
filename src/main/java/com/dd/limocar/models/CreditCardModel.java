package com.dd.limocar.models;

/**
 * The card chosen for a booking; the payment profile id is what the booking is charged to.
 */
public class CreditCardModel {
    public String firstName;
    public String lastName;
    public String maskedNumber;
    public String expiryDate;
    public String paymentProfileId;

    public CreditCardModel(String firstName, String lastName, String maskedNumber, String expiryDate, String paymentProfileId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.maskedNumber = maskedNumber;
        this.expiryDate = expiryDate;
        this.paymentProfileId = paymentProfileId;
    }
}
