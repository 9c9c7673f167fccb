/*
 * Follows a language change end to end. A fresh process starts in English, and the settings
 * spinner offers English and Español. Picking Español saves index 1, ends the process with status
 * 0 and starts SplashActivity again. AppDriver.restartProcess then plays the new process, and the
 * relaunched screen shows the Spanish label.
 */
package com.bratevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratevia.datalayer.Persistent;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language choice restarts the app in that language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void spanishIsSavedAndTheRestartedAppSpeaksIt() {
        // The singletons start afresh, so the App and preferences of this test are the ones read.
        AppDriver.freshProcess();
        MainActivity main = AppDriver.startMain().get();
        assertEquals("Chord info", chordInfoLabel(main));
        Spinner languages = AppDriver.openSettings(main).getView().findViewById(R.id.languages);
        assertEquals("English", languages.getAdapter().getItem(0).toString());
        assertEquals("Español", languages.getAdapter().getItem(1).toString());
        assertEquals(2, languages.getAdapter().getCount());

        // expectExit catches the app's System.exit, so the test can check the state left behind.
        assertEquals(0, AppDriver.expectExit(() -> AppDriver.pick(languages, 1)));

        // Read from the saved file rather than the in-memory Persistent, so the index was written
        // before the exit.
        assertEquals(1, new Gson().fromJson(Persistent.getFileContents(RuntimeEnvironment.getApplication()),
                Persistent.class).language);
        assertTrue(main.isFinishing());
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        AppDriver.restartProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, relaunch).setup().get();
        MainActivity restarted = AppDriver.follow(shadowOf(splash).getNextStartedActivity()).get();
        assertFalse(App.get().getMemory().isSettingsChanged());
        assertEquals("Info del acorde", chordInfoLabel(restarted));
    }

    /**
     * The label is the second child of chordInfoRoot.
     */
    private static String chordInfoLabel(MainActivity main) {
        ViewGroup chordInfo = main.findViewById(R.id.chordInfoRoot);
        return ((TextView) chordInfo.getChildAt(1)).getText().toString();
    }
}
