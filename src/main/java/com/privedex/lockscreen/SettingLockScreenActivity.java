/*
 * Settings screen, shown over the keyguard, for the "is_lock_screen" flag, which defaults to true.
 * initData reads the flag before initLayout sets the checkbox and label state from it, so that
 * order is needed. Tapping the row or the checkbox container flips the checkbox, writes the new
 * value both through SharedPreferenceUtils and AppPreferencesUtils.setScreenLock, then enables or
 * greys the two labels. The up button and back both close with ActivityAnim.fadeOut.
 */
package com.privedex.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.animation.ActivityAnim;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.SharedPreferenceUtils;

public class SettingLockScreenActivity extends Activity {

    /**
     * Cached flag, read only while the layout is built; after that the checkbox holds the current
     * value.
     */
    private boolean isFastCharge;
    private TextView tvFastChargeFirst;
    private TextView tvFastChargeSecond;
    private CheckBox cbFastCharge;
    private SharedPreferenceUtils sharedPreferenceUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_setting_lockscreen);
        initData();
        initLayout();

    }

    private void initData() {
        isFastCharge = sharedPreferenceUtils.getBoolean("is_lock_screen", true);
    }

    public void initLayout() {
        findViewById(R.id.activity_setting_lockscreen_bt_up).setOnClickListener(onClickListener);
        findViewById(R.id.activity_setting_lockscreen_container).setOnClickListener(onClickListener);
        findViewById(R.id.activity_setting_lockscreen_checkbox_container).setOnClickListener(onClickListener);

        tvFastChargeFirst = (TextView) findViewById(R.id.activity_setting_lockscreen_tv_first);
        tvFastChargeSecond = (TextView) findViewById(R.id.activity_setting_lockscreen_tv_second);
        cbFastCharge = (CheckBox) findViewById(R.id.activity_setting_lockscreen_checkbox);
        cbFastCharge.setChecked(isFastCharge);
        setViewFastChargeEnable(isFastCharge);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_setting_lockscreen_container:
                case R.id.activity_setting_lockscreen_checkbox_container:
                    // The checkbox is toggled first, so every following line reads the new value.
                    cbFastCharge.setChecked(!cbFastCharge.isChecked());
                    sharedPreferenceUtils.setBoolean("is_lock_screen", cbFastCharge.isChecked());
                    AppPreferencesUtils.setScreenLock(SettingLockScreenActivity.this, cbFastCharge.isChecked());
                    setViewFastChargeEnable(cbFastCharge.isChecked());
                    break;
                case R.id.activity_setting_lockscreen_bt_up:
                    finish();
                    // Called after finish, as in onBackPressed.
                    ActivityAnim.fadeOut(SettingLockScreenActivity.this);
                    break;
            }
        }
    };

    public void setViewFastChargeEnable(boolean isEnable) {
        // Only the labels change; the row and checkbox stay clickable either way, so the setting
        // can be turned back on.
        tvFastChargeFirst.setEnabled(isEnable);
        tvFastChargeSecond.setEnabled(isEnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityAnim.fadeOut(this);
    }

    @Override
    public void finish() {
        super.finish();

    }
}
