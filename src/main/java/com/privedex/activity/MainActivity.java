/*
 * Settings screen for the floating control panel. Each switch, radio group, seek bar and check box
 * is set from its preference before its listener is attached, writes the preference on change and
 * then restarts the service. The service is started only while it is enabled and the overlay and
 * write-settings permissions are granted. Premium state comes from BillingUtil and is kept in
 * three places: the static mIsPremium, both preference stores, and GestureUtils. A rewarded video
 * unlocks one gesture row, chosen by GestureUtils.clickIndex.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.Constants;
import com.privedex.database.SharedPreferenceUtils;
import com.privedex.dialog.AdsDialog;
import com.privedex.dialog.PermissionDialog;
import com.privedex.dialog.VipUpgradeDialog;
import com.privedex.lockscreen.SettingLockScreenActivity;
import com.privedex.service.ControlCenterService;
import com.privedex.util.AdmobUtil;
import com.privedex.util.AppUtils;
import com.privedex.util.BillingUtil;
import com.privedex.util.ToastUtils;
import com.privedex.util.Utils;
import com.privedex.view.ExtendCheckBox;

public class MainActivity extends Activity implements AdmobUtil.RewardListener {

    /**
     * Static so other classes can read it; setPremium is the only writer here.
     */
    public static boolean mIsPremium = false;

    private GestureUtils gestureUtils;

    public static boolean isSystemAlertPermissionGranted(Context context) {
        // Settings.canDrawOverlays exists only from API 23; when Utils.isAndroid23() is false the
        // permission counts as granted.
        return !Utils.isAndroid23() || Settings.canDrawOverlays(context);
    }

    public static void showAdsFull() {
        AdmobUtil.showAdsFull();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdmobUtil.initAdsFull(this);
        AdmobUtil.loadAdsFull(this);

        gestureUtils = new GestureUtils(this);
        gestureUtils.setUpGesture();
        // Must come after gestureUtils is created, because setPremium calls
        // gestureUtils.setViewEnable.
        setPremium(BillingUtil.isPurchased(this, BillingUtil.PRODUCT_VIP));

        initView();

        // The dialog also appears for missing notification access, although starting the service
        // checks only the first two permissions.
        if (!isSystemAlertPermissionGranted(this) || !AppUtils.checkIsCanWriteSetting(this)
                || !AppUtils.checkIsNotificationAccess(this)) {
            new PermissionDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to true, so on first run the service is started whenever the permissions allow
        // it.
        if (AppPreferencesUtils.getInstance(this).getBoolean(Constants.DATA_KEY.IS_ENABLE_KEY, true)) {
            startControlCenterService();
        }
    }

    private void initView() {
        final AppPreferencesUtils prefs = AppPreferencesUtils.getInstance(this);

        Switch swEnable = (Switch) findViewById(R.id.main_sw_enable);
        swEnable.setChecked(prefs.getBoolean(Constants.DATA_KEY.IS_ENABLE_KEY, true));
        swEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stored before the permission check, so the switch stays on even if the service
                // cannot start yet.
                prefs.setBoolean(Constants.DATA_KEY.IS_ENABLE_KEY, isChecked);
                if (isChecked) {
                    if (!isSystemAlertPermissionGranted(MainActivity.this)
                            || !AppUtils.checkIsCanWriteSetting(MainActivity.this)) {
                        new PermissionDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar).show();
                    }
                    // Returns without effect while a permission is missing; onResume tries again
                    // when the user comes back from the settings screen.
                    startControlCenterService();
                } else {
                    Intent serviceIntent = new Intent(MainActivity.this, ControlCenterService.class);
                    // Stopping is done by sending the stop action to the service rather than
                    // calling stopService.
                    serviceIntent.setAction(Constants.INTENT_ACTION.STOPFOREGROUND_ACTION);
                    startService(serviceIntent);
                }
            }
        });

        RadioGroup rgPosition = (RadioGroup) findViewById(R.id.main_rg_position);
        // A stored value that is neither RIGHT nor LEFT checks the bottom button.
        int position = prefs.getInt(Constants.DATA_KEY.POSITION_KEY, Constants.BAR_POSITION.BOTTOM);
        if (position == Constants.BAR_POSITION.RIGHT) {
            rgPosition.check(R.id.main_rb_right);
        } else if (position == Constants.BAR_POSITION.LEFT) {
            rgPosition.check(R.id.main_rb_left);
        } else {
            rgPosition.check(R.id.main_rb_bottom);
        }
        rgPosition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any checked id other than left or right maps to BOTTOM.
                int newPosition = Constants.BAR_POSITION.BOTTOM;
                if (checkedId == R.id.main_rb_left) {
                    newPosition = Constants.BAR_POSITION.LEFT;
                } else if (checkedId == R.id.main_rb_right) {
                    newPosition = Constants.BAR_POSITION.RIGHT;
                }
                prefs.setInt(Constants.DATA_KEY.POSITION_KEY, newPosition);
                updateService();
            }
        });

        setUpSeekBar(R.id.main_sb_width, Constants.DATA_KEY.WIDTH, Constants.DEFALT_VALUE.DEFAULT_WIDTH);
        setUpSeekBar(R.id.main_sb_height, Constants.DATA_KEY.HEIGHT, Constants.DEFALT_VALUE.DEFAULT_HEIGHT);
        setUpSeekBar(R.id.main_sb_margin, Constants.DATA_KEY.MARGIN, Constants.DEFALT_VALUE.DEFAULT_MARGIN);
        setUpSeekBar(R.id.main_sb_opacity, Constants.DATA_KEY.OPACITY, Constants.DEFALT_VALUE.DEFAULT_OPACITY);

        setUpCheckBox(R.id.main_cb_vibration, Constants.DATA_KEY.VIBRATION, Constants.DEFALT_VALUE.DEFAULT_VIBRATION);
        setUpCheckBox(R.id.main_cb_hide_full_screen, Constants.DATA_KEY.HIDE_IN_FULL_SCREEN,
                Constants.DEFALT_VALUE.DEFAULT_HIDE_IN_FULL_SCREEN);

        findViewById(R.id.main_shortcut_container).setOnClickListener(rowOnClickListener);
        findViewById(R.id.main_music_container).setOnClickListener(rowOnClickListener);
        findViewById(R.id.main_background_container).setOnClickListener(rowOnClickListener);
        findViewById(R.id.main_lock_screen_container).setOnClickListener(rowOnClickListener);
        findViewById(R.id.main_vip_container).setOnClickListener(rowOnClickListener);
    }

    private void setUpSeekBar(int id, final String key, int defaultValue) {
        SeekBar seekBar = (SeekBar) findViewById(id);
        // The progress is restored before the listener is attached, so restoring it does not write
        // the preference back or restart the service.
        seekBar.setProgress(AppPreferencesUtils.getInstance(this).getInt(key, defaultValue));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored on every step of a drag, but the service is restarted only once, when the
                // touch ends.
                AppPreferencesUtils.getInstance(MainActivity.this).setInt(key, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateService();
            }
        });
    }

    private void setUpCheckBox(int id, final String key, boolean defaultValue) {
        ExtendCheckBox checkBox = (ExtendCheckBox) findViewById(id);
        // Like the seek bars, the state is restored before the listener exists, so opening the
        // screen triggers no writes or restarts.
        checkBox.setChecked(AppPreferencesUtils.getInstance(this).getBoolean(key, defaultValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppPreferencesUtils.getInstance(MainActivity.this).setBoolean(key, isChecked);
                updateService();
            }
        });
    }

    private View.OnClickListener rowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_shortcut_container:
                    startActivity(new Intent(MainActivity.this, ControllCenterSettingActivity.class));
                    break;
                case R.id.main_music_container:
                    startActivity(new Intent(MainActivity.this, MusicAppActivity.class));
                    break;
                case R.id.main_background_container:
                    startActivity(new Intent(MainActivity.this, BackgroundActivity.class));
                    break;
                case R.id.main_lock_screen_container:
                    startActivity(new Intent(MainActivity.this, SettingLockScreenActivity.class));
                    break;
                case R.id.main_vip_container:
                    new VipUpgradeDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar).show();
                    break;
            }
        }
    };

    // The running service reads the bar settings again when it gets the start action
    private void updateService() {
        // While the service is disabled, changes are only stored and reach the panel the next time
        // it is started.
        if (AppPreferencesUtils.getInstance(this).getBoolean(Constants.DATA_KEY.IS_ENABLE_KEY, true)) {
            startControlCenterService();
        }
    }

    private void startControlCenterService() {
        if (!isSystemAlertPermissionGranted(this) || !AppUtils.checkIsCanWriteSetting(this)) {
            return;
        }
        Intent serviceIntent = new Intent(this, ControlCenterService.class);
        serviceIntent.setAction(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION);
        // From API 26 a service started from the app must be started with startForegroundService,
        // which requires it to call startForeground shortly after.
        if (Utils.isAndroid26()) {
            ContextCompat.startForegroundService(this, serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    // Opens the system screen of the first permission still missing
    public void checkPermission() {
        // Opens one screen per call, in the order overlay, write settings, notification access,
        // and does nothing once all three are granted.
        if (!isSystemAlertPermissionGranted(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } else if (!AppUtils.checkIsCanWriteSetting(this)) {
            AppUtils.openAndroidPermissionsMenu(this);
        } else if (!AppUtils.checkIsNotificationAccess(this)) {
            AppUtils.openNotificationAccess(this);
        }
    }

    private void setPremium(boolean isPremium) {
        // All three stores are updated together, so the static flag, both preference files and the
        // gesture rows agree.
        mIsPremium = isPremium;
        AppPreferencesUtils.setVIP(this, isPremium);
        SharedPreferenceUtils.getInstance(this).setBoolean(Constants.DATA_KEY.VIP_KEY, isPremium);
        gestureUtils.setViewEnable(isPremium);
    }

    public void showRewardVideoAd() {
        // showRewardVideo returns false when no video is ready, and the user gets a toast instead.
        if (!AdmobUtil.showRewardVideo(this, this)) {
            ToastUtils.showToast(this, getString(R.string.str_main_no_video), Toast.LENGTH_SHORT);
        }
    }

    // Unlocks the gesture row whose click asked for the video
    @Override
    public void onRewarded() {
        AppPreferencesUtils prefs = AppPreferencesUtils.getInstance(this);
        // Values 1 to 4 each unlock one gesture; any other index unlocks nothing.
        switch (GestureUtils.clickIndex) {
            case 1:
                prefs.setBoolean(Constants.DATA_KEY.IS_UNLOCK_ACTION_SWIPE, true);
                break;
            case 2:
                prefs.setBoolean(Constants.DATA_KEY.IS_UNLOCK_ACTION_CLICK, true);
                break;
            case 3:
                prefs.setBoolean(Constants.DATA_KEY.IS_UNLOCK_ACTION_DOUBLE_CLICK, true);
                break;
            case 4:
                prefs.setBoolean(Constants.DATA_KEY.IS_UNLOCK_ACTION_LONG_PRESS, true);
                break;
        }
        // Refreshes the gesture rows with the current premium state so the newly unlocked row
        // becomes usable.
        gestureUtils.setViewEnable(mIsPremium);
    }

    public void onUpgradeAppButtonClicked(View view) {
        // A true result marks the user premium at once and stores it; on false only a toast is
        // shown.
        if (BillingUtil.purchase(this, BillingUtil.PRODUCT_VIP)) {
            setPremium(true);
        } else {
            ToastUtils.showToast(this, getString(R.string.str_main_upgrade_not_done), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; closing is left to AdsDialog.
        new AdsDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }
}
