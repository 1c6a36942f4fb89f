package com.privedex.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.asasinfivetouch.controlcenter.R;
import com.privedex.TestSupport;
import com.privedex.database.AppPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicAppActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask work inline, so the app list is loaded by the time the main looper is
        // idled for its result.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /**
     * Registers an app that resolves ACTION_MEDIA_BUTTON, which is what the activity lists. The
     * label comes from nonLocalizedLabel, so no resources are needed.
     */
    private void addMediaButtonReceiver(String label, String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = name;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON), info);
    }

    @Test
    public void listsMediaButtonAppsSortedMarksStoredAndStoresTapped() {
        // Added in reverse alphabetical order, so the list order proves sorting by label.
        addMediaButtonReceiver("Zeta Player", "com.zeta", "com.zeta.MediaReceiver");
        addMediaButtonReceiver("Alpha Music", "com.alpha", "com.alpha.MediaReceiver");
        // The stored package marks Zeta as the current choice; only its row shows the done icon.
        AppPreferencesUtils.getInstance(app).setString("music_app_package", "com.zeta");

        MusicAppActivity activity = Robolectric.buildActivity(MusicAppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
        ListView list = activity.findViewById(R.id.app_app_gv_icon);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Alpha Music", ((TextView) first.findViewById(R.id.custom_button_layout_text)).getText().toString());
        assertEquals("Zeta Player", ((TextView) second.findViewById(R.id.custom_button_layout_text)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.custom_button_layout_iv_done).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.custom_button_layout_iv_done).getVisibility());

        // A tap stores the label, package and receiver class, then finishes.
        list.performItemClick(first, 0, 0);

        AppPreferencesUtils prefs = AppPreferencesUtils.getInstance(app);
        assertEquals("Alpha Music", prefs.getString("music_app_name", ""));
        assertEquals("com.alpha", prefs.getString("music_app_package", ""));
        assertEquals("com.alpha.MediaReceiver", prefs.getString("music_app_activity", ""));
        assertTrue(activity.isFinishing());
    }
}
