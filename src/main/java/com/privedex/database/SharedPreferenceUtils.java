/*
 * Wraps one private SharedPreferences file named SharedPreferenceUtils behind a lazily created
 * instance. Its typed setters save each change at once.
 */
package com.privedex.database;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {
    private static String PREF_KEY = "SharedPreferenceUtils";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static SharedPreferenceUtils instance;


    /**
     * The editor is created once here and reused by every setter.
     */
    private  SharedPreferenceUtils(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

    }

    public static SharedPreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceUtils(context);
        }
        return instance;
    }

    /**
     * commit writes synchronously and blocks the calling thread until the value is saved.
     */
    public void setInt(String KEY, int VALUES) {
        editor.putInt(KEY, VALUES);
        editor.commit();

    }

    public void setBoolean(String KEY, boolean VALUES) {
        editor.putBoolean(KEY, VALUES);
        editor.commit();
    }


    public void setString(String KEY, String VALUES) {
        editor.putString(KEY, VALUES);
        editor.commit();
    }


    /**
     * The getters return DEFAULT_VALUE when the key is absent; a key stored with a different type
     * makes the getter throw ClassCastException.
     */
    public String getString(String KEY, String DEFAULT_VALUE) {
        return sharedPreferences.getString(KEY, DEFAULT_VALUE);
    }


    public int getInt(String KEY, int DEFAULT_VALUE) {
        return sharedPreferences.getInt(KEY, DEFAULT_VALUE);
    }


    public boolean getBoolean(String KEY, boolean DEFAULT_VALUE) {
        return sharedPreferences.getBoolean(KEY, DEFAULT_VALUE);
    }

}
