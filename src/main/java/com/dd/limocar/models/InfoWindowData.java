package com.dd.limocar.models;

/**
 * Tag of a map marker; MarkerSetUp shows its ETA in the info window.
 */
public class InfoWindowData {
    private String eta;

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }
}
