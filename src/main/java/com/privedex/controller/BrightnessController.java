/*
 * Reads and writes the system brightness mode, brightness value and screen-off timeout through
 * Settings.System. switchBrighness steps through automatic, low, medium and high and returns which
 * one it chose; getBrighnessImageLevel maps the current state to the same numbers for an icon.
 * Writing these settings needs the app to hold permission to change system settings.
 */
package com.privedex.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class BrightnessController {
    /**
     * Integer division gives 63.
     */
    private static final int BRIGHT_LOW = 255 / 4;
    /**
     * Evaluated left to right, 765 / 5 gives 153.
     */
    private static final int BRIGHT_MEDIUM = 255 * 3 / 5;
    private static final int BRIGHT_HIGH = 255;
    private static final int MAXIMUM_BACKLIGHT = 255;
    private Context mContext;

    /**
     * Timeout choices in milliseconds: 15 s, 30 s, 1 min, 2 min, 5 min and 10 min; the index into
     * this array is what callers pass and get back.
     */
    private int[] screen_timeouts = new int[]{15000, 30000, 60000, 2 * 60000, 5 * 60000, 10 * 60000};

    public BrightnessController(Context context) {
        this.mContext = context;
    }

    // return 0: auto brightness; 1: low 2: medium 3: high
    public int switchBrighness() {
        // Leaving automatic mode always lands on low. In manual mode the value moves to the next
        // step above it; for example 100 is below 153, so it becomes 153 and the method returns 2.
        // At full 255 it switches to automatic.
        if (isAutoBrightness()) {
            setAutoBrightness(false);
            setBrightnessLevel(BRIGHT_LOW);
            return 1;
        } else {
            int level = getBrightnessLevel();
            Log.d("TEST", "Brightness: " + level);
            if (level < BRIGHT_LOW) {
                setBrightnessLevel(BRIGHT_LOW);
                return 1;
            } else if (level < BRIGHT_MEDIUM) {
                setBrightnessLevel(BRIGHT_MEDIUM);
                return 2;
            } else if (level < BRIGHT_HIGH) {
                setBrightnessLevel(BRIGHT_HIGH);
                return 3;
            } else {
                setAutoBrightness(true);
                return 0;
            }
        }
    }

    public int getBrighnessImageLevel() {
        if (isAutoBrightness()) {
            return 0;
        } else {
            int curbrightness = getBrightnessLevel();
            // Values below 63 also give 1 here, since the icon has no step under low.
            if (curbrightness < BRIGHT_MEDIUM) {
                return 1;
            } else if (curbrightness < BRIGHT_HIGH && curbrightness >= BRIGHT_MEDIUM) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    public boolean isAutoBrightness() {
        // If the mode setting is missing the result is false, so the device is treated as manual.
        boolean autoBrightness = false;
        try {
            autoBrightness = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return autoBrightness;
    }

    public void setAutoBrightness(boolean autobrightness) {
        if (autobrightness) {
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    public int getBrightnessLevel() {
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // A missing brightness setting reads as 0, which switchBrighness will raise to low.
            return brightness;
        }
        return brightness;
    }

    public void setBrightnessLevel(int level) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
    }

    public void gotoBrightnessSetting() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setScreenTimeout(int screenTimeout) {

        int value;

        // Indexes 0 to 5 pick from screen_timeouts; anything else, negative numbers included,
        // falls back to 30 seconds.
        switch (screenTimeout) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                value = screen_timeouts[screenTimeout];
                break;
            default:
                value = screen_timeouts[1];
        }
        Settings.System.putInt(mContext.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT,
                value);
    }

    public int getScreenTimeoutIndex() {
        // A missing setting is read as 30 seconds; a value not in screen_timeouts, such as one set
        // elsewhere, gives -1.
        int value = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                screen_timeouts[1]);
        for (int i = 0; i < screen_timeouts.length; i++) {
            if (value == screen_timeouts[i]) return i;
        }
        return -1;
    }
}
