package com.privedex;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privedex.database.ACTION;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.Constants;
import com.privedex.datamodel.ActionItem;
import com.privedex.datamodel.ActionItemSimple;

import java.util.ArrayList;

/**
 * Keeps the chosen shortcut list for the whole process. ACTION.init runs in onCreate, before any
 * activity or service can call loadDataList.
 */
public class SmartApplication extends Application {

    private ArrayList<ActionItem> mActionListFavor = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ACTION.init(this);
    }

    public ArrayList<ActionItem> getActionListFavor() {
        // This returns the live list, not a copy, so changes by a caller change what the app
        // holds.
        return mActionListFavor;
    }

    // Reads the chosen shortcuts; flashlight, clock, calculator and camera when none are stored
    public void loadDataList() {
        ArrayList<ActionItem> list = new ArrayList<>();
        String json = AppPreferencesUtils.getInstance(this).getString(Constants.DATA_KEY.LIST_KEY_APP, "");
        if (json.isEmpty()) {
            list.add(ACTION.FLASHLIGHT);
            list.add(ACTION.CLOCK);
            list.add(ACTION.CALCULATOR);
            list.add(ACTION.CAMERA);
        } else {
            // Stored form is a JSON array of ActionItemSimple written by saveList.
            ArrayList<ActionItemSimple> simples = new Gson().fromJson(json, new TypeToken<ArrayList<ActionItemSimple>>() {
            }.getType());
            for (ActionItemSimple simple : simples) {
                ActionItem item = toActionItem(simple);
                // Entries whose app or activity is gone, or whose action ACTION no longer lists,
                // are dropped, so the list can be shorter than what was stored.
                if (item != null) {
                    list.add(item);
                }
            }
        }
        // the editor shows Remove on chosen shortcuts and Add on the others
        for (ActionItem action : ACTION.getActionList()) {
            action.setChecked(list.contains(action));
        }
        // The field is replaced only once the whole list is built.
        mActionListFavor = list;
    }

    private ActionItem toActionItem(ActionItemSimple simple) {
        // Launch-app entries are rebuilt from the installed activity, so the label and icon follow
        // the app. A missing package or activity gives null.
        if (simple.getAction() == ACTION.LAUNCH_APP_KEY) {
            PackageManager pm = getPackageManager();
            try {
                ActivityInfo info = pm.getActivityInfo(new ComponentName(simple.getPackageName(), simple.getActivityLaunch()), 0);
                ActionItem item = new ActionItem(ACTION.LAUNCH_APP_KEY, info.loadLabel(pm).toString(), info.loadIcon(pm), true, simple.getPackageName());
                item.setActivityLaunch(simple.getActivityLaunch());
                return item;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        for (ActionItem action : ACTION.getActionList()) {
            if (action.getAction() == simple.getAction()) {
                // With no package stored, the item from ACTION.getActionList is returned as it is,
                // not a new item.
                if (simple.getPackageName() == null) {
                    return action;
                }
                // clock, calculator and camera keep the app chosen for them
                ActionItem item = new ActionItem(action.getAction(), action.getName(), action.getIcon(), true, simple.getPackageName());
                item.setActivityLaunch(simple.getActivityLaunch());
                return item;
            }
        }
        // An action not in ACTION.getActionList gives null and is skipped by loadDataList.
        return null;
    }

    public void saveList(ArrayList<ActionItem> list) {
        ArrayList<ActionItemSimple> simples = new ArrayList<>();
        for (ActionItem item : list) {
            // Only the action, package and activity are stored. The name and icon are rebuilt on
            // load.
            simples.add(new ActionItemSimple(item.getAction(), item.getPackageName(), item.getActivityLaunch()));
        }
        AppPreferencesUtils.getInstance(this).setString(Constants.DATA_KEY.LIST_KEY_APP, new Gson().toJson(simples));
        // The given list becomes the live list without a copy.
        mActionListFavor = list;
    }
}
