/*
 * Launches the app's launcher activity under Robolectric, then follows it to the activity it
 * starts next and prints that screen's visible view tree. The launcher activity is the first
 * activity that answers the MAIN/LAUNCHER intent for this package. During its setup it must start
 * another activity, whose intent is read from the shadow and launched in the same way. print walks
 * the window's decor view depth first. It writes one line for each visible check control or
 * non-empty text and indents two spaces per level.
 */
package com.privedex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, doing only the host's part: it launches the
 * launcher activity, follows the activity it starts to the main screen and prints what that shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity splash = launch(info.activityInfo.name, launcher);
        // Only the splash's setup has run by this point, so the first intent it started is taken
        // as the way to the main screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = launch(next.getComponent().getClassName(), next);
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        print(main.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(String className, Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
        System.out.println("started " + className);
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // views and listeners exist before anything is printed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // Returning here also skips the whole subtree of a hidden or gone view.
        if (view.getVisibility() != View.VISIBLE) return;
        // This test runs before the TextView test because a CompoundButton is itself a TextView,
        // e.g. a checked box labelled Wi-Fi prints as "[x] Wi-Fi" rather than "Wi-Fi".
        if (view instanceof CompoundButton) {
            System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
