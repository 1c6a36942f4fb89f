package com.privedex.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.TestSupport;
import com.privedex.adapter.ActionSettingAdapter;
import com.privedex.database.ACTION;
import com.privedex.database.Constants;
import com.privedex.datamodel.ActionItem;
import com.privedex.datamodel.AppInfo;
import com.privedex.helper.SimpleItemTouchHelperCallback;
import com.privedex.screenrecording.service.RecordingFloatingTouchService;
import com.privedex.service.ControlCenterService;
import com.privedex.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of the control center panel's shortcut slots, what a tap or long press on each
 * slot starts, and the editor screen that chooses and orders them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    private SmartApplication app;
    private ControlCenterService service;
    private ControlCenterView panel;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantSpecialPermissions();
        app = (SmartApplication) RuntimeEnvironment.getApplication();
        // AsyncTask work runs inline on the calling thread, so saved lists and loaded app lists
        // are in place as soon as the call that starts them returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        service = Robolectric.buildService(ControlCenterService.class,
                new Intent(Constants.INTENT_ACTION.STARTFOREGROUND_ACTION)).create().startCommand(0, 1).get();
        panel = service.getControlCenterView();
        // Setup may start services; clearing them means the next started service deliverUpdate
        // reads is the update intent and nothing older.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Registers a launcher activity with the given label, so it shows in app lists and can be
     * launched; "m.m" gives the component m.m/m.m.Main.
     */
    private ComponentName install(String pkg, String label) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    private ActionItem appItem(int action, ComponentName component) {
        ActionItem item = new ActionItem(action, "", null, true, component.getPackageName());
        item.setActivityLaunch(component.getClassName());
        return item;
    }

    /**
     * Arrays.asList is fixed-size, so the items are copied into a growable list before saving.
     */
    private void save(ActionItem... items) {
        app.saveList(new ArrayList<>(Arrays.asList(items)));
        AppUtils.startServiceUpdate(app);
        deliverUpdate();
    }

    // hands the running service the update the app sent it
    private void deliverUpdate() {
        Intent update = shadowOf(app).getNextStartedService();
        // The null check makes a missing update fail this assertion instead of throwing.
        assertEquals(Constants.INTENT_ACTION.UPDATE_DATA_ACTION, update == null ? null : update.getAction());
        // Robolectric does not run a started service by itself, so the intent is handed to the
        // live service by hand; startId 2 follows the 1 used in setUp.
        service.onStartCommand(update, 0, 2);
    }

    private Intent click(int id) {
        panel.findViewById(id).performClick();
        // Null when the click started no activity, as with a slot that starts a service.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Each name is followed by a comma, e.g. "Clock,Camera,"; an empty list gives "".
     */
    private static String names(List<ActionItem> items) {
        StringBuilder sb = new StringBuilder();
        for (ActionItem item : items) sb.append(item.getName()).append(',');
        return sb.toString();
    }

    /**
     * Slot ids read row then column: bottom_*_12 is the second slot of the first row and
     * bottom_*_21 the first slot of the second row.
     */
    @Test
    public void panelShowsChosenShortcutsAndSecondRowOnlyAboveFour() {
        panel.initData(); // touching the bar
        assertSame(ACTION.CLOCK.getIcon(), ((ImageView) panel.findViewById(R.id.bottom_iv_12)).getDrawable());
        assertEquals(View.GONE, panel.findViewById(R.id.bottom_container_21).getVisibility());

        // A fifth item fills the first cell of the second row, which stays hidden with four or
        // fewer; the second cell stays hidden.
        save(ACTION.FLASHLIGHT, ACTION.CLOCK, ACTION.CALCULATOR, ACTION.CAMERA, ACTION.SCREENSHOT);
        panel.initData();
        assertSame(ACTION.SCREENSHOT.getIcon(), ((ImageView) panel.findViewById(R.id.bottom_iv_21)).getDrawable());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.bottom_container_21).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.bottom_container_22).getVisibility());
    }

    @Test
    public void flashlightAsksForCameraThenTogglesTorchAndIcon() {
        CameraManager cameraManager = app.getSystemService(CameraManager.class);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", characteristics);

        // Without CAMERA the tap only opens RequestPermissionActivity, naming the permission in
        // its extra.
        assertEquals(Manifest.permission.CAMERA, click(R.id.bottom_container_11).getStringExtra(RequestPermissionActivity.PERMISSION_EXTRA));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ImageView icon = (ImageView) panel.findViewById(R.id.bottom_iv_11);
        click(R.id.bottom_container_11);
        // Idling runs posted work, so the torch state and icon are updated before they are
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.ic_flash_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.bottom_container_11);
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals(R.drawable.ic_flash, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapsLaunchTheStoredAppOrStartTheirFlow() {
        Intent pick = click(R.id.bottom_container_12); // clock without an app: choose one
        assertEquals(AllAppActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("Clock", pick.getStringExtra(Constants.INTENT_EXTRA.ALL_APP_TITLE));
        // The index extra is the zero-based slot, so the second slot sends 1.
        assertEquals(1, pick.getIntExtra(Constants.INTENT_EXTRA.ALL_APP_INDEX_CLICK, -1));
        // A camera slot with no stored app fires the still image camera action.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, click(R.id.bottom_container_14).getAction());

        ComponentName maps = install("m.m", "Maps"), calc = install("c.c", "Calc");
        // A stored app wins over the slot's own action: both the launch-app item and the
        // Calculator item open their stored components.
        save(appItem(ACTION.LAUNCH_APP_KEY, maps), appItem(ACTION.CALCULATOR_KEY, calc), ACTION.SCREENSHOT, ACTION.RECORD_SCREEN);
        assertEquals(maps, click(R.id.bottom_container_11).getComponent());
        assertEquals(calc, click(R.id.bottom_container_12).getComponent());

        Intent ask = click(R.id.bottom_container_13);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringExtra(RequestPermissionActivity.PERMISSION_EXTRA));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(ScreenShotActivity.class.getName(), click(R.id.bottom_container_13).getComponent().getClassName());
        // Storage is already granted, so recording starts its service right away and the tap
        // starts no activity.
        click(R.id.bottom_container_14);
        assertEquals(RecordingFloatingTouchService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private String startedActivities() {
        StringBuilder sb = new StringBuilder();
        // Drains the started-activity queue, skipping intents with no component and dropping the
        // package prefix, e.g. "ShowIconActivity,".
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            if (next.getComponent() != null) sb.append(next.getComponent().getClassName().replace("com.privedex.activity.", "")).append(',');
        return sb.toString();
    }

    @Test
    public void storageGrantGoesOnToWhatTheShortcutAskedFor() {
        save(ACTION.RECORD_SCREEN, ACTION.SCREENSHOT, ACTION.CLOCK, ACTION.CAMERA);
        // Neither action has storage yet, so both taps return permission requests, each carrying
        // what its shortcut asked for.
        Intent record = click(R.id.bottom_container_11), shot = click(R.id.bottom_container_12);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Robolectric.buildActivity(RequestPermissionActivity.class, record).setup().get()
                .onRequestPermissionsResult(15, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(RecordingFloatingTouchService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Each grant is followed by ShowIconActivity in the started list.
        assertEquals("ShowIconActivity,", startedActivities()); // and no screenshot

        Robolectric.buildActivity(RequestPermissionActivity.class, shot).setup().get()
                .onRequestPermissionsResult(15, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("ShowIconActivity,ScreenShotActivity,", startedActivities());
        // The screenshot grant starts no service, so the recording flow is not repeated.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // picks the named app in the list the long press opened
    private static AllAppActivity pickApp(Intent pick, String name) {
        // Idling lets the app list load before it is searched; every row with a matching name is
        // clicked, with position and id both set to its index.
        AllAppActivity picker = Robolectric.buildActivity(AllAppActivity.class, pick).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) picker.findViewById(R.id.app_app_gv_icon);
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(((AppInfo) list.getItemAtPosition(i)).getName()))
                list.performItemClick(null, i, i);
        return picker;
    }

    @Test
    public void longPressPicksTheAppThatReplacesTheSlot() {
        ComponentName maps = install("m.m", "Maps");
        panel.findViewById(R.id.bottom_container_13).performLongClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        // The third slot sends index 2.
        assertEquals(2, pick.getIntExtra(Constants.INTENT_EXTRA.ALL_APP_INDEX_CLICK, -1));

        assertTrue(pickApp(pick, "Maps").isFinishing());

        // The pick saves the list and sends an update to the service.
        deliverUpdate();
        assertEquals("Flashlight,Clock,Maps,Camera,", names(service.getActionListFavor()));
        assertEquals(maps, click(R.id.bottom_container_13).getComponent());
    }

    // the editor's row as the list binds it (null for the separator)
    private ActionSettingAdapter.ItemViewHolder row(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder instanceof ActionSettingAdapter.ItemViewHolder ? (ActionSettingAdapter.ItemViewHolder) holder : null;
    }

    // taps add/remove on the row the list shows at that position
    private static void tapAdd(RecyclerView recycler, int position) {
        // findViewHolderForAdapterPosition is null for rows not laid out, so the row is scrolled
        // into view and given one 16 ms frame first.
        recycler.scrollToPosition(position);
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        ((ActionSettingAdapter.ItemViewHolder) recycler.findViewHolderForAdapterPosition(position)).ivAddContainer.performClick();
    }

    private String rows(RecyclerView recycler) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++)
            sb.append(row(recycler, i) == null ? "-" : row(recycler, i).tvName.getText()).append(',');
        return sb.toString();
    }

    // the add (+) or remove (-) icon of each row, | for the separator
    private String icons(RecyclerView recycler) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++)
            sb.append(row(recycler, i) == null ? "|" : shadowOf(row(recycler, i).ivAdd.getDrawable())
                    .getCreatedFromResId() == R.drawable.ic_remove ? "-" : "+");
        return sb.toString();
    }

    private static void touch(RecyclerView recycler, int action, float x, float y) {
        // Down and event time are 0 with no meta state; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        recycler.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); // a frame: the list lays out each move
    }

    @Test
    public void removeAfterADragActsOnTheRowTapped() {
        save(ACTION.FLASHLIGHT, ACTION.CLOCK, ACTION.CALCULATOR, ACTION.CAMERA, ACTION.SCREENSHOT);
        ControllCenterSettingActivity editor = Robolectric.buildActivity(ControllCenterSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = (RecyclerView) editor.findViewById(R.id.cc_setting_recyclerview);
        ActionSettingAdapter.ItemViewHolder flashlight =
                (ActionSettingAdapter.ItemViewHolder) recycler.findViewHolderForAdapterPosition(0);
        View handle = flashlight.handleView;
        // The handle's centre in the first row, which sits at the top of the list.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = handle.getHeight() / 2f;
        int rowHeight = flashlight.itemView.getHeight();
        touch(recycler, MotionEvent.ACTION_DOWN, x, y); // by its handle, down below Calculator
        // Moves of 0, 1 and 2 row heights plus one pixel, each crossing into the next row, so
        // Flashlight ends at position 2.
        for (int rows = 0; rows <= 2; rows++)
            touch(recycler, MotionEvent.ACTION_MOVE, x, y + rows * rowHeight + 1);
        touch(recycler, MotionEvent.ACTION_UP, x, y + 2 * rowHeight + 1);
        assertEquals(2, flashlight.getAdapterPosition());

        // Clears the updates the drag sent, so deliverUpdate reads the one the removal sends.
        shadowOf(app).clearStartedServices();
        // The holder tapped is the one dragged, so the remove has to act on Flashlight at its new
        // position and not on whatever row is now first.
        flashlight.ivAddContainer.performClick();
        deliverUpdate();
        assertEquals("Clock,Calculator,Camera,Screenshot,", names(service.getActionListFavor()));
    }

    @Test
    public void editorListsChosenThenRestSortedAndSavesEachChange() {
        // Zeta is installed before Alpha, so Alpha coming first shows the label order, not the
        // install order.
        install("z.z", "Zeta");
        install("a.a", "Alpha");
        ControllCenterSettingActivity editor = Robolectric.buildActivity(ControllCenterSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = (RecyclerView) editor.findViewById(R.id.cc_setting_recyclerview);
        String four = "Flashlight,Clock,Calculator,Camera,", all = four + "-,Screen Recording,Screenshot,Alpha,Control Center,Zeta,";
        assertEquals(all, rows(recycler));
        // Four remove icons for the chosen, a separator, then five add icons.
        assertEquals("----|+++++", icons(recycler));

        tapAdd(recycler, 0); // four is the minimum
        assertEquals(all, rows(recycler));
        // Index 7 is Alpha: four chosen, the separator at 4, then Screen Recording and Screenshot.
        tapAdd(recycler, 7); // Alpha
        deliverUpdate();
        assertEquals(four + "Alpha,", names(service.getActionListFavor()));

        for (int i = 6; i < 10; i++) // eight is the maximum: the fourth add is refused
            tapAdd(recycler, i);
        assertEquals(four + "Alpha,Screen Recording,Screenshot,Control Center,-,Zeta,", rows(recycler));
        tapAdd(recycler, 0); // back among the rest, in order
        String rest = "Alpha,Screen Recording,Screenshot,Control Center,";
        assertEquals("Clock,Calculator,Camera," + rest + "-,Flashlight,Zeta,", rows(recycler));

        // Clears the updates from the earlier taps, so deliverUpdate reads the one the move sends.
        shadowOf(app).clearStartedServices();
        ShadowLooper.idleMainLooper();
        // Moving through the touch helper callback swaps the first two rows and saves the new
        // order.
        new SimpleItemTouchHelperCallback((ActionSettingAdapter) recycler.getAdapter()).onMove(recycler,
                recycler.findViewHolderForAdapterPosition(0), recycler.findViewHolderForAdapterPosition(1));
        deliverUpdate();
        assertEquals("Calculator,Clock,Camera," + rest, names(service.getActionListFavor()));
        ((ActionSettingAdapter) recycler.getAdapter()).onItemMove(0, 9); // not below the separator
        assertEquals("Calculator,Clock,Camera," + rest + "-,Flashlight,Zeta,", rows(recycler));

        panel.findViewById(R.id.bottom_container_11).performLongClick(); // Zeta's app takes Calculator's slot
        pickApp(shadowOf(app).getNextStartedActivity(), "Zeta");
        // A fresh editor shows what the pick stored.
        editor = Robolectric.buildActivity(ControllCenterSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        recycler = (RecyclerView) editor.findViewById(R.id.cc_setting_recyclerview);
        assertEquals("Zeta,Clock,Camera," + rest + "-,Calculator,Flashlight,", rows(recycler));
        // Seven chosen, the separator, then the two left.
        assertEquals("-------|++", icons(recycler));
    }
}
