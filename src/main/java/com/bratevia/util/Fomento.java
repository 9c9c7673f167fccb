/*
 * Loads and shows full-screen interstitial ads through a shared instance created on first use, and
 * skips every step for pro users. The splash path loads and shows at once, then tells the
 * SplashActivity to move on when the ad fails to load, fails to show or is dismissed. The in-app
 * path preloads with initInterstitial and shows later with showInterstitial. Both paths share
 * mInterstitialAd, the full-screen callback and the communicator, which is set only when a
 * SplashActivity calls initAndShowInterstitial.
 */
package com.bratevia.util;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bratevia.R;
import com.bratevia.SplashActivity;
import com.bratevia.datalayer.Persistent;

public class Fomento {

    public interface AdNotShowingCommunicator {
        void showNextScreen();
    }

    /**
     * Holds the last SplashActivity passed in; each call through it is guarded by an instanceof
     * check on the current activity.
     */
    private AdNotShowingCommunicator communicator;

    private static Fomento sUniqueInstance;

    /**
     * Set by the first load result on the splash path. While it stays true, later load results on
     * that path are ignored, so the splash ad is shown or given up only once.
     */
    public boolean adDoneLoading = false;

    public static Fomento get() {

        if (sUniqueInstance == null) {
            sUniqueInstance = new Fomento();
        }

        return sUniqueInstance;
    }

    private InterstitialAd mInterstitialAd;


    public void initAndShowInterstitial(Activity activity) {

        if (activity instanceof SplashActivity) {
            communicator = (SplashActivity) activity;
        }

        SLog.d("initAndShowInterstitial");

        FirebaseCrashlytics.getInstance().log("initAndShowInterstitial");

        // Pro users get neither a load nor a showNextScreen call from this method.
        if (Persistent.getPersistent().isPro) {

            FirebaseCrashlytics.getInstance().log("Persistent.getPersistent().isPro");

            return;
        }

        InterstitialAd.load(activity, activity.getResources().getString(R.string.adMobInterstitialId),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);

                        if (adDoneLoading) { return; }

                        adDoneLoading = true;

                        SLog.d("initAndShowInterstitial : Load success!");
                        mInterstitialAd = interstitialAd;

                        FirebaseCrashlytics.getInstance().log("initAndShowInterstitial : Load success!");

                        setFullScreenCallback(activity);

                        // The ad is shown as soon as it loads, unlike in initInterstitial. A shown
                        // ad is spent, so it is not kept for showInterstitial.
                        mInterstitialAd.show(activity);
                        mInterstitialAd = null;

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        if (adDoneLoading) { return; }

                        adDoneLoading = true;

                        mInterstitialAd = null;

                        FirebaseCrashlytics.getInstance().log("Splash Screen interstitial: Load failed!");

                        // A failed splash load goes on to the next screen at once, since there is
                        // no ad to wait for.
                        if (activity instanceof SplashActivity) {

                            communicator.showNextScreen();
                        }
                    }
                });

    }

    /**
     * Attaches the dismissal and failure handlers to the current mInterstitialAd, so it must run
     * after a load succeeds and before show. Both handlers move the splash on only when the
     * activity captured at load time is a SplashActivity; for other activities they only log.
     */
    private void setFullScreenCallback(Activity activity) {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);

                FirebaseCrashlytics.getInstance().log("onAdFailedToShowFullScreenContent");

                if (activity instanceof SplashActivity) {

                    communicator.showNextScreen();
                }
            }
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();


                FirebaseCrashlytics.getInstance().log("onAdDismissedFullScreenContent");

                if (activity instanceof SplashActivity) {

                    communicator.showNextScreen();
                }
            }
        });
    }

    /**
     * Preloads an ad for showInterstitial without showing it; a successful load replaces any ad
     * already held.
     */
    public void initInterstitial(Activity activity) {

        SLog.d("initInterstitial");

        FirebaseCrashlytics.getInstance().log("initInterstitial");

        if (Persistent.getPersistent().isPro) {
            return;
        }

        InterstitialAd.load(activity, activity.getResources().getString(R.string.adMobInterstitialId),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);

                        SLog.d("initAndShowInterstitial : Load success!");
                        mInterstitialAd = interstitialAd;


                        FirebaseCrashlytics.getInstance().log("initAndShowInterstitial : Load success!");

                        setFullScreenCallback(activity);

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        mInterstitialAd = null;

                        FirebaseCrashlytics.getInstance().log("Splash Screen interstitial: Load failed!");

                        // Only a SplashActivity moves on here; other activities just lose the ad
                        // until the next showInterstitial call reloads.
                        if (activity instanceof SplashActivity) {

                            communicator.showNextScreen();
                        }
                    }
                });

    }

    public void showInterstitial(Activity activity) {

        SLog.d("showInterstitial");

        FirebaseCrashlytics.getInstance().log("showInterstitial");

        if (Persistent.getPersistent().isPro) {
            return;
        }

        // With no ad loaded, this only starts a load and shows nothing now. A later call can then
        // show it. A shown ad is spent and dropped, so the next call loads a new one.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            mInterstitialAd = null;
            // Showing an ad clears openFromNotification and saves the change.
            Persistent.getPersistent().openFromNotification = false;
            Persistent.getPersistent().save();
        } else {
            initInterstitial(activity);
        }
    }
}
