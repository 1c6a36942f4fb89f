package com.privedex.screenrecording;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.SmartApplication;
import com.privedex.TestSupport;
import com.privedex.activity.ScreenShotTest;
import com.privedex.database.ACTION;
import com.privedex.screenrecording.activity.ScreenRecordRequestActivity;
import com.privedex.screenrecording.service.RecorderService;
import com.privedex.screenrecording.service.RecordingFloatingTouchService;
import com.privedex.screenrecording.view.RecordingFloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordingTest {

    private SmartApplication app;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantSpecialPermissions();
        app = (SmartApplication) RuntimeEnvironment.getApplication();
        // Storage permission is granted for every test here; the denied case is never exercised.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private ServiceController<RecordingFloatingTouchService> startFloatingService(Intent intent) {
        ServiceController<RecordingFloatingTouchService> service =
                Robolectric.buildService(RecordingFloatingTouchService.class, intent).create().startCommand(0, 1);
        // Lets the service add its window before the test looks for it.
        ShadowLooper.idleMainLooper();
        // Clears services started during setup, so getNextStartedService later returns only what a
        // tap started.
        shadowOf(app).clearStartedServices();
        return service;
    }

    private RecordingFloatingView control() {
        // Returns null once no control is attached, which the close and no-permission tests rely
        // on.
        for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof RecordingFloatingView) return (RecordingFloatingView) view;
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and up share time 0, so a tap is a zero-length press with no movement.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(RecordingFloatingView control, int id) {
        View child = control.findViewById(id);
        Rect rect = new Rect();
        // The child's rect is mapped into the control's coordinates and the touch is sent to the
        // control itself. This way the tap goes through the control's own touch handling, which
        // also handles dragging, instead of clicking the child directly.
        child.getDrawingRect(rect);
        control.offsetDescendantRectToMyCoords(child, rect);
        touch(control, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(control, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
    }

    @Test
    public void shortcutControlRecordsWithTimerStopsIntoMp4AndCloses() {
        // The panel shortcut only starts the floating control; recording starts later from its
        // button.
        ScreenShotTest.clickPanelShortcut(app, ACTION.RECORD_SCREEN);
        Intent floating = shadowOf(app).getNextStartedService();
        assertEquals(RecordingFloatingTouchService.class.getName(), floating.getComponent().getClassName());
        ServiceController<RecordingFloatingTouchService> floatingService = startFloatingService(floating);
        RecordingFloatingView control = control();
        ImageView startStop = (ImageView) control.findViewById(R.id.iv_start_stop);
        TextView status = (TextView) control.findViewById(R.id.tv_status);
        View close = control.findViewById(R.id.iv_close_container);

        tap(control, R.id.iv_start_stop);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenRecordRequestActivity.class.getName(), request.getComponent().getClassName());
        ScreenRecordRequestActivity requestActivity = Robolectric.buildActivity(ScreenRecordRequestActivity.class, request).setup().get();
        Intent ask = shadowOf(requestActivity).getNextStartedActivityForResult().intent;
        // RESULT_OK with the granted capture data is what lets the request activity hand over to
        // RecorderService.
        shadowOf(requestActivity).receiveResult(ask, Activity.RESULT_OK, ScreenShotTest.grantedCapture());
        assertTrue(requestActivity.isFinishing());
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), record.getComponent().getClassName());
        // Robolectric only records service start intents, so the recorder is built and started by
        // hand with that intent.
        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class, record).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(R.drawable.ic_stop_recording, shadowOf(startStop.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, close.getVisibility());
        // The status shows mm:ss from the start; one idled second turns "00:00" into "00:01".
        assertEquals("00:00", status.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:01", status.getText().toString());

        // This reads the private field mMediaRecorder by name, so renaming that field breaks the
        // test.
        ShadowMediaRecorder mediaRecorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder.get(), "mMediaRecorder"));
        DisplayMetrics screen = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(screen);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mediaRecorder.getState());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, mediaRecorder.getOutputFormat());
        // The video size must equal the real display metrics, which include the system bars, not
        // the app window size.
        assertEquals(screen.widthPixels, mediaRecorder.getVideoWidth());
        assertEquals(screen.heightPixels, mediaRecorder.getVideoHeight());
        String mp4 = mediaRecorder.getOutputPath();
        assertTrue(mp4.endsWith(".mp4"));
        assertNotNull(shadowOf(recorder.get()).getLastForegroundNotification());

        tap(control, R.id.iv_start_stop);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(Const.SCREEN_RECORDING_STOP, stop.getAction());
        // Same service instance, second command, so startId is 2.
        recorder.withIntent(stop).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mediaRecorder.getState());
        // The toast must carry the exact path the recorder was given.
        assertEquals("Screen recording saved to " + mp4, ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        assertEquals(R.drawable.ic_recording, shadowOf(startStop.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, close.getVisibility());
        // The status returns to "Start" only some time after stopping; 2 idled seconds is enough
        // here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Start", status.getText().toString());

        tap(control, R.id.iv_close);
        // Close stops the service, but the window is only removed on destroy, hence destroy before
        // the attachment checks.
        assertTrue(shadowOf(floatingService.get()).isStoppedBySelf());
        floatingService.destroy();
        assertFalse(control.isAttachedToWindow());
        assertNull(control());
    }

    @Test
    public void dragMovesTheControlInsteadOfRecording() {
        startFloatingService(new Intent(app, RecordingFloatingTouchService.class));
        RecordingFloatingView control = control();
        WindowManager.LayoutParams params = control.getWindowLayoutParams();
        int x = params.x;
        int y = params.y;
        touch(control, MotionEvent.ACTION_DOWN, 10, 10);
        // A drag of (+100, +50) must move the window params by exactly that delta.
        touch(control, MotionEvent.ACTION_MOVE, 110, 60);
        touch(control, MotionEvent.ACTION_UP, 110, 60);
        assertEquals(x + 100, params.x);
        assertEquals(y + 50, params.y);
        // A drag must not be taken as a tap on start/stop.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutOverlayPermissionTheControlStopsItselfAndIsDestroyed() {
        // Without overlay permission the service stops itself and never adds its window. destroy()
        // still runs onDestroy with no window present.
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<RecordingFloatingTouchService> service = startFloatingService(new Intent(app, RecordingFloatingTouchService.class));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(control());
        service.destroy();
    }

    @Test
    public void refusedCaptureDoesNotRecordAndSaysSo() {
        ScreenRecordRequestActivity requestActivity = Robolectric.buildActivity(ScreenRecordRequestActivity.class).setup().get();
        // A refused capture comes back as RESULT_CANCELED with null data.
        shadowOf(requestActivity).receiveResult(shadowOf(requestActivity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Screen recording permission was denied", ShadowToast.getTextOfLatestToast());
        assertTrue(requestActivity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
