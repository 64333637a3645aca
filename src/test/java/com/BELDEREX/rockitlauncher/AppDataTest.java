/*
 * Checks how launch counts stored by BDWork shape the home search order, and how BDWork keeps
 * launch counts and favourite slots. The first test runs the whole launcher: it searches, launches
 * Amber twice through Utility.startActivity, then searches again and expects Amber first. The
 * other two tests open BDWork directly, write rows, read them back and close it.
 */
package com.BELDEREX.rockitlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.GridView;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.DB.BDWork;
import com.BELDEREX.rockitlauncher.Data.AppInfo;
import com.BELDEREX.rockitlauncher.Utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/**
 * Launch counts and favourites as BDWork stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDataTest {
	@Test
	public void launchStoresACountAndSearchPutsTheMostLaunchedPrefixMatchFirst() {
		LauncherHost.installApp("com.example.alpha", "Alpha");
		ComponentName amber = LauncherHost.installApp("com.example.amber", "Amber");
		LauncherHost.installApp("com.example.cab", "Cab");
		MainActivity activity = LauncherHost.start().get();
		shadowOf(activity).getNextStartedActivity();
		TextView search = activity.findViewById(R.id.searchTextView);
		GridView grid = LauncherHost.grid(activity);

		// Before any launch, prefix matches come first in title order; Cab contains "a" but
		// doesn't start with it, so it comes last.
		search.setText("a");
		assertEquals("Alpha", title(grid, 0));
		assertEquals("Amber", title(grid, 1));
		assertEquals("Cab", title(grid, 2));

		AppInfo amberInfo = (AppInfo) grid.getAdapter().getItem(1);
		// Two launches raise Amber's stored count to 2, the value read back below.
		Utility.startActivity(activity, amberInfo);
		Utility.startActivity(activity, amberInfo);
		// Only the first queued start is read; the second launch's intent stays in the queue.
		assertEquals(amber, shadowOf(activity).getNextStartedActivity()
				.getComponent());
		// A launch also writes a log line under the EasyTracker tag that carries the app's title.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").get(0).msg
				.contains("Amber"));

		// Clearing and retyping reruns the search. Amber, launched twice against none for Alpha,
		// now leads, and Cab stays last because it isn't a prefix match.
		search.setText("");
		search.setText("a");
		assertEquals("Amber", title(grid, 0));
		assertEquals(2, ((AppInfo) grid.getAdapter().getItem(0)).getLaunchCount());
		assertEquals("Alpha", title(grid, 1));
		assertEquals("Cab", title(grid, 2));
	}

	@Test
	public void launchCountStartsAtOneAndGrowsPerApp() {
		BDWork bdWork = new BDWork(RuntimeEnvironment.getApplication());
		bdWork.open(true);
		// The first call for an app stores 1 and each later call adds 1, so p.one ends at 1 and
		// p.two at 2, with one row each.
		bdWork.addAppLaunchCount("p.one", "p.one.Main");
		bdWork.addAppLaunchCount("p.two", "p.two.Main");
		bdWork.addAppLaunchCount("p.two", "p.two.Main");
		ArrayList<AppInfo> counted = bdWork.getAppsWithLaunchCount();
		bdWork.close();
		assertEquals(2, counted.size());
		for (AppInfo appInfo : counted) {
			assertEquals(appInfo.getPackageName().equals("p.one") ? 1 : 2,
					appInfo.getLaunchCount());
		}
	}

	@Test
	public void deleteRemovesOnlyTheGivenSlotOfTheGivenApp() {
		BDWork bdWork = new BDWork(RuntimeEnvironment.getApplication());
		bdWork.open(true);
		// One app may hold several slots. deleteApp matches package, class and slot together, so
		// only p.one at slot 3 is removed; p.one at 0 and p.two at 3 stay.
		bdWork.addFavoriteApp("p.one", "p.one.Main", 0);
		bdWork.addFavoriteApp("p.one", "p.one.Main", 3);
		bdWork.addFavoriteApp("p.two", "p.two.Main", 3);
		bdWork.deleteApp("p.one", "p.one.Main", 3);
		ArrayList<AppInfo> favourites = bdWork.getFavoriteApps(null);
		bdWork.close();
		assertEquals(2, favourites.size());
		for (AppInfo appInfo : favourites) {
			assertEquals(appInfo.getPackageName().equals("p.one") ? 0 : 3,
					appInfo.getPosition());
		}
	}

	private static String title(GridView grid, int slot) {
		return ((AppInfo) grid.getAdapter().getItem(slot)).getTitle().toString();
	}
}
