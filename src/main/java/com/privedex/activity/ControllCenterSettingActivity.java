/*
 * An activity for choosing and ordering the favourite actions, shown in one RecyclerView as the
 * selected items, a null separator row, then every other action. onCreate reads the favourites
 * from the application object and starts AppLoader, which collects launcher apps in the background
 * and then adds the built-in actions before sorting the pool. insertToList moves an item across
 * the separator and saves. saveList treats whatever sits above the separator as selected, so drag
 * reordering in that group is persisted.
 */
package com.privedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.adapter.ActionSettingAdapter;
import com.privedex.database.ACTION;
import com.privedex.datamodel.ActionItem;
import com.privedex.helper.OnStartDragListener;
import com.privedex.helper.SimpleItemTouchHelperCallback;
import com.privedex.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ControllCenterSettingActivity extends Activity implements OnStartDragListener{

	private SmartApplication mApp;
	/**
	 * Backing list handed to the adapter; mergeListView clears and refills this same instance, so
	 * the adapter keeps seeing its contents.
	 */
	private ArrayList<ActionItem> items_container = new ArrayList<ActionItem>();
	private ArrayList<ActionItem> items_moreapps = new ArrayList<ActionItem>();
	/**
	 * Current favourites; its size equals the separator's index in items_container, which
	 * getSelectedSize reports.
	 */
	private ArrayList<ActionItem> items;

	private RecyclerView recyclerView;

	private ActionSettingAdapter actionSettingAdapter;
	private RelativeLayout loadingContainer;
	 private ItemTouchHelper mItemTouchHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cc_setting);
		loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
		mApp = (SmartApplication) getApplicationContext();
		// Must run before getActionListFavor so the favourites are loaded.
		mApp.loadDataList();
		
		items = mApp.getActionListFavor();
		actionSettingAdapter = new ActionSettingAdapter(this, this,items_container);
		recyclerView = (RecyclerView) findViewById(R.id.cc_setting_recyclerview);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(actionSettingAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		ItemTouchHelper.Callback callback =
                 new SimpleItemTouchHelperCallback(actionSettingAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
		// The list stays empty until AppLoader finishes, and onPostExecute hides the loading
		// container then.
		new AppLoader().execute();
	}
	
	@Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

	// Selected items first, then a null separator, then the remaining items
	public void mergeListView() {
		items_container.clear();

		for (ActionItem startItem : items) {
			items_container.add(startItem);
		}
		// The null row marks the separator; with 5 selected items it sits at index 5.
		items_container.add(null);
		for (ActionItem app : items_moreapps) {
			items_container.add(app);
		}
	}

	// Non-app actions come first, app launches after them, then by name
	class SortAppName implements Comparator<ActionItem> {

		@Override
		public int compare(ActionItem lhs, ActionItem rhs) {
			// A built-in action compared with an app launch returns -1, so all built-in actions
			// sort before apps regardless of name.
			if (lhs.getAction() != ACTION.LAUNCH_APP_KEY && rhs.getAction() == ACTION.LAUNCH_APP_KEY)
				return -1;
			else if(lhs.getAction() == ACTION.LAUNCH_APP_KEY && rhs.getAction() != ACTION.LAUNCH_APP_KEY)
				return 1;
			else return lhs.getName().compareTo(rhs.getName());
		}

	}

	// Returns the items before the null separator, marking them checked
	public ArrayList<ActionItem> splitList() {

		boolean isMoreSession = false;
		ArrayList<ActionItem> retItems = new ArrayList<ActionItem>();
		// Items below the separator are unchecked here, so checked flags match the split after
		// each save.
		for (ActionItem app : items_container)
			if (app == null)
				isMoreSession = true;
			else if (!isMoreSession) {
				app.setChecked(true);
				retItems.add(app);
			} else
				app.setChecked(false);
		Log.d("TEST", "SPLIT : " + retItems.size());
		return retItems;
	}
	public void saveList() {
		// items is replaced by a new list in container order, so any order set by dragging above
		// the separator becomes the saved order.
		items = splitList();
		mApp.saveList(items);
		AppUtils.startServiceUpdate(this);
	}

	public void insertToList(int pos) {

		ActionItem item = items_container.get(pos);
		// A position greater than the selected count lies below the separator, e.g. with 5
		// selected, pos 6 is the first unselected row.
		if (pos > getSelectedSize()) {
			// At most 8 favourites; the other branch refuses removal at 4 or fewer, keeping at
			// least 4 selected.
			if(items.size() >= 8)
				return;
			item.setChecked(true);
			// Added items go to the end of the selected group unsorted, while removed ones are
			// sorted back into the pool.
			items.add(item);
			items_moreapps.remove(item);
			mergeListView();
		} else {
			if(items.size() <= 4)
				return;
			item.setChecked(false);
			items_moreapps.add(item);
			items.remove(item);

			Collections.sort(items_moreapps, new SortAppName());
			for(ActionItem actionItem: items_moreapps)
				Log.d("TEST", "Remove: " + actionItem.getAction() + " " + actionItem.getName());
			mergeListView();
		}
		actionSettingAdapter.notifyDataSetChanged();
		saveList();
	}

	class AppLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			PackageManager pm = getApplicationContext()
					.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> ri = getApplicationContext()
					.getPackageManager().queryIntentActivities(intent, 0);
			for (ResolveInfo resolveInfo : ri) {
				ActionItem app_item = new ActionItem();
				app_item.setAction(ACTION.LAUNCH_APP_KEY);
				app_item.setName(resolveInfo.loadLabel(pm).toString());
				Drawable drawable = resolveInfo.loadIcon(pm);
				app_item.setIcon(drawable);
				app_item.setPackageName(resolveInfo.activityInfo.packageName);
				app_item.setActivityLaunch(resolveInfo.activityInfo.name);
				app_item.setChecked(false);
				// Apps already among the favourites are left out of the pool.
				if (!items.contains(app_item)) {
					items_moreapps.add(app_item);
					publishProgress();
				}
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

			// Built-in actions are added on the UI thread after the app scan, then the whole pool
			// is sorted once.
			for (ActionItem actionItem : ACTION.getActionList()) {
				if (!items.contains(actionItem)) 
					items_moreapps.add(actionItem);
			}

			Collections.sort(items_moreapps, new SortAppName());
			mergeListView();
			actionSettingAdapter.notifyDataSetChanged();
			loadingContainer.setVisibility(View.GONE);
		}

	}

	public int getSelectedSize() {
		return items.size();
	}

}
