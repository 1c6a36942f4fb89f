/*
 * Drives the gesture settings section of MainActivity, where four rows (up, left, right, long)
 * each show the action bound to one gesture and open a picker when tapped. setUpGesture must run
 * first: it attaches the row click listener, binds every view field and loads each row's action
 * code and app fields from AppPreferencesUtils, and both setViewEnable and the listener use those
 * fields. A tap on a row either opens a single-choice dialog or, when the user is neither VIP nor
 * has unlocked that gesture, records the row in clickIndex and shows RewardVideoDialog. The dialog
 * writes the chosen code to the row's label, field and preference.
 */
package com.privedex.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.database.ACTION;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.Constants;
import com.privedex.datamodel.AppInfo;
import com.privedex.dialog.RewardVideoDialog;
import com.privedex.util.Utils;

public class GestureUtils {

    /**
     * Row code of the last tap blocked by the lock check: 1 up, 2 left, 3 right, 4 long, and -1
     * until such a tap happens. It is static, so all instances share it, and nothing here resets
     * it after the reward dialog closes.
     */
    public static int clickIndex = -1;
    private MainActivity mainActivity;

    private TextView tvActionUp;
    private TextView tvActionLeft;
    private TextView tvActionRight;
    private TextView tvActionLong;

    private ImageView ivAppUp;
    private ImageView ivAppLeft;
    private ImageView ivAppRight;
    private ImageView ivAppLong;

    private TextView tvActionUpTitle;
    private TextView tvActionLeftTitle;
    private TextView tvActionRightTitle;
    private TextView tvActionLongTitle;

    private LinearLayout selectAppUpContainer;
    private LinearLayout selectAppLeftContainer;
    private LinearLayout selectAppRightContainer;
    private LinearLayout selectAppLongContainer;

    /**
     * App chosen for each gesture, filled in setUpGesture with the stored package name and launch
     * activity; an empty string means nothing was stored.
     */
    private AppInfo selectedAppUp = new AppInfo();
    private AppInfo selectedAppLeft = new AppInfo();
    private AppInfo selectedAppRight = new AppInfo();
    private AppInfo selectedAppLong = new AppInfo();

    /**
     * Action code for each row, set in setUpGesture from preferences and again in the dialog on
     * each pick; it also sets which dialog entry starts checked.
     */
    private int selectedActionUp;
    private int selectedActionLeft;
    private int selectedActionRight;
    private int selectedActionLong;

    /**
     * Counts dialog picks for the full-screen ad. Starting at 2 means the first pick makes it 3,
     * which divides by 3 and shows an ad, and so does every third pick after that (6, 9, ...).
     */
    private int checkShowAds = 2;

    public GestureUtils(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setUpGesture() {
        // Listeners go on first; they can only fire after this method returns, by which time every
        // field they use is bound.
        setOnClickForView();

        tvActionUp = mainActivity.findViewById(R.id.action_up_tv_second);
        tvActionLeft = mainActivity.findViewById(R.id.action_left_tv_second);
        tvActionRight = mainActivity.findViewById(R.id.action_right_tv_second);
        tvActionLong = mainActivity.findViewById(R.id.action_long_tv_second);

        ivAppUp = mainActivity.findViewById(R.id.action_up_app_icon);
        ivAppLeft = mainActivity.findViewById(R.id.action_left_app_icon);
        ivAppRight = mainActivity.findViewById(R.id.action_right_app_icon);
        ivAppLong = mainActivity.findViewById(R.id.action_long_app_icon);

        tvActionUpTitle = mainActivity.findViewById(R.id.action_up_tv_first);
        tvActionLeftTitle = mainActivity.findViewById(R.id.action_left_tv_first);
        tvActionRightTitle = mainActivity.findViewById(R.id.action_right_tv_first);
        tvActionLongTitle = mainActivity.findViewById(R.id.action_long_tv_first);

        selectAppUpContainer = mainActivity.findViewById(R.id.action_up_select_app_container);
        selectAppLeftContainer = mainActivity.findViewById(R.id.action_left_select_app_container);
        selectAppRightContainer = mainActivity.findViewById(R.id.action_right_select_app_container);
        selectAppLongContainer = mainActivity.findViewById(R.id.action_long_select_app_container);

        // Each row reads its own key, with the left row under "action_down" and the right row
        // under "action_left". showDialogSelectGesture writes these same keys, so both places must
        // change together. Each row falls back to its own default code when nothing is stored.
        selectedActionUp =
                AppPreferencesUtils.getInstance(mainActivity).getInt("action_up", Constants.DEFALT_VALUE.DEFAULT_ACTION_SWIPE);
        selectedActionLeft =
                AppPreferencesUtils.getInstance(mainActivity).getInt("action_down", Constants.DEFALT_VALUE.DEFAULT_ACTION_CLICK);
        selectedActionRight =
                AppPreferencesUtils.getInstance(mainActivity).getInt("action_left", Constants.DEFALT_VALUE.DEFAULT_ACTION_DOUBLE);
        selectedActionLong =
                AppPreferencesUtils.getInstance(mainActivity).getInt("action_long_click", Constants.DEFALT_VALUE.DEFAULT_ACTION_LONG);

        // Launch activity and package use a parallel set of keys with the same down-for-left and
        // left-for-right pairing, and a missing entry yields an empty string.
        selectedAppUp.setActivityLaunch(
                AppPreferencesUtils.getInstance(mainActivity).getString("app_activity_up", ""));
        selectedAppLeft.setActivityLaunch(
                AppPreferencesUtils.getInstance(mainActivity).getString("app_activity_down", ""));
        selectedAppRight.setActivityLaunch(
                AppPreferencesUtils.getInstance(mainActivity).getString("app_activity_left", ""));
        selectedAppLong.setActivityLaunch(
                AppPreferencesUtils.getInstance(mainActivity).getString("app_activity_long", ""));

        selectedAppUp.setPackageName(
                AppPreferencesUtils.getInstance(mainActivity).getString("app_up", ""));
        selectedAppLeft.setPackageName(
                AppPreferencesUtils.getInstance(mainActivity).getString("app_down", ""));
        selectedAppRight.setPackageName(
                AppPreferencesUtils.getInstance(mainActivity).getString("app_left", ""));
        selectedAppLong.setPackageName(
                AppPreferencesUtils.getInstance(mainActivity).getString("app_long", ""));

        // Runs last, after the action codes are loaded, so each label shows the stored choice.
        updateSelectActionView();
    }

    private void setOnClickForView() {
        mainActivity.findViewById(R.id.action_up_container).setOnClickListener(dialogOnClickListener);
        mainActivity.findViewById(R.id.action_left_container).setOnClickListener(dialogOnClickListener);
        mainActivity.findViewById(R.id.action_right_container).setOnClickListener(dialogOnClickListener);
        mainActivity.findViewById(R.id.action_long_container).setOnClickListener(dialogOnClickListener);
    }

    /**
     * Requires setUpGesture to have run, since it uses the title fields bound there. With enable
     * true every title and icon is shown as active. With false, each gesture is active only if its
     * own unlock flag is set, so is_swipe_up true with the rest false leaves just the up row
     * coloured and the others greyed.
     */
    public void setViewEnable(boolean enable) {
        if (enable) {
            tvActionUpTitle.setEnabled(enable);
            tvActionLeftTitle.setEnabled(enable);
            tvActionRightTitle.setEnabled(enable);
            tvActionLongTitle.setEnabled(enable);

            // The four flags are ignored when enable is true, so false is passed for each.
            setIconColor(enable, false, false, false, false);
        } else {
            // Unlock flags default to false, so a gesture with no stored flag is shown as locked.
            boolean isSwipeUp =
                    AppPreferencesUtils.getInstance(mainActivity).getBoolean("is_swipe_up", false);
            boolean isOneClick =
                    AppPreferencesUtils.getInstance(mainActivity).getBoolean("is_one_click", false);
            boolean isDoubleClick =
                    AppPreferencesUtils.getInstance(mainActivity).getBoolean("is_double_click", false);
            boolean isLongPress =
                    AppPreferencesUtils.getInstance(mainActivity).getBoolean("is_long_press", false);

            tvActionUpTitle.setEnabled(isSwipeUp);
            tvActionLeftTitle.setEnabled(isOneClick);
            tvActionRightTitle.setEnabled(isDoubleClick);
            tvActionLongTitle.setEnabled(isLongPress);

            setIconColor(enable, isSwipeUp, isOneClick, isDoubleClick, isLongPress);
        }
    }

    /**
     * One listener serves all four rows, and the view id picks the row. A row opens the picker
     * only for a VIP user or when that gesture's unlock flag is set. Otherwise it stores the row
     * code in clickIndex and shows the reward video dialog instead.
     */
    private View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_up_container:
                    if (AppPreferencesUtils.isVIP(mainActivity) || AppPreferencesUtils
                            .getInstance(mainActivity).getBoolean("is_swipe_up", false)) {

                        showDialogSelectGesture(view, selectedActionUp);
                    } else {
                        clickIndex = 1;
                        new RewardVideoDialog(mainActivity).show();
                    }
                    break;

                case R.id.action_left_container:
                    if (AppPreferencesUtils.isVIP(mainActivity) || AppPreferencesUtils
                            .getInstance(mainActivity).getBoolean("is_one_click", false)) {

                        showDialogSelectGesture(view, selectedActionLeft);
                    } else {
                        clickIndex = 2;
                        new RewardVideoDialog(mainActivity).show();
                    }
                    break;

                case R.id.action_right_container:
                    if (AppPreferencesUtils.isVIP(mainActivity) || AppPreferencesUtils
                            .getInstance(mainActivity).getBoolean("is_double_click", false)) {

                        showDialogSelectGesture(view, selectedActionRight);
                    } else {
                        clickIndex = 3;
                        new RewardVideoDialog(mainActivity).show();
                    }
                    break;

                case R.id.action_long_container:
                    if (AppPreferencesUtils.isVIP(mainActivity) || AppPreferencesUtils
                            .getInstance(mainActivity).getBoolean("is_long_press", false)) {

                        showDialogSelectGesture(view, selectedActionLong);
                    } else {
                        clickIndex = 4;
                        new RewardVideoDialog(mainActivity).show();
                    }
                    break;
            }
        }
    };

    /**
     * Lists action names in the order of ACTION.key_action_arr, so a list position maps straight
     * back to an action code.
     */
    public void showDialogSelectGesture(final View view, int selectedAction) {

        final String[] actionArray = new String[ACTION.key_action_arr.length];
        for (int i = 0; i < ACTION.key_action_arr.length; i++) {
            actionArray[i] = ACTION.getActionMap().get(ACTION.key_action_arr[i]);
        }
        int selectedIndex = Utils.findIndex(ACTION.key_action_arr, selectedAction);

        new AlertDialog.Builder(mainActivity)
                .setTitle("Choose action")
                .setSingleChoiceItems(actionArray, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // In a single-choice list the checked position is the one just tapped. It
                        // indexes key_action_arr to get the code, and the code then gives the
                        // display name.
                        ListView lw = ((AlertDialog) dialogInterface).getListView();
                        int pos = lw.getCheckedItemPosition();
                        final int keyAction = ACTION.key_action_arr[pos];
                        final String actionName = ACTION.getActionMap().get(keyAction);

                        // The row comes from the view captured when the dialog opened, so that
                        // row's label, field and preference are updated together.
                        switch (view.getId()) {
                            case R.id.action_up_container:
                                tvActionUp.setText(actionName);
                                selectedActionUp = keyAction;
                                AppPreferencesUtils.getInstance(mainActivity).setInt("action_up", keyAction);
                                break;
                            case R.id.action_left_container:
                                tvActionLeft.setText(actionName);
                                selectedActionLeft = keyAction;
                                AppPreferencesUtils.getInstance(mainActivity).setInt("action_down", keyAction);
                                break;
                            case R.id.action_right_container:
                                tvActionRight.setText(actionName);
                                selectedActionRight = keyAction;
                                AppPreferencesUtils.getInstance(mainActivity).setInt("action_left", keyAction);
                                break;
                            case R.id.action_long_container:
                                tvActionLong.setText(actionName);
                                selectedActionLong = keyAction;
                                AppPreferencesUtils.getInstance(mainActivity).setInt("action_long_click", keyAction);
                                break;
                        }
                        // The pre-increment counts this pick before the test; see checkShowAds for
                        // the sequence.
                        if (++checkShowAds % 3 == 0) {
                            MainActivity.showAdsFull();
                        }
                        // Dismissing here closes the dialog on the first tap, since the builder
                        // adds no confirm button.
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Tints each gesture icon with MULTIPLY, which keeps the icon's shape and multiplies its
     * pixels by the colour. With enable true every icon gets its own colour. Otherwise each icon
     * keeps its colour if its flag is set and gets the text_disable colour if not.
     */
    private void setIconColor(boolean enable, boolean isSwipeUp, boolean isOneClick, boolean isDoubleClick,
                              boolean isLongPress) {
        if (enable) {
            ((ImageView) mainActivity.findViewById(R.id.action_up_icon)).setColorFilter(
                    mainActivity.getResources().getColor(R.color.color_setting_icon_8), PorterDuff.Mode.MULTIPLY);
            ((ImageView) mainActivity.findViewById(R.id.action_left_icon)).setColorFilter(
                    mainActivity.getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);
            ((ImageView) mainActivity.findViewById(R.id.action_right_icon)).setColorFilter(
                    mainActivity.getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);
            ((ImageView) mainActivity.findViewById(R.id.action_long_icon)).setColorFilter(
                    mainActivity.getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);
        } else {
            if (isSwipeUp) {
                ((ImageView) mainActivity.findViewById(R.id.action_up_icon)).setColorFilter(
                        mainActivity.getResources().getColor(R.color.color_setting_icon_8), PorterDuff.Mode.MULTIPLY);
            } else {
                ((ImageView) mainActivity.findViewById(R.id.action_up_icon)).setColorFilter(
                        mainActivity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
            }

            if (isOneClick) {
                ((ImageView) mainActivity.findViewById(R.id.action_left_icon)).setColorFilter(
                        mainActivity.getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);
            } else {
                ((ImageView) mainActivity.findViewById(R.id.action_left_icon)).setColorFilter(
                        mainActivity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
            }

            if (isDoubleClick) {
                ((ImageView) mainActivity.findViewById(R.id.action_right_icon)).setColorFilter(
                        mainActivity.getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);
            } else {
                ((ImageView) mainActivity.findViewById(R.id.action_right_icon)).setColorFilter(
                        mainActivity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
            }

            if (isLongPress) {
                ((ImageView) mainActivity.findViewById(R.id.action_long_icon)).setColorFilter(
                        mainActivity.getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);
            } else {
                ((ImageView) mainActivity.findViewById(R.id.action_long_icon)).setColorFilter(
                        mainActivity.getResources().getColor(R.color.text_disable), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Looks up each row's code in ACTION's action map to get the text shown.
     */
    private void updateSelectActionView() {
        tvActionUp.setText(ACTION.getActionMap().get(selectedActionUp));
        tvActionLeft.setText(ACTION.getActionMap().get(selectedActionLeft));
        tvActionRight.setText(ACTION.getActionMap().get(selectedActionRight));
        tvActionLong.setText(ACTION.getActionMap().get(selectedActionLong));
    }
}
