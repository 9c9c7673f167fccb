/*
 * Splash screen that either goes straight to MainActivity or first waits for an interstitial ad
 * from Fomento, while a progress bar fills over up to ten seconds. Returning from a settings
 * change, pro status, a pending rate prompt or first start skip the wait. onRateTime writes into
 * mIntent, so initIntent must run before Calificar.check. Navigation happens through
 * showNextScreen, called by Fomento or by the timer's onFinish if the ad never finished.
 */
package com.bratevia;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bratevia.datalayer.Persistent;
import com.bratevia.util.Calificar;
import com.bratevia.util.Fomento;

import java.util.Random;

public class SplashActivity extends AppCompatActivity implements Calificar.RateTime, Fomento.AdNotShowingCommunicator {
  public static String KEY_SHOULD_DISPLAY_RATE_DIALOG = "KEY_SHOULD_DISPLAY_RATE_DIALOG";
  private Intent mIntent;
  private boolean displayRateDialog = false;
  private ProgressBar progressBar;
  /**
   * A factor from 1.00 to 1.49: nextInt(50) gives 0 to 49, plus 100, divided by 100, so 37 gives
   * 1.37.
   */
  private final float randomNumber = ((new Random().nextInt(50)) + 100) / (float) 100;

  /**
   * Runs for 10 s, ticking every 100 ms, and maps the time left onto a 0 to 10000 progress value.
   */
  CountDownTimer timer = new CountDownTimer(10000, 100) {
    @Override public void onTick(long millisUntilFinished) {
      if (Fomento.get().adDoneLoading) {
        // After cancel no further ticks come and onFinish is not called.
        timer.cancel();
      }
      int progress;

      // The first 900 ms fill linearly; after that the time left is divided by a growing factor so
      // the bar jumps ahead. With a factor of 1.2 and 8500 ms left, progress is 10000 minus 7083,
      // or 2917.
      if (millisUntilFinished > 9100) {
        progress = 10000 - (int) millisUntilFinished;
      } else if (millisUntilFinished > 8400) {
        progress = 10000 - (int) (millisUntilFinished / (randomNumber));
      } else if (millisUntilFinished > 7600) {
        progress = 10000 - (int) (millisUntilFinished / (randomNumber + 0.6));
      } else if (millisUntilFinished > 5400) {
        progress = 10000 - (int) (millisUntilFinished / (randomNumber + 1.2));
      } else {
        progress = 10000 - (int) (millisUntilFinished / (randomNumber + 1.8));
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        progressBar.setProgress(progress, true);
      } else {
        progressBar.setProgress(progress);
      }
    }

    // Callback fired at the end of the time
    @Override public void onFinish() {
      progressBar.setProgress(10000);
      progressBar.setVisibility(View.INVISIBLE);
      // Navigates only if the ad flow has not already finished; setting the flag first marks the
      // splash as done.
      if (!Fomento.get().adDoneLoading) {
        Fomento.get().adDoneLoading = true;
        showNextScreen();
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    progressBar = findViewById(R.id.progressbar);
    initIntent();
    Calificar.check(this);
    // The flag is cleared so only this one return from settings skips the ad.
    if (App.get().getMemory().isSettingsChanged()) {
      App.get().getMemory().setSettingsChanged(false);
      showNextScreen();
    } else if (Persistent.getPersistent().isPro) {
      showNextScreen();
    } else if (displayRateDialog || Persistent.getPersistent().firstStart) {
      showNextScreen();
    } else {
      // Cleared for each splash: the flag outlives it, and left true from an earlier launch in
      // the same process it would keep this one waiting for good.
      Fomento.get().adDoneLoading = false;
      timer.start();
      progressBar.setVisibility(View.VISIBLE);
      Fomento.get().initAndShowInterstitial(this);
    }
  }

  /**
   * Left empty so back presses are ignored during the splash.
   */
  @Override public void onBackPressed() {

  }

  private void initIntent() {

    mIntent = new Intent(this, MainActivity.class);
    mIntent.putExtra(KEY_SHOULD_DISPLAY_RATE_DIALOG, displayRateDialog);
    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  @Override public void onRateTime() {
    this.displayRateDialog = true;
    mIntent.putExtra(KEY_SHOULD_DISPLAY_RATE_DIALOG, true);
  }

  /**
   * Finishing removes the splash from the back stack.
   */
  @Override public void showNextScreen() {
    startActivity(mIntent);
    finish();
  }
}
