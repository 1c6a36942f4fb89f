/*
 * Shows a two-page pager above the keyguard: page 1 holds the lock view with clock, date, battery
 * level, temperature, voltage and charging indicators, and page 0 is a blank view whose selection
 * finishes the activity. onCreate inflates both pages, creates the receiver inside initView and
 * only then registers it for battery and time broadcasts, so that order must be kept. Each
 * broadcast rewrites the text views, and through setChargingStateView starts at most one of three
 * shimmer bars according to battery level. The receiver is unregistered in onDestroy.
 */
package com.privedex.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.privedex.database.SharedPreferenceUtils;
import com.privedex.view.textview.TvRobotoMedium;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity cho lock screen
 */
public class LockScreenActivity extends FragmentActivity implements View.OnClickListener {
    private static RelativeLayout layout;
    Broadcast broadcast;
    public static boolean isfirst = true;
    /**
     * Static, so these keep their values across instances for the life of the process; isNotFirst
     * is cleared by the first BroadcastCall delivery and never set back here.
     */
    public static boolean isNotFirst = true;
    public static boolean isCall;
    private TvRobotoMedium tvDate;
    private TextView tvTime;
    private View vLock;
    private View vPassCode;
    private ViewPager viewPager;
    private TextView tvBattery;
    private TextView batteryTemp;
    private TextView batteryVol;
    private SharedPreferences sharedPreferences;

    /**
     * Three charging stages; setChargingStateView picks which one shimmers from the battery level.
     */
    private ShimmerFrameLayout shimmerFrameLayout1, shimmerFrameLayout2, shimmerFrameLayout3;
    private TextView tvState1, tvState2, tvState3;
    private WindowManager.LayoutParams wmParams;

    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Lets this window appear on top of the keyguard.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lockscreen);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter reads vPassCode and vLock only when pages are created at the first layout,
        // after the inflation below has run.
        viewPager.setAdapter(new MyPagerAdapter(this));
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs once the pager is attached; false skips the scroll animation
                // and opens straight on the lock page.
                viewPager.setCurrentItem(1, false);
            }
        });


        // Page 0: an empty layout the user swipes onto to leave.
        vPassCode = layoutInflater.inflate(R.layout.none, null);
        vLock = layoutInflater.inflate(R.layout.fragment_lockscreen, null);
        // initView creates broadcast via setStatusBar, and registerReceiver below needs it, so
        // this call must come first.
        initView();
        setShimmer();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean start = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // Reaching page 0 by swipe or by code finishes the activity.
                    unlockScreen();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Fills the clock at once; TIME_TICK only arrives at the next minute.
        setTime();

        //add receiver cho lock screen

        IntentFilter filter = new IntentFilter();
        // BATTERY_CHANGED is sticky, so registering delivers the last battery state at once and
        // the battery views fill without waiting for a change.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // TIME_TICK is sent every minute and reaches only receivers registered in code, as this
        // one is.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(broadcast, filter);

    }

    private void initView() {
        tvDate = (TvRobotoMedium) vLock.findViewById(R.id.fragment_lockscreen_tvDate);
        tvTime = (TextView) vLock.findViewById(R.id.fragment_lockscreen_tvTime);
        tvBattery = (TextView) vLock.findViewById(R.id.fragment_lockscreen_tvBattery);

        batteryTemp = (TextView) vLock.findViewById(R.id.tvTemp);
        batteryVol = (TextView) vLock.findViewById(R.id.tvVol);

        vLock.findViewById(R.id.fragment_lockscreen_bt_setting_container).setOnClickListener(this);

        setStatusBar();
        final LinearLayout linearLayout = (LinearLayout) vLock.findViewById(R.id.native_ads_container);


        tvBattery.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the body runs once, on the first layout pass.
                tvBattery.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                tvBattery.getLocationOnScreen(location);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
        });


        //checking premium
        SharedPreferenceUtils.getInstance(this).getBoolean("is_premium", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch swallows any such error.
            unregisterReceiver(broadcast);
        } catch (Exception e) {
        }
    }

    public void unlockScreen() {
        // Unlocking only closes this activity.
        finish();
    }

    public void setStatusBar() {
        // Only creates the receiver; onCreate registers it.
        broadcast = new Broadcast();
    }


    public void setTime() {
        Date c = Calendar.getInstance().getTime();
        // HH gives a 24-hour clock whatever the device's 12/24-hour setting.
        tvTime.setText(DateFormat.format("HH:mm", c));
        // Day and month names follow the default locale.
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMMM");
        String formattedDate = df.format(new Date());
        tvDate.setText(formattedDate);
    }

    private void setShimmer() {
        ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) vLock.findViewById(R.id.shimmer_view_container);
        shimmerFrameLayout.startShimmerAnimation();
        shimmerFrameLayout1 = (ShimmerFrameLayout) vLock.findViewById(R.id.shimmer_view_container_1);
        shimmerFrameLayout2 = (ShimmerFrameLayout) vLock.findViewById(R.id.shimmer_view_container_2);
        shimmerFrameLayout3 = (ShimmerFrameLayout) vLock.findViewById(R.id.shimmer_view_container_3);
        tvState1 = (TextView) vLock.findViewById(R.id.tv_state_1);
        tvState2 = (TextView) vLock.findViewById(R.id.tv_state_2);
        tvState3 = (TextView) vLock.findViewById(R.id.tv_state_3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_lockscreen_bt_setting_container:
                break;
        }
    }

    public class BroadcastCall extends BroadcastReceiver {

        public BroadcastCall() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The first delivery passes this check and clears the static flag; every later
            // delivery returns here.
            if (!isNotFirst)
                return;
            if (isNotFirst) {
                isNotFirst = false;
            }
        }
    }

    class Broadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A missing level shows 0%.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                tvBattery.setText(level + "%");
                // Temperature arrives in tenths of a degree Celsius and integer division drops the
                // fraction, e.g. 312 becomes 31°C.
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                // Voltage arrives in millivolts, e.g. 4187 becomes 4.19V after the two-decimal
                // format; a missing extra shows 5.00V.
                float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000) / 1000f;
                batteryTemp.setText(temp + "°C");
                batteryVol.setText(String.format("%.2fV", voltage));

                // A missing status is 0, which matches neither charging nor full and takes the
                // not-charging branch.
                int chargingState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                setChargingStateView(level, chargingState);

            } else if (action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                setTime();
            }
        }

    }

    private void setChargingStateView(int level, int state) {
        // While charging, exactly one bar shimmers: level 79 lights bar 1, 80 to 94 bar 2, 95 and
        // up bar 3.
        if (state == BatteryManager.BATTERY_STATUS_CHARGING) {
            setTextStatusState(true);
            if (level < 80) {
                shimmerFrameLayout1.startShimmerAnimation();
                shimmerFrameLayout2.stopShimmerAnimation();
                shimmerFrameLayout3.stopShimmerAnimation();
            } else if (level < 95) {
                shimmerFrameLayout1.stopShimmerAnimation();
                shimmerFrameLayout2.startShimmerAnimation();
                shimmerFrameLayout3.stopShimmerAnimation();
            } else {
                shimmerFrameLayout1.stopShimmerAnimation();
                shimmerFrameLayout2.stopShimmerAnimation();
                shimmerFrameLayout3.startShimmerAnimation();
            }
        } else if (state == BatteryManager.BATTERY_STATUS_FULL) {
            setTextStatusState(true);
            shimmerFrameLayout1.stopShimmerAnimation();
            shimmerFrameLayout2.stopShimmerAnimation();
            shimmerFrameLayout3.stopShimmerAnimation();
        } else {
            // Any other status dims the labels and stops every shimmer.
            setTextStatusState(false);
            shimmerFrameLayout1.stopShimmerAnimation();
            shimmerFrameLayout2.stopShimmerAnimation();
            shimmerFrameLayout3.stopShimmerAnimation();
        }
    }

    private void setTextStatusState(boolean on) {
        if (on) {
            tvState1.setAlpha(1f);
            tvState2.setAlpha(1f);
            tvState3.setAlpha(1f);
        } else {
            // 0.7 alpha marks the labels inactive.
            tvState1.setAlpha(0.7f);
            tvState2.setAlpha(0.7f);
            tvState3.setAlpha(0.7f);
        }
    }

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    public class MyPagerAdapter extends PagerAdapter {
        Activity context;

        public MyPagerAdapter(Activity context) {

            this.context = context;

        }


        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The same two inflated views are reused: position 0 maps to vPassCode and any other
            // position to vLock.
            collection.addView(position == 0 ? vPassCode : vLock);
            switch (position) {
                case 0:
                    return vPassCode;
                case 1:
                    return vLock;
            }

            return vLock;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning each view's fixed index keeps both pages on a data change; anything else
            // reports POSITION_UNCHANGED.
            if (object == vPassCode) {
                return 0;
            } else if (object == vLock) {
                return 1;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The field still holds the view, so a later instantiateItem can add the same view
            // back.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as its key.
            return view == object;
        }


    }

}
