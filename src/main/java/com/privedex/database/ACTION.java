/*
 * Defines integer keys for the control-center actions and builds ActionItem objects and label maps
 * from them. init(Context) must run first: it stores the context that getDrawableByID uses and
 * creates the shared static ActionItem fields. Until then those fields are null, so getActionList
 * would return a list of nulls. getActionList builds the tile list from those fields, and
 * getActionMap gives the labels for the keys a gesture can be bound to.
 */
package com.privedex.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.datamodel.ActionItem;
import com.privedex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Silences the lint hint to use SparseArray for the Integer-keyed HashMap built in getActionMap.
 */
@SuppressLint("UseSparseArrays")
public class ACTION {
    /**
     * Built-in keys run consecutively from 1000 to 1032 and each must stay unique, since
     * getActionMap and the gesture defaults in Constants use them as identifiers.
     */
    public static final int CLOCK_KEY = 1000;
    public static final int CALCULATOR_KEY = 1001;
    public static final int LOCK_KEY = 1002;
    public static final int FAVOR_KEY = 1003;
    public static final int LOCATION_KEY = 1004;
    public static final int WIFI_KEY = 1005;
    public static final int AIRPLANE_KEY = 1006;
    public static final int BLUETOOTH_KEY = 1007;
    public static final int ROTE_KEY = 1008;
    public static final int CLEAN_RAM_KEY = 1009;
    public static final int FLASHLIGHT_KEY = 1010;
    public static final int BACK_SETTING_KEY = 1011;
    public static final int SOUND_MODE_KEY = 1012;
    public static final int ADD_APP_KEY = 1013;
    public static final int BACK_FAVOR_KEY = 1014;
    public static final int VOLUME_UP_KEY = 1015;
    public static final int VOLUME_DOWN_KEY = 1016;
    public static final int BRIGHT_KEY = 1017;
    public static final int NOTIFICATION_KEY = 1018;
    public static final int RECENT_KEY = 1019;
    public static final int APP_DRAWER_KEY = 1020;
    public static final int SCREENSHOT_KEY = 1021;
    public static final int BACK_ACTION_KEY = 1022;
    public static final int POWER_KEY = 1023;
    public static final int SOUND_KEY = 1024;
    public static final int MOBILE_DATA_KEY = 1025;
    public static final int SHOW_PANEL_KEY = 1026;
    public static final int HIDE_BUTTON_KEY = 1027;
    public static final int CAMERA_KEY = 1028;
    public static final int DO_NOTHING_KEY = 1029;
    public static final int HOME_KEY = 1030;
    public static final int QUICK_SETTING_KEY = 1031;
    public static final int RECORD_SCREEN_KEY = 1032;


    /**
     * Sits apart from the 1000 to 1032 block, so it cannot clash with any built-in key.
     */
    public static final int LAUNCH_APP_KEY = 2000;
    /**
     * Holds the eight keys that getActionMap also labels, in the same order; the map's two extra
     * entries, screenshot and screen recording, are not in this array.
     */
    public static int[] key_action_arr = {DO_NOTHING_KEY, SHOW_PANEL_KEY, HOME_KEY, RECENT_KEY, BACK_ACTION_KEY, NOTIFICATION_KEY, QUICK_SETTING_KEY, POWER_KEY};

    /**
     * Held statically after init so getDrawableByID can resolve resources later; it is null until
     * init runs.
     */
    private static Context mContext;

    public static ActionItem FLASHLIGHT;
    public static ActionItem CLOCK;
    public static ActionItem CALCULATOR;
    public static ActionItem CAMERA;
    public static ActionItem SCREENSHOT;
    public static ActionItem RECORD_SCREEN;
    public static ActionItem NONE;


    /**
     * Replaces all six tile items on each call, so a second call rebuilds them from the new
     * context.
     */
    public static void init(Context context) {
        mContext = context;
        FLASHLIGHT = new ActionItem(FLASHLIGHT_KEY, "Flashlight", getDrawableByID(R.drawable.level_list_flashlight));
        CLOCK = new ActionItem(CLOCK_KEY, "Clock", getDrawableByID(R.drawable.ic_clock));
        CALCULATOR = new ActionItem(CALCULATOR_KEY, "Calculator", getDrawableByID(R.drawable.ic_calculator));
        CAMERA = new ActionItem(CAMERA_KEY, "Camera", getDrawableByID(R.drawable.ic_camera));
        SCREENSHOT = new ActionItem(SCREENSHOT_KEY, "Screenshot", getDrawableByID(R.drawable.ic_screenshot));
        RECORD_SCREEN = new ActionItem(RECORD_SCREEN_KEY, "Screen Recording", getDrawableByID(R.drawable.ic_action_screen_recording));
    }

    /**
     * Returns a new list on each call with four items, or six when Utils.isAndroid21() is true,
     * which appends screenshot and screen recording.
     */
    public static ArrayList<ActionItem> getActionList() {
        ArrayList<ActionItem> results = new ArrayList<>();

        results.add(FLASHLIGHT);
        results.add(CLOCK);
        results.add(CALCULATOR);
        results.add(CAMERA);

        if (Utils.isAndroid21()) {
            results.add(SCREENSHOT);
            results.add(RECORD_SCREEN);
        }

        return results;

    }

    public static Drawable getDrawableByID(int id) {
        return ContextCompat.getDrawable(mContext, id);
    }

    /**
     * Builds a fresh map of ten key-to-label entries on each call; a key outside them, such as
     * CLOCK_KEY (1000), looks up as null.
     */
    public static HashMap<Integer, String> getActionMap() {
        HashMap<Integer, String> hashMap = new HashMap<>();
        hashMap.put(DO_NOTHING_KEY, "None");
        hashMap.put(SHOW_PANEL_KEY, "Show Control Center");
        hashMap.put(HOME_KEY, "Home");
        hashMap.put(RECENT_KEY, "Recent");
        hashMap.put(BACK_ACTION_KEY, "Back");
        hashMap.put(NOTIFICATION_KEY, "Pull down notification");
        hashMap.put(QUICK_SETTING_KEY, "Quick setting");
        hashMap.put(POWER_KEY, "Power menu");
        hashMap.put(SCREENSHOT_KEY, "Screenshot");
        hashMap.put(RECORD_SCREEN_KEY, "Screen Recording");


        return hashMap;
    }
}
