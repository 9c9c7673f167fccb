/*
 * Wraps one private preferences file holding two boolean flags, the GDRP choice and a
 * settings-changed mark; both read false until set.
 */
package com.bratevia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MemoryManager {


    private static final String PREF_NAME = "ukulele_chords_prefs";
    private static final String KEY_GDRP = "key_gdrp";
    private static final String KEY_SETTINGS_CHANGED = "key_settings_changed";

    Context context;

    public SharedPreferences pref;
    // Editor for Shared preferences
    public SharedPreferences.Editor editor;

    /**
     * One editor is kept for the instance. Each setter writes through it with commit, which blocks
     * until the write is stored.
     */
    public MemoryManager(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public boolean isGDRPChecked() {
        return pref.getBoolean(KEY_GDRP, false);
    }

    public void setGDRPChecked() {
        editor.putBoolean(KEY_GDRP, true).commit();
    }

    public void setGDRPCanceled() {
        editor.putBoolean(KEY_GDRP, false).commit();
    }

    public boolean isSettingsChanged() {
        return pref.getBoolean(KEY_SETTINGS_CHANGED, false);
    }

    public void setSettingsChanged(boolean settingsChanged) {
        editor.putBoolean(KEY_SETTINGS_CHANGED, settingsChanged).commit();
    }

}
