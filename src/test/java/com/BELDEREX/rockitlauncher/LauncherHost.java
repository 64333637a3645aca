package com.BELDEREX.rockitlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import com.BELDEREX.rockitlauncher.Adapters.MainFragmentAdapter;
import com.BELDEREX.rockitlauncher.CustomUI.CustomViewPager;
import com.BELDEREX.rockitlauncher.Fragments.AllAppsFragment;
import com.BELDEREX.rockitlauncher.Fragments.HomeCenterFragment;
import com.BELDEREX.rockitlauncher.stubs.ContactsStandInProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * Starts the launcher as its host does under Robolectric: the contacts provider stand-in
 * registered, then MainActivity started as the home screen.
 */
public final class LauncherHost {
	private LauncherHost() {
	}

	public static ContactsStandInProvider contacts() {
		return Robolectric.setupContentProvider(ContactsStandInProvider.class,
				ContactsContract.AUTHORITY);
	}

	/**
	 * Background tasks run at once on the calling thread, their results posted to the main
	 * thread as usual; the contacts stand-in is registered once per test.
	 */
	public static ActivityController<MainActivity> start() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (ShadowContentResolver.getProvider(ContactsContract.Contacts.CONTENT_URI) == null) {
			contacts();
		}
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, home).setup();
		idle();
		return controller;
	}

	/**
	 * Runs what the main thread has queued, background tasks' results included.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Installs a launchable app (MAIN/LAUNCHER) with the given label.
	 */
	public static ComponentName installApp(String packageName, String label) {
		ActivityInfo activityInfo = new ActivityInfo();
		activityInfo.packageName = packageName;
		activityInfo.name = packageName + ".Main";
		activityInfo.nonLocalizedLabel = label;
		activityInfo.exported = true;
		activityInfo.applicationInfo = new ApplicationInfo();
		activityInfo.applicationInfo.packageName = packageName;
		PackageManager manager = RuntimeEnvironment.getApplication()
				.getPackageManager();
		ComponentName component = new ComponentName(packageName,
				activityInfo.name);
		shadowOf(manager).addOrUpdateActivity(activityInfo);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(manager).addIntentFilterForActivity(component, filter);
		return component;
	}

	/**
	 * Hands a drag event to the window as the system does, at the middle of target: a drop or a
	 * move there reaches the view under that point, with an entered event first.
	 */
	public static boolean dragEvent(View target, int action, ClipData clip) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		ClipDescription description = new ClipDescription("app",
				new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });
		boolean result = target.getRootView().dispatchDragEvent(
				DragEvent.obtain(action, at[0] + target.getWidth() / 2f, at[1]
						+ target.getHeight() / 2f, 0, 0, 0, null, description, clip,
						null, null, action == DragEvent.ACTION_DRAG_ENDED));
		idle();
		return result;
	}

	/**
	 * A whole drag onto target: started for every view, the drop, the end. The clip is the one
	 * the launcher's drags carry: the title, then the slot the drag came from.
	 */
	public static void drop(View target, String title, int fromSlot) {
		ClipData clip = new ClipData(title,
				new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN },
				new ClipData.Item(title));
		clip.addItem(new ClipData.Item(Integer.toString(fromSlot)));
		dragEvent(target, DragEvent.ACTION_DRAG_STARTED, null);
		dragEvent(target, DragEvent.ACTION_DROP, clip);
		dragEvent(target, DragEvent.ACTION_DRAG_ENDED, null);
	}

	/**
	 * The view of a home slot as the grid shows it.
	 */
	public static View slot(GridView grid, int slot) {
		return grid.getChildAt(slot - grid.getFirstVisiblePosition());
	}

	public static GridView grid(MainActivity activity) {
		return (GridView) activity.findViewById(R.id.appDynamicGridView);
	}

	public static CustomViewPager pager(MainActivity activity) {
		return (CustomViewPager) activity.findViewById(R.id.mainFragmentViewPager);
	}

	public static HomeCenterFragment home(MainActivity activity) {
		return (HomeCenterFragment) ((MainFragmentAdapter) pager(activity)
				.getAdapter()).getItem(0);
	}

	public static AllAppsFragment allApps(MainActivity activity) {
		return (AllAppsFragment) ((MainFragmentAdapter) pager(activity)
				.getAdapter()).getItem(1);
	}
}
