package com.dd.limocar.models;

import java.util.Locale;

/**
 * A country of the phone code picker. The dialing code has no "+"; the flag drawable is named
 * after the region, e.g. "flag_us".
 */
public class Country {
    private String name;
    private String dialingCode;
    private String region;

    public Country(String name, String dialingCode, String region) {
        this.name = name;
        this.dialingCode = dialingCode;
        this.region = region;
    }

    public String getName() {
        return name;
    }

    public String getDialingCode() {
        return dialingCode;
    }

    public String getImage() {
        return "flag_" + region.toLowerCase(Locale.US);
    }
}
