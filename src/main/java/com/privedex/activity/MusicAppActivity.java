/*
 * Lets the user choose a music app from a list of the broadcast receivers that handle
 * ACTION_MEDIA_BUTTON. onCreate shows a loading view, starts AppLoader and reads the stored
 * choice. AppLoader collects the receivers into appList_buff off the main thread. Back on the main
 * thread it sorts them by name, moves them into the adapter's list, marks the stored package as
 * selected and hides the loading view. Tapping a row saves its name, package and receiver class
 * name to preferences and closes the screen.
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
import com.privedex.adapter.MusicAppAdapter;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.datamodel.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MusicAppActivity extends Activity {
    public static final String EXTRA_IS_LAUNCH_APP = "lauch_app";
    public static final String ADD_APP_KEY = "add_app_key";

    private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
    private ArrayList<AppInfo> appList_buff = new ArrayList<AppInfo>();
    private ListView gvApp;
    private RelativeLayout loadingContainer;
    private SmartApplication mApp;

    private MusicAppAdapter adapter;
    private String musicAppName;
    private String musicAppPkg;
    private String musicAppAct;

    /**
     * Orders by label with String.compareTo, which is case-sensitive, so uppercase initials sort
     * before lowercase; a null name would throw.
     */
    class SortAppName implements Comparator<AppInfo> {
        @Override
        public int compare(final AppInfo object1, final AppInfo object2) {
            final String appInfoName1 = object1.getName();
            final String appInfoName2 = object2.getName();
            return appInfoName1.compareTo(appInfoName2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_app);
        mApp = (SmartApplication) getApplicationContext();
        mApp.loadDataList();

        loadingContainer = findViewById(R.id.loading_container);

        ((TextView) findViewById(R.id.tv_app_title)).setText("Choose music app");
        gvApp = (ListView) findViewById(R.id.app_app_gv_icon);
        adapter = new MusicAppAdapter(this, R.layout.custom_music_app_layout, appList);
        gvApp.setAdapter(adapter);

        // The task starts before musicAppPkg is read below, but onPostExecute runs later on the
        // main thread after onCreate returns, so the field is set by then.
        new AppLoader().execute();

        musicAppName = AppPreferencesUtils.getInstance(this).getString("music_app_name", "");
        musicAppPkg = AppPreferencesUtils.getInstance(this).getString("music_app_package", "");
        musicAppAct = AppPreferencesUtils.getInstance(this).getString("music_app_activity", "");

        gvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes appList directly because the adapter shows appList in the
                // same order.
                AppPreferencesUtils.getInstance(MusicAppActivity.this)
                        .setString("music_app_name", appList.get(i).getName());

                AppPreferencesUtils.getInstance(MusicAppActivity.this)
                        .setString("music_app_package", appList.get(i).getPackageName());

                AppPreferencesUtils.getInstance(MusicAppActivity.this)
                        .setString("music_app_activity", appList.get(i).getActivityLaunch());

                MusicAppActivity.this.finish();
            }
        });
    }

    class AppLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            appList_buff.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PackageManager packageManager =
                    MusicAppActivity.this.getApplicationContext().getPackageManager();

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            ArrayList<ResolveInfo> mediaReceivers =
                    (ArrayList<ResolveInfo>) mApp.getPackageManager().queryBroadcastReceivers(mediaButtonIntent, 0);

            // One AppInfo per receiver, so an app with several media-button receivers appears
            // several times. The receiver class name goes into the launch-activity field.
            for (ResolveInfo resolveInfo : mediaReceivers) {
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
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Sorting and copying run here on the main thread, so appList, which the adapter
            // reads, is only changed on that thread.
            Collections.sort(appList_buff, new SortAppName());

            for (int i = 0; i < appList_buff.size(); i++) {
                AppInfo appInfoNew = appList_buff.get(i);
                appList.add(appInfoNew);
                // i is also the entry's index in appList because appList starts empty on this
                // single load. If several entries share the stored package, the last one stays
                // selected.
                if (musicAppPkg.equals(appInfoNew.getPackageName())) {
                    adapter.setSelected_index(i);
                }
            }

            adapter.notifyDataSetChanged();

            loadingContainer.setVisibility(View.GONE);
        }
    }
}
