/*
 * Stand-in for the Google User Messaging Platform (UMP) SDK, which Maven Central does not serve:
 * every consent update succeeds with no consent form required, after which ads may be requested.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {

    private final boolean mTagForUnderAgeOfConsent;
    private final ConsentDebugSettings mConsentDebugSettings;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent,
                                     ConsentDebugSettings consentDebugSettings) {
        mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        mConsentDebugSettings = consentDebugSettings;
    }

    public static final class Builder {

        private boolean mTagForUnderAgeOfConsent;
        private ConsentDebugSettings mConsentDebugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings consentDebugSettings) {
            mConsentDebugSettings = consentDebugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(mTagForUnderAgeOfConsent, mConsentDebugSettings);
        }
    }
}
