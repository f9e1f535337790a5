/* Stand-in for the in-app billing helper's result: the store's response code and a message. */
package ru.pelvaFen.util;

public class IabResult {

    static final int OK = 0;
    static final int USER_CANCELED = 1;

    private final int mResponse;
    private final String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == OK;
    }

    public String getMessage() {
        return mMessage;
    }
}
