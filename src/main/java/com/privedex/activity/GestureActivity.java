/*
 * Lets the user pick an action for each of four gesture rows (up, left, right, long press) and,
 * when that action is the app-launch key, a launcher activity for it. onCreate reads every choice
 * from AppPreferencesUtils into the selectedAction ints and selectedApp objects, then draws them
 * into the rows. Each dialog choice updates the field, the row and the stored key at once. The
 * action dialog comes from one shared click listener that branches on the clicked row's id. The
 * app dialog is opened by AppLoader once it has filled and sorted appList off the UI thread. Ads
 * load at creation for non-premium users.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.database.ACTION;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.Constants;
import com.privedex.datamodel.AppInfo;
import com.privedex.service.ControlCenterService;
import com.privedex.util.AdmobNativeAdvanceUtils;
import com.privedex.util.AdmobUtil;
import com.privedex.util.FbAdsUtil;
import com.privedex.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GestureActivity extends Activity {

    private TextView tvActionLongTitle, tvActionUp, tvActionLeft, tvActionRight, tvActionLong;
    private TextView tvAppUp, tvAppLeft, tvAppRight, tvAppLong;
    private ImageView ivAppUp, ivAppLeft, ivAppRight, ivAppLong;
    private LinearLayout selectAppUpContainer, selectAppLeftContainer, selectAppRightContainer, selectAppLongContainer;


    /**
     * Each holds one row's chosen app as package plus activity class name. onCreate fills them
     * from preferences and the picker overwrites them in place, so each field keeps the same
     * instance for the activity's lifetime.
     */
    private AppInfo selectedAppUp = new AppInfo(), selectedAppLeft = new AppInfo(), selectedAppRight = new AppInfo(), selectedAppLong = new AppInfo();
    /**
     * Shared between AppLoader, which fills it, and showDialogSelectApp, whose dialog positions
     * map straight to its indexes. The list must not change while a picker dialog is open.
     */
    private ArrayList<AppInfo> appList = new ArrayList<>();

    private SmartApplication mApp;

    /**
     * Values are entries of ACTION.key_action_arr, read from preferences in onCreate and compared
     * with ACTION.LAUNCH_APP_KEY to decide whether a row shows its app picker.
     */
    private int selectedActionUp, selectedActionLeft, selectedActionRight, selectedActionLong;

    /**
     * Shared by all four action rows. Labels are built in key_action_arr order, so dialog position
     * i always stands for key_action_arr[i]. The row's current action is preselected.
     */
    private View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Stays 0, the first action, if the clicked view matches none of the four row ids.
            int currentSelect = 0;
            int[] listAction = ACTION.key_action_arr;
            String[] strAction = new String[listAction.length];
            for (int i = 0; i < ACTION.key_action_arr.length; i++) {
                strAction[i] = ACTION.getActionMap().get(ACTION.key_action_arr[i]);
            }
            switch (view.getId()) {
                case R.id.action_up_container:
                    currentSelect = Utils.findIndex(ACTION.key_action_arr, selectedActionUp);
                    break;
                case R.id.action_left_container:
                    currentSelect = Utils.findIndex(ACTION.key_action_arr, selectedActionLeft);
                    break;
                case R.id.action_long_container:
                    currentSelect = Utils.findIndex(ACTION.key_action_arr, selectedActionLong);
                    break;
                case R.id.action_right_container:
                    currentSelect = Utils.findIndex(ACTION.key_action_arr, selectedActionRight);
                    break;
            }
            new AlertDialog.Builder(GestureActivity.this)
                    .setTitle("Choose action")
                    .setSingleChoiceItems(strAction, currentSelect, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The checked position indexes the same key_action_arr that built the
                            // labels, so the label at position 2 maps back to key_action_arr[2].
                            int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            int action = ACTION.key_action_arr[pos];
                            String actionText = ACTION.getActionMap().get(action);
                            // The left row is stored under "action_down" and the right row under "action_left"
                            switch (view.getId()) {

                                case R.id.action_up_container:
                                    tvActionUp.setText(actionText);
                                    selectedActionUp = action;
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setInt("action_up", action);
                                    break;
                                case R.id.action_left_container:
                                    tvActionLeft.setText(actionText);
                                    selectedActionLeft = action;
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setInt("action_down", action);
                                    break;
                                case R.id.action_long_container:
                                    tvActionLong.setText(actionText);
                                    selectedActionLong = action;
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setInt("action_long_click", action);
                                    break;
                                case R.id.action_right_container:
                                    tvActionRight.setText(actionText);
                                    selectedActionRight = action;
                                    AppPreferencesUtils.getInstance(GestureActivity.this).setInt("action_left", action);
                                    break;
                            }
                            // The choice is already stored by this point. Refreshing the picker
                            // rows shows the app picker when LAUNCH_APP_KEY was chosen and hides
                            // it otherwise; the stored app keys are left as they were.
                            dialog.dismiss();
                            updateSelectAppView();
                        }
                    }).show();

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds only while the manifest's application class is SmartApplication.
        mApp = (SmartApplication) getApplicationContext();
        AdmobUtil.initAdsFull(this);
        AdmobUtil.loadAdsFull(this);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_gesture);
        setOnClickForView();
        tvActionLongTitle = (TextView) findViewById(R.id.action_long_tv_first);
        // Premium state is read once from MainActivity's static flag, so it takes effect only on
        // the next creation of this activity.
        if (!MainActivity.mIsPremium) {
            loadAds();
        }
        setIconColor();

        tvActionUp = (TextView) findViewById(R.id.action_up_tv_second);
        tvActionLeft = (TextView) findViewById(R.id.action_left_tv_second);
        tvActionRight = (TextView) findViewById(R.id.action_right_tv_second);
        tvActionLong = (TextView) findViewById(R.id.action_long_tv_second);

        ivAppUp = (ImageView) findViewById(R.id.action_up_app_icon);
        ivAppLeft = (ImageView) findViewById(R.id.action_left_app_icon);
        ivAppRight = (ImageView) findViewById(R.id.action_right_app_icon);
        ivAppLong = (ImageView) findViewById(R.id.action_long_app_icon);

        tvAppUp = (TextView) findViewById((R.id.action_up_app_name));
        tvAppLeft = (TextView) findViewById((R.id.action_left_app_name));
        tvAppRight = (TextView) findViewById((R.id.action_right_app_name));
        tvAppLong = (TextView) findViewById((R.id.action_long_app_name));


        selectAppUpContainer = (LinearLayout) findViewById(R.id.action_up_select_app_container);
        selectAppLeftContainer = (LinearLayout) findViewById(R.id.action_left_select_app_container);
        selectAppRightContainer = (LinearLayout) findViewById(R.id.action_right_select_app_container);
        selectAppLongContainer = (LinearLayout) findViewById(R.id.action_long_select_app_container);


        // On a first run no keys are stored, so each row falls back to its Constants default.
        selectedActionUp = AppPreferencesUtils.getInstance(GestureActivity.this).getInt("action_up", Constants.DEFALT_VALUE.DEFAULT_ACTION_SWIPE);
        selectedActionLeft = AppPreferencesUtils.getInstance(GestureActivity.this).getInt("action_down", Constants.DEFALT_VALUE.DEFAULT_ACTION_CLICK);
        selectedActionRight = AppPreferencesUtils.getInstance(GestureActivity.this).getInt("action_left", Constants.DEFALT_VALUE.DEFAULT_ACTION_DOUBLE);
        selectedActionLong = AppPreferencesUtils.getInstance(GestureActivity.this).getInt("action_long_click", Constants.DEFALT_VALUE.DEFAULT_ACTION_LONG);
        // An empty string marks a row with no app chosen; loadSelectedAppIcon skips rows whose
        // package name is empty.
        selectedAppUp.setActivityLaunch(AppPreferencesUtils.getInstance(GestureActivity.this).getString("app_activity_up", ""));
        selectedAppLeft.setActivityLaunch(AppPreferencesUtils.getInstance(GestureActivity.this).getString("app_activity_down", ""));
        selectedAppRight.setActivityLaunch(AppPreferencesUtils.getInstance(GestureActivity.this).getString("app_activity_left", ""));
        selectedAppLong.setActivityLaunch(AppPreferencesUtils.getInstance(GestureActivity.this).getString("app_activity_long", ""));
        selectedAppUp.setPackageName(AppPreferencesUtils.getInstance(GestureActivity.this).getString("app_up", ""));
        selectedAppLeft.setPackageName(AppPreferencesUtils.getInstance(GestureActivity.this).getString("app_down", ""));
        selectedAppRight.setPackageName(AppPreferencesUtils.getInstance(GestureActivity.this).getString("app_left", ""));
        selectedAppLong.setPackageName(AppPreferencesUtils.getInstance(GestureActivity.this).getString("app_long", ""));

        // Runs only after every view field is bound and every preference is loaded, because all
        // three methods dereference both.
        loadSelectedAppIcon();
        updateSelectAppView();
        updateSelectActionView();
    }

    /**
     * Wiring happens before the text fields are bound. The listener reads those fields only when a
     * row is tapped, by which time onCreate has finished.
     */
    private void setOnClickForView() {
        findViewById(R.id.action_up_container).setOnClickListener(dialogOnClickListener);
        findViewById(R.id.action_left_container).setOnClickListener(dialogOnClickListener);
        findViewById(R.id.action_right_container).setOnClickListener(dialogOnClickListener);
        findViewById(R.id.action_long_container).setOnClickListener(dialogOnClickListener);
    }

    private View.OnClickListener selectAppOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * id is the select-button id of the row being edited. Labels and activity names are gathered
     * in parallel, so index j in either refers to appList.get(j).
     */
    private void showDialogSelectApp(final int id) {
        Log.e("XXXXX", "SELECT " + selectedAppUp);
        ArrayList<String> strSelectedApp = new ArrayList<>();
        String[] strAppList = new String[appList.size()];
        for (int j = 0; j < strAppList.length; j++) {
            strAppList[j] = appList.get(j).getName();
            strSelectedApp.add(appList.get(j).getActivityLaunch());
            Log.e("XXXXX", "ALL " + appList.get(j).getActivityLaunch());
        }
        // Matching uses the activity class name rather than the package, because one package can
        // expose several launcher activities. If the stored activity is absent, indexOf gives -1
        // and the dialog opens with nothing checked.
        int currentSelected = 0;
        switch (id) {

            case R.id.action_up_select_app_button:
                currentSelected = strSelectedApp.indexOf(selectedAppUp.getActivityLaunch());
                break;
            case R.id.action_left_select_app_button:
                currentSelected = strSelectedApp.indexOf(selectedAppLeft.getActivityLaunch());
                break;

            case R.id.action_long_select_app_button:
                currentSelected = strSelectedApp.indexOf(selectedAppLong.getActivityLaunch());
                break;
            case R.id.action_right_select_app_button:
                currentSelected = strSelectedApp.indexOf(selectedAppRight.getActivityLaunch());
                break;
        }

        new AlertDialog.Builder(this)
                .setTitle("Choose app")
                .setSingleChoiceItems(strAppList, currentSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // pos indexes appList directly, which is valid only because the list has
                        // not changed since the labels were built.
                        int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                        String strName = appList.get(pos).getPackageName();
                        String activityLaunch = appList.get(pos).getActivityLaunch();
                        String strAppName = appList.get(pos).getName();
                        switch (id) {

                            case R.id.action_up_select_app_button:
                                // The action label of this row is replaced by the app name, while
                                // the app row below shows the name again next to its icon.
                                tvActionUp.setText(strAppName);
                                // clone copies the chosen entry into the existing object instead
                                // of storing a reference into appList, so clearing appList on a
                                // later load leaves this selection intact.
                                selectedAppUp.clone(appList.get(pos));
                                ivAppUp.setImageDrawable(Utils.getActivityIcon(GestureActivity.this, selectedAppUp.getPackageName(), selectedAppUp.getActivityLaunch()));
                                tvAppUp.setText(selectedAppUp.getName());
                                // Package and activity are saved together because the icon lookup
                                // needs both. The left row uses the "down" keys and the right row
                                // the "left" keys, matching the action keys.
                                AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_up", strName);
                                AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_activity_up", activityLaunch);
                                break;
                            case R.id.action_left_select_app_button:
                                tvActionLeft.setText(strAppName);
                                selectedAppLeft.clone(appList.get(pos));
                                ivAppLeft.setImageDrawable(Utils.getActivityIcon(GestureActivity.this, selectedAppLeft.getPackageName(), selectedAppLeft.getActivityLaunch()));
                                tvAppLeft.setText(selectedAppLeft.getName());
                                AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_down", strName);
                                AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_activity_down", activityLaunch);
                                break;
                            case R.id.action_long_select_app_button:
                                tvActionLong.setText(strAppName);
                                selectedAppLong.clone(appList.get(pos));
                                ivAppLong.setImageDrawable(Utils.getActivityIcon(GestureActivity.this, selectedAppLong.getPackageName(), selectedAppLong.getActivityLaunch()));
                                tvAppLong.setText(selectedAppLong.getName());
                                AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_long", strName);
                                AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_activity_long", activityLaunch);
                                break;
                            case R.id.action_right_select_app_button:
                                tvActionRight.setText(strAppName);
                                selectedAppRight.clone(appList.get(pos));
                                ivAppRight.setImageDrawable(Utils.getActivityIcon(GestureActivity.this, selectedAppRight.getPackageName(), selectedAppRight.getActivityLaunch()));
                                tvAppRight.setText(selectedAppRight.getName());
                                AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_left", strName);
                                AppPreferencesUtils.getInstance(GestureActivity.this).setString("app_activity_left", activityLaunch);
                                break;
                        }
                        dialog.dismiss();

                    }
                }).show();
    }

    /**
     * Overloads Context.startService(Intent), which is called at the end. With true the intent
     * carries the foreground action string for the service to act on; with false it carries no
     * action.
     */
    public void startService(boolean startForeground) {
        Intent serviceIntent = new Intent(this, ControlCenterService.class);
        if (startForeground) {
            serviceIntent.setAction("com.cc.foregroundservice.action.startforeground");
        }
        startService(serviceIntent);
    }

    /**
     * Fills appList in the background, then opens the app picker for the button id given to the
     * constructor. onPreExecute and onPostExecute run on the UI thread and doInBackground on a
     * worker thread.
     */
    class AppLoader extends AsyncTask<Void, Void, Void> {

        private int mID;

        public AppLoader(int id) {
            mID = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing first means each run rebuilds the list from scratch instead of appending
            // duplicates to an earlier run.
            appList.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            final PackageManager pm = getApplicationContext().getPackageManager();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Returns one ResolveInfo per launcher activity, not per package, so an app with two
            // launcher icons appears twice with different activity names.
            List<ResolveInfo> apps = getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);
            for (ResolveInfo ri : apps) {
                AppInfo appInfo = new AppInfo();
                Log.e("XXXXXX", "ACTIVITY" + " " + ri.activityInfo.name);
                // loadLabel gives the label the launcher shows, falling back to the package-level
                // label when the activity has none.
                appInfo.setName(ri.loadLabel(pm).toString());
                appInfo.setPackageName(ri.activityInfo.packageName);
                appInfo.setActivityLaunch(ri.activityInfo.name);
                appList.add(appInfo);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // String.compareTo is case-sensitive and orders by character code, so "Zoom" sorts
            // before "alarm" because every uppercase letter precedes every lowercase one.
            Collections.sort(appList, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo item1, AppInfo item2) {
                    return item1.getName().compareTo(item2.getName());
                }
            });
            // The dialog opens only after sorting, so its positions match the sorted appList
            // order.
            showDialogSelectApp(mID);
        }
    }

    /**
     * Fills the native ad views from both ad helpers; called from onCreate only when the user is
     * not premium.
     */
    public void loadAds() {
        FbAdsUtil.showNativeAd(GestureActivity.this);
        AdmobNativeAdvanceUtils.refreshAdMain(GestureActivity.this, 0, false, false);

    }

    /**
     * MULTIPLY multiplies each icon pixel by the color. A white pixel becomes the color, a
     * transparent pixel stays transparent, so each gesture icon gets its own tint.
     */
    private void setIconColor() {
        ImageView icon = (ImageView) findViewById(R.id.action_up_icon);
        icon.setColorFilter(getResources().getColor(R.color.color_setting_icon_7), PorterDuff.Mode.MULTIPLY);
        icon = (ImageView) findViewById(R.id.action_left_icon);
        icon.setColorFilter(getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);
        icon = (ImageView) findViewById(R.id.action_right_icon);
        icon.setColorFilter(getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);
        icon = (ImageView) findViewById(R.id.action_long_icon);
        icon.setColorFilter(getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);

    }

    public void notifyToService() {

    }

    /**
     * Restores the saved app icon and label for each row that has a stored package. Rows with an
     * empty package keep the layout's defaults. The label always comes from the ResolveInfo for
     * the stored package and activity pair.
     */
    private void loadSelectedAppIcon() {
        PackageManager packageManager = getPackageManager();
        if (selectedAppUp.getPackageName() != null && !selectedAppUp.getPackageName().equals("")) {
            // The up row takes its icon straight from the ResolveInfo, while the other rows go
            // through Utils.getActivityIcon.
            ivAppUp.setImageDrawable(Utils.getActivityResolveInfo(this, selectedAppUp.getPackageName(), selectedAppUp.getActivityLaunch()).loadIcon(packageManager));
            tvAppUp.setText(Utils.getActivityResolveInfo(this, selectedAppUp.getPackageName(), selectedAppUp.getActivityLaunch()).loadLabel(packageManager));
        }
        if (selectedAppLeft.getPackageName() != null && !selectedAppLeft.getPackageName().equals("")) {
            ivAppLeft.setImageDrawable(Utils.getActivityIcon(this, selectedAppLeft.getPackageName(), selectedAppLeft.getActivityLaunch()));
            tvAppLeft.setText(Utils.getActivityResolveInfo(this, selectedAppLeft.getPackageName(), selectedAppLeft.getActivityLaunch()).loadLabel(packageManager));
        }
        if (selectedAppRight.getPackageName() != null && !selectedAppRight.getPackageName().equals("")) {
            ivAppRight.setImageDrawable(Utils.getActivityIcon(this, selectedAppRight.getPackageName(), selectedAppRight.getActivityLaunch()));
            tvAppRight.setText(Utils.getActivityResolveInfo(this, selectedAppRight.getPackageName(), selectedAppRight.getActivityLaunch()).loadLabel(packageManager));
        }
        if (selectedAppLong.getPackageName() != null && !selectedAppLong.getPackageName().equals("")) {
            ivAppLong.setImageDrawable(Utils.getActivityIcon(this, selectedAppLong.getPackageName(), selectedAppLong.getActivityLaunch()));
            tvAppLong.setText(Utils.getActivityResolveInfo(this, selectedAppLong.getPackageName(), selectedAppLong.getActivityLaunch()).loadLabel(packageManager));
        }

    }

    // An app launch needs an app, so only then the app picker row is shown
    private void updateSelectAppView() {
        if (selectedActionUp == ACTION.LAUNCH_APP_KEY) {
            selectAppUpContainer.setVisibility(View.VISIBLE);
        } else {
            selectAppUpContainer.setVisibility(View.GONE);
        }

        if (selectedActionLeft == ACTION.LAUNCH_APP_KEY) {
            selectAppLeftContainer.setVisibility(View.VISIBLE);
        } else {
            selectAppLeftContainer.setVisibility(View.GONE);
        }
        if (selectedActionRight == ACTION.LAUNCH_APP_KEY) {
            selectAppRightContainer.setVisibility(View.VISIBLE);
        } else {
            selectAppRightContainer.setVisibility(View.GONE);
        }
        if (selectedActionLong == ACTION.LAUNCH_APP_KEY) {
            selectAppLongContainer.setVisibility(View.VISIBLE);
        } else {
            selectAppLongContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each stored action int into its display text through the same ACTION map the action
     * dialog uses, so the row text and the dialog labels match.
     */
    private void updateSelectActionView() {
        tvActionUp.setText(ACTION.getActionMap().get(selectedActionUp));
        tvActionLeft.setText(ACTION.getActionMap().get(selectedActionLeft));
        tvActionRight.setText(ACTION.getActionMap().get(selectedActionRight));
        tvActionLong.setText(ACTION.getActionMap().get(selectedActionLong));
    }


}
