package com.dd.limocar.models;

/**
 * Details of a refused ride, kept by PreferenceManager as JSON.
 */
public class RideRefusedModel {
}
