/*
 * Holds one app entry made of a label, an icon, a package name and a launch activity name, with
 * getters, setters and a field-by-field copy.
 */
package com.privedex.datamodel;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String name;
    private Drawable icon;
    private String packageName;
    private String activityLaunch;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityLaunch() {
        return activityLaunch;
    }

    public void setActivityLaunch(String activityLaunch) {
        this.activityLaunch = activityLaunch;
    }

    // Copies every field of other into this
    public void clone(AppInfo other) {
        name = other.name;
        icon = other.icon;
        packageName = other.packageName;
        activityLaunch = other.activityLaunch;
    }
}
