/*
 * Stand-in for the Google User Messaging Platform (UMP) SDK, which Maven Central does not serve:
 * every consent update succeeds with no consent form required, after which ads may be requested.
 */
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConsentDebugSettings {

    private final int mDebugGeography;
    private final List<String> mTestDeviceHashedIds;

    private ConsentDebugSettings(int debugGeography, List<String> testDeviceHashedIds) {
        mDebugGeography = debugGeography;
        mTestDeviceHashedIds = testDeviceHashedIds;
    }

    public static final class DebugGeography {

        public static final int DEBUG_GEOGRAPHY_EEA = 1;

        private DebugGeography() {
        }
    }

    public static final class Builder {

        private int mDebugGeography;
        private final List<String> mTestDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            mDebugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            mTestDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(mDebugGeography,
                    Collections.unmodifiableList(new ArrayList<>(mTestDeviceHashedIds)));
        }
    }
}
