/*
 * Keeps app state that must survive process death as one JSON file in a private app directory,
 * loaded into a lazily created singleton. initialize reads the file with Gson or writes fresh
 * defaults, and save rewrites the file from the singleton. Both depend on the static context being
 * set first. Static helpers read the raw file, read only the language index, or overwrite the file
 * with defaults without touching the singleton. Gson skips static fields, so instance and context
 * are never written.
 */
package com.bratevia.datalayer;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.bratevia.App;
import com.bratevia.R;
import com.bratevia.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class serves to save permanent data (also in case the application is killed).
 */
public class Persistent {
    private static final String PERSISTENT_FILE = "chordsdata.json";
    private static final String PERSISTENT_PATH = "bratevia";
    private static Persistent instance;
    private static Context context;
    public int currentFreePackageVersion, currentProPackageVersion;
    public boolean isPro;
    public boolean openFromNotification;
    public String selectedTuning;
    public int selectedNotationKey;
    public boolean rightHanded;

    public int displayType;
    public boolean firstStart = true;
    public SamplesIdentity samplesIdentity;
    public int language;
    public Favourites favourites;

    /**
     * Gson uses this no-argument constructor when parsing, so any field missing from the saved
     * JSON keeps the value set here; for example, a file without a language field reads back as 0.
     */
    public Persistent() {
        this.currentFreePackageVersion = 0;
        this.currentProPackageVersion = 0;

        this.selectedTuning = "soprano";
        this.selectedNotationKey = -1;
        this.rightHanded = true;
        this.isPro = false;
        this.openFromNotification = false;
        this.displayType = Utils.DISPLAYTYPE_NOTES;

        this.samplesIdentity = null;
        this.language = 0;

        this.favourites = new Favourites();
    }


    /**
     * Lazily initialises from the application context on first use.
     */
    public static Persistent getPersistent() {
        if (instance == null)
            initialize(App.get().getApplicationContext());
        return instance;
    }

    /**
     * Reads saved state. A missing file, one that parses to null (for example an empty file) or
     * one that does not parse is replaced by freshly saved defaults.
     */
    public static void initialize(Context context) {
        // load up our data
        File path = context.getDir(PERSISTENT_PATH, Context.MODE_PRIVATE);
        File file;
        if (path.exists() && (file = new File(path, PERSISTENT_FILE)).exists()) {
            try (FileReader reader = new FileReader(file)) {
                Gson gson = new GsonBuilder().create();
                instance = gson.fromJson(reader, Persistent.class);
                if (instance == null) {
                    instance = new Persistent();
                    // context must be set before save(), which resolves the directory through it.
                    Persistent.context = context;
                    instance.save();
                }
                Persistent.context = context;
                return;
            } catch (IOException | JsonParseException ignored) {
            }
        }
        // data file doesn't exist or can't be read, create a new, empty instance
        instance = new Persistent();
        Persistent.context = context;
        instance.save();
    }

    /**
     * Always writes the singleton rather than this object; a null singleton is replaced by
     * defaults first. The old file is deleted before writing, and an IOException is only printed,
     * so a failed write can leave no file behind.
     */
    public void save() {
        if (instance == null)
            instance = new Persistent();

        File path = context.getDir(PERSISTENT_PATH, Context.MODE_PRIVATE);
        if (!path.exists())
            path.mkdirs();
        File file = new File(path, PERSISTENT_FILE);
        try {
            file.delete();
            Gson gson = new GsonBuilder().create();
            try (FileWriter writer = new FileWriter(file)) {
                gson.toJson(instance, writer);
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True once either package version differs from the constructor's 0.
     */
    public boolean hasPackages() {
        return (currentFreePackageVersion != 0 || currentProPackageVersion != 0);
    }

    /**
     * Every line, the last included, is followed by "\n", so the result ends in a newline and any
     * line break read by readLine comes back as "\n".
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    /**
     * Loads the samples.json asset once, then saves the whole singleton so the parsed map is
     * stored in the state file. On an IOException the field stays null and null is returned; an
     * analytics event is logged only when isGDRPChecked returns true.
     */
    public SamplesIdentity getSamplesIndentity(Context context) {
        if (samplesIdentity == null) {
            final Gson gson = new GsonBuilder().create();
            try (InputStreamReader reader = new InputStreamReader(context.getAssets()
                        .open("samples.json"))) {
                samplesIdentity = gson.fromJson(reader, SamplesIdentity.class);
                save();
            } catch (IOException e) {

                String samplesIdentityStr = "null";
                if (samplesIdentity != null)
                    samplesIdentityStr = samplesIdentity.toString();

                if (App.get().getMemory().isGDRPChecked()) {
                    Bundle params = new Bundle();
                    params.putString("Exception", e.toString());
                    params.putString("samplesIdentity", samplesIdentityStr);
                    App.get().getAnalytics().logEvent("Null_object_samplesIdentity", params);
                }
            }
        }
        return samplesIdentity;
    }



    /**
     * Reads only the language index straight from the file, without touching the singleton.
     * Without a file, or with an empty or unparsable one, the first code is used. An index beyond
     * the array throws.
     */
    public static String getCurrentLanguageCode(Context context) {
        File path = context.getDir(PERSISTENT_PATH, Context.MODE_PRIVATE);

        String language[] = context.getResources().getStringArray(R.array.languagesCodes);

        File file;
        if (path.exists() && (file = new File(path, PERSISTENT_FILE)).exists()) {
            try (FileReader reader = new FileReader(file)) {
                Gson gson = new Gson();
                Persistent saved = gson.fromJson(reader, Persistent.class);
                // A parsed file lacking a language field gives index 0 through the constructor
                // default.
                return language[saved == null ? 0 : saved.language];
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }


        }
        return language[0];
    }

    /**
     * Overwrites the file with a default-constructed object, so the stored language index and
     * every other saved field return to their defaults. The in-memory singleton is untouched, and
     * its next save() writes its own values back.
     */
    public static void setCurrentLanguageCode(Context context) {
        File path = context.getDir(PERSISTENT_PATH, Context.MODE_PRIVATE);
        if (!path.exists())
            path.mkdirs();
        File file = new File(path, PERSISTENT_FILE);
        try {
            file.delete();
            Gson gson = new GsonBuilder().create();
            try (FileWriter writer = new FileWriter(file)) {

                Persistent persistent = new Persistent();

                gson.toJson(persistent, writer);
                writer.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns the file's text with each line ending in "\n", or an empty string when the file is
     * missing or a read fails.
     */
    public static String getFileContents(Context context) {
        File path = context.getDir(PERSISTENT_PATH, Context.MODE_PRIVATE);

        File file;
        if (path.exists() && (file = new File(path, PERSISTENT_FILE)).exists()) {
            try {
                BufferedReader oBufReader = new BufferedReader(new FileReader(file));
                StringBuilder sb = new StringBuilder();
                String sLine = null;
                while ((sLine = oBufReader.readLine()) != null) {
                    sb.append(sLine).append("\n");
                }
                oBufReader.close();
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return "";

            }
        }
        return "";
    }

    /**
     * True when at least one favourite chord is stored or isPro is set; getPersistent may first
     * load or create the state.
     */
    public static boolean canUseFavoriteChordsFeature() {

        Persistent persistent = Persistent.getPersistent();

        boolean canUseFavoriteChordsFeature = false;

        if (persistent.favourites.chords.size() > 0)
            canUseFavoriteChordsFeature = true;

        if (persistent.isPro)
            canUseFavoriteChordsFeature = true;

        return canUseFavoriteChordsFeature;
    }

}
