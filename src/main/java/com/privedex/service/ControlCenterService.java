/*
 * Keeps a foreground service running that puts a small coloured bar on screen as a system overlay.
 * Taps, double taps, long presses and swipes on the bar run actions chosen in preferences, such as
 * opening a full-screen control panel or asking the accessibility service for a global action.
 * onCreate builds the bar, its gesture listeners, the ongoing notification and, when
 * write-settings permission is held, the panel view. onStartCommand then either handles one of
 * several control actions or, on a plain start, attaches the bar styled from preferences and moves
 * the service to the foreground. Public getters expose the wallpaper bitmaps, favourite actions,
 * track item and music controller that this service loads.
 */
package com.privedex.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.activity.BackgroundActivity;
import com.privedex.activity.ControlCenterView;
import com.privedex.activity.HideIconActivity;
import com.privedex.activity.MainActivity;
import com.privedex.activity.ScreenShotActivity;
import com.privedex.activity.ShowIconActivity;
import com.privedex.activity.SplashActivity;
import com.privedex.controller.Controller;
import com.privedex.controller.MusicController;
import com.privedex.database.ACTION;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.Constants;
import com.privedex.database.FileUtils;
import com.privedex.datamodel.ActionItem;
import com.privedex.datamodel.GestureListener;
import com.privedex.datamodel.OnSwipeTouchListener;
import com.privedex.datamodel.TrackItem;
import com.privedex.lockscreen.ScreenOnOffReceiver;
import com.privedex.lockscreen.ScreenOnOffService;
import com.privedex.receiver.MusicControllerReceiver;
import com.privedex.util.AppUtils;
import com.privedex.util.ToastUtils;
import com.privedex.util.Utils;
import com.privedex.xhomebarview.floatingview.FloatingView;
import com.privedex.xhomebarview.floatingview.FloatingViewListener;
import com.privedex.xhomebarview.floatingview.FloatingViewManager;

import java.util.ArrayList;

/**
 * Acts as the panel's back-button listener and as the floating-view manager's listener, so both
 * call back into this instance.
 */
public class ControlCenterService extends Service implements FloatingViewListener, ControlCenterView.BackButtonListener {
    public static String TAG = "ControlCenterService";
    public static String INTENT_FLOATING = "floating";
    /**
     * Assigned to the notification only on Android 8.0 and later, after the channel has been
     * created.
     */
    public static final String CHANNEL_ID = "cc_channel_01";
    /**
     * Base64 text of the saved wallpaper, read by loadWallpaper; an empty string means nothing is
     * stored and the bitmaps are left as they were.
     */
    public String str_wallpaper;
    public String str_wallpaper_blur;
    private FloatingView mFloatingView;
    private FloatingViewManager mFloatingViewManager;
    private FrameLayout mFloatingViewIconContainer;
    private ImageView mFloatingViewIcon;
    private FloatingViewManager.Options options;
    SmartApplication mApp;
    private Controller mController;
    private MusicController musicController;
    private WindowManager windowManager;
    private DisplayMetrics mMetrics;
    private WindowManager.LayoutParams paramsPopup,params;
    private Bitmap bmWallpaper;
    private Bitmap bmWallpaperBlur;
    private Notification notificationShow;
    private Notification notificationHide;
    private int indexBrightness, indexSetting, indexSound, indexFavor;
    private boolean mAutomaticBrightAvailable;
    private Vibrator vibrator;
    int displayVibrationStrength;
    /**
     * Starts true and is overwritten from the "vibration" preference on each full start; when
     * true, every touch-down on the bar vibrates for 30 ms.
     */
    boolean displayVibration = true;
    /**
     * Created along with the service. It is registered in onCreate and again in showControlCenter,
     * and unregistered in onDestroy.
     */
    private MusicControllerReceiver musicControllerReceiver = new MusicControllerReceiver(this);
    /**
     * Replaced, not cleared, on each data reload with the list held by the application object, so
     * callers of getActionListFavor see whichever list was assigned last.
     */
    private ArrayList<ActionItem> mActionListFavor = new ArrayList<>();
    private TrackItem trackItem;
    private int screenHeight, screenWidth;
    int iconWidth,iconHeight;
    int displayTheme;
    int displayWidth;
    int displayMargin;
    int displayColor;
    int displayHeight;
    int displayOpacity;
    boolean displayHideFullScreen;
    boolean displayShadow;
    /**
     * Read from "bar_position", with bottom as the default; it chooses the bar's icon and is
     * passed to the floating view's layout.
     */
    int displayPosition;
    private ControlCenterView controlCenterView;

    public int getDisplayPosition() {
        return displayPosition;
    }

    public ControlCenterView getControlCenterView() {
        return controlCenterView;
    }

    private Handler hideHandler;
    private Runnable hideRunnable;
    private static final int TYPE_UP = 1, TYPE_DOWN = 2, TYPE_LEFT = 3, TYPE_RIGHT = 4, TYPE_LONG = 5;
    private int mCurrentType = TYPE_UP;
    private boolean isMoving = false;
    public TrackItem getTrackItem() {
        return trackItem;
    }
    private static final float MOVE_THRESHOLD_DP = 24;
    public MusicController getMusicController() {
        return musicController;
    }

    LayoutAnimationController animControllerRight, animControllerLeft,animControllerFadeOut, animControllerFadeIn;
    Animation action_animation;

    public Bitmap getBmWallpaper() {
        return bmWallpaper;
    }

    public Bitmap getBmWallpaperBlur() {
        return bmWallpaperBlur;
    }

    public ArrayList<ActionItem> getActionListFavor() {
        return mActionListFavor;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Shows the bar by default when the intent is null or carries no "is_show_icon" extra.
        boolean isShowIcon = true;
        if (intent != null) {
            isShowIcon = intent.getBooleanExtra("is_show_icon", true);
        }
        // The cast only works if the manifest names SmartApplication as the application class; any
        // other class throws ClassCastException here.
        mApp = (SmartApplication) getApplicationContext();
        if (intent != null && intent.getAction() != null && intent.getAction().equals(
                "com.cc.foregroundservice.action.stopforeground")) {
            Log.i(TAG, "Stop Service");
            // Removes the foreground notification before stopping. START_STICKY is still returned,
            // as on every other path.
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(
                "com.cc.foregroundservice.action.updatedata")) {
            Log.i(TAG, "Update Service DATA");
            // Reloads the application's lists and takes the favourites list again, so the field
            // matches the reload.
            mApp.loadDataList();
            mActionListFavor = mApp.getActionListFavor();
            return START_STICKY;
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(
                "com.cc.foregroundservice.action.updatewallapper")) {
            Log.i(TAG, "Update Wallaper");
            loadWallpaper();
            return START_STICKY;
        }
        // Every full start also starts the screen on/off service; starting an already running
        // service only delivers another start command to it.
        startService(new Intent(ControlCenterService.this, ScreenOnOffService.class));



        initView();
        Log.i(TAG, "Received Start Foreground Intent ");

        loadWallpaper();

        mApp.loadDataList();
        mActionListFavor = mApp.getActionListFavor();
        // Both the overlay permission and write-settings permission are required. If either is
        // missing the service stops itself before any preference is read or the notification is
        // shown.
        if (MainActivity.isSystemAlertPermissionGranted(this)&&AppUtils.checkIsCanWriteSetting(this)) {
            try {
                mFloatingViewManager.addViewToWindow(mFloatingView, options);
                mFloatingView.setScale(1f);
            } catch (Exception e) {
                e.printStackTrace();
                mFloatingViewManager.removeAllViewToWindow();
                mFloatingViewManager.addViewToWindow(mFloatingView, options);
                mFloatingView.setScale(1f);
            }
        } else {
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }

        // Style preferences are read only after the bar is attached, and each start reads them
        // again, so changes take effect on the next plain start.
        displayHideFullScreen = AppPreferencesUtils.getInstance(this).getBoolean("hide_in_full_screen", false);
        displayShadow = AppPreferencesUtils.getInstance(this).getBoolean("shadow", true);
        displayVibration = AppPreferencesUtils.getInstance(this).getBoolean("vibration", true);
        displayVibrationStrength = AppPreferencesUtils.getInstance(this).getInt("vibration_strength",Constants.DEFALT_VALUE.DEFAULT_VIBRATION_STRENGTH);
        displayWidth = AppPreferencesUtils.getInstance(this).getInt("floatingview_width", Constants.DEFALT_VALUE.DEFAULT_WIDTH);
        displayHeight = AppPreferencesUtils.getInstance(this).getInt("floatingview_height", Constants.DEFALT_VALUE.DEFAULT_HEIGHT);
        displayMargin = AppPreferencesUtils.getInstance(this).getInt("floatingview_margin", Constants.DEFALT_VALUE.DEFAULT_MARGIN);
        displayColor = AppPreferencesUtils.getInstance(this).getInt("color", Constants.DEFALT_VALUE.DEFAULT_COLOR);
        displayOpacity = AppPreferencesUtils.getInstance(this).getInt("floatingview_opacity", Constants.DEFALT_VALUE.DEFAULT_OPACITY);
        displayPosition = AppPreferencesUtils.getInstance(this).getInt("bar_position", Constants.BAR_POSITION.BOTTOM);
        // Applies size, margin, opacity and position to the bar in one call, before the icon and
        // display mode are chosen.
        mFloatingView.updateDisplay(displayWidth, displayHeight, displayMargin, displayOpacity,displayPosition);
        // Any position value other than RIGHT or LEFT, including an unknown one, falls through to
        // the bottom bar drawable.
        if (displayPosition == Constants.BAR_POSITION.RIGHT) {
            mFloatingViewIcon.setImageResource(R.drawable.cc_bar_right);
        } else if (displayPosition == Constants.BAR_POSITION.LEFT) {
            mFloatingViewIcon.setImageResource(R.drawable.cc_bar_left);
        } else {
            mFloatingViewIcon.setImageResource(R.drawable.cc_bar_bottom);
        }
        if (displayHideFullScreen) {
            mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_HIDE_FULLSCREEN);
        } else {
            mFloatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
        }

        // The cast needs every bar drawable above to be a GradientDrawable shape; setColor then
        // fills that shape with the "color" preference.
        GradientDrawable drawable = (GradientDrawable) mFloatingViewIcon.getDrawable();
        drawable.setColor(displayColor);


        // Uses the notification built once in onCreate, so it is not rebuilt on later starts.
        startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notificationShow);
        // When the start asks for no icon, the bar that was just attached is taken off again, and
        // only the notification remains visible.
        if (!isShowIcon) {
            hidenIconToNotification();
        }
        // The show action also saves "is_enable" as true before opening the panel.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.controlcenter.action.show")) {
            AppPreferencesUtils.getInstance(this).setBoolean("is_enable",true);
            showControlCenter();
        }
        return START_STICKY;
    }

    /**
     * Calls destroyView to remove the manager's views and the parent view, then removes the bar
     * directly. IllegalArgumentException, which the window manager throws for a view that isn't
     * attached, is logged and skipped.
     */
    public void hidenIconToNotification() {
        destroyView();
        try {
            windowManager.removeView(mFloatingView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        trackItem = new TrackItem();
        mController = Controller.getInstance(this);
        musicController = new MusicController(this);
        // On Lollipop and later the music receiver is registered only when notification access has
        // been granted; older versions register it without that check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (AppUtils.checkIsNotificationAccess(this))
                musicController.registerMusic(musicControllerReceiver);
        } else {
            musicController.registerMusic(musicControllerReceiver);
        }
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        initNotification();

        // Inflated with no parent, so the layout's root becomes a standalone view that is then
        // added into the floating view.
        mFloatingViewIconContainer = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.floatingview_layout, null, false);
        mFloatingViewIcon = (ImageView) mFloatingViewIconContainer.findViewById(R.id.floatingview_icon);



        mFloatingView = new FloatingView(this);
        mFloatingView.addView(mFloatingViewIconContainer);
        mFloatingView.setOnClickListener(new GestureListener() {
            @Override
            public void onViewDoubleClick(FloatingView view) {
                Log.d("TEST", "Double Click");
                if(AppPreferencesUtils.isVIP(ControlCenterService.this) || AppPreferencesUtils.getInstance(ControlCenterService.this).getBoolean("is_double_click",false))
                    doAction(AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_left", Constants.DEFALT_VALUE.DEFAULT_ACTION_DOUBLE));
            }

            @Override
            public void onViewClick(FloatingView view) {

                Log.d("TEST", "Click Click");
                if(AppPreferencesUtils.isVIP(ControlCenterService.this) || AppPreferencesUtils.getInstance(ControlCenterService.this).getBoolean("is_one_click",false))
                    doAction(AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_down", Constants.DEFALT_VALUE.DEFAULT_ACTION_CLICK));
            }
        });
        mFloatingView.setOnLongPressListener(new FloatingView.OnLongPressListener() {
            @Override public void onLongPress(FloatingView argView) {
                Log.d("TEST", "Long Press");
                // A long press reads "action_long_click". A stored DO_NOTHING value skips the
                // call, so the view is not marked as long-pressed either.
                int action = AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_long_click", Constants.DEFALT_VALUE.DEFAULT_ACTION_LONG);
                if (action != ACTION.DO_NOTHING_KEY) {
                    // Marks the view as long-pressed before the action runs.
                    argView.setIsLongPressed(true);
                    doAction(action);
                }
            }
        });

        mFloatingView.setOnMoveAcceptedListener(new FloatingView.OnMoveAcceptedListener() {
            @Override
            public void onMoveAccepted(MotionEvent iEvent) {

                Log.d(TAG, "onMoveAccepted");
                doAction(AppPreferencesUtils.getInstance(ControlCenterService.this).getInt("action_up", Constants.DEFALT_VALUE.DEFAULT_ACTION_SWIPE));
            }
        });

        mFloatingView.setOnTouchListener(new OnSwipeTouchListener(ControlCenterService.this) {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                controlCenterView.onTouchEvent(motionEvent);
                return super.onTouch(view, motionEvent);
            }

            @Override
            public void onTouchDown() {
                super.onTouchDown();
                // Gives a 30 ms vibration at the start of each touch when vibration is enabled.
                if (displayVibration) {
                    vibrator.vibrate(30);
                }
                Log.d(TAG, "onTouchDown");
                if (controlCenterView != null) {
                    // If write-settings permission has been revoked, this opens the system
                    // permission screen and skips refreshing the panel's data.
                    if (!AppUtils.checkIsCanWriteSetting(ControlCenterService.this)) {
                        AppUtils.openAndroidPermissionsMenu(ControlCenterService.this);
                        return;
                    }
                    // Refreshes the panel's data at the start of each touch on the bar.
                    controlCenterView.initData();
                }
            }

        });

        // The manager takes this service both as its context and as its listener.
        mFloatingViewManager = new FloatingViewManager(this, this);
        options = new FloatingViewManager.Options();
        options.shape = FloatingViewManager.SHAPE_RECTANGLE;

        // Without write-settings permission no panel is created here. Instead the splash activity
        // starts in a new task, which is required when an activity is started from a service
        // context.
        if(AppUtils.checkIsCanWriteSetting(this)){
            controlCenterView = new ControlCenterView(this);
        }else {
            Intent it = new Intent(ControlCenterService.this, SplashActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }
        if (!MainActivity.isSystemAlertPermissionGranted(this)) {
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(mMetrics);
        // Popup parameters: wrap-content size, a TYPE_PHONE overlay window, not focusable so key
        // input stays with the app underneath, and a translucent pixel format.
        paramsPopup = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        paramsPopup.windowAnimations = android.R.style.Animation_Dialog;
        // Creating the parent view here gives destroyView a view to remove later.
        mParentView = new FrameLayout(this);
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        controlCenterView.dispatchConfigurationChanged(newConfig);
    }

    /**
     * On Lollipop and later, missing notification access opens the access settings and the panel
     * is not shown. Otherwise the music receiver is registered on every call, and then the panel
     * is attached.
     */
    private void showControlCenter() {
        Log.d(TAG, "showControlCenter");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!AppUtils.checkIsNotificationAccess(this)) {
                AppUtils.openNotificationAccess(this);
            } else {
                musicController.registerMusic(musicControllerReceiver);
                addControlCenterViewToWindow();
            }
        } else {
            musicController.registerMusic(musicControllerReceiver);
            addControlCenterViewToWindow();
        }
    }

    /**
     * Creates the panel and the window manager if they don't exist yet. It adds the panel only
     * when it reports that it isn't showing, so repeated calls don't add it twice. Any failure
     * while adding is logged and ignored.
     */
    private void addControlCenterViewToWindow() {
        Log.d(TAG, "addControlCenterViewToWindow 1");
        if (controlCenterView == null)
            controlCenterView = new ControlCenterView(this);
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        }
        if (!controlCenterView.isShowing()) {

            try {
                // The back-button listener and wallpaper view are set before the panel is added to
                // the window.
                controlCenterView.setBackButtonListener(this);
                controlCenterView.addWallpaperView();
                windowManager.addView(controlCenterView, controlCenterView.getWindowLayoutParams());
                Log.d(TAG, "addControlCenterViewToWindow 2");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackButtonPressed() {

        // Back presses on the panel start its animated dismissal.
        controlCenterView.dismissWithAnim();
    }

    /**
     * removeViewImmediate takes the panel off the window at once, without waiting. Any exception,
     * such as the panel not being attached, is logged.
     */
    public void ccDismiss() {
        Log.e(ControlCenterView.TAG,"REMOVE");
        try {
            windowManager.removeViewImmediate(controlCenterView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Music state comes from the shared controller's volume controller.
     */
    public boolean isMusicPlaying() {
        return mController.getVolumeController().isMusicPlaying();
    }

    private void initNotification() {
        notificationShow = getNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyView();
        mFloatingViewManager = null;
        try {
            unregisterReceiver(ScreenOnOffReceiver.newInstance());
        } catch (Exception e) {

        }
        try {
            musicController.unregisterMusicControl(this, musicControllerReceiver);

        } catch (Exception e) {

        }
    }

    /**
     * Removes every view the manager holds, then removes the parent view, but only while the
     * overlay permission is still granted.
     */
    private void destroyView() {
        if (mFloatingViewManager != null) {
            try {
                mFloatingViewManager.removeAllViewToWindow();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (mParentView != null && MainActivity.isSystemAlertPermissionGranted(this))
            try {
                windowManager.removeView(mParentView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

    }

    /**
     * Cancels any pending hide and schedules it again 2000 ms later, so each call pushes the hide
     * back another two seconds.
     */
    public void hide() {
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 2000);
    }

    private ViewGroup mParentView = null;

    @Override
    public void onFinishFloatingView() {

    }


    /**
     * Opens the system accessibility settings in a new task and shows a long toast asking the user
     * to turn the service on.
     */
    private void gotoAccessibility() {
        Intent accessibleIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        accessibleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(accessibleIntent);
        ToastUtils.showToast(this, "Turn on accessibility for " + getString(R.string.app_name) + " to use this function", Toast.LENGTH_LONG);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void performGlobalAction(int actionType) {
        if (!isAccessibilityEnabled()) {
            gotoAccessibility();
        } else if (NavigationService.navigationService == null) {
            gotoAccessibility();
        } else {
            try {
                NavigationService.navigationService.performGlobalAction(actionType);
            } catch (Exception e) {
                ToastUtils.showToast(this, "Not support", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * If the global accessibility flag can't be read, the value stays 0 and the method returns
     * false. When the flag is 1, the enabled-services setting is split on ':' and each entry is
     * compared, ignoring case, with "<package>/com.privedex.service.NavigationService". For
     * example "x/y:<package>/com.privedex.service.NavigationService" matches on the second entry.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/" + NavigationService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        } else {
            Log.d("TEST", "***ACCESSIBILIY IS DISABLED***");
        }
        return false;
    }

    // Runs the behaviour bound to a configured action id
    private void doAction(int action) {
        // Each case's block closes before its break, so cases never fall through. Any action id
        // without a case reaches default and does nothing.
        switch (action) {
            case ACTION.NOTIFICATION_KEY: {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
            }
            break;
            case ACTION.RECENT_KEY: {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
            }
            break;
            case ACTION.SCREENSHOT_KEY: {
                // Screenshots go through an activity started in a new task, since this is called
                // from a service.
                Intent intent = new Intent(this, ScreenShotActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
            case ACTION.BACK_ACTION_KEY: {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            }
            break;
            case ACTION.POWER_KEY: {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
            }
            break;
            case ACTION.SHOW_PANEL_KEY: {
                showControlCenter();
            }
            break;
            case ACTION.HOME_KEY: {
                // Home uses the shared controller's home-press handler instead of an accessibility
                // global action.
                mController.getHomePressController().handleHomePress();
            }
            break;
            case ACTION.QUICK_SETTING_KEY: {
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
            }
            break;
            default:
                break;
        }

    }

    /**
     * Builds an ongoing, minimum-priority notification with a custom layout that has three tap
     * targets. The main area opens MainActivity and clears its task, show opens ShowIconActivity,
     * and hide opens HideIconActivity.
     */
    private Notification getNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All three PendingIntents use request code 0, but they target different activity classes,
        // and intent equality includes the component, so each one stays distinct.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent showIntent = new Intent(this, ShowIconActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent showPendingIntent = PendingIntent.getActivity(this, 0, showIntent, 0);

        Intent hideIntent = new Intent(this, HideIconActivity.class);
        hideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent hidePendingIntent = PendingIntent.getActivity(this, 0, hideIntent, 0);


        // The launcher icon is scaled to the chathead_size dimension, in both width and height, to
        // serve as the large icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setTicker(getResources().getString(R.string.app_name) + " is running")
                .setContentText("Notification keeps app always run properly")
                .setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
                .setPriority(Notification.PRIORITY_MIN)
                .setLargeIcon(
                        Bitmap.createScaledBitmap(icon, (int) getResources().getDimension(R.dimen.chathead_size), (int) getResources().getDimension(R.dimen.chathead_size), false))
                .setOngoing(true);

        RemoteViews contentViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentViews.setOnClickPendingIntent(R.id.notification_layout_main_container, mainPendingIntent);
        contentViews.setOnClickPendingIntent(R.id.notification_layout_show_container, showPendingIntent);
        contentViews.setOnClickPendingIntent(R.id.notification_layout_hide_container, hidePendingIntent);
        contentViews.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
        contentViews.setTextViewText(R.id.notification_layout_tv_second, "Touch to open");
        // On Android 8.0 and later the channel is created and set on the builder; without a
        // channel the system won't post the notification.
        if (Utils.isAndroid26()) {
            AppUtils.createChanelID(this);
            mBuilder.setChannelId(CHANNEL_ID);
        }
        Notification notification = mBuilder.build();
        // The content view is replaced after build, so the custom three-target layout shows
        // instead of the standard template.
        notification.contentView = contentViews;
        return notification;
    }

    /**
     * Reads the plain and blurred wallpaper strings and decodes both only when the plain one is
     * not empty. When it is empty, both bitmaps keep their earlier values, which are null before
     * the first successful load.
     */
    private void loadWallpaper() {
        str_wallpaper = FileUtils.readFromFile(this, false);
        str_wallpaper_blur = FileUtils.readFromFile(this, true);
        if (!str_wallpaper.equals("")) {
            bmWallpaper = BackgroundActivity.decodeToBase64(str_wallpaper);
            bmWallpaperBlur = BackgroundActivity.decodeToBase64(str_wallpaper_blur);
        }
        Log.d("BACKGROUND", "READ: " + str_wallpaper.length() + " " + str_wallpaper_blur.length());
    }
    private void initView() {

    }


}
