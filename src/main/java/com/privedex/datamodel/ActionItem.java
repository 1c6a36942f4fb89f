/*
 * Holds one selectable action: an integer action code, a display name, an icon, a checked flag
 * and, for app launches, a package name and a launch activity string. Equality and hashing rest on
 * the action code. The package name counts only for ACTION.LAUNCH_APP_KEY items, so sets and maps
 * treat launch items for different packages as distinct.
 */
package com.privedex.datamodel;

import android.graphics.drawable.Drawable;

import com.privedex.database.ACTION;

import java.io.Serializable;

public class ActionItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private int action;
   private String actionName;
   private Drawable icon;
   /**
    * Starts unchecked unless the four- or five-argument constructor passes true.
    */
   private boolean isChecked = false;
   private String packageName;
   /**
    * No constructor sets this, so it stays null until setActivityLaunch is called, and equals
    * ignores it.
    */
   private String activityLaunch;
   
   public ActionItem() {
	   
   }

   public ActionItem(int action, String actionName, Drawable icon) {
      this.action = action;
      this.actionName = actionName;
      this.icon = icon;
   }
   
   public ActionItem(int action, String actionName, Drawable icon, boolean isChecked) {
	      this.action = action;
	      this.actionName = actionName;
	      this.icon = icon;
	      this.isChecked = isChecked;
   }
   
   public ActionItem(int action, String actionName, Drawable icon, boolean isChecked, String packageName) {
	      this.action = action;
	      this.actionName = actionName;
	      this.icon = icon;
	      this.isChecked = isChecked;
	      this.packageName = packageName;
}

public boolean isChecked() {
	return isChecked;
}

public void setChecked(boolean isChecked) {
	this.isChecked = isChecked;
}

public int getAction() {
      return action;
   }

   public void setAction(int action) {
      this.action = action;
   }

   public String getName() {
      return actionName;
   }

   public void setName(String actionName) {
      this.actionName = actionName;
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

/**
 * For example, two LAUNCH_APP_KEY items with packages a and b differ, while two items sharing any
 * other action are equal whatever their name, icon or checked state.
 */
@Override
public boolean equals(Object o) {
	// App launch items are also told apart by their package name
	return this.action == ((ActionItem) o).getAction() 
			&& ( this.action != ACTION.LAUNCH_APP_KEY 
				|| this.packageName.equals(((ActionItem) o).getPackageName()));
}

/**
 * Uses only the action code, so items that are equal under equals always hash alike, and launch
 * items for different packages simply share a hash.
 */
@Override
public int hashCode() {
	return this.action ;
}
}
