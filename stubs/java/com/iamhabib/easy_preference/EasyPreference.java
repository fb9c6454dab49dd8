// Stand-in for the EasyPreference library (not served): chainable access to the default
// SharedPreferences; add* calls collect edits that save() commits at once.
package com.iamhabib.easy_preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class EasyPreference {
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    private EasyPreference(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public static EasyPreference with(Context context) {
        return new EasyPreference(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public EasyPreference addBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public EasyPreference addInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public void save() {
        editor.commit();
    }
}
