/*
 * Checks the home favourites grid. It covers stored favourites shown in their slots, a tap that
 * launches, moving a favourite between slots and onto the remove target, the letter bar that types
 * into the search, and a drag during a search. Tests call favourites() first because it isn't a
 * @Before. Drags are a long click through startDrag, then LauncherHost.drop with the title and
 * source slot. A later LauncherHost.start() builds a new activity that reloads the slots from the
 * database, which shows what was stored.
 */
package com.BELDEREX.rockitlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.DB.BDWork;
import com.BELDEREX.rockitlauncher.Data.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home page's favourites grid and search, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {
	private ComponentName alpha;
	private ComponentName beta;

	/**
	 * Stores favourites under the components installApp returns, so package and class match the
	 * installed activities; Alpha goes to slot 0 and Beta to slot 6.
	 */
	private void favourites() {
		alpha = LauncherHost.installApp("com.example.alpha", "Alpha");
		beta = LauncherHost.installApp("com.example.beta", "Beta");
		BDWork bdWork = new BDWork(RuntimeEnvironment.getApplication());
		bdWork.open(true);
		bdWork.addFavoriteApp(alpha.getPackageName(), alpha.getClassName(), 0);
		bdWork.addFavoriteApp(beta.getPackageName(), beta.getClassName(), 6);
		bdWork.close();
	}

	@Test
	public void storedFavouritesShowInTheirSlotsAndATapLaunches() {
		favourites();
		MainActivity activity = LauncherHost.start().get();
		shadowOf(activity).getNextStartedActivity();
		GridView grid = LauncherHost.grid(activity);
		// All 25 slots are items; an empty slot has an AppInfo with a null title.
		assertEquals(25, grid.getAdapter().getCount());
		assertEquals("Alpha", title(grid, 0));
		assertEquals("Beta", title(grid, 6));
		assertNull(title(grid, 1));

		// A finger's tap, handed to the window at slot 0's place on screen.
		View slot = LauncherHost.slot(grid, 0);
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		// The tap goes to the root view in window coordinates (the grid's place plus the slot's
		// place in the grid), so it takes the real touch path.
		touch(grid.getRootView(), at[0] + slot.getLeft() + slot.getWidth() / 2f,
				at[1] + slot.getTop() + slot.getHeight() / 2f);
		LauncherHost.idle();
		assertEquals(alpha, shadowOf(activity).getNextStartedActivity()
				.getComponent());
	}

	@Test
	public void dragMovesToAFreeSlotKeepsATakenOneAndRemoves() {
		favourites();
		MainActivity activity = LauncherHost.start().get();
		GridView grid = LauncherHost.grid(activity);
		View removePanel = activity.findViewById(R.id.remove_panel);

		// A long press shows the remove panel and hides the dragged slot until the drag ends.
		startDrag(grid, 0);
		assertEquals(View.VISIBLE, removePanel.getVisibility());
		assertEquals(View.INVISIBLE, LauncherHost.slot(grid, 0).getVisibility());
		LauncherHost.drop(LauncherHost.slot(grid, 2), "Alpha", 0);
		assertEquals(View.GONE, removePanel.getVisibility());
		assertEquals(View.VISIBLE, LauncherHost.slot(grid, 0).getVisibility());
		assertNull(title(grid, 0));
		assertEquals("Alpha", title(grid, 2));

		startDrag(grid, 6);
		// Beta moves from slot 6 to free slot 24. Alpha dropped on 24, now taken, stays in slot 2.
		LauncherHost.drop(LauncherHost.slot(grid, 24), "Beta", 6);
		startDrag(grid, 2);
		LauncherHost.drop(LauncherHost.slot(grid, 24), "Alpha", 2);

		// Stored: a new start shows the same slots.
		activity = LauncherHost.start().get();
		grid = LauncherHost.grid(activity);
		assertEquals("Alpha", title(grid, 2));
		assertEquals("Beta", title(grid, 24));

		startDrag(grid, 2);
		// Dropping on remove_from_favorite deletes the stored slot, as the next start shows.
		LauncherHost.drop(activity.findViewById(R.id.remove_from_favorite), "Alpha", 2);
		assertNull(title(grid, 2));
		grid = LauncherHost.grid(LauncherHost.start().get());
		assertEquals("Beta", title(grid, 24));
		assertNull(title(grid, 2));
	}

	@Test
	public void letterBarAppendsLettersAndResetDeletesThem() {
		favourites();
		MainActivity activity = LauncherHost.start().get();
		View root = LauncherHost.home(activity).getView().findViewById(
				R.id.rootLinearLayout);
		View searchBar = root.findViewById(R.id.searchLinearLayout);
		TextView search = root.findViewById(R.id.searchTextView);
		GridView grid = LauncherHost.grid(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		// The bar's width less 1 dp each side is split into 27 sections, and x is the middle of a
		// section. Section 2 reads as B and section 5 as E, so one section lies before A.
		float section = (root.getWidth() - 2 * density) / 27f;
		// 15 dp below the search bar's top, inside the bar.
		float y = searchBar.getTop() + 15 * density;

		touch(root, density + section * 2.5f, y); // B
		touch(root, density + section * 5.5f, y); // E
		// Each letter is appended; "BE" leaves Beta as the only result, in position 0.
		assertEquals("BE", search.getText().toString());
		assertEquals("Beta", title(grid, 0));
		assertNull(title(grid, 1));

		View reset = activity.findViewById(R.id.resetImageView);
		// Each reset deletes one letter; once the search is empty, favourites return to their
		// stored slots.
		reset.performClick();
		assertEquals("B", search.getText().toString());
		reset.performClick();
		assertEquals("", search.getText().toString());
		assertEquals("Alpha", title(grid, 0));
	}

	@Test
	public void aDragDuringASearchReturnsToItsResults() {
		favourites();
		MainActivity activity = LauncherHost.start().get();
		GridView grid = LauncherHost.grid(activity);
		((TextView) activity.findViewById(R.id.searchTextView)).setText("be");
		startDrag(grid, 0);
		// During the drag the grid still shows the results, with slot 1 empty.
		assertNull(title(grid, 1));
		// The drop stores Beta in slot 3, but the grid returns to the search results, with Beta
		// first.
		LauncherHost.drop(LauncherHost.slot(grid, 3), "Beta", -1);
		assertEquals("Beta", title(grid, 0));
		assertNull(title(grid, 1));
		grid = LauncherHost.grid(LauncherHost.start().get());
		assertEquals("Beta", title(grid, 3));
	}

	private static String title(GridView grid, int slot) {
		CharSequence title = ((AppInfo) grid.getAdapter().getItem(slot))
				.getTitle();
		// Empty slots give null here rather than failing.
		return title == null ? null : title.toString();
	}

	private static void startDrag(GridView grid, int slot) {
		LauncherHost.slot(grid, slot).performLongClick();
		LauncherHost.idle();
	}

	private static void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10,
				MotionEvent.ACTION_UP, x, y, 0));
	}
}
