/*
 * Shows a floating record control over other apps and keeps the service in the foreground with an
 * ongoing notification. onCreate builds both notifications, inflates the control panel into a
 * RecordingFloatingView and, only when overlay permission is granted, registers a receiver for
 * start and stop recording broadcasts. onStartCommand attaches the view to the window through
 * RecordingFloatingViewManager. Clicking record either launches a request activity or tells
 * RecorderService to stop, but the panel changes only when the matching broadcast comes back.
 * Between those broadcasts, a self-reposting runnable on mHandler updates the elapsed time label
 * once per second.
 */
package com.privedex.screenrecording.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.activity.MainActivity;
import com.privedex.activity.RequestPermissionActivity;
import com.privedex.activity.ShowIconActivity;
import com.privedex.database.Constants;
import com.privedex.lockscreen.ScreenOnOffReceiver;
import com.privedex.lockscreen.ScreenOnOffService;
import com.privedex.screenrecording.Const;
import com.privedex.screenrecording.activity.ScreenRecordRequestActivity;
import com.privedex.screenrecording.view.RecordingFloatingView;
import com.privedex.screenrecording.view.RecordingFloatingViewManager;
import com.privedex.util.ToastUtils;
import com.privedex.util.Utils;
import com.privedex.xhomebarview.floatingview.FloatingViewListener;

public class RecordingFloatingTouchService extends Service implements FloatingViewListener {
    /**
     * Id of the notification channel that createChanelID registers on Android 8.0 and later and
     * that getNotification attaches to each builder there.
     */
    public static final String CHANNEL_ID = "my_channel_02";
    public static String INTENT_FLOATING = "floating";
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private boolean mAutomaticBrightAvailable;
    private DisplayMetrics mMetrics;
    private boolean isMoving = false;

    int displaySize, displayColor, displayTheme, displayAnim, iconWidth, iconHeight;
    float displayAlpha;
    private Handler mHandler;
    private Notification notificationShow;
    private Notification notificationHide;

    private LinearLayout mFloatingViewIconContainer;
    private ImageView ivStartStop;
    private ImageView ivClose;
    private LinearLayout ivCloseContainer;
    private TextView tvStatus;
    private int screenHeight;
    private int screenWidth;
    private RecordingFloatingViewManager mRecordingFloatingViewManager;
    private RecordingFloatingViewManager.Options options;
    private RecordingFloatingView mFloatingView;
    /**
     * Starts as STOPPED and is changed only by StartStopBroadcastReceiver, so a record click
     * decides between starting and stopping from the last broadcast received, not from the click
     * itself.
     */
    private Const.RecordingState recordingState = Const.RecordingState.STOPPED;
    private Handler hideHandler;
    private Runnable hideRunnable;
    private StartStopBroadcastReceiver startStopBroadCastReceiver;
    /**
     * Elapsed recording seconds, reset to 0 on each start broadcast and advanced by timerRunnable
     * after formatting.
     */
    private int countSeconds;


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started on every command, even when the overlay permission check below then stops this
        // service.
        startService(new Intent(this, ScreenOnOffService.class));
        Log.i("TEST", "Received Start Foreground Intent ");
        // Without overlay permission the view cannot be added, so the service stops itself before
        // touching the window.
        if (!MainActivity.isSystemAlertPermissionGranted(this)) {
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }
        // If adding fails, for example because the view is already attached from an earlier start
        // command, all views are removed and the add is tried once more; a second failure is not
        // caught.
        try {
            mRecordingFloatingViewManager.addViewToWindow(mFloatingView, options);
            mFloatingView.setScale(1f);
        } catch (Exception e) {
            e.printStackTrace();
            mRecordingFloatingViewManager.removeAllViewToWindow();
            mRecordingFloatingViewManager.addViewToWindow(mFloatingView, options);
            mFloatingView.setScale(1f);
        }
        // Runs before the stop action check, so even a stop request briefly attaches the view and
        // enters the foreground before stopForeground and stopSelf.
        startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE,
                notificationShow);

        // The stop action only requests shutdown; START_STICKY is still returned and onDestroy
        // does the cleanup.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.cc.foregroundservice.action.stopforeground")) {
            Log.i("TEST", "Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both notifications are built up front so onStartCommand and requestPermission can switch
        // between them without rebuilding.
        initNotification();
        mFloatingViewIconContainer = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_floating_controls, null, false);


        ivStartStop = (ImageView) mFloatingViewIconContainer.findViewById(R.id.iv_start_stop);
        ivClose = (ImageView) mFloatingViewIconContainer.findViewById(R.id.iv_close);
        ivCloseContainer = (LinearLayout) mFloatingViewIconContainer.findViewById(R.id.iv_close_container);
        tvStatus = (TextView) mFloatingViewIconContainer.findViewById(R.id.tv_status);

        // The inflated panel becomes the floating view's content; the child views found above stay
        // referenced so the receiver can update them later.
        mFloatingView = new RecordingFloatingView(this);

        mFloatingView.addView(mFloatingViewIconContainer);

        mFloatingView.setOnItemClickListener(new RecordingFloatingView.OnItemClickListener() {
            @Override
            public void onRecordClick(RecordingFloatingView recordingFloatingView) {
                if (recordingState == Const.RecordingState.STOPPED) {
                    // Recording is not started here: the activity is launched, and the panel only
                    // switches once the start broadcast arrives.
                    startScreenRecording();
                } else {
                    stopScreenRecording();
                }
            }

            @Override
            public void onCloseClick(RecordingFloatingView recordingFloatingView) {
                stopSelf();
            }
        });

        // This service is passed as the FloatingViewListener, whose onFinishFloatingView callback
        // does nothing.
        mRecordingFloatingViewManager = new RecordingFloatingViewManager(this, this);

        options = new RecordingFloatingViewManager.Options();
        options.shape = RecordingFloatingViewManager.SHAPE_CIRCLE;

        // Returns before the handler and receiver exist when overlay permission is missing;
        // onDestroy relies on mHandler being null in that case to skip unregistering the receiver.
        if (!MainActivity.isSystemAlertPermissionGranted(this)) {
            return;
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(mMetrics);

        //set up handler
        mHandler = new Handler();
        startStopBroadCastReceiver = new StartStopBroadcastReceiver();
        registerStartStopReceiver();
    }

    private void initNotification() {
        notificationShow = getNotification(true);
        notificationHide = getNotification(false);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onFinishFloatingView() {

    }


    /**
     * Removes the overlay first, then drops the manager so a later destroyView call does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyView();
        mRecordingFloatingViewManager = null;
        if (Utils.isAndroid26()) {
            try {
                // Only tried on Android 8.0 and later; any exception from unregistering is printed
                // and ignored.
                unregisterReceiver(ScreenOnOffReceiver.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // mHandler and the receiver are created together in onCreate, so a non-null handler means
        // the receiver was registered and the pending timer ticks must be cancelled.
        if (mHandler != null) {
            mHandler.removeCallbacks(timerRunnable);
            unregisterReceiver(startStopBroadCastReceiver);
        }
    }

    private void destroyView() {
        if (mRecordingFloatingViewManager != null) {
            mRecordingFloatingViewManager.removeAllViewToWindow();
        }
    }

    /**
     * Opens the system accessibility settings as a new task, since a service has no task of its
     * own, and shows a long toast explaining why.
     */
    private void gotoAccessibility() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ToastUtils.showToast(this, "Turn on accessibility for Assistive Touch  to use this function", Toast.LENGTH_LONG);
    }

    /**
     * Returns true only when accessibility is globally on and the colon-separated list of enabled
     * services contains this package's service name, compared ignoring case. A missing global
     * setting leaves the flag at 0 and the result false.
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        final String ACCESSIBILITY_SERVICE_NAME = getPackageName() + "/com.easytouch.service.NavigationService";
        try {
            accessibilityEnabled = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        TextUtils.SimpleStringSplitter stringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                stringColonSplitter.setString(settingValue);
                while (stringColonSplitter.hasNext()) {
                    String accessibilityService = stringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(ACCESSIBILITY_SERVICE_NAME)) {
                        return true;
                    }
                }
            }

        } else {
            Log.d("TEST", "***ACCESSIBILIY IS DISABLED***");
        }
        return false;
    }


    /**
     * Builds one of two ongoing, minimum-priority notifications: with showNotification true it
     * opens MainActivity in a cleared task, otherwise it opens ShowIconActivity. The large icon is
     * the launcher icon scaled to the chathead_size dimension in both width and height.
     */
    private Notification getNotification(boolean showNotification) {
        // The PendingIntent to launch our activity if the user selects
        // this notification
        Intent launchNotificationIntent = new Intent(this,
                MainActivity.class);
        launchNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Both pending intents use request code 0, but they target different activities, so they
        // do not replace each other.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0,
                launchNotificationIntent, 0);

        Intent backToScreenIntent = new Intent(this,
                ShowIconActivity.class);
        backToScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent backToScreenPendingIntent = PendingIntent.getActivity(this, 0,
                backToScreenIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
                .setPriority(Notification.PRIORITY_MIN)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, (int) getResources().getDimension(R.dimen.chathead_size), (int) getResources().getDimension(R.dimen.chathead_size), false))
                .setOngoing(true);

        if (!showNotification) {
            builder.setContentTitle(getResources().getString(R.string.app_name) + " in here")
                    .setContentText("Click here back to screen")
                    .setTicker(getResources().getString(R.string.app_name) + " in here");
        } else {
            builder.setContentTitle(getResources().getString(R.string.app_name) + " is running")
                    .setTicker(getResources().getString(R.string.app_name) + " is running")
                    .setContentText("Notification keeps app always run properly");
        }


        // The custom layout shows two lines of text and carries the same click target choice as
        // the builder text above.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);

        if (showNotification) {
            contentView.setOnClickPendingIntent(R.id.notification_layout_main_container, mainPendingIntent);
            contentView.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name));
            contentView.setTextViewText(R.id.notification_layout_tv_second, "Touch to open");
        } else {
            contentView.setOnClickPendingIntent(R.id.notification_layout_main_container, backToScreenPendingIntent);
            contentView.setTextViewText(R.id.notification_layout_tv_first, getResources().getString(R.string.app_name) + " in here");
            contentView.setTextViewText(R.id.notification_layout_tv_second, "Tap here back to screen");
        }

        // On Android 8.0 and later a notification must name a channel, so the channel is created
        // or refreshed before building; this runs once per notification built.
        if(Utils.isAndroid26()){
            createChanelID();
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder.build();
        // Replaces the builder's standard content view with the custom layout after building.
        notification.contentView = contentView;

        return notification;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChanelID() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = getString(R.string.app_name);
        String description = getString(R.string.app_name);
        // Low importance keeps this ongoing notification silent.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel =
                new NotificationChannel(CHANNEL_ID, name, importance);
// Configure the notification channel.
        mChannel.setDescription(description);
        mChannel.enableLights(true);
// Sets the notification light color for notifications posted to this
// channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        // Per the platform API, the array alternates wait and vibrate durations in milliseconds.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Removes the overlay and swaps the foreground notification to the "back to screen" variant
     * before handing the permission name to RequestPermissionActivity under the permission_extra
     * key.
     */
    private void requestPermission(String permission) {
        destroyView();
        startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE,
                notificationHide);
        Intent processIntent = new Intent(this,
                RequestPermissionActivity.class);
        processIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        processIntent.putExtra("permission_extra", permission);
        startActivity(processIntent);
    }

    private void startScreenRecording() {
        Intent startRecordingIntent = new Intent(this, ScreenRecordRequestActivity.class);
        startRecordingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startRecordingIntent);
    }

    /**
     * Sends the stop action straight to RecorderService; the panel resets only when the stop
     * broadcast is received.
     */
    private void stopScreenRecording() {
        Intent stopRecordingIntent = new Intent(this, RecorderService.class);
        stopRecordingIntent.setAction("com.assistivetouch.screenrecorder.services.action.stoprecording");
        startService(stopRecordingIntent);
    }

    /**
     * Registers for both recording actions; a registration failure is printed and leaves the panel
     * unable to follow the recording state.
     */
    private void registerStartStopReceiver() {
        try {
            IntentFilter filters = new IntentFilter();
            filters.addAction("com.assistivetouch.screenrecorder.services.action.startrecording");
            filters.addAction("com.assistivetouch.screenrecorder.services.action.stoprecording");
            registerReceiver(startStopBroadCastReceiver, filters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the floating panel in step with the recorder. Any action other than start is treated
     * as stop, which for this filter means the stop action.
     */
    class StartStopBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.assistivetouch.screenrecorder.services.action.startrecording".equals(intent.getAction())) {
                recordingState = Const.RecordingState.RECORDING;
                mFloatingView.setRecordingState(recordingState);

                // While recording, the close button is hidden, so the overlay cannot be closed
                // from the panel.
                ivCloseContainer.setVisibility(View.GONE);
                ivStartStop.setImageResource(R.drawable.ic_stop_recording);
                countSeconds = 0;
                // Runs the first tick immediately, showing 00:00, and that tick schedules the
                // following ones.
                timerRunnable.run();
            } else {
                recordingState = Const.RecordingState.STOPPED;
                mFloatingView.setRecordingState(recordingState);

                ivCloseContainer.setVisibility(View.VISIBLE);
                ivStartStop.setImageResource(R.drawable.ic_recording);

                // Removes every pending post of the timer so the label stops updating, then shows
                // "Start" in place of the last time.
                mHandler.removeCallbacks(timerRunnable);
                tvStatus.setText("Start");
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds and drops the hour field when it is zero. For
     * example, 125 gives m=2, s=5 and "02:05", while 3725 gives h=1, mValue=125 and "01:02:05".
     */
    private String secondToTime(int second) {
        int h;   // hour
        int m;   // minute
        int s;   // second
        int mValue; // minute value

        h = second / 3600;
        mValue = second % 3600;
        m = mValue / 60;
        s = mValue % 60;

        return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    // Updates the elapsed recording time once per second
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Shows the current count, then increments it, so the label reads 00:00, 00:01 and
                // so on.
                tvStatus.setText(secondToTime(countSeconds++));
            } finally {
                // Reposting in finally keeps the once-per-second loop going even if updating the
                // label throws; only removeCallbacks on stop or destroy ends it.
                mHandler.postDelayed(timerRunnable, 1000);
            }
        }
    };

}
