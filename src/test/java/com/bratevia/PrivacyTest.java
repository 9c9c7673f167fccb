/*
 * Tests the consent flow that starts from an IP-location lookup. AppDriver answers the request
 * with a given JSON body, or with null for no connection. An EU answer shows the privacy dialog:
 * accepting stores consent and turns on analytics and crash reporting, while declining records the
 * refusal and exits. A non-EU answer stores consent without asking, and a failed lookup changes
 * nothing. The effects are observed through stored preferences and through the log lines the
 * Firebase SDKs write, plus MobileAds' static initialised flag.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

/** The IP-location lookup and the privacy dialog, and the settings' privacy row. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    private static final String EU = "{\"country_code\":\"ES\",\"is_eu\":true}";
    /**
     * The exact log messages the two SDKs write when collection is turned on, looked up under
     * their own tags.
     */
    private static final String ANALYTICS_ON = "setAnalyticsCollectionEnabled: true";
    private static final String CRASHLYTICS_ON = "setCrashlyticsCollectionEnabled: true";

    @Before
    public void setUp() {
        // Each test starts from a fresh process with no stored consent.
        AppDriver.freshProcess();
    }

    @Test
    public void anEuAnswerShowsThePrivacyDialogWhoseAcceptTurnsOnAnalyticsAndCrashReporting() {
        startWithLookupAnswer(EU);
        Dialog dialog = privacyDialog();
        assertNotNull(dialog);
        // While the dialog is showing, collection stays off.
        assertFalse(analyticsAndCrashReportingOn());

        dialog.findViewById(R.id.privacy_policy_accept).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(App.get().getMemory().isGDRPChecked());
        assertTrue(analyticsAndCrashReportingOn());
    }

    @Test
    public void declineRecordsTheRefusalAndEndsTheApp() {
        MainActivity main = startWithLookupAnswer(EU);

        // expectExit runs the click and returns the exit status the app ends with.
        int status = AppDriver.expectExit(() ->
                privacyDialog().findViewById(R.id.privacy_policy_decline_buttons).performClick());

        assertEquals(0, status);
        // The refusal is stored under the key, yet isGDRPChecked still reads false.
        assertTrue(memory().contains("key_gdrp"));
        assertFalse(App.get().getMemory().isGDRPChecked());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNonEuAnswerRecordsConsentWithoutAsking() {
        startWithLookupAnswer("{\"country_code\":\"US\",\"is_eu\":false}");

        assertNull(privacyDialog());
        assertTrue(App.get().getMemory().isGDRPChecked());
        assertTrue(analyticsAndCrashReportingOn());
    }

    @Test
    public void aFailedOrUnreadableLookupChangesNothing() {
        // null stands for no connection, and the HTML body is not JSON. Both starts run in the
        // same process.
        for (String answer : new String[] {null, "<html>Service unavailable</html>"}) {
            startWithLookupAnswer(answer);

            assertNull(privacyDialog());
            assertFalse(memory().contains("key_gdrp"));
            assertFalse(analyticsAndCrashReportingOn());
        }
    }

    @Test
    public void theConsentStandInLetsAdsStartOncePerProcess() {
        // Resetting the static flag shows whether a start initialises ads again. The first start
        // in the process does, and the second leaves the flag false.
        ReflectionHelpers.setStaticField(MobileAds.class, "sInitialized", false);
        AppDriver.startMain();
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(MobileAds.class, "sInitialized"));

        ReflectionHelpers.setStaticField(MobileAds.class, "sInitialized", false);
        AppDriver.startMain();
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(MobileAds.class, "sInitialized"));
    }

    @Test
    public void thePrivacyRowOfTheSettingsOpensThePrivacyDialog() {
        // With no answer, no dialog opens on its own, so any dialog must come from the settings
        // row.
        MainActivity main = startWithLookupAnswer(null);

        AppDriver.openSettings(main).getView().findViewById(R.id.privacy_policy).performClick();
        Dialog dialog = privacyDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.privacy_policy_accept).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(App.get().getMemory().isGDRPChecked());
        assertTrue(analyticsAndCrashReportingOn());
    }

    @Test
    public void consentFromAnEarlierRunLetsANewProcessLogTheMissingInstrument() {
        App.get().getMemory().setGDRPChecked();
        // Consent is stored before the restart, so the new process starts with analytics already
        // allowed and can log the event below.
        AppDriver.restartProcess();

        assertNotNull(App.get().getInstrument());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("logEvent: Null_object_Instrument")));
    }

    /** Starts the app with the lookup answered by this JSON (null: no connection). */
    private static MainActivity startWithLookupAnswer(String json) {
        AtomicInteger answered = AppDriver.answerRequests(json);
        MainActivity main = AppDriver.startMain().get();
        // Waits until the lookup has been answered exactly once before the caller checks the
        // outcome.
        AppDriver.idleUntil(() -> answered.get() == 1);
        return main;
    }

    private static Dialog privacyDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a dialog still showing and holding the privacy content counts; otherwise the
            // method returns null.
            if (dialog.isShowing() && dialog.findViewById(R.id.privacy_policy_content) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean analyticsAndCrashReportingOn() {
        // Both SDKs must have logged their enabling message.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals(ANALYTICS_ON))
                && ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.msg.equals(CRASHLYTICS_ON));
    }

    private static SharedPreferences memory() {
        // Reads the memory's raw preferences, to check for keys directly.
        return App.get().getMemory().pref;
    }
}
