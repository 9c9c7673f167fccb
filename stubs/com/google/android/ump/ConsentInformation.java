/*
 * Stand-in for the Google User Messaging Platform (UMP) SDK, which Maven Central does not serve:
 * every consent update succeeds with no consent form required, after which ads may be requested.
 */
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private boolean mCanRequestAds = false;

    ConsentInformation() {
    }

    /**
     * Always succeeds, synchronously on the calling thread, with no form required; ads may be
     * requested afterwards.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccessListener,
                                         OnConsentInfoUpdateFailureListener onFailureListener) {
        mCanRequestAds = true;
        onSuccessListener.onConsentInfoUpdateSuccess();
    }

    /** False until a consent information update has succeeded. */
    public boolean canRequestAds() {
        return mCanRequestAds;
    }
}
