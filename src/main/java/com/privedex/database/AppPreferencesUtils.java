/*
 * Reads and writes boolean, int and string settings through a Tray AppPreferences store, mostly
 * via one lazily created instance. The VIP and swipe-unlock helpers go through getInstance, while
 * the lock-screen helpers open a new AppPreferences on each call.
 */
package com.privedex.database;

import android.content.Context;

import net.grandcentrix.tray.AppPreferences;

public class AppPreferencesUtils {
    private AppPreferences appPreferences;
    private static AppPreferencesUtils instance;


    private AppPreferencesUtils(Context context) {
        appPreferences = new AppPreferences(context);
    }

    /**
     * Creates the single instance from the first context passed; contexts on later calls are
     * ignored.
     */
    public static AppPreferencesUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferencesUtils(context);
        }
        return instance;
    }

    /**
     * Defaults to true when the key has never been written, so lock screen counts as on for a
     * fresh install.
     */
    public static boolean isScreenLock(Context context){
        return new AppPreferences(context).getBoolean(Constants.DATA_KEY.IS_LOCK_SCREEN_KEY, true);
    }

    public static void setScreenLock(Context context,boolean isLock){
        new AppPreferences(context).put(Constants.DATA_KEY.IS_LOCK_SCREEN_KEY,isLock);
    }

    public static boolean isVIP(Context context) {
        return getInstance(context).getBoolean(Constants.DATA_KEY.VIP_KEY, false);
    }

    /**
     * True if either the VIP flag or the swipe-unlock flag is set. Both default to false, so a
     * fresh install returns false, while a VIP user gets true whatever the swipe flag holds.
     */
    public static boolean isSwipeUnlock(Context context) {
        return getInstance(context).getBoolean(Constants.DATA_KEY.VIP_KEY, false) || getInstance(context).getBoolean(Constants.DATA_KEY.IS_UNLOCK_ACTION_SWIPE, false);

    }

    public static void setVIP(Context context, boolean vip) {
        getInstance(context).setBoolean(Constants.DATA_KEY.VIP_KEY, vip);
    }

    public boolean getBoolean(String KEY, boolean DEFAULT_VALUE) {
        return appPreferences.getBoolean(KEY, DEFAULT_VALUE);
    }

    public void setBoolean(String KEY, boolean VALUE) {
        appPreferences.put(KEY, VALUE);
    }

    public int getInt(String KEY, int DEFAULT_VALUE) {
        return appPreferences.getInt(KEY, DEFAULT_VALUE);
    }

    public void setInt(String KEY, int VALUE) {
        appPreferences.put(KEY, VALUE);
    }

    public String getString(String KEY, String DEFALT_VALUE) {
        return appPreferences.getString(KEY, DEFALT_VALUE);
    }

    public void setString(String KEY, String VALUE) {
        appPreferences.put(KEY, VALUE);
    }

}
