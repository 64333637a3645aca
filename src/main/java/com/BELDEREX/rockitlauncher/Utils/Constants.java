/*
 * Shared static settings: an index string of '#' followed by A to Z, size, timing and vibration
 * values, task-type codes, a first-run preference key and a help-image name prefix.
 */
package com.BELDEREX.rockitlauncher.Utils;

public class Constants {
	
	public static String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public static int IMAGE_SIZE = 100;
	public static int HELP_TIPS_SHOW_TIME = 9000;
	public static int VIBRATE_TIME = 100;
	
	/**
	 * The search code 3 sits between the drag codes 1, 2 and 4, so all four task codes are
	 * distinct.
	 */
	public static final int TASK_TYPE_SEARCH = 3;
	
	//the drag work objects
	public static final int TASK_DRAG_HOMESCREEN = 1;
	public static final int TASK_DRAG_ALLAPPSCREEN = 2;
	public static final int TASK_DRAG_SEARCHAPPSCREEN = 4;
	
	//preference key
	public static final String FIRST_TIME_KEY = "first_time";
	
	public static final String HELP_IMAGE_PREFIX = "help";
}
