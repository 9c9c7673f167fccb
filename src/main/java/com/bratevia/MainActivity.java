/*
 * Main screen of the app. On create it turns on edge-to-edge layout, registers for billing
 * callbacks, picks a language index on first start, and loads the bundled sample data once into
 * Persistent. It then reads launch extras from the splash screen or a notification and settles
 * GDPR consent, either from stored memory or through an IP location request that may show a
 * blocking privacy dialog. The settings screen calls reload to rebuild MainFragment, and a payment
 * change restarts the activity. Instrument samples are unloaded on pause, on destroy and before
 * each reload.
 */
package com.bratevia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratevia.datalayer.Constants;
import com.bratevia.datalayer.IPLocationResponse;
import com.bratevia.datalayer.Persistent;
import com.bratevia.datalayer.SamplesIdentity;
import com.bratevia.fragment.MainFragment;
import com.bratevia.fragment.SettingsFragment;
import com.bratevia.notification.NotificationUtils;
import com.bratevia.util.AdsConsentManager;
import com.bratevia.util.BillingCommunicator;
import com.bratevia.util.BillingManager;
import com.bratevia.util.Calificar;
import com.bratevia.util.DensityHelper;
import com.bratevia.util.LocaleManager;
import com.bratevia.util.SLog;
import com.bratevia.view.InstrumentNeckView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements BillingCommunicator {
  private static final String TAG = MainActivity.class.getSimpleName();
  private AlertDialog mGDPRDialog;
  /**
   * Starts true and only reloadDataComplete changes it, to false; nothing here sets it back, so it
   * stays false for the rest of this activity instance.
   */
  private boolean canReloadData = true;
  private boolean openedFromNotification = false;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    DensityHelper.calculateDensity(this);
    // Registers this activity so paymentStatusChanged can restart it; onDestroy unregisters it.
    BillingManager.initializeBillingCommunicator(this);
    BillingManager.checkPurchases();
    checkFirstStart();
    // The asset is parsed only while Persistent has no samples; once saved, later launches skip
    // this block.
    if (Persistent.getPersistent().samplesIdentity == null) {
      Gson gson = new GsonBuilder().create();
      try (InputStreamReader reader = new InputStreamReader(getAssets().open("samples.json"))) {

        Persistent.getPersistent().samplesIdentity =
            gson.fromJson(reader, SamplesIdentity.class);
        Persistent.getPersistent().save();
      } catch (IOException e) {
        // The event is logged only if GDPR consent is already recorded, and the null check keeps
        // toString off a missing object.
        String samplesIdentity = Persistent.getPersistent().samplesIdentity == null ? "null" : Persistent.getPersistent().samplesIdentity.toString();
        if (App.get().getMemory().isGDRPChecked()) {
          Bundle bundle = new Bundle();
          bundle.putString("Exception", e.toString());
          bundle.putString("samplesIdentity", samplesIdentity);
          App.get().getAnalytics().logEvent("Null_object_samplesIdentity", bundle);
        }
      }
    }
    setContentView(R.layout.activity_main);
    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mainLayout), (v, windowInsets) -> {
      Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
      Insets cutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
      
      // Calculate the maximum inset to avoid the notch
      int topInset = Math.max(insets.top, cutoutInsets.top);
      
      v.setPadding(insets.left, topInset, insets.right, insets.bottom);
      v.setBackgroundColor(getResources().getColor(R.color.wsschordstheme_menu_bg));
      // Returning CONSUMED stops child views from receiving these insets, so the padding here is
      // the only inset handling.
      return WindowInsetsCompat.CONSUMED;
    });
    Bundle extras = getIntent().getExtras();
    if (extras != null) {

      // A missing key reads as false, so a launch without these extras shows no rate dialog and no
      // toast.
      if (extras.getBoolean(SplashActivity.KEY_SHOULD_DISPLAY_RATE_DIALOG)) {
        showRateUsDialog();
      }
      openedFromNotification = extras.getBoolean(NotificationUtils.KEY_OPENING_NOTIFICATION);
      // Copied into a static field so MainFragment can read it without the intent.
      MainFragment.openedFromNotification = openedFromNotification;
      if (openedFromNotification) {
        Toast.makeText(this, R.string.notification_open_message, Toast.LENGTH_LONG).show();
      }

    }
    // With consent already recorded, no network call is made; otherwise the IP lookup decides
    // whether the privacy dialog is needed.
    if (App.get().getMemory().isGDRPChecked()) {
      App.get().confirmGdprConsent();
    } else {
      getIPLocationApi();
    }
    AdsConsentManager.checkConsent(this);
  }

  /**
   * Maps the device language to its index in languagesCodes, falling back to index 0; for example
   * "de" in ["en","es","de"] gives 2, and "ja" gives 0. Clearing firstStart and saving makes it
   * run once per install, and SplashActivity reads firstStart before this clears it.
   */
  private void checkFirstStart() {
    if (Persistent.getPersistent().firstStart) {
      String language = Locale.getDefault().getLanguage();
      String[] languages = getResources().getStringArray(R.array.languagesCodes);
      int index = 0;
      for (int i = 0; i < languages.length; i++) {
        if (languages[i].equals(language)) {
          index = i;
          break;
        }
      }
      Persistent.getPersistent().language = index;
      Persistent.getPersistent().firstStart = false;
      Persistent.getPersistent().save();
    }
  }

  @Override protected void onPause() {
    // Any exception while reaching the fragment or its view is ignored so the pause always
    // completes.
    try {
      InstrumentNeckView instrumentNeckView = MainFragment.getInstance().getInstrumentView();
      if (instrumentNeckView != null) {
        instrumentNeckView.unloadSamples();
      }
    } catch (Exception e) {
    }
    super.onPause();
  }

  @Override protected void onDestroy() {
    BillingManager.unInitializeBillingCommunicator();
    // Dismissed here so the dialog window does not outlive the activity.
    if (mGDPRDialog != null && mGDPRDialog.isShowing()) {
      mGDPRDialog.dismiss();
    }
    try {
      InstrumentNeckView instrumentNeckView = MainFragment.getInstance().getInstrumentView();
      if (instrumentNeckView != null) {
        instrumentNeckView.unloadSamples();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  public MainFragment getMainFragment() {
    return MainFragment.getInstance();
  }

  public void purchaseProVersion() {
    BillingManager.launchBillingFlow(this);
  }

  /**
   * Runs before onCreate, so the locale-wrapped context is in place before any resources or
   * localized constants are read.
   */
  @Override protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleManager.setLocale(newBase));
    Constants.initializeLocalization(this);
  }

  /**
   * Frees the current instrument view's samples and resources, then swaps in a new MainFragment.
   * When a settings fragment was showing, it is detached and a new SettingsFragment is opened as a
   * dialog over the rebuilt screen.
   */
  public void reload(Fragment displayingSettings) {
    InstrumentNeckView instrumentNeckView = getMainFragment().getInstrumentView();
    if (instrumentNeckView != null) {
      instrumentNeckView.unloadSamples();
      instrumentNeckView.recycle();
    }
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

    fragmentTransaction.replace(R.id.mainFragment, new MainFragment());
    if (displayingSettings != null) {
      fragmentTransaction.detach(displayingSettings);
      MainFragment.getInstance().showDialog(new SettingsFragment());
    }
    fragmentTransaction.commit();
    System.gc();
  }

  public boolean canReloadData() {
    return canReloadData;
  }

  public void reloadDataComplete() {
    canReloadData = false;
  }

  @Override public void paymentStatusChanged() {
    restartApp();
  }

  /**
   * Non-cancelable, so only the two buttons close it, and both mark the prompt as never to show
   * again. The launch counter is reset as the dialog appears.
   */
  private void showRateUsDialog() {
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.RateDialogTheme);

    builder.setView(getLayoutInflater().inflate(R.layout.dialog_rate_us, null))
        .setPositiveButton(R.string.five_stars, (dialog, id) -> {
          Calificar.dontShowAgain(this);
          dialog.dismiss();
          openPlayStore(getPackageName());
        })
        .setNegativeButton(R.string.no_thanks, (dialog, id) -> {
          Calificar.dontShowAgain(this);
          dialog.dismiss();
        });

    androidx.appcompat.app.AlertDialog ratingDialog = builder.create();
    ratingDialog.setCancelable(false);
    ratingDialog.setCanceledOnTouchOutside(false);
    Calificar.resetLaunchCounter(this);
    ratingDialog.show();
  }

  private void openPlayStore(String packageName) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    startActivity(intent);
  }

  /**
   * Fetches the IP location; an EU result shows the privacy dialog and any other result records
   * consent. Parse failures and network errors are only logged, which leaves consent unrecorded,
   * so the lookup runs again on the next create.
   */
  private void getIPLocationApi() {
    StringRequest request = new StringRequest(Request.Method.GET,
        "https://api.geo-service.example/v3/geo/&api_key=YOUR_API_KEY",
        response -> {
          try {
            IPLocationResponse ipLocationResponse = new Gson().fromJson(response, IPLocationResponse.class);
            if (ipLocationResponse.getEU()) {
              showGDPRDialog();
            } else {
              App.get().confirmGdprConsent();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        },
        error -> {
          SLog.d(TAG, "Error occured while getting ip location");
        });
    // Sent through the app-wide Volley queue, which delivers both callbacks on the main thread.
    App.get().getVolleyRequestQueue().add(request);
  }

  /**
   * The dialog is built on first use and reused afterwards.
   */
  public void showGDPRDialog() {

    if (mGDPRDialog == null) {
      initializeGDPRDialog(this);
    }
    mGDPRDialog.show();
  }

  /**
   * One listener serves three views. Clicks on the content text match neither id and do nothing.
   * Decline records the refusal, closes every activity in the task and ends the process. Accept
   * records consent and just closes the dialog.
   */
  private void initializeGDPRDialog(Activity activity) {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    RelativeLayout policyLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_privacy_policy, null, false);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setCancelable(false);
    builder.setView(policyLayout);
    TextView content = policyLayout.findViewById(R.id.privacy_policy_content);
    LinearLayout declineLayout = policyLayout.findViewById(R.id.privacy_policy_decline_buttons);
    TextView accept = policyLayout.findViewById(R.id.privacy_policy_accept);
    View.OnClickListener privacyPolicyDialogListener = v -> {
      int id = v.getId();
      if (id == R.id.privacy_policy_decline_buttons) {
        App.get().getMemory().setGDRPCanceled();
        mGDPRDialog.dismiss();
        finishAffinity();
        System.exit(0);
      } else if (id == R.id.privacy_policy_accept) {
        App.get().confirmGdprConsent();
        mGDPRDialog.dismiss();
      }
    };
    content.setOnClickListener(privacyPolicyDialogListener);
    declineLayout.setOnClickListener(privacyPolicyDialogListener);
    accept.setOnClickListener(privacyPolicyDialogListener);

    mGDPRDialog = builder.create();
  }

  /**
   * Restarts in a different way by API level: on Q and later it finishes and starts a fresh task;
   * from M it schedules a relaunch one second later through AlarmManager and finishes; below M it
   * recreates in place.
   */
  private void restartApp() {

    Intent mStartActivity = new Intent(this, MainActivity.class);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      finish();
      startActivity(mStartActivity);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int mPendingIntentId = 123459;
      // The request code identifies this pending intent, and FLAG_CANCEL_CURRENT replaces any
      // earlier one with the same code.
      PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
      mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
      System.gc();
      finish();
    } else {
      // Dismissed first so the dialog window does not survive recreate.
      if (mGDPRDialog != null) {
        mGDPRDialog.dismiss();
      }
      recreate();
    }
  }

}
