package com.privedex.screenrecording.service;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.screenrecording.Const;
import com.privedex.service.ControlCenterService;
import com.privedex.util.AppUtils;
import com.privedex.util.ToastUtils;
import com.privedex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Records the screen into an mp4 from the MediaProjection granted to ScreenRecordRequestActivity
public class RecorderService extends Service {
    private static final String TAG = "RecorderService";
    private static final int NOTIFICATION_ID = 102;

    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mMediaRecorder;
    private String mSavePath;
    private boolean isRecording;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Const.SCREEN_RECORDING_STOP.equals(intent.getAction())) {
            stopRecording();
        } else if (!isRecording) {
            startRecording(intent.getIntExtra(Const.RECORDER_INTENT_RESULT, Activity.RESULT_CANCELED),
                    (Intent) intent.getParcelableExtra(Const.RECORDER_INTENT_DATA));
        }
        // The service is not recreated after its process is killed; a recording needs the grant
        // carried by a new intent.
        return START_NOT_STICKY;
    }

    private void startRecording(int resultCode, Intent data) {
        // Real metrics include the system bars, so the video covers the whole screen.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ScreenRecords");
        dir.mkdirs();
        // Locale.US keeps the digits in the file name ASCII whatever the device language. Two
        // starts in the same second would get the same name.
        mSavePath = new File(dir, "ScreenRecord_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4").getPath();

        // MediaRecorder setters follow its required order: the source first, then the output
        // format, then file, size and encoder, then prepare.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(mSavePath);
        mMediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 6,000,000 bit/s at 30 frames per second is about 200 kbit per frame.
        mMediaRecorder.setVideoEncodingBitRate(6000000);
        mMediaRecorder.setVideoFrameRate(30);
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // Nothing else is held yet, so the service stops before going foreground or taking the
            // projection.
            mMediaRecorder.release();
            ToastUtils.showToast(this, "Can't start screen recording", Toast.LENGTH_SHORT);
            stopSelf();
            return;
        }

        // The service goes foreground before the projection is taken, as newer Android releases
        // require for media projection.
        startForeground(NOTIFICATION_ID, getNotification());

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        // the capture ends when the system stops the projection
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (isRecording) {
                    stopRecording();
                }
            }
        }, null);
        // The virtual display draws straight into the recorder's surface at the screen's own size
        // and density, so frames are not scaled.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        // The recorder starts only after its surface has a source.
        mMediaRecorder.start();
        isRecording = true;

        sendBroadcast(new Intent(Const.SCREEN_RECORDING_START));
    }

    private void stopRecording() {
        // A stop request while idle still broadcasts the stop and ends the service.
        if (isRecording) {
            // This is cleared first so the onStop callback, fired by mMediaProjection.stop below,
            // does not run a second stop.
            isRecording = false;
            try {
                mMediaRecorder.stop();
                ToastUtils.showToast(this, "Screen recording saved to " + mSavePath, Toast.LENGTH_LONG);
            } catch (RuntimeException e) {
                // stopped before any frame was recorded: the file holds nothing
                new File(mSavePath).delete();
                ToastUtils.showToast(this, "Screen recording failed", Toast.LENGTH_SHORT);
            }
            mMediaRecorder.release();
            mVirtualDisplay.release();
            mMediaProjection.stop();
        }
        // Sent on every stop, also when nothing was recording.
        sendBroadcast(new Intent(Const.SCREEN_RECORDING_STOP));
        stopForeground(true);
        stopSelf();
    }

    private Notification getNotification() {
        // Notification channels exist only from Android 8; before that the builder's channel id is
        // ignored.
        if (Utils.isAndroid26()) {
            AppUtils.createChanelID(this);
        }
        return new NotificationCompat.Builder(this, ControlCenterService.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_recording)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Recording the screen")
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
