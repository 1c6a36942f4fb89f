package com.privedex.service;

import android.app.Application;
import android.content.Intent;

import com.privedex.TestSupport;
import com.privedex.database.AppPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent boot() {
        // onReceive is called directly, so the manifest registration of AutoStart is not covered.
        new AutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsServiceInForegroundWhenEnabledAndPermitted() {
        TestSupport.grantSpecialPermissions();
        Intent start = boot();
        assertEquals(ControlCenterService.class.getName(), start.getComponent().getClassName());
        // The service is started with the same action string ControlCenterServiceBarTest uses to
        // start it.
        assertEquals("com.cc.foregroundservice.action.startforeground", start.getAction());
    }

    @Test
    public void bootStartsNothingWhenDisabledOrNotPermitted() {
        // Both special permissions are required; granting only overlays still starts nothing.
        assertNull("no permissions", boot());
        ShadowSettings.setCanDrawOverlays(true);
        assertNull("no write settings", boot());

        TestSupport.grantSpecialPermissions();
        // Even with both permissions, is_enable false blocks the start.
        AppPreferencesUtils.getInstance(app).setBoolean("is_enable", false);
        assertNull("disabled", boot());
    }
}
