package com.bratevia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bratevia.datalayer.Persistent;
import com.bratevia.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartGoesFromTheSplashToTheMainScreen() {
        assertTrue(Persistent.getPersistent().firstStart);

        ActivityController<MainActivity> main = AppDriver.startMain();

        MainFragment fragment = main.get().getMainFragment();
        assertNotNull(fragment);
        assertTrue(fragment.isResumed());
        assertNotNull(main.get().findViewById(R.id.instrumentView));
        assertNotNull(main.get().findViewById(R.id.chordsList));
    }
}
