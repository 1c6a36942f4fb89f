/*
 * Builds and runs a full-screen control-center overlay that the hosting ControlCenterService adds
 * through the WindowManager. It inflates the panel layout and wires up several parts: quick
 * toggles (airplane settings, sync, Wi-Fi, Bluetooth, rotation, disturb mode), brightness and
 * volume sliders, music controls, a screen-timeout picker and up to eight favourite action tiles,
 * each of which forwards its change to the shared Controller. A drag in onTouchEvent slides the
 * panel in from the bottom, left or right bar position, and on release the fling velocity decides
 * whether it settles open or leaves through dismissWithAnim. A wallpaper image lives in a second
 * window, iv_wallpaper_view, whose alpha follows the drag and which dismiss removes while asking
 * the service to close. Size or orientation changes rebuild everything through updateLayout, which
 * reruns the constructor's setLayoutContent, initView, initParams and initData sequence, so every
 * view reference is replaced after a rebuild.
 */
package com.privedex.activity;

import android.Manifest;
import android.animation.Animator;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.controller.Controller;
import com.privedex.database.ACTION;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.Constants;
import com.privedex.datamodel.ActionItem;
import com.privedex.dialog.ExitDialog;
import com.privedex.screenrecording.service.RecordingFloatingTouchService;
import com.privedex.service.ControlCenterService;
import com.privedex.util.AppUtils;
import com.privedex.util.Utils;
import com.privedex.view.AbsVerticalSeekBar;
import com.privedex.view.VerticalSeekBar;

import jp.wasabeef.blurry.Blurry;

public class ControlCenterView extends RelativeLayout {

    //////////////////
    /////Constants/////
    //////////////////
    public static final String TAG = "ControlCenterView";
    private static final int NOTIFICATION_REQUEST_CODE = 1;
    /**
     * Milliseconds for the release animation in scaleIn; the press animation in scaleOut uses the
     * longer SCALE_DURATION of 250 ms.
     */
    private static final int SCALE_DURATION_IN = 150;
    private static final int SCALE_DURATION = 250;
    /**
     * Default press growth used by scaleOut(View): a pressed control grows to 108 percent on both
     * axes until scaleIn brings it back to 1.
     */
    private static final float SCALE_SIZE = 1.08f;
    private static final int MAXIMUM_BACKLIGHT = 255;
    /////////////////
    /////Define/////
    ///////////////
    private ControlCenterService mContext;
    private WindowManager mWindowManager;
    /**
     * Parameters of the panel window, refilled by initParams and returned by getWindowLayoutParams
     * for adding and updating the window.
     */
    private WindowManager.LayoutParams mParams;
    private DisplayMetrics mMetrics;
    /**
     * Display size including system bar areas; initParams sizes both windows from these real
     * metrics, so the overlay covers the whole physical screen.
     */
    private DisplayMetrics mRealMetrics;
    private Controller mController;
    private VerticalSeekBar sb_Brightness;
    private VerticalSeekBar sb_Brightness_expand;
    private VerticalSeekBar sb_Volume;
    private ImageView iv_rote_circle;
    private ImageView iv_brightness;
    private ImageView iv_brightness_auto;
    private ImageView iv_brightness_expand;
    private ImageView iv_volume;
    private ImageView iv_top_11;
    private ImageView iv_top_12;
    private ImageView iv_top_13;
    private ImageView iv_top_14;
    private ImageView iv_bottom_11;
    private ImageView iv_bottom_12;
    private ImageView iv_bottom_13;
    private ImageView iv_bottom_14;
    private ImageView iv_bottom_21;
    private ImageView iv_bottom_22;
    private ImageView iv_bottom_23;
    private ImageView iv_bottom_24;
    private ImageView iv_center_11;
    private ImageView iv_center_12;
    private ImageView iv_wallpaper_view;
    private ImageView ivPlay;
    /**
     * Tile icons in slot order: indices 0 to 3 are the first row (bottom_iv_11 to 14) and 4 to 7
     * the second row, the same numbering the click handlers derive, so action_iv_list[pos] is the
     * icon of favourite pos.
     */
    private ImageView[] action_iv_list;
    /**
     * Tile containers in the same slot order; initData reads child 1 of each as the label TextView
     * and shows or hides the second row from this array.
     */
    private ViewGroup[] action_iv_container_list;
    /**
     * Main panel; it follows the open drag and is hidden while the screen-timeout, brightness or
     * sound panel is open.
     */
    private View root_view;
    private View root_view_final;
    private ViewGroup main_control_center_container;
    private ViewGroup screen_timeout_container;
    private ViewGroup brightness_expand_container;
    private ViewGroup sound_expand_container;
    private ViewGroup iv_sound_1_container;
    private ViewGroup iv_sound_2_container;
    private ViewGroup iv_sound_3_container;
    private ViewGroup tv_sound_1_container;
    private ViewGroup tv_sound_2_container;
    private ViewGroup tv_sound_3_container;
    private LinearLayout iv_brightness_auto_container;
    private RelativeLayout musicTopContainer;
    private LinearLayout ivPlayContainer;
    private LinearLayout ivPreviousContainer;
    private LinearLayout ivNextContainer;
    private ViewGroup top_container_1;
    private ViewGroup top_container_2;
    private ViewGroup top_container_11;
    private ViewGroup top_container_12;
    private ViewGroup top_container_13;
    private ViewGroup top_container_14;
    private ViewGroup center_container_11;
    private ViewGroup center_container_12;
    private ViewGroup center_container_13;
    private ViewGroup center_container_21;
    private ViewGroup center_container_22;
    private ViewGroup bottom_container_11;
    private ViewGroup bottom_container_12;
    private ViewGroup bottom_container_13;
    private ViewGroup bottom_container_14;
    private ViewGroup bottom_container_21;
    private ViewGroup bottom_container_22;
    private ViewGroup bottom_container_23;
    private ViewGroup bottom_container_24;
    private ImageView iv_sound_expand_ringtone;
    private ImageView iv_sound_expand_media;
    private ImageView iv_sound_expand_notification;
    private VerticalSeekBar sb_sound_expand_ringtone;
    private VerticalSeekBar sb_sound_expand_media;
    private VerticalSeekBar sb_sound_expand_notification;
    private TextView tvMusicFirst;
    private TextView tvMusicSecond;
    private TextView tv_screentimeout_1;
    private TextView tv_screentimeout_2;
    private TextView tv_screentimeout_3;
    private TextView tv_screentimeout_4;
    private TextView tv_screentimeout_5;
    private TextView tv_screentimeout_6;
    /**
     * Layout of the separate wallpaper window; it copies the panel's size, type, flags and format
     * but is anchored at the top.
     */
    private WindowManager.LayoutParams mParamsWallpaper;
    private ImageView iv_arrow;
    private Animation scale_out;
    private Animation scale_in;
    private Animation anim_slide_in_botton;
    private Animation anim_slide_out_botton;
    private Animation anim_slide_in_left;
    private Animation anim_slide_out_left;
    private Animation anim_slide_in_right;
    private Animation anim_slide_out_right;
    private Animation anim_fade_out;
    private Animation anim_screen_timeout_in_portrait;
    private Animation anim_screen_timeout_out_portrait;
    private Animation anim_screen_timeout_in_lanscape;
    private Animation anim_screen_timeout_out_lanscape;
    private Animation anim_brightness_in_portrait;
    private Animation anim_brightness_out_portrait;
    private Animation anim_brightness_in_lanscape;
    private Animation anim_brightness_in_tablet;
    private Animation anim_screen_timeout_in_tablet;
    private Animation anim_screen_timeout_out_tablet;
    private Animation anim_brightness_out_lanscape;
    private Animation anim_brightness_out_tablet;
    /**
     * Orientation of the last rebuild; it starts at 0, Configuration.ORIENTATION_UNDEFINED, so the
     * first onConfigurationChanged always rebuilds.
     */
    private int mLastOrientation = 0;
    // temp values
    private int screen_width;
    /**
     * Last size reported to onSizeChanged; setLayoutContent sizes the inflated root with
     * screen_width and screen_height, which are both 0 until the first size change.
     */
    private int screen_height;
    private int sb_with;
    private int sb_height;
    /**
     * True while attached to a window (set in onAttachedToWindow, cleared on detach); updateLayout
     * calls updateViewLayout only when it is set, since that call needs an attached view.
     */
    private boolean isShowing = false;
    /**
     * Becomes true when a drag release settles the panel open and false in dismissWithAnim; while
     * false, updateLayout leaves panel, wallpaper and arrow fully transparent after a rebuild.
     */
    private boolean isShowed = false;
    // listener
    @Nullable
    private BackButtonListener mListener;
    private int margin;
    /**
     * One listener for all six sliders; it branches on the slider's view id to pick the controller
     * call and the icon to update.
     */
    private VerticalSeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            // Without write-settings permission nothing is applied, not even icon changes;
            // onStartTrackingTouch opens the permission screen in that case.
            if (AppUtils.checkIsCanWriteSetting(mContext) == false) {
                return;
            }
            switch (seekBar.getId()) {
                // The small brightness slider copies its value into the expanded one, so both show
                // the same level when the brightness panel opens.
                case R.id.sb_brightness:
                    sb_Brightness_expand.setProgress(progress);
                    mController.getBrightnessController().setBrightnessLevel(seekBar.getProgress());
                    // Icon thresholds are fractions of the slider's max: with a max of 100,
                    // progress 50 and above shows the bright icon, 10 to 49 the middle one and 0
                    // to 9 the dim one.
                    int maxium = seekBar.getMax();
                    if (progress >= maxium / 2)
                        iv_brightness.setImageResource(R.drawable.ic_brightness_2_36dp);
                    else if (progress >= maxium / 10) {
                        iv_brightness.setImageResource(R.drawable.ic_brightness_1_36dp);
                    } else if (progress >= 0)
                        iv_brightness.setImageResource(R.drawable.ic_brightness_0_36dp);
                    break;
                case R.id.sb_brightness_expand:
                    // Same brightness call as the small slider, with the 48dp icon set and the
                    // same half and tenth thresholds.
                    mController.getBrightnessController().setBrightnessLevel(seekBar.getProgress());
                    int maxiumExpand = seekBar.getMax();
                    if (progress >= maxiumExpand / 2)
                        iv_brightness_expand.setImageResource(R.drawable.ic_brightness_2_48dp);
                    else if (progress >= maxiumExpand / 10) {
                        iv_brightness_expand.setImageResource(R.drawable.ic_brightness_1_48dp);
                    } else if (progress >= 0)
                        iv_brightness_expand.setImageResource(R.drawable.ic_brightness_0_48dp);
                    break;
                // The panel volume slider copies its value into the media slider of the sound
                // panel, since both are tied to the music stream.
                case R.id.sb_volume:
                    sb_sound_expand_media.setProgress(progress);
                    mController.getVolumeController().setVolumeMusic(progress);
                    // With max 100, 2*100/3 is 66 and 100/3 is 33 in integer division, so 66 and
                    // above shows the loud icon, 33 to 65 the middle one, 1 to 32 the low one and
                    // exactly 0 the mute icon.
                    int maximum = seekBar.getMax();
                    if (progress >= 2 * maximum / 3)
                        iv_volume.setImageResource(R.drawable.ic_volume_3);
                    else if (progress >= maximum / 3)
                        iv_volume.setImageResource(R.drawable.ic_volume_2_2);
                    else if (progress > 0)
                        iv_volume.setImageResource(R.drawable.ic_volume_1_2);
                    else if (progress == 0)
                        iv_volume.setImageResource(R.drawable.ic_volume_mute_2);
                    break;
                case R.id.sb_sound_ringtone_expand:
                    // Setting the ring stream is gated on AppUtils.checkDisturbPermission; without
                    // it the volume change and the icon update are both skipped.
                    if (!AppUtils.checkDisturbPermission(mContext))
                        return;
                    mController.getVolumeController().setVolume(AudioManager.STREAM_RING, progress);
                    if (progress >= 2 * seekBar.getMax() / 3)
                        iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_3);
                    else if (progress >= seekBar.getMax() / 3)
                        iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_2_2);
                    else if (progress > 0)
                        iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_1_2);
                    else if (progress == 0)
                        iv_sound_expand_ringtone.setImageResource(R.drawable.ic_volume_mute_2);
                    break;
                case R.id.sb_sound_music_expand:
                    // Media and notification sliders of the sound panel use the same two-thirds,
                    // one-third and zero thresholds as the ringtone slider.
                    mController.getVolumeController().setVolume(AudioManager.STREAM_MUSIC, progress);
                    if (progress >= 2 * seekBar.getMax() / 3)
                        iv_sound_expand_media.setImageResource(R.drawable.ic_volume_3);
                    else if (progress >= seekBar.getMax() / 3)
                        iv_sound_expand_media.setImageResource(R.drawable.ic_volume_2_2);
                    else if (progress > 0)
                        iv_sound_expand_media.setImageResource(R.drawable.ic_volume_1_2);
                    else if (progress == 0)
                        iv_sound_expand_media.setImageResource(R.drawable.ic_volume_mute_2);
                    break;
                case R.id.sb_sound_notification_expand:
                    mController.getVolumeController().setVolume(AudioManager.STREAM_NOTIFICATION, progress);
                    if (progress >= 2 * seekBar.getMax() / 3)
                        iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_3);
                    else if (progress >= seekBar.getMax() / 3)
                        iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_2_2);
                    else if (progress > 0)
                        iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_1_2);
                    else if (progress == 0)
                        iv_sound_expand_notification.setImageResource(R.drawable.ic_volume_mute_2);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar seekBar) {
            // Touching any slider without write-settings permission opens the system permission
            // screen; onProgressChanged then ignores the drag.
            if (AppUtils.checkIsCanWriteSetting(mContext) == false) {
                AppUtils.openAndroidPermissionsMenu(mContext);
                return;
            }
            //turn func auto brightness to off
            if (seekBar.getId() == R.id.sb_brightness || seekBar.getId() == R.id.sb_brightness_expand) {
                if (mController.getBrightnessController().isAutoBrightness()) {
                    mController.getBrightnessController().setAutoBrightness(false);
                    iv_brightness_auto.setImageLevel(0);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(VerticalSeekBar seekBar) {

        }
    };
    /**
     * Long-pressing the small brightness or volume slider vibrates for 30 ms and swaps the main
     * panel for the expanded brightness or sound panel; long presses on other sliders do nothing.
     */
    private AbsVerticalSeekBar.OnLongPressListener onLongPressListener = new AbsVerticalSeekBar.OnLongPressListener() {
        @Override
        public void onLongPress(AbsVerticalSeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.sb_brightness:
                    Vibrator vib1 = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vib1.vibrate(30);
                    openBrightnessLayout();
                    break;
                case R.id.sb_volume:
                    Vibrator vib2 = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vib2.vibrate(30);
                    openSoundLayout();
                    break;
            }
        }
    };
    /**
     * Shared press feedback for panel controls, plus tap-to-close for the background views. For
     * controls it returns false, so their click and long-click listeners still run after the press
     * effect.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int id = v.getId();
            // Background views: root_view_parent, root_view and cc_container.
            if (id == R.id.root_view_parent || id == R.id.root_view || id == R.id.cc_container) {
                // The first background touch after each attach is swallowed (onAttachedToWindow
                // resets the flag), so that touch never closes the panel.
                if (isFirstTime) {
                    isFirstTime = false;
                    return true;
                }
                // Returning true on DOWN claims the gesture so the matching UP comes here. The UP
                // starts dismissWithAnim, which closes an open sub-panel rather than the whole
                // overlay when one is showing.
                if (action == MotionEvent.ACTION_DOWN) {
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    dismissWithAnim();
                }
            }
            // Press effects: music controls grow their group and shrink themselves to 0.8 at 0.6
            // alpha, top toggles grow their group, timeout labels grow to 1.5x, the small sliders
            // grow their parent card, and everything else grows and dims to 0.8 alpha.
            if (action == MotionEvent.ACTION_DOWN) {
                if (id == R.id.iv_play_container ||
                        id == R.id.iv_next_container ||
                        id == R.id.iv_previous_container ||
                        id == R.id.music_top_cotainer) {
                    scaleOut(top_container_2);
                    scaleOut(v, 0.8f);
                    v.setAlpha(0.6f);
                } else if (id == R.id.top_container_11 ||
                        id == R.id.top_container_12 ||
                        id == R.id.top_container_13 ||
                        id == R.id.top_container_14) {
                    scaleOut(top_container_1);
                    v.setAlpha(0.8f);
                } else if (id ==
                        R.id.tv_screen_timeout_1 || id ==
                        R.id.tv_screen_timeout_2 || id ==
                        R.id.tv_screen_timeout_3 || id ==
                        R.id.tv_screen_timeout_4 || id ==
                        R.id.tv_screen_timeout_5 || id ==
                        R.id.tv_screen_timeout_6) {
                    scaleOut(v, 1.5f);
                } else if (id == R.id.top_container_2) {
                    scaleOut(v);
                } else if (id == R.id.sb_brightness || id == R.id.sb_volume) {
                    scaleOut((View) v.getParent());
                } else if (id == R.id.sb_brightness_expand) {
                    // the expanded brightness slider gets no press effect
                } else {
                    scaleOut(v);
                    alphaPressView(v);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (id == R.id.iv_play_container ||
                        id == R.id.iv_next_container ||
                        id == R.id.iv_previous_container ||
                        id == R.id.music_top_cotainer) {
                    scaleIn(top_container_2);
                    scaleIn(v);
                } else if (id == R.id.top_container_11 ||
                        id == R.id.top_container_12 ||
                        id == R.id.top_container_13 ||
                        id == R.id.top_container_14) {
                    scaleIn(top_container_1);
                } else if (id ==
                        R.id.tv_screen_timeout_1 || id ==
                        R.id.tv_screen_timeout_2 || id ==
                        R.id.tv_screen_timeout_3 || id ==
                        R.id.tv_screen_timeout_4 || id ==
                        R.id.tv_screen_timeout_5 || id ==
                        R.id.tv_screen_timeout_6) {
                    scaleIn(v);
                } else if (id == R.id.sb_brightness || id == R.id.sb_volume) {
                    scaleIn((View) v.getParent());
                } else {
                    scaleIn(v);
                }
                v.setAlpha(1f);
            }
            return false;
        }
    };
    /**
     * Handles every tappable control. Grid tiles only set pos; other ids act in the inner switch
     * and leave pos at -1, which the check further down turns into an early return.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Slot index of the tapped favourite tile, or -1 for any other control.
            int pos = -1;
            int id = v.getId();
            switch (id) {
                // Tiles map row by row: containers 11 to 14 give slots 0 to 3 and containers 21 to
                // 24 give slots 4 to 7, matching action_iv_list.
                case R.id.bottom_container_11:
                    pos = 0;
                    break;
                case R.id.bottom_container_12:
                    pos = 1;
                    break;
                case R.id.bottom_container_13:
                    pos = 2;
                    break;
                case R.id.bottom_container_14:
                    pos = 3;
                    break;
                case R.id.bottom_container_21:
                    pos = 4;
                    break;
                case R.id.bottom_container_22:
                    pos = 5;
                    break;
                case R.id.bottom_container_23:
                    pos = 6;
                    break;
                case R.id.bottom_container_24:
                    pos = 7;
                    break;
                default:
                    switch (id) {
                        case R.id.center_container_13:
                            openScreenTimeoutLayout();
                            break;
                        case R.id.center_container_11:
                            // The icons show the value read before the toggle, which is the
                            // inverse of the new setting and matches initData's isRotate()==0 ? 1
                            // : 0 mapping. Example: isRotate() returns 0, both icons get level 0,
                            // the full-turn animation plays and the setting becomes 1.
                            int rotate_state = mController.getRotateController().isRotate();
                            iv_center_11.setImageLevel(rotate_state);
                            iv_rote_circle.setImageLevel(rotate_state);
                            if (rotate_state == 1) {
                                iv_rote_circle.clearAnimation();
                                iv_rote_circle.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rote_shake));
                            } else {
                                iv_rote_circle.clearAnimation();
                                iv_rote_circle.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rote_360));
                            }
                            iv_center_11.clearAnimation();
                            iv_center_11.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rote_shake_in));
                            // The setting is read again here, so it flips from the same value the
                            // icons were set from.
                            mController.getRotateController().setRotateSetting(mController.getRotateController().isRotate() == 1 ? 0 : 1);
                            break;
                        case R.id.center_container_12:
                            // Without the disturb permission the tap does nothing. Otherwise the
                            // mode is toggled first, and the icon and background follow the state
                            // read back afterwards.
                            if (!AppUtils.checkDisturbPermission(mContext)) {
                                return;
                            }
                            mController.getDisturbModeController().toggleDisturbMode();
                            if (mController.getDisturbModeController().isSlient()) {
                                // These transition images are AnimationDrawables; after
                                // setImageResource the new drawable is cast and started so the
                                // transition plays once.
                                iv_center_12.setImageResource(R.drawable.ic_slient_off_to_on);
                                ((AnimationDrawable) iv_center_12.getDrawable()).start();

                                center_container_12.setBackgroundResource(R.drawable.control_item_bg_white);
                            } else {
                                iv_center_12.setImageResource(R.drawable.ic_slient_on_to_off);
                                ((AnimationDrawable) iv_center_12.getDrawable()).start();

                                center_container_12.setBackgroundResource(R.drawable.control_item_bg);
                            }
                            break;
                        case R.id.top_container_13:
                            // The Wi-Fi icon is set to the opposite of the current state before
                            // switchWifi runs, so it shows the state being requested.
                            iv_top_13.setImageLevel(mController.getWifiController().isWifiEnable() == 1 ? 0 : 1);
                            mController.getWifiController().switchWifi();
                            break;
                        case R.id.top_container_14:
                            // The target Bluetooth state (1 when currently 0, otherwise 0) is
                            // computed once and used for both the icon and the request.
                            int bluetooth_state = mController.getBlueToothController().isBluetoothEnable() == 1 ? 0 : 1;
                            iv_top_14.setImageLevel(bluetooth_state);
                            mController.getBlueToothController().setBluetooth(bluetooth_state);

                            break;
                        case R.id.top_container_11:
                            // Airplane mode is not switched here; the controller opens its
                            // settings screen and the overlay is dismissed.
                            mController.getAirPlaneModeController().gotoAirplaneSetting();
                            dismiss();
                            break;
                        case R.id.top_container_12:
                            // Same pattern as Wi-Fi: the sync icon shows the inverse of the
                            // current flag, then setAutoSync is called.
                            iv_top_12.setImageLevel(mController.isAutoSync() ? 0 : 1);
                            mController.setAutoSync();
                            Log.e(TAG, "Click: " + mContext.getActionListFavor().size());
                            break;
                        case R.id.tv_screen_timeout_1:
                            // Indices 0 to 5 stand for the six timeout labels in order. Each label
                            // applies its index, closes the picker and highlights itself through
                            // setScreenTimeoutView.
                            mController.getBrightnessController().setScreenTimeout(0);
                            closeScreenTimeoutLayout();
                            setScreenTimeoutView(0);
                            break;
                        case R.id.tv_screen_timeout_2:
                            mController.getBrightnessController().setScreenTimeout(1);
                            closeScreenTimeoutLayout();
                            setScreenTimeoutView(1);
                            break;
                        case R.id.tv_screen_timeout_3:
                            mController.getBrightnessController().setScreenTimeout(2);
                            closeScreenTimeoutLayout();
                            setScreenTimeoutView(2);
                            break;
                        case R.id.tv_screen_timeout_4:
                            mController.getBrightnessController().setScreenTimeout(3);
                            closeScreenTimeoutLayout();
                            setScreenTimeoutView(3);
                            break;
                        case R.id.tv_screen_timeout_5:
                            mController.getBrightnessController().setScreenTimeout(4);
                            closeScreenTimeoutLayout();
                            setScreenTimeoutView(4);
                            break;
                        case R.id.tv_screen_timeout_6:
                            mController.getBrightnessController().setScreenTimeout(5);
                            closeScreenTimeoutLayout();
                            setScreenTimeoutView(5);
                            break;
                        case R.id.iv_auto_brightness:
                            // The icon is set to the opposite of the current auto state before the
                            // state flips, so level 1 means auto is on, the same mapping
                            // openBrightnessLayout uses.
                            iv_brightness_auto.setImageLevel(mController.getBrightnessController().isAutoBrightness() ? 0 : 1);
                            mController.getBrightnessController().setAutoBrightness(!mController.getBrightnessController().isAutoBrightness());
                            break;
                        // Tapping the background of an expanded panel returns to the main panel.
                        case R.id.brightness_expand_container:
                            closeBrightnessLayout();
                            break;
                        case R.id.sound_expand_container:
                            closeSoundLayout();
                            break;
                        // Opens the player app. From Lollipop the package comes from the service's
                        // track item; on older versions it comes from the stored music_app_package
                        // preference. A null or empty package leaves the overlay open.
                        case R.id.music_top_cotainer:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (mContext.getTrackItem().getTrackPackage() != null) {
                                    if (!mContext.getTrackItem().getTrackPackage().equals("")) {
                                        mController.getLaunchAppController().launchApp(mContext.getTrackItem().getTrackPackage());
                                        dismiss();
                                    }
                                }
                            } else {
                                String musicApp = AppPreferencesUtils.getInstance(mContext).getString("music_app_package", "");
                                if (musicApp != null && !musicApp.equals("")) {
                                    mController.getLaunchAppController().launchApp(musicApp);
                                    dismiss();
                                }
                            }
                            break;
                        case R.id.iv_previous_container:
                            // Media buttons send key codes through the service's music controller,
                            // and the panel stays open.
                            mContext.getMusicController().sendKeyCode(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                            break;
                        case R.id.iv_play_container:
                            mContext.getMusicController().sendKeyCode(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                            break;
                        case R.id.iv_next_container:
                            mContext.getMusicController().sendKeyCode(KeyEvent.KEYCODE_MEDIA_NEXT);
                            break;
                    }
                    break;
            }
            // Gate for tile actions. pos -1 (a non-tile control) and pos 1 without a second
            // favourite both reach the inner return. Any other slot at or past the favourites
            // count takes the else branch, a bottom slide-out whose end fades the wallpaper and
            // then dismisses. Example with 3 favourites: slots 0 to 2 run their actions and slot 3
            // closes the overlay.
            if (pos == 1 || !(pos >= mContext.getActionListFavor().size())) {
                if (pos == -1 || !(mContext.getActionListFavor().size() > pos)) {
                    return;
                }
                // The favourite in the tapped slot decides the action; its package and activity
                // name, when set, override the built-in behaviour for the app-launching actions.
                ActionItem actionItem = mContext.getActionListFavor().get(pos);
                int action = actionItem.getAction();
                String packageName = actionItem.getPackageName();
                String activity = actionItem.getActivityLaunch();
                switch (action) {
                    case ACTION.FLASHLIGHT_KEY:
                        // Without camera permission the request is started and the overlay
                        // dismissed, leaving the flashlight unchanged.
                        if (!AppUtils.checkPermission(mContext, Manifest.permission.CAMERA)) {
                            AppUtils.requestPermission(mContext, Manifest.permission.CAMERA);
                            dismiss();
                            break;
                        }
                        // Toggles the flashlight, then reads the state back, so the tile shows
                        // what the controller reports rather than the requested value.
                        mController.getFlashlightController().setFlashlight(!mController.getFlashlightController().isFlashOn());
                        int flash_state = mController.getFlashlightController().isFlashOn() ? 1 : 0;
                        action_iv_list[pos].setImageLevel(flash_state);
                        // When on, the tile gets the white background and the lit icon tinted with
                        // icon_flash_on; when off, it gets the normal background and a
                        // white-tinted icon. setImageResource replaces the drawable, so the colour
                        // filter is applied to the new one.
                        if (flash_state == 1) {
                            v.setBackgroundResource(R.drawable.control_item_bg_white);
                            action_iv_list[pos].setImageResource(R.drawable.ic_flash_on);
                            action_iv_list[pos].getDrawable().setColorFilter(mContext.getResources().getColor(R.color.icon_flash_on), PorterDuff.Mode.SRC_ATOP);
                        } else if (flash_state == 0) {
                            v.setBackgroundResource(R.drawable.control_item_bg);
                            action_iv_list[pos].setImageResource(R.drawable.ic_flash);
                            action_iv_list[pos].getDrawable().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                        break;
                    case ACTION.CAMERA_KEY:
                        // With a chosen app the tile launches it; otherwise the overlay is
                        // dismissed and the default camera opens.
                        if (packageName != null && !packageName.equals("")) {
                            launchApp(packageName, activity);
                        } else {
                            dismiss();
                            Utils.openDefaultCamera(mContext);
                        }
                        break;
                    case ACTION.SCREENSHOT_KEY:
                        // Needs storage write permission. The overlay is dismissed before
                        // ScreenShotActivity starts, and FLAG_ACTIVITY_NEW_TASK is required
                        // because the starting context is a service, not an activity.
                        if (!AppUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AppUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            dismiss();
                            break;
                        }
                        dismiss();

                        Intent intent = new Intent(mContext, ScreenShotActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        break;
                    case ACTION.CALCULATOR_KEY:
                        // Without a chosen app, the app picker opens with the title Calculator for
                        // this slot; the clock tile below does the same with Clock.
                        if (packageName != null && !packageName.equals("")) {
                            launchApp(packageName, activity);
                        } else startAllAppActivity("Calculator", pos);
                        break;
                    case ACTION.CLOCK_KEY:
                        if (packageName != null && !packageName.equals("")) {
                            launchApp(packageName, activity);
                        } else startAllAppActivity("Clock", pos);
                        break;
                    case ACTION.LAUNCH_APP_KEY:
                        if (packageName != null && !packageName.equals("")) {
                            launchApp(packageName, activity);
                        }
                        break;
                    case ACTION.RECORD_SCREEN_KEY:
                        screenRecording();
                        break;
                }
            } else {
                root_view.startAnimation(anim_slide_out_botton);
            }
        }


    };
    /**
     * Long-pressing a camera, calculator, clock or app tile opens the app picker with a title and
     * the slot index; other action types and non-tile views do nothing.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int pos = -1;
            switch (v.getId()) {
                case R.id.bottom_container_11:
                    pos = 0;
                    break;
                case R.id.bottom_container_12:
                    pos = 1;
                    break;
                case R.id.bottom_container_13:
                    pos = 2;
                    break;
                case R.id.bottom_container_14:
                    pos = 3;
                    break;
                case R.id.bottom_container_21:
                    pos = 4;
                    break;
                case R.id.bottom_container_22:
                    pos = 5;
                    break;
                case R.id.bottom_container_23:
                    pos = 6;
                    break;
                case R.id.bottom_container_24:
                    pos = 7;
                    break;
            }
            // Same slot bounds as the click handler: pos -1 or a slot with no favourite returns
            // false at once.
            if (pos == -1 || !(mContext.getActionListFavor().size() > pos)) {
                return false;
            }
            ActionItem actionItem = mContext.getActionListFavor().get(pos);
            int action = actionItem.getAction();
            switch (action) {
                case ACTION.CAMERA_KEY:
                    startAllAppActivity("Camera", pos);
                    break;
                case ACTION.CALCULATOR_KEY:
                    startAllAppActivity("Calculator", pos);
                    break;
                case ACTION.CLOCK_KEY:
                    startAllAppActivity("Clock", pos);
                    break;
                case ACTION.LAUNCH_APP_KEY:
                    startAllAppActivity("one", pos);
                    break;
            }

            // Returns false in every case, so the long press is reported as not consumed.
            return false;
        }
    };
    /**
     * Set on every attach and cleared by the first background touch handled in onTouchListener.
     */
    boolean isFirstTime = true;
    /**
     * Measures drag speed for the open or close decision. initVelocityTracker creates it, only
     * MOVE events feed it, and every UP or CANCEL recycles it and sets it to null.
     */
    private VelocityTracker mVelocityTracker = null;

    /**
     * Order matters: the layout must be inflated before initView looks views up, and mController
     * must exist before initView because setUpSoundExpand reads stream levels through it. initData
     * then needs both the views and the controller.
     */
    public ControlCenterView(Context context) {
        super(context);
        mContext = (ControlCenterService) context;
        setLayoutContent();
        mController = Controller.getInstance(mContext);

        initView();
        initParams();
        initAnimation();
        initData();

        // Touches on the overlay itself pass through onTouchListener first; it returns false for
        // this view, so onTouchEvent still receives the drag.
        setOnTouchListener(onTouchListener);
    }

    public void setBackButtonListener(@Nullable BackButtonListener listener) {
        mListener = listener;
    }

    @Override
    /**
     * forward released back key presses to the back button listener
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && mListener != null) {
                mListener.onBackButtonPressed();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the same object initParams refills, so updateLayout's updateViewLayout sees the
     * latest values.
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    /**
     * Recomputes window parameters from the current display. mParams and the metrics objects are
     * created once and refilled, while mParamsWallpaper is rebuilt on every call.
     */
    public void initParams() {
        //set up layout_position
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams();
        }
        if (mMetrics == null) {
            mMetrics = new DisplayMetrics();
        }
        if (mRealMetrics == null) {
            mRealMetrics = new DisplayMetrics();
        }
        mWindowManager.getDefaultDisplay().getMetrics(mMetrics);
        mWindowManager.getDefaultDisplay().getRealMetrics(mRealMetrics);
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = mRealMetrics.heightPixels;
        mParams.width = mRealMetrics.widthPixels;
        mParams.x = 0;
        mParams.y = 0;
        // When Utils.isAndroid26() is true the window uses TYPE_APPLICATION_OVERLAY, the overlay
        // type apps are allowed to add from API 26; otherwise it uses TYPE_PRIORITY_PHONE.
        if (!Utils.isAndroid26()) {
            mParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it.
        // FLAG_NOT_FOCUSABLE is absent, so the window can take focus, which dispatchKeyEvent needs
        // in order to see the back key.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mParams.format = PixelFormat.TRANSPARENT;
        mParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // Immersive sticky flags hide the status and navigation bars while the overlay is shown
        // and lay the content out behind them.
        mParams.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        Log.e(TAG, "DEVICE " + mParams.width + " " + mParams.height + " " + mParams.gravity);

        // Copies the panel's size, type, flags and format into new parameters for the wallpaper
        // window; updateWallpaperView pushes them to a wallpaper window that is already added.
        mParamsWallpaper = new WindowManager.LayoutParams(
                mParams.width,
                mParams.height,
                mParams.type,
                mParams.flags,
                mParams.format
        );
        mParamsWallpaper.gravity = Gravity.TOP;
        mParamsWallpaper.height = mRealMetrics.heightPixels;
        mParamsWallpaper.width = mRealMetrics.widthPixels;
        mParamsWallpaper.systemUiVisibility = mParams.systemUiVisibility;

    }

    /**
     * Loads the animations only once. The early return stops later calls from replacing objects
     * that animationListener compares by identity.
     */
    public void initAnimation() {
        if (anim_slide_in_botton != null)
            return;
        anim_slide_in_botton = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_bottom_in);
        anim_slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_left_in);
        anim_slide_in_right = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_right_in);
        // Overshoot with tension 1 lets the entering panel slightly pass its resting place before
        // settling.
        anim_slide_in_botton.setInterpolator(new OvershootInterpolator(1));
        anim_slide_in_left.setInterpolator(new OvershootInterpolator(1));
        anim_slide_in_right.setInterpolator(new OvershootInterpolator(1));

        anim_slide_out_botton = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_bottom_out);
        anim_slide_out_left = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_left_out);
        anim_slide_out_right = AnimationUtils.loadAnimation(getContext(), R.anim.cc_slide_right_out);

        anim_fade_out = AnimationUtils.loadAnimation(getContext(), R.anim.control_activity_fade_out);

        anim_screen_timeout_in_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in);
        anim_screen_timeout_in_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in_land);
        anim_screen_timeout_in_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_in_tablet);

        anim_screen_timeout_out_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out);
        anim_screen_timeout_out_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out_land);
        anim_screen_timeout_out_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.screen_timeout_layout_out_tablet);

        anim_brightness_in_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in);
        anim_brightness_in_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in_land);
        anim_brightness_in_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_in_tablet);

        anim_brightness_out_portrait = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out);
        anim_brightness_out_lanscape = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out_land);
        anim_brightness_out_tablet = AnimationUtils.loadAnimation(getContext(), R.anim.brightness_layout_out_tablet);

        // Only closing animations get the listener, because its onAnimationEnd reacts only to
        // those objects.
        anim_slide_out_botton.setAnimationListener(animationListener);
        anim_slide_out_left.setAnimationListener(animationListener);
        anim_slide_out_right.setAnimationListener(animationListener);
        anim_fade_out.setAnimationListener(animationListener);

        anim_screen_timeout_out_portrait.setAnimationListener(animationListener);
        anim_screen_timeout_out_lanscape.setAnimationListener(animationListener);
        anim_screen_timeout_out_tablet.setAnimationListener(animationListener);

        anim_brightness_out_portrait.setAnimationListener(animationListener);
        anim_brightness_out_lanscape.setAnimationListener(animationListener);
        anim_brightness_out_tablet.setAnimationListener(animationListener);
    }

    /**
     * Removes the previous panel and inflates a new one sized from the last known screen size. The
     * local root_view hides the field of the same name; initView sets the field from the new
     * layout, so it must follow every call.
     */
    private void setLayoutContent() {
        Log.e(TAG, "set layout content");
        removeAllViews();
        View root_view = inflate(getContext(), R.layout.activity_controlcenter, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screen_width, screen_height);
        root_view.setLayoutParams(lp);
        addView(root_view);
    }

    /**
     * Looks up and wires every control of the current inflation. It runs again after each
     * setLayoutContent because the old references point into the removed layout. The wallpaper
     * ImageView is created only once, since it lives in its own window rather than in the inflated
     * layout.
     */
    private void initView() {
        if (iv_wallpaper_view == null) {
            iv_wallpaper_view = new ImageView(mContext);
            iv_wallpaper_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        top_container_1 = (ViewGroup) findViewById(R.id.top_container_1);
        top_container_2 = (ViewGroup) findViewById(R.id.top_container_2);
        top_container_11 = (ViewGroup) findViewById(R.id.top_container_11);
        top_container_12 = (ViewGroup) findViewById(R.id.top_container_12);
        top_container_13 = (ViewGroup) findViewById(R.id.top_container_13);
        top_container_14 = (ViewGroup) findViewById(R.id.top_container_14);
        center_container_11 = (ViewGroup) findViewById(R.id.center_container_11);
        center_container_12 = (ViewGroup) findViewById(R.id.center_container_12);
        center_container_13 = (ViewGroup) findViewById(R.id.center_container_13);
        center_container_21 = (ViewGroup) findViewById(R.id.center_container_21);
        center_container_22 = (ViewGroup) findViewById(R.id.center_container_22);
        bottom_container_11 = (ViewGroup) findViewById(R.id.bottom_container_11);
        bottom_container_12 = (ViewGroup) findViewById(R.id.bottom_container_12);
        bottom_container_13 = (ViewGroup) findViewById(R.id.bottom_container_13);
        bottom_container_14 = (ViewGroup) findViewById(R.id.bottom_container_14);
        bottom_container_21 = (ViewGroup) findViewById(R.id.bottom_container_21);
        bottom_container_22 = (ViewGroup) findViewById(R.id.bottom_container_22);
        bottom_container_23 = (ViewGroup) findViewById(R.id.bottom_container_23);
        bottom_container_24 = (ViewGroup) findViewById(R.id.bottom_container_24);
        // Background views get only the touch listener, so a tap on them closes the overlay
        // without any click action.
        root_view = findViewById(R.id.root_view);
        root_view.setOnTouchListener(onTouchListener);
        root_view_final = findViewById(R.id.cc_container);
        root_view_final.setOnTouchListener(onTouchListener);
        scale_out = AnimationUtils.loadAnimation(getContext(), R.anim.button_scale_out);
        scale_in = AnimationUtils.loadAnimation(getContext(), R.anim.button_scale_in);
        top_container_11.setOnTouchListener(onTouchListener);
        top_container_12.setOnTouchListener(onTouchListener);
        top_container_13.setOnTouchListener(onTouchListener);
        top_container_14.setOnTouchListener(onTouchListener);
        top_container_2.setOnTouchListener(onTouchListener);
        center_container_11.setOnTouchListener(onTouchListener);
        center_container_12.setOnTouchListener(onTouchListener);
        center_container_13.setOnTouchListener(onTouchListener);

        bottom_container_11.setOnTouchListener(onTouchListener);
        bottom_container_12.setOnTouchListener(onTouchListener);
        bottom_container_13.setOnTouchListener(onTouchListener);
        bottom_container_14.setOnTouchListener(onTouchListener);
        bottom_container_21.setOnTouchListener(onTouchListener);
        bottom_container_22.setOnTouchListener(onTouchListener);
        bottom_container_23.setOnTouchListener(onTouchListener);
        bottom_container_24.setOnTouchListener(onTouchListener);

        top_container_11.setOnClickListener(onClickListener);
        top_container_12.setOnClickListener(onClickListener);
        top_container_13.setOnClickListener(onClickListener);
        top_container_14.setOnClickListener(onClickListener);
        center_container_11.setOnClickListener(onClickListener);
        center_container_12.setOnClickListener(onClickListener);
        center_container_13.setOnClickListener(onClickListener);

        bottom_container_11.setOnClickListener(onClickListener);
        bottom_container_12.setOnClickListener(onClickListener);
        bottom_container_13.setOnClickListener(onClickListener);
        bottom_container_14.setOnClickListener(onClickListener);
        bottom_container_21.setOnClickListener(onClickListener);
        bottom_container_22.setOnClickListener(onClickListener);
        bottom_container_23.setOnClickListener(onClickListener);
        bottom_container_24.setOnClickListener(onClickListener);

        bottom_container_11.setOnLongClickListener(onLongClickListener);
        bottom_container_12.setOnLongClickListener(onLongClickListener);
        bottom_container_13.setOnLongClickListener(onLongClickListener);
        bottom_container_14.setOnLongClickListener(onLongClickListener);
        bottom_container_21.setOnLongClickListener(onLongClickListener);
        bottom_container_22.setOnLongClickListener(onLongClickListener);
        bottom_container_23.setOnLongClickListener(onLongClickListener);
        bottom_container_24.setOnLongClickListener(onLongClickListener);

        sb_Brightness = (VerticalSeekBar) findViewById(R.id.sb_brightness);
        sb_Brightness_expand = (VerticalSeekBar) findViewById(R.id.sb_brightness_expand);
        sb_Volume = (VerticalSeekBar) findViewById(R.id.sb_volume);

        // Looks up the sound panel here, so sound_expand_container and its sliders exist before
        // any click or animation end refers to them.
        setUpSoundExpand();

        iv_brightness = (ImageView) findViewById(R.id.iv_brightness);
        iv_brightness_expand = (ImageView) findViewById(R.id.iv_brightness_expand);
        iv_brightness_auto = (ImageView) findViewById(R.id.iv_auto_brightness);
        iv_volume = (ImageView) findViewById(R.id.iv_volume);

        iv_brightness_auto_container = (LinearLayout) findViewById(R.id.iv_auto_brightness_container);

        iv_brightness_auto.setOnClickListener(onClickListener);
        iv_brightness_auto.setOnTouchListener(onTouchListener);

        // All sliders share one change listener that branches on id; only the two small sliders
        // get long-press handling.
        sb_Brightness.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sb_Brightness_expand.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sb_Volume.setOnSeekBarChangeListener(onSeekBarChangeListener);

        sb_Brightness.setOnTouchListener(onTouchListener);
        sb_Brightness_expand.setOnTouchListener(onTouchListener);

        sb_Volume.setOnTouchListener(onTouchListener);

        sb_Brightness.setOnLongPressListener(onLongPressListener);
        sb_Volume.setOnLongPressListener(onLongPressListener);

        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);

        // While the view is not attached, panel, wallpaper and arrow start fully transparent, and
        // the open drag or setUpFinish brings them in.
        if (isShowing == false) {
            root_view.setAlpha(0f);
            iv_wallpaper_view.setAlpha(0f);
            iv_arrow.setAlpha(0f);
        }
        iv_top_11 = (ImageView) findViewById(R.id.top_iv_11);
        iv_top_12 = (ImageView) findViewById(R.id.top_iv_12);
        iv_top_13 = (ImageView) findViewById(R.id.top_iv_13);
        iv_top_14 = (ImageView) findViewById(R.id.top_iv_14);
        iv_bottom_11 = (ImageView) findViewById(R.id.bottom_iv_11);
        iv_bottom_12 = (ImageView) findViewById(R.id.bottom_iv_12);
        iv_bottom_13 = (ImageView) findViewById(R.id.bottom_iv_13);
        iv_bottom_14 = (ImageView) findViewById(R.id.bottom_iv_14);
        iv_bottom_21 = (ImageView) findViewById(R.id.bottom_iv_21);
        iv_bottom_22 = (ImageView) findViewById(R.id.bottom_iv_22);
        iv_bottom_23 = (ImageView) findViewById(R.id.bottom_iv_23);
        iv_bottom_24 = (ImageView) findViewById(R.id.bottom_iv_24);
        action_iv_list = new ImageView[]{
                iv_bottom_11,
                iv_bottom_12,
                iv_bottom_13,
                iv_bottom_14,
                iv_bottom_21,
                iv_bottom_22,
                iv_bottom_23,
                iv_bottom_24
        };

        action_iv_container_list = new ViewGroup[]{
                bottom_container_11,
                bottom_container_12,
                bottom_container_13,
                bottom_container_14,
                bottom_container_21,
                bottom_container_22,
                bottom_container_23,
                bottom_container_24
        };

        iv_center_11 = (ImageView) findViewById(R.id.center_iv_11);
        iv_rote_circle = (ImageView) findViewById(R.id.center_iv_rote_circle);
        iv_center_12 = (ImageView) findViewById(R.id.center_iv_12);

        // The outer container shares the background close behaviour with root_view and
        // cc_container.
        findViewById(R.id.root_view_parent).setOnTouchListener(onTouchListener);

        musicTopContainer = (RelativeLayout) findViewById(R.id.music_top_cotainer);
        tvMusicFirst = (TextView) findViewById(R.id.music_tv_first);
        tvMusicSecond = (TextView) findViewById(R.id.music_tv_second);

        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivPlayContainer = (LinearLayout) findViewById(R.id.iv_play_container);
        ivPreviousContainer = (LinearLayout) findViewById(R.id.iv_previous_container);
        ivNextContainer = (LinearLayout) findViewById(R.id.iv_next_container);

        musicTopContainer.setOnTouchListener(onTouchListener);
        ivPlayContainer.setOnTouchListener(onTouchListener);
        ivPreviousContainer.setOnTouchListener(onTouchListener);
        ivNextContainer.setOnTouchListener(onTouchListener);

        musicTopContainer.setOnClickListener(onClickListener);
        ivPlayContainer.setOnClickListener(onClickListener);
        ivPreviousContainer.setOnClickListener(onClickListener);
        ivNextContainer.setOnClickListener(onClickListener);

        // A long press on the music area reaches onLongClickListener with pos -1, which returns
        // false without doing anything.
        musicTopContainer.setOnLongClickListener(onLongClickListener);

        // Marquee scrolling only runs on a single-line TextView that is selected, hence
        // setSelected(true) together with MARQUEE and setSingleLine.
        tvMusicSecond.setSelected(true);
        tvMusicSecond.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvMusicSecond.setSingleLine();

        main_control_center_container = (LinearLayout) findViewById(R.id.root_view_parent);
        screen_timeout_container = (LinearLayout) findViewById(R.id.screen_timeout_container);

        brightness_expand_container = (RelativeLayout) findViewById(R.id.brightness_expand_container);

        // A tap on the brightness panel's background is handled as a close in onClickListener.
        brightness_expand_container.setOnClickListener(onClickListener);

        tv_screentimeout_1 = (TextView) findViewById(R.id.tv_screen_timeout_1);
        tv_screentimeout_2 = (TextView) findViewById(R.id.tv_screen_timeout_2);
        tv_screentimeout_3 = (TextView) findViewById(R.id.tv_screen_timeout_3);
        tv_screentimeout_4 = (TextView) findViewById(R.id.tv_screen_timeout_4);
        tv_screentimeout_5 = (TextView) findViewById(R.id.tv_screen_timeout_5);
        tv_screentimeout_6 = (TextView) findViewById(R.id.tv_screen_timeout_6);

        // The six timeout labels share the click and press handling; their ids map to indices 0 to
        // 5 in onClickListener.
        tv_screentimeout_1.setOnClickListener(onClickListener);
        tv_screentimeout_2.setOnClickListener(onClickListener);
        tv_screentimeout_3.setOnClickListener(onClickListener);
        tv_screentimeout_4.setOnClickListener(onClickListener);
        tv_screentimeout_5.setOnClickListener(onClickListener);
        tv_screentimeout_6.setOnClickListener(onClickListener);

        tv_screentimeout_1.setOnTouchListener(onTouchListener);
        tv_screentimeout_2.setOnTouchListener(onTouchListener);
        tv_screentimeout_3.setOnTouchListener(onTouchListener);
        tv_screentimeout_4.setOnTouchListener(onTouchListener);
        tv_screentimeout_5.setOnTouchListener(onTouchListener);
        tv_screentimeout_6.setOnTouchListener(onTouchListener);
    }


    /**
     * Loads every displayed value from the service and the controllers onto the current views.
     * updateLayout runs it again after each re-inflation, so it must not depend on earlier runs.
     */
    public void initData() {
        // set wallpaper background
        int mode = AppPreferencesUtils.getInstance(mContext).getInt("wallpaper_type", Constants.WALLPAPER.DEFAULT);
        // CUSTOM uses the service's stored bitmap, blurred or not according to the is_blur
        // preference; when that bitmap is null it falls through to the transparent image in the
        // last branch. CURRENT blurs the system wallpaper, and DEFAULT uses the bundled image.
        if (mode == Constants.WALLPAPER.CUSTOM && mContext.getBmWallpaper() != null) {
            if (AppPreferencesUtils.getInstance(mContext).getBoolean("is_blur", false))
                iv_wallpaper_view.setImageBitmap(mContext.getBmWallpaperBlur());
            else
                iv_wallpaper_view.setImageBitmap(mContext.getBmWallpaper());
        } else if (mode == Constants.WALLPAPER.CURRENT) {
            // Casts the system wallpaper drawable to BitmapDrawable, then Blurry downsamples it by
            // 7 and blurs it with radius 20 into the wallpaper view.
            Bitmap bitmap = ((BitmapDrawable) WallpaperManager.getInstance(mContext).getDrawable()).getBitmap();
            Blurry.with(mContext).radius(20).sampling(7).from(bitmap).into(iv_wallpaper_view);
        } else if (mode == Constants.WALLPAPER.DEFAULT) {
            iv_wallpaper_view.setImageResource(R.drawable.wallpaper);
        } else {
            iv_wallpaper_view.setImageResource(R.drawable.transparent_wallpaper);
        }
        //get brightness level and set to brightness seek bar
        sb_Brightness.setProgress(mController.getBrightnessController().getBrightnessLevel());
        // Both brightness sliders start at the controller's current level, so they agree before
        // any drag.
        sb_Brightness_expand.setProgress(mController.getBrightnessController().getBrightnessLevel());

        // get volume level and set to volume seek bar
        sb_Volume.setProgress(mController.getVolumeController().getCurSound(AudioManager.STREAM_MUSIC) * 100 / mController.getVolumeController().getMaxSound(AudioManager.STREAM_MUSIC));
        //get all icon state
        ((ImageView) findViewById(R.id.top_iv_13)).setImageLevel(1);
        ((ImageView) findViewById(R.id.top_iv_14)).setImageLevel(0);
        // Toggle icons use image levels, 1 for on and 0 for off, read from each controller.
        // Rotation is inverted: level 1 when isRotate() returns 0.
        iv_top_11.setImageLevel(mController.getAirPlaneModeController().isAirplane() ? 1 : 0);
        iv_top_12.setImageLevel(mController.isAutoSync() ? 1 : 0);
        iv_top_13.setImageLevel(mController.getWifiController().isWifiEnable());
        iv_top_14.setImageLevel(mController.getBlueToothController().isBluetoothEnable());
        iv_center_11.setImageLevel(mController.getRotateController().isRotate() == 0 ? 1 : 0);
        iv_rote_circle.setImageLevel(mController.getRotateController().isRotate() == 0 ? 1 : 0);

        //slient mode
        if (mController.getDisturbModeController().isSlient()) {
            iv_center_12.setImageResource(R.drawable.ic_silent_on);
            center_container_12.setBackgroundResource(R.drawable.control_item_bg_white);
        } else {
            iv_center_12.setImageResource(R.drawable.ic_silent);
            center_container_12.setBackgroundResource(R.drawable.control_item_bg);
        }

        // set icon for actions
        for (int i = 0; i < mContext.getActionListFavor().size(); i++) {
            ActionItem item = mContext.getActionListFavor().get(i);
            if (item == null)
                break;
            action_iv_list[i].setImageDrawable(item.getIcon());
            ((TextView) action_iv_container_list[i].getChildAt(1)).setText(item.getName());
        }

        // With four or fewer favourites the second row is hidden; otherwise only its first size-4
        // tiles show. Example: six favourites make slots 4 and 5 visible and slots 6 and 7 gone.
        if (mContext.getActionListFavor().size() <= 4) {
            for (int i = 0; i < 4; i++) {
                action_iv_container_list[4 + i].setVisibility(GONE);
            }
        } else {
            int size = mContext.getActionListFavor().size();
            for (int i = 0; i < 4; i++) {
                if (i < size - 4)
                    action_iv_container_list[4 + i].setVisibility(VISIBLE);
                else
                    action_iv_container_list[4 + i].setVisibility(GONE);
            }
        }
        // Highlights the stored timeout choice, then refreshes the track text and the play or
        // pause icon.
        setScreenTimeoutView(mController.getBrightnessController().getScreenTimeoutIndex());
        updateMusicText();
        updatePlayingState();

        // Prepares the tracker for the next drag, reusing and clearing one that already exists.
        initVelocityTracker();
    }

    /**
     * Closes whatever is on top. A visible main panel slides out in the direction of the bar
     * position; otherwise an open screen-timeout, brightness or sound panel closes back to the
     * main panel. When none is visible nothing happens.
     */
    public void dismissWithAnim() {
        Log.e(TAG, "dismissWithAnim");
        if (root_view != null && root_view.getVisibility() == VISIBLE) {
            iv_arrow.setAlpha(0f);
            Animation outAnim = anim_slide_out_botton;
            if (mContext.getDisplayPosition() == Constants.BAR_POSITION.LEFT) {
                outAnim = anim_slide_out_left;
            } else if (mContext.getDisplayPosition() == Constants.BAR_POSITION.RIGHT) {
                outAnim = anim_slide_out_right;
            }
            root_view.startAnimation(outAnim);
            // dismiss runs after cc_anim_out_duration. The slide-out's listener chain also ends in
            // dismiss after the wallpaper fade, and removeWallpaperView catches the exception a
            // repeated removal throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, mContext.getResources().getInteger(R.integer.cc_anim_out_duration));

            // Unless the is_rate preference is true, an ExitDialog is created on every animated
            // close of the main panel.
            if (AppPreferencesUtils.getInstance(mContext).getBoolean("is_rate", false) == false) {
                new ExitDialog(mContext);
            }

            isShowed = false;
        } else if (screen_timeout_container != null && screen_timeout_container.getVisibility() == VISIBLE) {
            closeScreenTimeoutLayout();
        } else if (brightness_expand_container != null && brightness_expand_container.getVisibility() == VISIBLE) {
            closeBrightnessLayout();
        } else if (sound_expand_container != null && sound_expand_container.getVisibility() == VISIBLE) {
            closeSoundLayout();
        }
    }

    /**
     * Grows the view to SCALE_SIZE on both axes with an overshoot over SCALE_DURATION ms.
     */
    private void scaleOut(View v) {
        v.animate().scaleX(SCALE_SIZE).setDuration(SCALE_DURATION)
                .setInterpolator(new OvershootInterpolator()).start();
        v.animate().scaleY(SCALE_SIZE).setDuration(SCALE_DURATION)
                .setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Same as the default press growth but with a caller-chosen scale, for example 0.8 to shrink
     * the music buttons or 1.5 to enlarge timeout labels.
     */
    private void scaleOut(View v, float scale) {
        v.animate().scaleX(scale).setDuration(SCALE_DURATION)
                .setInterpolator(new OvershootInterpolator()).start();
        v.animate().scaleY(scale).setDuration(SCALE_DURATION)
                .setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Dims to 0.8 alpha; onTouchListener sets alpha back to 1 on release or cancel.
     */
    private void alphaPressView(View v) {
        v.animate().alpha(0.8f).start();
    }

    /**
     * Cancels any running press animation first, so the return to scale 1 starts from the current
     * size.
     */
    private void scaleIn(View v) {
        v.animate().cancel();
        v.animate().scaleX(1).setDuration(SCALE_DURATION_IN)
                .setInterpolator(new OvershootInterpolator()).start();
        v.animate().scaleY(1).setDuration(SCALE_DURATION_IN)
                .setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Slides the panel in from the side matching the bar position, bottom by default, and fades
     * the wallpaper from 0 to 1 over cc_anim_in_duration.
     */
    private void setUpFinish() {
        Log.e(TAG, "setUpFinish " + mContext.getDisplayPosition());
        if (mContext.getDisplayPosition() == Constants.BAR_POSITION.LEFT) {
            root_view.startAnimation(anim_slide_in_left);
        } else if (mContext.getDisplayPosition() == Constants.BAR_POSITION.RIGHT) {
            root_view.startAnimation(anim_slide_in_right);
        } else {
            root_view.startAnimation(anim_slide_in_botton);
        }
        iv_wallpaper_view.setAlpha(0f);
        iv_wallpaper_view.animate().alpha(1).setDuration(
                mContext.getResources().getInteger(R.integer.cc_anim_in_duration)
        ).start();
    }

    /**
     * Chains the closing steps: the end of a panel slide-out starts the wallpaper fade, and the
     * fade's end dismisses the overlay. The end of a sub-panel slide-out hides its container; the
     * brightness out-animations are also played on the sound sliders, so that branch hides both
     * expanded containers.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == anim_fade_out) {
                dismiss();
            } else if (animation == anim_slide_out_botton || animation == anim_slide_out_right || animation == anim_slide_out_left) {
                iv_wallpaper_view.startAnimation(anim_fade_out);
            } else if (animation == anim_screen_timeout_out_portrait || animation == anim_screen_timeout_out_lanscape || animation == anim_screen_timeout_out_tablet) {
                screen_timeout_container.setVisibility(GONE);
            } else if (animation == anim_brightness_out_portrait || animation == anim_brightness_out_lanscape || animation == anim_brightness_out_tablet) {
                brightness_expand_container.setVisibility(GONE);
                sound_expand_container.setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Dismisses first, then opens the app picker with a title and the slot index.
     * FLAG_ACTIVITY_NEW_TASK is needed because the starting context is the service.
     */
    private void startAllAppActivity(String action, int pos) {
        dismiss();
        Intent mIntent = new Intent(mContext, AllAppActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra("all_app_title", action);
        mIntent.putExtra("index_click", pos);
        mContext.startActivity(mIntent);
    }

    /**
     * Dismisses the overlay before the controller launches the given package and activity.
     */
    private void launchApp(String packageName, String activityName) {
        dismiss();
        mController.getLaunchAppController().launchApp(packageName, activityName);
    }


    /**
     * Does nothing until initView has found both text views. A null track name falls back to the
     * str_music string, and reselecting the artist line keeps its marquee running after the text
     * changes.
     */
    public void updateMusicText() {
        if (tvMusicFirst != null && tvMusicSecond != null) {
            if (mContext.getTrackItem().getTrackName() == null)
                tvMusicFirst.setText(mContext.getString(R.string.str_music));
            else
                tvMusicFirst.setText(mContext.getTrackItem().getTrackName());
            tvMusicSecond.setText(mContext.getTrackItem().getTrackArtis());
            tvMusicSecond.setSelected(true);
        }
    }

    /**
     * Shows the pause icon while the service's track item reports playing, and the play icon
     * otherwise.
     */
    public void updatePlayingState() {
        if (mContext.getTrackItem().isPlaying()) {
            ivPlay.setImageResource(R.drawable.ic_pause);
        } else {
            ivPlay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Fades the main panel out and hides it only when the fade ends, while the picker becomes
     * visible at once and slides in with the tablet, landscape or portrait variant, checked in
     * that order. The listener stays on root_view's shared ViewPropertyAnimator until another
     * setListener replaces it.
     */
    private void openScreenTimeoutLayout() {
        root_view.animate().alpha(0.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                root_view.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();

        screen_timeout_container.setVisibility(View.VISIBLE);
        if (Utils.isTablet(mContext)) {
            screen_timeout_container.startAnimation(anim_screen_timeout_in_tablet);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screen_timeout_container.startAnimation(anim_screen_timeout_in_lanscape);
        } else {
            screen_timeout_container.startAnimation(anim_screen_timeout_in_portrait);
        }
    }

    /**
     * Makes the main panel visible at alpha 0 and fades it in; the new setListener replaces the
     * one openScreenTimeoutLayout left on the shared animator. The picker is set GONE by
     * animationListener when its out-animation ends.
     */
    private void closeScreenTimeoutLayout() {
        root_view.setAlpha(0f);
        root_view.setVisibility(VISIBLE);
        root_view.animate().alpha(1.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                root_view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
        if (Utils.isTablet(mContext)) {
            screen_timeout_container.startAnimation(anim_screen_timeout_out_tablet);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screen_timeout_container.startAnimation(anim_screen_timeout_out_lanscape);
        } else {
            screen_timeout_container.startAnimation(anim_screen_timeout_out_portrait);
        }
    }

    /**
     * Unlike the screen-timeout picker, the main panel and arrow are hidden at once. The auto icon
     * is synced (1 means auto on) before the big slider slides in.
     */
    private void openBrightnessLayout() {
        root_view.setVisibility(GONE);
        iv_arrow.setVisibility(GONE);

        brightness_expand_container.setVisibility(View.VISIBLE);

        iv_brightness_auto.setImageLevel(mController.getBrightnessController().isAutoBrightness() ? 1 : 0);

        iv_brightness_auto_container.setVisibility(VISIBLE);
        iv_brightness_expand.setVisibility(VISIBLE);

        if (Utils.isTablet(mContext)) {
            sb_Brightness_expand.startAnimation(anim_brightness_in_tablet);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sb_Brightness_expand.startAnimation(anim_brightness_in_lanscape);
        } else {
            sb_Brightness_expand.startAnimation(anim_brightness_in_portrait);
        }
    }

    /**
     * Brings the main panel and arrow back with a fade over brightness_anim_out_duration. The
     * expanded container itself is hidden by animationListener when the slider's out-animation
     * ends.
     */
    private void closeBrightnessLayout() {
        iv_arrow.setVisibility(VISIBLE);
        root_view.setAlpha(0f);
        root_view.setVisibility(VISIBLE);
        root_view.animate().alpha(1.0f).setDuration(
                getResources().getInteger(R.integer.brightness_anim_out_duration)
        ).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                root_view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();


        iv_brightness_auto_container.setVisibility(GONE);
        iv_brightness_expand.setVisibility(GONE);

        if (Utils.isTablet(mContext)) {
            sb_Brightness_expand.startAnimation(anim_brightness_out_tablet);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sb_Brightness_expand.startAnimation(anim_brightness_out_lanscape);
        } else {
            sb_Brightness_expand.startAnimation(anim_brightness_out_portrait);
        }
        // Syncs the small slider with the level chosen in the expanded panel.
        sb_Brightness.setProgress(mController.getBrightnessController().getBrightnessLevel());
    }

    /**
     * Finds the sound panel's views, attaches the shared listeners and sets each slider to its
     * stream's current level as a percentage.
     */
    private void setUpSoundExpand() {
        sound_expand_container = (ViewGroup) findViewById(R.id.sound_expand_container);
        sound_expand_container.setOnClickListener(onClickListener);

        sb_sound_expand_ringtone = (VerticalSeekBar) findViewById(R.id.sb_sound_ringtone_expand);
        sb_sound_expand_media = (VerticalSeekBar) findViewById(R.id.sb_sound_music_expand);
        sb_sound_expand_notification = (VerticalSeekBar) findViewById(R.id.sb_sound_notification_expand);
        iv_sound_expand_ringtone = (ImageView) findViewById(R.id.iv_sound_ringtone_expand);
        iv_sound_expand_media = (ImageView) findViewById(R.id.iv_sound_music_expand);
        iv_sound_expand_notification = (ImageView) findViewById(R.id.iv_sound_notification_expand);

        sb_sound_expand_ringtone.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sb_sound_expand_media.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sb_sound_expand_notification.setOnSeekBarChangeListener(onSeekBarChangeListener);

        iv_sound_1_container = (ViewGroup) findViewById(R.id.iv_sound_music_expand_container);
        iv_sound_2_container = (ViewGroup) findViewById(R.id.iv_sound_ringtone_expand_container);
        iv_sound_3_container = (ViewGroup) findViewById(R.id.iv_sound_notification_expand_container);

        tv_sound_1_container = (ViewGroup) findViewById(R.id.tv_sound_music_expand_container);
        tv_sound_2_container = (ViewGroup) findViewById(R.id.tv_sound_ringtone_expand_container);
        tv_sound_3_container = (ViewGroup) findViewById(R.id.tv_sound_notification_expand_container);

        // Stream levels become slider percentages: current*100/max in integer division. Example:
        // ring level 5 of max 7 gives 500/7 = 71.
        sb_sound_expand_ringtone.setProgress(mController.getVolumeController().getCurSound(AudioManager.STREAM_RING) * 100 / mController.getVolumeController().getMaxSound(AudioManager.STREAM_RING));
        sb_sound_expand_media.setProgress(mController.getVolumeController().getCurSound(AudioManager.STREAM_MUSIC) * 100 / mController.getVolumeController().getMaxSound(AudioManager.STREAM_MUSIC));
        sb_sound_expand_notification.setProgress(mController.getVolumeController().getCurSound(AudioManager.STREAM_NOTIFICATION) * 100 / mController.getVolumeController().getMaxSound(AudioManager.STREAM_NOTIFICATION));
    }

    /**
     * Hides the main panel and arrow, shows the sound panel with all its icons and labels, reloads
     * the three stream levels and slides the sliders in.
     */
    private void openSoundLayout() {
        root_view.setVisibility(GONE);
        iv_arrow.setVisibility(GONE);

        sound_expand_container.setVisibility(View.VISIBLE);

        iv_sound_expand_ringtone.setVisibility(VISIBLE);
        iv_sound_expand_media.setVisibility(VISIBLE);
        iv_sound_expand_notification.setVisibility(VISIBLE);

        iv_sound_1_container.setVisibility(VISIBLE);
        iv_sound_2_container.setVisibility(VISIBLE);
        iv_sound_3_container.setVisibility(VISIBLE);

        tv_sound_1_container.setVisibility(VISIBLE);
        tv_sound_2_container.setVisibility(VISIBLE);
        tv_sound_3_container.setVisibility(VISIBLE);

        // Reloads the levels each time the panel opens, so changes made outside the panel are
        // shown; the current level comes from the sound-mode controller and the max from the
        // volume controller.
        sb_sound_expand_ringtone.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_RING) * 100 / mController.getVolumeController().getMaxSound(AudioManager.STREAM_RING));
        sb_sound_expand_media.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_MUSIC) * 100 / mController.getVolumeController().getMaxSound(AudioManager.STREAM_MUSIC));
        sb_sound_expand_notification.setProgress(mController.getSoundModeController().getCurSound(AudioManager.STREAM_NOTIFICATION) * 100 / mController.getVolumeController().getMaxSound(AudioManager.STREAM_NOTIFICATION));

        // The sound sliders reuse the brightness in-animations, with the same tablet, landscape
        // and portrait choice.
        if (Utils.isTablet(mContext)) {
            sb_sound_expand_ringtone.startAnimation(anim_brightness_in_tablet);
            sb_sound_expand_media.startAnimation(anim_brightness_in_tablet);
            sb_sound_expand_notification.startAnimation(anim_brightness_in_tablet);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sb_sound_expand_ringtone.startAnimation(anim_brightness_in_lanscape);
            sb_sound_expand_media.startAnimation(anim_brightness_in_lanscape);
            sb_sound_expand_notification.startAnimation(anim_brightness_in_lanscape);
        } else {
            sb_sound_expand_ringtone.startAnimation(anim_brightness_in_portrait);
            sb_sound_expand_media.startAnimation(anim_brightness_in_portrait);
            sb_sound_expand_notification.startAnimation(anim_brightness_in_portrait);
        }
    }

    /**
     * Hides the sound icons and labels, fades the main panel back in and slides the sliders out;
     * animationListener hides the container when the brightness out-animation ends.
     */
    private void closeSoundLayout() {
        iv_sound_1_container.setVisibility(GONE);
        iv_sound_2_container.setVisibility(GONE);
        iv_sound_3_container.setVisibility(GONE);
        tv_sound_1_container.setVisibility(GONE);
        tv_sound_2_container.setVisibility(GONE);
        tv_sound_3_container.setVisibility(GONE);
        iv_arrow.setVisibility(VISIBLE);
        root_view.setAlpha(0f);

        root_view.setVisibility(VISIBLE);
        root_view.animate().alpha(1.0f).setDuration(
                getResources().getInteger(R.integer.brightness_anim_out_duration)
        ).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                root_view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();


        iv_sound_expand_media.setVisibility(GONE);
        iv_sound_expand_ringtone.setVisibility(GONE);
        iv_sound_expand_notification.setVisibility(GONE);

        if (Utils.isTablet(mContext)) {
            sb_sound_expand_ringtone.startAnimation(anim_brightness_out_tablet);
            sb_sound_expand_media.startAnimation(anim_brightness_out_tablet);
            sb_sound_expand_notification.startAnimation(anim_brightness_out_tablet);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sb_sound_expand_ringtone.startAnimation(anim_brightness_out_lanscape);
            sb_sound_expand_media.startAnimation(anim_brightness_out_lanscape);
            sb_sound_expand_notification.startAnimation(anim_brightness_out_lanscape);
        } else {
            sb_sound_expand_ringtone.startAnimation(anim_brightness_out_portrait);
            sb_sound_expand_media.startAnimation(anim_brightness_out_portrait);
            sb_sound_expand_notification.startAnimation(anim_brightness_out_portrait);
        }

        // Syncs the panel volume slider with the music stream, which the sound panel may have
        // changed. Example: level 10 of max 15 gives 1000/15 = 66.
        sb_Volume.setProgress(mController.getVolumeController().getCurSound(AudioManager.STREAM_MUSIC) * 100 / mController.getVolumeController().getMaxSound(AudioManager.STREAM_MUSIC));
    }

    /**
     * Shows the chosen timeout label bold at 20sp and the other five regular at 17sp. An index
     * outside 0 to 5 leaves every label regular.
     */
    public void setScreenTimeoutView(int pos) {
        TextView[] tvs = new TextView[]{
                tv_screentimeout_1,
                tv_screentimeout_2,
                tv_screentimeout_3,
                tv_screentimeout_4,
                tv_screentimeout_5,
                tv_screentimeout_6
        };
        for (int i = 0; i < tvs.length; i++) {
            if (i == pos) {
                tvs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tvs[i].setTypeface(Utils.getTypefaceRobotoBold(mContext));
            } else {
                tvs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                tvs[i].setTypeface(Utils.getTypefaceRobotoRegular(mContext));
            }
        }

    }

    /**
     * Asks the service to close the overlay and removes the wallpaper window; the launch paths
     * call it before starting activities or services.
     */
    private void dismiss() {
        Log.e(TAG, "Dismiss and remove");
        mContext.ccDismiss();
        removeWallpaperView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e(TAG, "onAttachedToWindow ");
        // Marks the view attached and re-arms the swallowing of the first background touch.
        isShowing = true;
        isFirstTime = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        isShowing = false;
        // Clears the back listener, so it is not kept after the view is removed.
        setBackButtonListener(null);
    }

    /**
     * Stores the new size, derives slider sizes and rebuilds the panel so the new size reaches
     * setLayoutContent.
     */
    @Override
    protected void onSizeChanged(int screen_width, int screen_height, int oldWidth, int oldHeight) {
        super.onSizeChanged(screen_width, screen_height, oldWidth, oldHeight);
        this.screen_width = screen_width;
        this.screen_height = screen_height;
        if (!Utils.isTablet(mContext)) {
            if (screen_width > screen_height) {
                // On phones the slider height is 94/104 of half the shorter side, minus one item
                // margin. Example: portrait width 1080 gives 1080*94/104/2 = 488 before the margin
                // is subtracted.
                sb_height = (screen_height * 94 / 104 / 2) - Utils.dp2px(mContext,
                        (int) mContext.getResources().getDimension(R.dimen.item_margin));
                sb_with = sb_height - Utils.dp2px(mContext,
                        (int) mContext.getResources().getDimension(R.dimen.item_margin) * 2) / 2;
            } else {
                sb_height = (screen_width * 94 / 104 / 2) - Utils.dp2px(mContext,
                        (int) mContext.getResources().getDimension(R.dimen.item_margin));
                sb_with = (sb_height - Utils.dp2px(mContext,
                        (int) mContext.getResources().getDimension(R.dimen.item_margin) * 2)) / 2;
            }
        } else {
            // Tablets use fixed sizes from the item_size and item_container_size dimensions
            // instead of the screen size.
            sb_height = Utils.dp2px(mContext,
                    (int) mContext.getResources().getDimension(R.dimen.item_size));
            sb_with = Utils.dp2px(mContext,
                    (int) mContext.getResources().getDimension(R.dimen.item_container_size));
        }
        Log.e(TAG, "onSizeChanged " + mRealMetrics.heightPixels + " " + screen_height);

        updateLayout();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged " + newConfig.orientation);
        // Rebuilds only when the orientation actually differs from the last rebuild; other
        // configuration changes are only logged.
        if (mLastOrientation != newConfig.orientation) {
            updateLayout();
            mLastOrientation = newConfig.orientation;
        }
    }

    /**
     * Full rebuild in the constructor's order: inflate, look up views, recompute window
     * parameters, then reload data.
     */
    private void updateLayout() {
        setLayoutContent();
        initView();
        initParams();
        initData();
        if (isShowing) {
            // updateViewLayout works only on an attached view, hence the isShowing check.
            mWindowManager.updateViewLayout(this, getWindowLayoutParams());
        }
        // Pushes the wallpaper parameters that initParams just rebuilt; updateWallpaperView logs
        // any error, for example when that window is not added.
        updateWallpaperView();
        // Until a drag release has settled the panel open, the rebuilt views stay fully
        // transparent.
        if (isShowed == false) {
            root_view.setAlpha(0f);
            iv_wallpaper_view.setAlpha(0f);
            iv_arrow.setAlpha(0f);
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Drives the open gesture. While the finger moves, the panel follows it and the wallpaper and
     * arrow fade with the distance; on release, the velocity decides between settling open and
     * dismissWithAnim. The event is always passed on to RelativeLayout afterwards.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int action = event.getActionMasked();
        int pointId = event.getPointerId(index);
        // Panel opacity is set to 1 on every event, replacing the transparency it had while
        // hidden.
        root_view.setAlpha(1f);
        int orientation = mContext.getResources().getConfiguration().orientation;

        if (iv_arrow == null)
            iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // DOWN only positions the panel. MOVE events feed the tracker and recompute
                // velocity in pixels per second, the 1000 being milliseconds.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                }
                float X = event.getX();
                float Y = event.getY();

                // Left bar: in portrait the panel's right edge follows the finger; for example,
                // width 1080 and X 400 give translationX -680. In landscape the extra term reaches
                // the centred position when X equals the screen width. Wallpaper alpha is 1.5
                // times X/width.
                if (mContext.getDisplayPosition() == Constants.BAR_POSITION.LEFT) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT)
                        root_view.setTranslationX(X - screen_width);
                    else root_view.setTranslationX(X - root_view.getWidth() - (screen_width - root_view.getWidth()) / 2);
                    root_view.setTranslationY(0);

                    iv_wallpaper_view.setAlpha((float) (1 + 0.5) * (Math.abs(X) / screen_width));
                    // Arrow alpha (ratio - 0.8)*10 is below zero under 80 percent of the width and
                    // reaches 1 at 90 percent; for example, 0.85 gives 0.5.
                    iv_arrow.setAlpha((float) (Math.abs((double) X / (double) screen_width) - 0.8) * 10);

                } else if (mContext.getDisplayPosition() == Constants.BAR_POSITION.RIGHT) {

                    // Right bar: raw screen X puts the panel's left edge under the finger in
                    // portrait, and landscape subtracts the centring offset.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT)
                        root_view.setTranslationX(event.getRawX());
                    else root_view.setTranslationX(event.getRawX() - (screen_width - root_view.getWidth()) / 2);
                    root_view.setTranslationY(0);

                    iv_wallpaper_view.setAlpha((float) (Math.abs(X) / screen_width) * 1.5f);
                    iv_arrow.setAlpha((float) (Math.abs((double) X / (double) screen_width) - 0.8) * 10);
                } else {
                    // Bottom bar: translationY = panel height + Y. With a height of 1000 and Y of
                    // -300 the panel sits 700 px below its resting place; past rest the overshoot
                    // is halved, so Y -1200 gives -200 and then -100.
                    float translationY = root_view.getHeight() + Y;
                    if (translationY < 0) {
                        root_view.setTranslationY(translationY / 2);
                    } else root_view.setTranslationY(translationY);
                    root_view.setTranslationX(0);

                    // Wallpaper alpha is the dragged fraction |Y|/height, and the arrow appears
                    // from 80 percent as on the side bars.
                    iv_wallpaper_view.setAlpha((float) (Math.abs(Y) / root_view.getHeight()));
                    iv_arrow.setAlpha((float) (Math.abs((double) Y / (double) root_view.getHeight()) - 0.8) * 10);

                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The panel settles open unless the downward (positive) velocity exceeds
                // screen_height/8 px/s; with a height of 1920 the limit is 240, so a slow release
                // or any upward fling keeps it. A null tracker, when no MOVE came since it was
                // last recycled, goes to dismissWithAnim.
                if (mContext.getDisplayPosition() == Constants.BAR_POSITION.BOTTOM) {

                    if (mVelocityTracker != null && mVelocityTracker.getYVelocity(pointId) <= screen_height / 8) {
                        root_view.animate().translationY(0).setInterpolator(new OvershootInterpolator())
                                .setDuration(
                                        getResources().getInteger(R.integer.cc_anim_in_duration)
                                ).start();
                        iv_wallpaper_view.animate().alpha(1).start();
                        iv_arrow.animate().alpha(1).start();
                        isShowed = true;
                    } else dismissWithAnim();

                } else if (mContext.getDisplayPosition() == Constants.BAR_POSITION.LEFT) {


                    // The panel stays open unless the horizontal velocity is below -(width/8), so
                    // a fast leftward fling dismisses; a width of 1080 gives a limit of -135 px/s.
                    if (mVelocityTracker != null && mVelocityTracker.getXVelocity(pointId) >= -(screen_width / 8)) {
                        root_view.animate().translationX(0).setInterpolator(new OvershootInterpolator())
                                .setDuration(
                                        getResources().getInteger(R.integer.cc_anim_in_duration)
                                ).start();
                        iv_wallpaper_view.animate().alpha(1).start();
                        iv_arrow.animate().alpha(1).start();
                        isShowed = true;
                    } else dismissWithAnim();

                } else if (mContext.getDisplayPosition() == Constants.BAR_POSITION.RIGHT) {
                    // Mirror of the left bar: a rightward fling faster than width/8 px/s
                    // dismisses, and anything slower settles the panel open.
                    if (mVelocityTracker != null && mVelocityTracker.getXVelocity(pointId) <= (screen_width / 8)) {
                        root_view.animate().translationX(0).setInterpolator(new OvershootInterpolator())
                                .setDuration(
                                        getResources().getInteger(R.integer.cc_anim_in_duration)
                                ).start();
                        iv_wallpaper_view.animate().alpha(1).start();
                        iv_arrow.animate().alpha(1).start();
                        isShowed = true;
                    } else dismissWithAnim();
                }
                // The tracker is recycled and set to null after every release, so the next MOVE
                // obtains a fresh one.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = null;

                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Obtains a tracker, or clears an existing one so no movement from an earlier drag is kept.
     */
    private void initVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }


    /**
     * Callback for a released back key while attached; see dispatchKeyEvent.
     */
    public interface BackButtonListener {
        void onBackButtonPressed();
    }


    /**
     * Adds the wallpaper ImageView as its own window with mParamsWallpaper; initParams must have
     * run first so that mWindowManager and the parameters exist.
     */
    public void addWallpaperView() {
        Log.e(TAG, "addWallpaperView");
        mWindowManager.addView(iv_wallpaper_view, mParamsWallpaper);
    }

    /**
     * Applies mParamsWallpaper to the wallpaper window; failures, such as a window that was never
     * added, are logged instead of thrown.
     */
    public void updateWallpaperView() {
        try {
            mWindowManager.updateViewLayout(iv_wallpaper_view, mParamsWallpaper);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * removeViewImmediate detaches at once. Failures, for example when the view was never added or
     * is already removed, are logged instead of thrown, so dismiss may run more than once.
     */
    public void removeWallpaperView() {
        try {
            mWindowManager.removeViewImmediate(iv_wallpaper_view);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // start the floating screen recorder
    private void screenRecording() {
        // Same permission flow as screenshots, but requestPermission gets an extra true argument;
        // the overlay is dismissed on both paths, and the recorder service starts only when
        // permission is held.
        if (!AppUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppUtils.requestPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            dismiss();
            return;
        }
        dismiss();
        Intent intent = new Intent(mContext, RecordingFloatingTouchService.class);
        mContext.startService(intent);
    }
}
