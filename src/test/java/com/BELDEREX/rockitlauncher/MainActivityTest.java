/*
 * Tests use Robolectric to start the launcher's main activity through LauncherHost and check its
 * two-page pager, the first-run help tour, the menu, back and home keys, and swipes. The tour
 * tests take the intent the main activity starts at launch and build a HelpActivity from it. They
 * then click through its pages and compare each page's background with the drawables help1 to
 * help7.
 */
package com.BELDEREX.rockitlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.CustomUI.CustomViewPager;
import com.BELDEREX.rockitlauncher.Utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, the help tour and the keys, from MainActivity as the host starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsHomeThenAllAppsInThePager() {
		MainActivity activity = LauncherHost.start().get();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(
				"MainFragment fragment"));
		CustomViewPager pager = LauncherHost.pager(activity);
		// The pager is expected to hold two pages, home and all apps, with home (page 0) shown
		// first.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(LauncherHost.home(activity).isAdded());
		assertTrue(LauncherHost.allApps(activity).isAdded());
	}

	@Test
	public void helpTourRunsSevenPagesOnceAndTheButtonMoves() {
		HelpActivity tour = openTour();
		RelativeLayout parent = tour.findViewById(R.id.helpParentLayout);
		View button = tour.findViewById(R.id.got_it_button);
		assertPage(tour, parent, 1);
		// The first page is checked before the loop, so the six clicks here move through pages 2
		// to 7.
		for (int page = 2; page <= 7; page++) {
			button.performClick();
			assertPage(tour, parent, page);
			int[] rules = ((RelativeLayout.LayoutParams) button.getLayoutParams())
					.getRules();
			// Pages 3 to 6 expect the button pinned top right, and page 7 expects it at the bottom
			// centre with the letsrock background.
			if (page >= 3 && page <= 6) {
				assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] != 0);
				assertTrue(rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
				assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
			}
			if (page == 7) {
				assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
				assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
				assertTrue(rules[RelativeLayout.CENTER_HORIZONTAL] != 0);
				assertTrue(rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
				assertEquals(R.drawable.letsrock_button_selector, shadowOf(
						button.getBackground()).getCreatedFromResId());
			}
		}
		assertFalse(tour.isFinishing());
		// A seventh click finishes the tour and clears the first-time flag.
		button.performClick();
		assertTrue(tour.isFinishing());
		assertFalse(Utility.isFirstTime(tour));
		// A later launch is expected to start no activity, because the tour runs only while the
		// first-time flag is set.
		assertNull(shadowOf(LauncherHost.start().get()).getNextStartedActivity());
	}

	@Test
	public void backEndsTheTour() {
		HelpActivity tour = openTour();
		tour.onBackPressed();
		assertTrue(tour.isFinishing());
		assertNull(shadowOf(LauncherHost.start().get()).getNextStartedActivity());
	}

	@Test
	public void menuOpensSettingsBackAndHomeBringPageZero() {
		ActivityController<MainActivity> controller = LauncherHost.start();
		MainActivity activity = controller.get();
		// This takes the tour intent from the launch, so the next getNextStartedActivity call
		// returns the settings intent.
		shadowOf(activity).getNextStartedActivity();
		CustomViewPager pager = LauncherHost.pager(activity);

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals(Settings.ACTION_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());

		// The pager is moved off page 0 first, so a return to 0 shows that back had an effect.
		pager.setCurrentItem(1, false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, pager.getCurrentItem());

		TextView search = activity.findViewById(R.id.searchTextView);
		// Text is set first, so the home intent's clearing of the search field can be seen.
		search.setText("AB");
		pager.setCurrentItem(1, false);
		controller.newIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME));
		assertEquals(0, pager.getCurrentItem());
		assertEquals("", search.getText().toString());
	}

	@Test
	public void aSwipeTurnsThePageUnlessItStartsOnTheSearchBar() {
		MainActivity activity = LauncherHost.start().get();
		CustomViewPager pager = LauncherHost.pager(activity);
		// A swipe that starts on the search bar is expected to leave the pager on page 0.
		swipe(activity.findViewById(R.id.searchLinearLayout));
		assertEquals(0, pager.getCurrentItem());
		swipe(LauncherHost.grid(activity));
		assertEquals(1, pager.getCurrentItem());
	}

	/**
	 * A quick swipe to the left across the window, at the middle of view's height.
	 */
	private static void swipe(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The location is in window coordinates, so y is the view's vertical middle in the touches
		// sent to the root view.
		float y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long time = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, y, 0));
		// Five moves of 50 px each, 10 ms apart, take x from 300 to 50, so the swipe covers 250 px
		// to the left in 60 ms.
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10,
					MotionEvent.ACTION_MOVE, 300 - i * 50, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 50, y, 0));
	}

	private static HelpActivity openTour() {
		Intent help = shadowOf(LauncherHost.start().get())
				.getNextStartedActivity();
		// This assumes the first activity the launch starts is the tour.
		assertEquals(HelpActivity.class.getName(), help.getComponent()
				.getClassName());
		return Robolectric.buildActivity(HelpActivity.class, help).setup().get();
	}

	private static void assertPage(HelpActivity tour, View parent, int page) {
		// For example, page 3 looks up the drawable resource named help3.
		int id = tour.getResources().getIdentifier("help" + page, "drawable",
				tour.getPackageName());
		// Constant states are compared because each getDrawable call returns a new Drawable
		// object.
		assertSame(tour.getDrawable(id).getConstantState(), parent
				.getBackground().getConstantState());
	}
}
