/*
 * Holds the app-wide constants: ad unit IDs, intent action strings, the foreground notification
 * ID, setting key names, intent extra names, bar position and wallpaper codes, and default setting
 * values. The DATA_KEY strings are the names settings are saved under, as AppPreferencesUtils does
 * with VIP_KEY. DEFALT_VALUE supplies fallbacks for settings not yet saved.
 */
package com.privedex.database;

import android.graphics.Color;

public class Constants {

    public static String ADMOB_APP_ID = "";
    public static String ADMOB_FULL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ADMOB_FULL_START = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ADMOB_NATIVE = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";


    /**
     * Intents are matched by exact string, so each value must match what both sender and receiver
     * use.
     */
    public interface INTENT_ACTION {
        String SHOW_CONTROL_CENTER_ACTION = "com.controlcenter.action.show";
        String STARTFOREGROUND_ACTION = "com.cc.foregroundservice.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.cc.foregroundservice.action.stopforeground";
        String UPDATE_DATA_ACTION = "com.cc.foregroundservice.action.updatedata";
        String UPDATE_WALLPAPER = "com.cc.foregroundservice.action.updatewallapper";
    }

    public static String PACKAGE_NAME = "com.asasinfivetouch.controlcenter";
    public static final String ATT_IOS_PKG = "com.teen.asasitivetouch.easytouch";


    /**
     * Reusing one ID for the foreground notification lets a later notify call replace it rather
     * than add a second one.
     */
    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 101;
    }

    /**
     * The string values, not the field names, are what persists, so changing a value leaves
     * earlier saved data unreachable. Some values differ from their field names; for example,
     * ACTION_DOUBLE is stored as action_left.
     */
    public interface DATA_KEY {
        String IS_NOTIFICATION_KEY = "is_notification";
        String VIP_KEY = "is_premium";
        String IS_LOCK_SCREEN_KEY = "is_lock_screen";
        String IS_UNLOCK_ACTION_CLICK = "is_one_click";
        String ACTION_CLICK = "action_down";
        String IS_UNLOCK_ACTION_DOUBLE_CLICK = "is_double_click";
        String ACTION_DOUBLE = "action_left";
        String IS_UNLOCK_ACTION_LONG_PRESS = "is_long_press";
        String ACTION_LONG_PRESS = "action_long_click";
        String WIDTH = "floatingview_width";
        String HEIGHT = "floatingview_height";
        String FB_ADS_KEY = "fb_ads";
        String LAUNCH_TIME_KEY = "lauch_time";
        String IS_ENABLE_KEY = "is_enable";
        String POSITION_KEY = "bar_position";
        String BACKGROUND_BLUR = "back_ground_blur";
        String BACKGROUND = "back_ground";
        String SHADOW = "shadow";
        String COLOR = "color";
        String HIDE_IN_FULL_SCREEN = "hide_in_full_screen";
        String MARGIN = "floatingview_margin";
        String IS_UNLOCK_ACTION_SWIPE = "is_swipe_up";
        String ACTION_SWIPE = "action_up";
        String MUSIC_APP_PKG = "music_app_package";
        String OPACITY = "floatingview_opacity";
        String MUSIC_APP_ACT="music_app_activity";
        String MUSIC_APP_NAME="music_app_name";
        String IS_BLUR="is_blur";
        String SHOW_ICON_EXTRA="is_show_icon";
        String VIBRATION="vibration";
        String VIBRATION_STRENGTH="vibration_strength";
        /**
         * Per-gesture app package and activity keys, using down, left, long and up suffixes that
         * mirror the click, double-click, long-press and swipe keys above.
         */
        String APP_PKG_CLICK ="app_down";
        String APP_PKG_DOUBLE ="app_left";
        String APP_PKG_LONG ="app_long";
        String APP_PKG_SWIPE ="app_up";
        String APP_ACT_CLICK ="app_activity_down";
        String APP_ACT_DOUBLE ="app_activity_left";
        String APP_ACT_LONG ="app_activity_long";
        String APP_ACT_SWIPE ="app_activity_up";
        String WALLPAPER = "wallpaper_type";
        String LIST_KEY_APP="list_key_app";
    }
    public interface INTENT_EXTRA {
        String ALL_APP_TITLE = "all_app_title";
        String ALL_APP_INDEX_CLICK = "index_click";
    }

    public interface BAR_POSITION {
        int BOTTOM = 0;
        int LEFT = 1;
        int RIGHT = 2;
    }

    public interface WALLPAPER {
        int DEFAULT = 0;
        int CURRENT = 1;
        int CUSTOM = 2;
        int TRANSPARENT = 3;
    }

    /**
     * Click, double-click and long-press fall back to DO_NOTHING_KEY (1029) and swipe falls back
     * to SHOW_PANEL_KEY (1026), so at first only a swipe is bound to an action.
     */
    public interface DEFALT_VALUE{
        int DEFAULT_WIDTH=50;
        int DEFAULT_HEIGHT=25;
        int DEFAULT_MARGIN=5;
        int DEFAULT_ACTION_CLICK=ACTION.DO_NOTHING_KEY;
        int DEFAULT_ACTION_DOUBLE=ACTION.DO_NOTHING_KEY;
        int DEFAULT_ACTION_LONG=ACTION.DO_NOTHING_KEY;
        int DEFAULT_ACTION_SWIPE=ACTION.SHOW_PANEL_KEY;
        boolean DEFAULT_HIDE_IN_FULL_SCREEN=false;
        boolean DEFAULT_SHADOW=true;
        boolean DEFAULT_VIBRATION=true;
        int DEFAULT_VIBRATION_STRENGTH=50;
        /**
         * Parsed once, when the interface is initialised; parseColor treats a six-digit form as
         * fully opaque, so this gives opaque light grey.
         */
        int DEFAULT_COLOR=Color.parseColor("#aaaaaa");
        int DEFAULT_OPACITY=50;
        String DEFAULT_APP="";
    }
}
