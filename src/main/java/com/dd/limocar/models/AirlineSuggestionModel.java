/*
 * Gson model of one airline entry, mapping the answer's Id, Name and ShortName keys to public
 * fields.
 */
package com.dd.limocar.models;

import com.google.gson.annotations.SerializedName;

/**
 * One airline of the GetAirlineList answer.
 */
public class AirlineSuggestionModel {
    @SerializedName("Id")
    public int id;
    @SerializedName("Name")
    public String name;
    @SerializedName("ShortName")
    public String shortName;
}
