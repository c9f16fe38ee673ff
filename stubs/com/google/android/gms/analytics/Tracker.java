// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), which no served
// registry holds: accepts screen names and hits and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * There is no analytics server here, so the hit is dropped.
     */
    public void send(Map<String, String> hit) {
    }
}
