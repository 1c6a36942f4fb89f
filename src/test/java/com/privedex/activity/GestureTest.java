package com.privedex.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.TestSupport;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.dialog.RewardVideoDialog;
import com.privedex.service.ControlCenterService;
import com.privedex.xhomebarview.floatingview.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    /**
     * Action codes the preferences hold per gesture. The chooser must store these exact ints for
     * its Home, Recent and Back items, which the assertions compare against.
     */
    private static final int HOME = 1030, RECENT = 1019, BACK = 1022;
    private Application app;
    private AppPreferencesUtils prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Overlay and write-settings permissions must be granted before launch. Without them
        // MainActivity opens a PermissionDialog, which would be the latest dialog instead of the
        // one under test.
        TestSupport.grantSpecialPermissions();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferencesUtils.getInstance(app);
    }

    // Clicks a gesture row and, in the action chooser it opens, the item at index
    private void choose(Activity activity, int row, int index) {
        activity.findViewById(row).performClick();
        // Needs the row click to open its chooser synchronously; otherwise getLatestDialog returns
        // the previous dialog.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // With a null view, position and id are both index.
        chooser.getListView().performItemClick(null, index, index);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void lockedRowOffersVideoThatNeverRewardsAndUpgradeThatStaysUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_left_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardVideoDialog);
        dialog.findViewById(R.id.btRate).performClick();
        assertEquals(main.getString(R.string.str_main_no_video), ShadowToast.getTextOfLatestToast());
        // With no video loaded, the video button only toasts and leaves the one-click unlock
        // unset.
        assertFalse(prefs.getBoolean("is_one_click", false));

        main.findViewById(R.id.action_left_container).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RewardVideoDialog);
        dialog.findViewById(R.id.btExit).performClick();
        assertEquals(main.getString(R.string.str_main_upgrade_not_done), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferencesUtils.isVIP(app));
        assertFalse(MainActivity.mIsPremium);
    }

    @Test
    public void rewardUnlocksClickedRowWhoseChoiceIsStoredShownAndRunByService() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_left_container).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardVideoDialog);
        // Calls the reward callback directly, as a finished video would.
        main.onRewarded();
        // Only the row clicked before the reward unlocks: the left container maps to
        // "is_one_click", so the double-click flag stays false.
        assertTrue(prefs.getBoolean("is_one_click", false));
        assertFalse(prefs.getBoolean("is_double_click", false));

        choose(main, R.id.action_left_container, 2);
        // The left row stores under "action_down", not "action_left"; rows and keys do not share
        // names.
        assertEquals(HOME, prefs.getInt("action_down", 0));
        assertEquals("Home", text(main, R.id.action_left_tv_second));
        main.findViewById(R.id.action_right_container).performClick();
        assertTrue("other rows stay locked", ShadowDialog.getLatestDialog() instanceof RewardVideoDialog);

        // Delivers the start MainActivity sent on launch, since the permissions were granted in
        // setUp.
        Robolectric.buildService(ControlCenterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        FloatingView bar = null;
        // The service adds the bar to the window manager, and the last FloatingView found is used.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatingView) bar = (FloatingView) view;
        }
        while (shadowOf(app).getNextStartedActivity() != null) ;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and point make a single tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 10, 0));
        // Advances the main looper 300 ms so click handling posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void gestureActivityShowsStoredActionsAndStoresNewChoices() {
        // GestureActivity shows "action_down" in the left row and "action_left" in the right row.
        prefs.setInt("action_down", HOME);
        prefs.setInt("action_left", RECENT);
        GestureActivity gesture = Robolectric.buildActivity(GestureActivity.class).setup().get();
        assertEquals("Home", text(gesture, R.id.action_left_tv_second));
        assertEquals("Recent", text(gesture, R.id.action_right_tv_second));

        choose(gesture, R.id.action_left_container, 4);
        assertEquals(BACK, prefs.getInt("action_down", 0));
        assertEquals("Back", text(gesture, R.id.action_left_tv_second));
        choose(gesture, R.id.action_right_container, 2);
        assertEquals(HOME, prefs.getInt("action_left", 0));
    }
}
