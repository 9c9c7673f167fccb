/*
 * Stand-in for the Google User Messaging Platform (UMP) SDK, which Maven Central does not serve:
 * every consent update succeeds with no consent form required, after which ads may be requested.
 */
package com.google.android.ump;

public final class FormError {

    private final int mErrorCode;
    private final String mMessage;

    FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
