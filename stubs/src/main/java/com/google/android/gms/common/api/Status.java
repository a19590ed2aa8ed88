// Stand-in for Google Play services' Status: a status code and its message.
package com.google.android.gms.common.api;

public class Status implements Result {

    public static final int SUCCESS = 0;
    /** The user cancelled. */
    public static final int CANCELED = 16;
    /** The client is not connected to Google Play services. */
    public static final int API_NOT_CONNECTED = 17;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
