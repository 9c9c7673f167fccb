package com.bratevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.bratevia.datalayer.Chord;
import com.bratevia.datalayer.Constants;
import com.bratevia.datalayer.Instrument;
import com.bratevia.datalayer.NotificationPrefs;
import com.bratevia.datalayer.Persistent;
import com.bratevia.notification.NotificationUtils;
import com.bratevia.util.BillingManager;
import com.bratevia.util.LocaleManager;
import com.bratevia.util.MemoryManager;
import com.bratevia.util.SLog;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide holder for the selected notation, instrument, key/type, slash-chord parts and the
 * current chord, reached through App.get().
 */
public class App extends MultiDexApplication {

    private static App sInstance;
    private RequestQueue mVolleyRequestQueue;
    private int mSelectedNotationKey = -1; // inicialmente por defecto un valor negativo indicando que no se ha seleccionado
    private Instrument mInstrument;
    private String mSelectedKey;
    private String mSelectedType;
    private FirebaseAnalytics mAnalytics;
    private MemoryManager mMemoryManager;
    private Chord mActualChord = null;
    private String mSlashedKey;
    private String mSlashedType;
    private String mSlashedAlterKey;
    private OnChordSelected mOnActualChordSelected;

    public static synchronized App get() {
        if (sInstance == null) {
            sInstance = new App();
        }
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other initialisation so that App.get() calls made from the steps
        // below return this instance rather than a bare one.
        sInstance = this;

        //Inicializa la memoria persistente
        Persistent.initialize(this);

        // Iniciamos el billingManager
        BillingManager.initialize(this);

        //Obtenemos la notación
        mSelectedNotationKey = Persistent.getPersistent().selectedNotationKey;

        mVolleyRequestQueue = Volley.newRequestQueue(this);

        //Gestor de memoria: consentimiento gdpr
        mMemoryManager = new MemoryManager(this);

        //notación de teclas - Por defecto en western (EEUU)
        setDefaultKeyNotations();

        MobileAds.initialize(this);
        // Establecemos a que los anuncios estén sin audio
        MobileAds.setAppMuted(true);
        // configuración para anuncios para que en los dispositivos de prueba se vean como test,
        final RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("56D8008DBA744C640A2DBFCEFB12B716",
                        "509384D4530CA3E94CBCB03E3AB61007",
                        "590A05B49A28CDE32B14C085AF9BD7D3",
                        "E5DD193D1AB90B4428BBEB21C860D5C3"))
                .build();
        // Test device IDs make those devices receive test ads instead of live ones.
        MobileAds.setRequestConfiguration(requestConfiguration);

        // Inicializamos los prefs de notificaciones
        NotificationPrefs.initialize();
        // y el boot receiver para las notificaciones
        registerBootReceiver();
    }

    public RequestQueue getVolleyRequestQueue() {
        return mVolleyRequestQueue;
    }

    public int getSelectedNotationKey() {
        return mSelectedNotationKey;
    }

    /**
     * Persists the key before switching the tables, so the next onCreate restores the same
     * notation.
     */
    public void setSelectedNotationKey(int key) {
        mSelectedNotationKey = key;
        Persistent.getPersistent().selectedNotationKey = key;
        Persistent.getPersistent().save();

        // Y seteamos las nuevas notaciones
        setDefaultKeyNotations();
    }

    /**
     * Método que genera los arrays estáticos para alternar notaciones
     */
    public void setDefaultKeyNotations() {


        // Si es negativo no se ha seteado nunca y esto es equivalente a que esté en defecto
        if (mSelectedNotationKey == -1) {
            mSelectedNotationKey = 0;
            // This persists 0 and re-enters setDefaultKeyNotations once. The nested call sees 0
            // and selects the English tables, then this call selects them again.
            setSelectedNotationKey(0);
        }

        // 0: inglés, 1: alemán, 2: solfeo
        switch (mSelectedNotationKey) {

            // Values outside 0–2 match no case and leave the tables Constants already holds.
            case 0:

                Constants.keysNames = Constants.keysNamesEnglish;
                Constants.keysNamesExtended = Constants.keysNamesEnglishExtended;

                break;

            case 1:

                Constants.keysNames = Constants.keysNamesGerman;
                Constants.keysNamesExtended = Constants.keysNamesGermanExtended;

                break;

            case 2:

                Constants.keysNames = Constants.keysNamesSolmization;
                Constants.keysNamesExtended = Constants.keysNamesSolmizationExtended;

                break;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context before it is attached, so resources resolve in
        // the app's chosen language.
        super.attachBaseContext(LocaleManager.setLocale(base));
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applied here so a system-driven configuration change does not replace the app's
        // chosen locale.
        LocaleManager.setLocale(this);
    }

    /**
     * Método para reiniciar la app
     *
     * @param currentActivity Obligatorio
     */
    public void restartApplication(Activity currentActivity) {
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        currentActivity.finish();
        currentActivity.startActivity(mStartActivity);
        // Ends the process after queuing the launch intent. The relaunch then runs onCreate again
        // and rebuilds every static, including Constants and sInstance. The flags start that
        // launch in a fresh task.
        System.exit(0);
    }

    /**
     * Método para guardar el instrumento generado
     *
     * @param instrument
     */
    public void setInstrument(Instrument instrument) {
        // Stored before the tuning check, because the check and getRandomChord below both read
        // mInstrument.
        mInstrument = instrument;

        // Obtenemos los tunings que tiene el instrumento generado, recordar que quiero solo los del modo simple
        List<String> simpleTunings = new LinkedList<String>(mInstrument.getTuningNames(false));
        Gson gson = new Gson();
        SLog.d("setinstrumentss", gson.toJson(simpleTunings));

        // Compruebo si hay persistente que contenga el selectedTuning, si no existe lo inicializo por defecto con "soprano"
        if (Persistent.getPersistent().selectedTuning != null) {
            // Si los tunings simples no lo contienen
            if (!simpleTunings.contains(Persistent.getPersistent().selectedTuning)) {
                // The saved tuning must be one of the simple-mode tuning names. If it is missing
                // or not in that list, it is reset to "soprano" and saved before a random chord is
                // picked.
                Persistent.getPersistent().selectedTuning = "soprano";
                Persistent.getPersistent().save();
            }
        } else {
            Persistent.getPersistent().selectedTuning = "soprano";
            Persistent.getPersistent().save();
        }

        //obtenemos el chord aleatorio de mInstrument
        Chord randomChord = mInstrument.getRandomChord(Persistent.getPersistent().selectedTuning, Persistent.getPersistent().isPro);

        // Sets only the key and type. mActualChord and its listener are left untouched.
        setSelectedChord(randomChord);
    }

    /**
     * Esto puede servir si hay un error y no hay instrument generado anteriormente
     * Obtiene el instrumento generado
     * Si es null es que hubo un error por ello
     */
    public Instrument getInstrument() {
        if (mInstrument == null) {
            // Falls back to an empty Instrument so callers never get null. The event is logged
            // only after GDPR consent.
            mInstrument = new Instrument();
            if (get().getMemory().isGDRPChecked()) {
                getAnalytics().logEvent("Null_object_Instrument", null);
            }
        }
        return mInstrument;
    }

    /**
     * Método que almacena los valores de Key y Type según el chord introducido
     *
     * @param chord objeto de tipo Chord
     */
    public void setSelectedChord(Chord chord) {
        setSelectedKey(chord.getKey());
        setSelectedType(chord.getType());

    }


    public String getSelectedKey() {
        return mSelectedKey;
    }

    public void setSelectedKey(String key) {
        mSelectedKey = key;
    }

    public String getSelectedType() {
        return mSelectedType;
    }

    public void setSelectedType(String type) {
        mSelectedType = type;
    }

    /**
     * Método que devuelve los acordes seleccionados según el tuning y la key y el type
     *
     * @param clazz - Clase a castear los acordes
     * @return Una lista con los acordes
     */
    public List<Chord> getSelected(Class<?> clazz) {
        //Devuelve una lista con el tuning seleccionado
        return mInstrument.getChordsAllTypes(Persistent.getPersistent().selectedTuning, mSelectedKey, mSelectedType, clazz);
    }

    /**
     * Selecciona el chord actual, para futuras referencias
     *
     * @param chord             chord a seleccionar
     * @param checkIntent       se pasa al listener de chord seleccionado
     * @param anyTuningContains se pasa al listener de chord seleccionado
     */
    public void setActualChord(Chord chord, boolean checkIntent, boolean anyTuningContains) {
        // A null chord clears the selected key and type. The listener is still called with that
        // null chord.
        mActualChord = chord;

        //Si es null, borramos todas las selecciones
        if (mActualChord != null) {
            get().setSelectedKey(mActualChord.getKey());
            get().setSelectedType(mActualChord.getType());
        } else {
            get().setSelectedKey(null);
            get().setSelectedType(null);
        }

        if (mOnActualChordSelected != null)
            mOnActualChordSelected.selectedActual(chord, checkIntent, anyTuningContains);
    }

    /**
     * Obtiene el chord seleccionado
     */
    public Chord getActualChord() {
        return mActualChord;
    }

    /**
     * Establece el listener de chord seleccionado
     *
     * @param onChordSelected objeto del interface actual
     */
    public void setOnChordSelected(OnChordSelected onChordSelected) {
        // Only one listener is held, so setting a new one replaces the previous one.
        mOnActualChordSelected = onChordSelected;
    }

    /**
     * Obtiene el memorymanager
     */
    public MemoryManager getMemory() {
        return mMemoryManager;
    }

    /**
     * Método centralizado para establecer consentimiento de Firebase
     */
    public void confirmGdprConsent() {
        // Consent is recorded before Analytics and Crashlytics collection is switched on.
        mMemoryManager.setGDRPChecked();

        // Inicializar Firebase Analytics
        initAnalytics();
        // Inicializar Firebase Crashlytics
        initCrashlytics();
    }

    public void initAnalytics() {
        mAnalytics = FirebaseAnalytics.getInstance(this);
        // Activamos el analytics
        mAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public void initCrashlytics() {
        // Activamos el crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public FirebaseAnalytics getAnalytics() {
        if (mAnalytics == null)
            initAnalytics();
        return mAnalytics;
    }

    /**
     * Envia la info de pantalla para analytics
     *
     * @param activity
     * @param screenName
     */
    public void sendAnalyticsScreen(Activity activity, String screenName) {
        // Screen events are sent only after consent. Analytics is created on first use if
        // confirmGdprConsent has not run in this process.
        if (App.get().getMemory().isGDRPChecked()) {
            if (mAnalytics == null)
                initAnalytics();
            mAnalytics.setCurrentScreen(activity, screenName, null /* class override */);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            mAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void setSlashedKey(String slashedKey) {
        mSlashedKey = slashedKey;
    }

    public String getSlashedKey() {
        return mSlashedKey;
    }

    public void setSlashedType(String slashedType) {
        mSlashedType = slashedType;
    }

    public String getSlashedType() {
        return mSlashedType;
    }

    public void setSlashedAlterKey(String slashedAlterKey) {
        mSlashedAlterKey = slashedAlterKey;
    }

    public String getSlashedAlterKey() {
        return mSlashedAlterKey;
    }

    private void registerBootReceiver() {
        // Crea el canal de notificaciones si hace falta
        NotificationUtils.createNotificationChanelIfNeeded(this);
    }
}
