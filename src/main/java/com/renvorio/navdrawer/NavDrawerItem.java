/*
 * One entry of the navigation drawer list: either a section header (only a header label) or a menu
 * item with title and icon, optionally tagged ("videos", "messages", "notifications") so the
 * adapter can show that item's unread count.
 */
package com.renvorio.navdrawer;

public class NavDrawerItem {

	private String mHeader;
	private String mTitle;
	private int mIcon;
	private String mTag;

	public NavDrawerItem(String header) {
		this.mHeader = header;
	}

	public NavDrawerItem(String title, int icon) {
		this(title, icon, null);
	}

	public NavDrawerItem(String title, int icon, String tag) {
		this.mTitle = title;
		this.mIcon = icon;
		this.mTag = tag;
	}

	public String getHeader() {
		return mHeader;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getIcon() {
		return mIcon;
	}

	public String getTag() {
		return mTag;
	}
}
