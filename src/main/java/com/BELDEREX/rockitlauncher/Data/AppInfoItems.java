/*
 * Holds one cell of the all-apps list: either an app with a null letter, or a letter heading with
 * a null app, as AllAppsFragment builds them.
 */
package com.BELDEREX.rockitlauncher.Data;

public class AppInfoItems {
	private AppInfo appInfo;
	private String letter;

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public AppInfoItems(AppInfo appInfo, String letter) {
		this.appInfo = appInfo;
		this.letter = letter;
	}
}
