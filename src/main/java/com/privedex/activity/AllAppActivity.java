/*
 * Shows every launcher activity on the device in a list sorted by label, and puts the tapped one
 * into one slot of the favourites list. The slot index and title come from the starting intent.
 * AppLoader fills appList_buff off the main thread, then sorts it and copies it into appList on
 * the main thread. Because the adapter was built on appList beforehand, notifyDataSetChanged then
 * shows the rows. A tap builds a LAUNCH_APP action item from the row, replaces the slot, saves the
 * list, asks the service to update and finishes.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.adapter.AppAdapter;
import com.privedex.database.ACTION;
import com.privedex.database.Constants;
import com.privedex.datamodel.ActionItem;
import com.privedex.datamodel.AppInfo;
import com.privedex.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Picks the app for one shortcut slot of the panel
public class AllAppActivity extends Activity {

    /**
     * Backing list of the adapter, so it is only changed on the main thread in onPostExecute.
     */
    private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
    /**
     * Filled by doInBackground; appList does not see it until it has been sorted.
     */
    private ArrayList<AppInfo> appList_buff = new ArrayList<AppInfo>();
    private ListView gvApp;
    private RelativeLayout loadingContainer;
    private SmartApplication mApp;

    private AppAdapter adapter;
    /**
     * Favourites slot to replace; without the extra it is 0, so the first slot gets replaced.
     */
    private int indexClick;

    class SortAppName implements Comparator<AppInfo> {
        @Override
        public int compare(final AppInfo object1, final AppInfo object2) {
            // compareTo is case sensitive: capitals come before lower case, so "Zoom" sorts ahead
            // of "app".
            return object1.getName().compareTo(object2.getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_app);
        mApp = (SmartApplication) getApplicationContext();
        mApp.loadDataList();

        indexClick = getIntent().getIntExtra(Constants.INTENT_EXTRA.ALL_APP_INDEX_CLICK, 0);
        loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);

        ((TextView) findViewById(R.id.tv_app_title)).setText("Choose " + getIntent().getStringExtra(Constants.INTENT_EXTRA.ALL_APP_TITLE) + " app");
        gvApp = (ListView) findViewById(R.id.app_app_gv_icon);
        adapter = new AppAdapter(this, R.layout.custom_music_app_layout, appList);
        gvApp.setAdapter(adapter);

        new AppLoader().execute();

        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes appList directly because the adapter shows this same
                // list in the same order.
                AppInfo app = appList.get(i);
                ActionItem item = new ActionItem(ACTION.LAUNCH_APP_KEY, app.getName(), app.getIcon(), true, app.getPackageName());
                item.setActivityLaunch(app.getActivityLaunch());

                ArrayList<ActionItem> list = mApp.getActionListFavor();
                // set replaces the existing entry and needs indexClick to be inside the list,
                // otherwise it throws IndexOutOfBoundsException.
                list.set(indexClick, item);
                mApp.saveList(list);
                // Tells the running service to redraw the panel with the new shortcut.
                AppUtils.startServiceUpdate(AllAppActivity.this);

                AllAppActivity.this.finish();
            }
        });
    }

    class AppLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Each load starts from an empty buffer, so results never pile up from an earlier run.
            appList_buff.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PackageManager packageManager = getApplicationContext().getPackageManager();

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The query is not limited to one package, so an app with two launcher activities
            // gives two rows.
            List<ResolveInfo> launchables = packageManager.queryIntentActivities(intent, 0);

            for (ResolveInfo resolveInfo : launchables) {
                AppInfo _appInfo = new AppInfo();
                _appInfo.setName(resolveInfo.loadLabel(packageManager).toString());
                _appInfo.setIcon(resolveInfo.loadIcon(packageManager));
                _appInfo.setPackageName(resolveInfo.activityInfo.packageName);
                _appInfo.setActivityLaunch(resolveInfo.activityInfo.name);
                appList_buff.add(_appInfo);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Sorting and copying happen here on the main thread, so the adapter's list never
            // changes while the ListView reads it.
            Collections.sort(appList_buff, new SortAppName());
            appList.addAll(appList_buff);
            adapter.notifyDataSetChanged();

            // Hides the spinner only once the rows are in place.
            loadingContainer.setVisibility(View.GONE);
        }
    }
}
