/*
 * Lighter action record with public action and package fields and a private launch-activity
 * string, compared and hashed by action code alone.
 */
package com.privedex.datamodel;

public class ActionItemSimple {

	public int action;
	public String packageName;
	private String activityLaunch;


	public ActionItemSimple(int action, String packageName, String activityLaunch) {
		super();
		this.action = action;
		this.packageName = packageName;
		this.activityLaunch = activityLaunch;
	}
	
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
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
	 * Unlike ActionItem, this ignores the package name, so two items with the same action but
	 * different packages count as duplicates in sets and maps.
	 */
	@Override
	public boolean equals(Object o) {
		return this.action ==  ((ActionItemSimple) o).getAction() ;
	}
	
	@Override
	public int hashCode() {
		return this.action ;
	}
	
	
	
}
