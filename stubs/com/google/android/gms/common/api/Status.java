package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (com.google.android.gms.common.api): the outcome of
 * a call such as a location update request. Codes of 0 and below are success.
 */
public class Status {
    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public Status getStatus() {
        return this;
    }

    public boolean isSuccess() {
        return mStatusCode <= SUCCESS;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }
}
