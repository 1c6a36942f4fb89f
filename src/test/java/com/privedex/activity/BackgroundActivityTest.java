package com.privedex.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.TestSupport;
import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.Constants;
import com.privedex.database.DatabaseOpenHelper;
import com.privedex.database.FileUtils;
import com.privedex.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow replaces WallpaperManager.getDrawable with the bitmap set by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundActivityTest.ShadowSystemWallpaper.class)
public class BackgroundActivityTest {

    // the system's wallpaper service: the wallpaper the user has on the home screen
    @Implements(WallpaperManager.class)
    public static class ShadowSystemWallpaper {
        /**
         * Static and set only by the test that picks the current wallpaper.
         */
        static Bitmap bitmap;

        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    private ControlCenterService service;
    private ImageView wallpaper;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantSpecialPermissions();
        // Started with this action, the service adds the panel's windows at once.
        service = Robolectric.buildService(ControlCenterService.class,
                new Intent(Constants.INTENT_ACTION.SHOW_CONTROL_CENTER_ACTION)).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(WindowManager.class));
        for (View view : windowManager.getViews())
            if (view.getClass() == ImageView.class) wallpaper = (ImageView) view; // the panel's wallpaper
        // Cleared so saveAndShowPanel's getNextStartedService sees only the activity's update.
        shadowOf(service.getApplication()).clearStartedServices();
    }

    // left half red, right half blue
    private static Bitmap halves(int width, int height) {
        int[] pixels = new int[width * height];
        // With width 280, columns 0 to 139 are red and 140 to 279 are blue.
        for (int i = 0; i < pixels.length; i++) pixels[i] = i % width < width / 2 ? Color.RED : Color.BLUE;
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private BackgroundActivity open() {
        return Robolectric.buildActivity(BackgroundActivity.class).setup().get();
    }

    private void pick(BackgroundActivity activity, Bitmap image) {
        activity.findViewById(R.id.activity_background_rb_custom).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Any content URI works here; the shadow resolver serves the PNG bytes registered for it.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the two colours survive; the quality value is ignored for PNG.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    // leaves with "save", hands the service its update and opens the panel (touching the bar runs initData)
    private void saveAndShowPanel(BackgroundActivity activity) {
        activity.onBackPressed();
        // btRate is the save choice of the dialog shown on Back after a change.
        ShadowDialog.getLatestDialog().findViewById(R.id.btRate).performClick();
        assertTrue(activity.isFinishing());
        Intent update = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(Constants.INTENT_ACTION.UPDATE_WALLPAPER, update.getAction());
        // Robolectric only records started services, so the update is handed to the service by
        // hand.
        service.onStartCommand(update, 0, 2);
        service.getControlCenterView().initData();
    }

    private static int pixel(Bitmap bitmap, int xPercent) {
        // Samples the middle row. On 280x160 at 25 percent this is x 70, y 80.
        return bitmap.getPixel(bitmap.getWidth() * xPercent / 100, bitmap.getHeight() / 2);
    }

    private static boolean near(int color, int expected) {
        // Each channel may differ by up to 39, to allow for scaling and filtering.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    private Bitmap shown() {
        return ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
    }

    @Test
    public void customImageReachesThePanelAndItsBlurredCopyWhenBlurIsOn() {
        BackgroundActivity activity = open();
        pick(activity, halves(280, 160));
        saveAndShowPanel(activity);
        // Red at a quarter and blue at three quarters means the image is shown neither flipped nor
        // cropped past those points.
        assertTrue(near(pixel(shown(), 25), Color.RED) && near(pixel(shown(), 75), Color.BLUE));

        activity = open();
        pick(activity, halves(280, 160));
        activity.findViewById(R.id.activity_background_cb_blur).performClick();
        saveAndShowPanel(activity);
        // With blur on, the panel shows the service's blurred bitmap object itself.
        assertSame(service.getBmWallpaperBlur(), shown());
        // The stored copies read with false and with true differ, so blurring changed the stored
        // image.
        assertNotEquals(FileUtils.readFromFile(activity, false), FileUtils.readFromFile(activity, true));
        Cursor rows = new DatabaseOpenHelper(activity).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM tbl_data", null);
        rows.moveToFirst();
        // Saving twice still leaves one row in tbl_data.
        assertEquals(1, rows.getInt(0));
        for (Throwable open : ShadowCloseGuard.getErrors()) // each read of the stored wallpaper closes its cursor
            assertFalse(open.getMessage().contains("Cursor") && Arrays.toString(open.getStackTrace()).contains("DatabaseManager"));
    }

    @Test
    public void defaultTransparentAndCurrentWallpaperReachThePanel() {
        // A 280x160 all-green wallpaper, so any sampled pixel is green.
        ShadowSystemWallpaper.bitmap = Bitmap.createBitmap(280, 160, Bitmap.Config.ARGB_8888);
        ShadowSystemWallpaper.bitmap.eraseColor(Color.GREEN);

        BackgroundActivity activity = open();
        activity.findViewById(R.id.activity_background_rb_current).performClick();
        saveAndShowPanel(activity);
        assertTrue(near(pixel(shown(), 50), Color.GREEN));

        activity = open();
        activity.findViewById(R.id.activity_background_rb_transparent).performClick();
        saveAndShowPanel(activity);
        // The transparent choice shows a drawable resource, not a decoded bitmap.
        assertEquals(R.drawable.transparent_wallpaper, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());

        activity = open();
        activity.findViewById(R.id.activity_background_rb_default).performClick();
        saveAndShowPanel(activity);
        assertEquals(R.drawable.wallpaper, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingWithoutChangesOrWithoutSavingKeepsTheStoredChoice() {
        BackgroundActivity activity = open();
        // With nothing changed, Back finishes at once without a dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        AppPreferencesUtils.getInstance(activity).setInt(Constants.DATA_KEY.WALLPAPER, Constants.WALLPAPER.TRANSPARENT);
        activity = open();
        activity.findViewById(R.id.activity_background_rb_default).performClick();
        // bt_up leaves like Back; btExit leaves without saving.
        activity.findViewById(R.id.activity_background_bt_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btExit).performClick();
        assertTrue(activity.isFinishing());
        // Default -1 makes a missing key fail the check.
        assertEquals(Constants.WALLPAPER.TRANSPARENT, AppPreferencesUtils.getInstance(activity).getInt(Constants.DATA_KEY.WALLPAPER, -1));
        // Leaving without saving sends the service no update.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
