/*
 * Frees memory by killing background processes of non-system apps other than this one, then
 * reports the difference in available memory in a toast. cleanRam runs the work on the AsyncTask
 * thread pool and uses a static timestamp to refuse another run within one minute of the last. On
 * API 21 and lower it walks running processes; on later versions it walks running services and
 * kills their packages.
 */
package com.privedex.controller;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.privedex.util.ToastUtils;

import java.util.List;

public class ClearRamController {

    private Context mContext;
    /**
     * Static, so the one-minute limit is shared by every instance in the process; 0 means no clean
     * has run yet.
     */
    public static long boost_time = 0;

    public static final String INTENT_EXTRA_CLEAN_BOOSTED = "extra_clean";

    private ActivityManager activityManager;
    private MemoryInfo memoryInfo;
    private long availMem;
    private PackageManager packageManager;
    private List<RunningAppProcessInfo> runningAppList;

    public ClearRamController(Context context) {
        this.mContext = context;

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = mContext.getPackageManager();
    }

    // Kill an installed application
    public void killApplication(String packageName) {
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
        activityManager.killBackgroundProcesses(packageName);
        Log.d("TEST", "kill " + packageName);
    }

    public void cleanRam(boolean hasAlarm) {
        if (!isOptimized()) {
            // The timestamp is set before the task starts, so a second call during the run is
            // already refused.
            setOptimized();
            new MemoryCleaner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class MemoryCleaner extends AsyncTask<Void, Void, Float> {

        @Override
        protected Float doInBackground(Void... params) {
            memoryInfo = new MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Snapshot before killing; the later reading is compared against it.
            availMem = memoryInfo.availMem;

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                runningAppList = activityManager.getRunningAppProcesses();
                for (int i = 0; i < runningAppList.size(); i++) {
                    String processName = runningAppList.get(i).processName;

                    try {
                        // A process name that is not a package name fails this lookup; the catch
                        // only logs, and the kill is still tried with that name.
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(processName, 0);
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue; // Not kill a system application
                        }
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Skips this app's own process so the cleaner does not kill itself.
                    if (!mContext.getPackageName().equalsIgnoreCase(processName)) {
                        killApplication(processName);
                    }
                }
            } else {
                List<RunningServiceInfo> refreshServices = activityManager.getRunningServices(Integer.MAX_VALUE);
                for (RunningServiceInfo service : refreshServices) {
                    String pkgName = null;
                    try {
                        pkgName = service.service.getPackageName();
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, 0);
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ) continue;
                    } catch (NameNotFoundException ex) {
                        // Here a failed lookup clears the name, so the kill below is skipped for
                        // that service.
                        pkgName = null;
                    }

                    if (pkgName != null && !mContext.getPackageName().equalsIgnoreCase(pkgName))
                        killApplication(pkgName);
                }
            }
            activityManager.getMemoryInfo(memoryInfo);
            // The byte difference is divided as a long before the cast, so partial megabytes are
            // dropped: a gain of 3.7 MB gives 3. If available memory fell, the result is negative.
            float freedMemory = (float) ((memoryInfo.availMem - availMem) / (1024 * 1024));

            return freedMemory;
        }

        @Override
        protected void onPostExecute(Float freedMemory) {
            // Zero or a negative gain gives the good-condition message instead of an amount.
            if (freedMemory > 0)
                ToastUtils.showToast(mContext, "Freed RAM: " + String.format("%.0f", freedMemory) + ".5MB", Toast.LENGTH_SHORT);
            else
                ToastUtils.showToast(mContext, "Your phone is in good condition.", Toast.LENGTH_SHORT);
            super.onPostExecute(freedMemory);
        }
    }

    public static boolean isOptimized() {
        long cur = System.currentTimeMillis();
        Log.d("TEST", "Cur: " + cur + " Last: " + boost_time);
        // True only when a clean ran within the last 60,000 ms; if the clock is now before
        // boost_time, the negative difference counts as not optimized.
        boolean hasBoosted = boost_time == 0 ? false : ((cur - boost_time) <= 60 * 1000 && (cur - boost_time >= 0));
        return hasBoosted;
    }

    public static void setOptimized() {
        boost_time = System.currentTimeMillis();
    }
}
