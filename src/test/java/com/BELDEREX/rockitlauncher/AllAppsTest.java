/*
 * Checks the all-apps page of the launcher, which LauncherHost starts as the home screen. It
 * covers how installed apps are grouped by first letter into rows, what the index bar, a tap and a
 * long press do on those rows, and how a long-press drag carries over into the home grid. The
 * @Before method installs Alpha, Amber and Beta before every test, and some tests install more.
 * Rows are read as text through the list adapter with row(). cell() builds a fresh row view so its
 * click listeners can be fired directly.
 */
package com.BELDEREX.rockitlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.BELDEREX.rockitlauncher.DB.BDWork;
import com.BELDEREX.rockitlauncher.Data.AppInfo;
import com.BELDEREX.rockitlauncher.Data.AppInfoItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The all-apps page (page 1), from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {
	/**
	 * Alpha's component, kept so a launched intent can be compared with it.
	 */
	private ComponentName alpha;

	@Before
	public void apps() {
		// installApp registers a MAIN/LAUNCHER activity named package plus ".Main", so the
		// launcher lists it once it starts.
		alpha = LauncherHost.installApp("com.example.alpha", "Alpha");
		LauncherHost.installApp("com.example.amber", "Amber");
		LauncherHost.installApp("com.example.beta", "Beta");
	}

	@Test
	public void listGroupsAppsByLetterInRowsOfFiveAndReloadsOnInstall() {
		MainActivity activity = LauncherHost.start().get();
		ListView list = list(activity);
		// Each row holds up to five cells, and a letter takes the first cell of its group; the
		// empty row between groups reads as "".
		assertEquals("A Alpha Amber", row(list, 0));
		assertEquals("", row(list, 1));
		assertEquals("B Beta", row(list, 2));

		// With Ant, Apex and Arc there are six A titles; the letter and four titles fill row 0,
		// and Arc spills into row 1.
		for (String name : new String[] { "Ant", "Apex", "Arc" }) {
			LauncherHost.installApp("com.example." + name.toLowerCase(), name);
		}
		// The broadcast names only Arc, yet Ant and Apex appear too, so the reload reads every
		// installed app.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri
				.parse("package:com.example.arc")));
		// Lets the reload's posted results run before the rows are read.
		LauncherHost.idle();
		assertEquals("A Alpha Amber Ant Apex", row(list, 0));
		assertEquals("Arc", row(list, 1));
		assertEquals("", row(list, 2));
		assertEquals("B Beta", row(list, 3));
	}

	@Test
	public void touchingALetterOnTheIndexBarMovesTheListToIt() {
		// One app for each letter from C to Z makes the list long enough that reaching T needs a
		// scroll.
		for (char letter = 'C'; letter <= 'Z'; letter++) {
			LauncherHost.installApp("com.example.l" + letter, letter + "pp");
		}
		MainActivity activity = LauncherHost.start().get();
		ListView list = list(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		// The touch lands 15 dp inside the list's right edge, where the index bar is read.
		float x = list.getWidth() - 15 * density;
		// 27 equal slices of the list height; 20.5 slices is the middle of slice 20 counted from
		// 0. That is T only if one slice sits above A, so changing the bar's entries moves this
		// target.
		float slice = list.getHeight() / 27f;
		float y = slice * 20.5f; // T

		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		LauncherHost.idle();
		// Only the first visible row is checked; it must be T's row, whose text starts with the
		// letter.
		assertTrue(row(list, list.getFirstVisiblePosition()).startsWith("T "));
	}

	@Test
	public void aTapLaunchesTheApp() {
		MainActivity activity = LauncherHost.start().get();
		// Drains any activity started during start-up, so the next read returns the tap's launch.
		shadowOf(activity).getNextStartedActivity();
		cell(list(activity), 0, R.id.app1TextView).performClick();
		assertEquals(alpha, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void aLongPressShowsThePaneAndADropOnUninstallOpensItsScreen() {
		MainActivity activity = LauncherHost.start().get();
		shadowOf(activity).getNextStartedActivity();
		// The drag pane, which is hidden until a long press.
		View pane = activity.findViewById(R.id.dragDropListener);
		assertEquals(View.GONE, pane.getVisibility());

		// Long-presses Amber, the second cell of row 0.
		longPress(list(activity), R.id.app2TextView);
		assertEquals(View.VISIBLE, pane.getVisibility());
		// After the drop, the expected ACTION_DELETE intent names Amber's package, and the pane is
		// hidden again once the drag ends.
		LauncherHost.drop(activity.findViewById(R.id.remove_from_phone), "Amber", 0);
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.amber", delete.getDataString());
		assertEquals(View.GONE, pane.getVisibility());
	}

	@Test
	public void enteringHomeCarriesTheDragIntoTheGrid() {
		MainActivity activity = LauncherHost.start().get();
		longPress(list(activity), R.id.app1TextView);
		// Entering home during the drag moves the pager to page 0 and shows the remove panel while
		// the drag is still running.
		enterHome(activity);
		assertEquals(0, LauncherHost.pager(activity).getCurrentItem());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_panel).getVisibility());

		GridView grid = LauncherHost.grid(activity);
		// Source slot -1 marks a drag that holds no home slot, as this one from the list doesn't.
		LauncherHost.drop(LauncherHost.slot(grid, 2), "Alpha", -1);
		assertEquals("Alpha", ((AppInfo) grid.getAdapter().getItem(2)).getTitle().toString());
		// No toast, because free slots remain; compare the next test.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void enteringHomeWithAllSlotsTakenWarns() {
		// Stores favourites in all 25 home slots (0 to 24) before start. Entering home with the
		// drag must then show error_02.
		BDWork bdWork = new BDWork(RuntimeEnvironment.getApplication());
		bdWork.open(true);
		for (int slot = 0; slot < 25; slot++) {
			bdWork.addFavoriteApp("com.example.gone" + slot, "Main", slot);
		}
		bdWork.close();
		MainActivity activity = LauncherHost.start().get();
		longPress(list(activity), R.id.app1TextView);
		enterHome(activity);
		assertEquals(activity.getString(R.string.error_02), ShadowToast.getTextOfLatestToast());
	}

	private static ListView list(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.appsListView);
	}

	private static void enterHome(MainActivity activity) {
		View home = activity.findViewById(R.id.homeDropListener);
		// DRAG_STARTED reaches every view first; the LOCATION event at home's middle is what
		// switches the page.
		LauncherHost.dragEvent(home, DragEvent.ACTION_DRAG_STARTED, null);
		LauncherHost.dragEvent(home, DragEvent.ACTION_DRAG_LOCATION, null);
	}

	/**
	 * On page 1, as a user who swiped there.
	 */
	private static void longPress(ListView list, int cellId) {
		// Jumps to page 1 without animation, so it is current when the long press is handled.
		LauncherHost.pager((MainActivity) list.getContext()).setCurrentItem(1, false);
		cell(list, 0, cellId).performLongClick();
		LauncherHost.idle();
	}

	private static View cell(ListView list, int row, int cellId) {
		// A null convertView makes the adapter inflate a new, unattached row each call, so only
		// the listeners set on it are exercised.
		return list.getAdapter().getView(row, null, list).findViewById(cellId);
	}

	/**
	 * A row as text: its cells' letters and titles, space separated; "" for a separator.
	 */
	@SuppressWarnings("unchecked")
	private static String row(ListView list, int position) {
		StringBuilder text = new StringBuilder();
		// Each adapter item is a whole row: a list of cells, each either a letter (no AppInfo) or
		// an app.
		for (AppInfoItems item : (ArrayList<AppInfoItems>) list.getAdapter().getItem(position)) {
			text.append(text.length() > 0 ? " " : "").append(
					item.getAppInfo() == null ? item.getLetter() : item.getAppInfo().getTitle());
		}
		return text.toString();
	}
}
