/*
 * Shows every launcher activity as an indexed list of rows, with up to five cells per row and a
 * heading cell for each first letter, and lets the user drag an app out of the list. onCreateView
 * wires the views, tags the two drop panels with -1 and -2, and builds an adapter over the shared
 * items list. The adapter's drag callback shows the remove pane and starts a drag through
 * startDragAndDropToFavorite, which records dragAppInfo. MyDragEventListener then reads each
 * panel's tag: entering -1 hands the drag to the parent MainFragment, and dropping on -2 opens the
 * uninstall screen for dragAppInfo. A package broadcast receiver, registered in onCreateView and
 * unregistered in onDestroyView, rebuilds the list with loadApplications.
 */
package com.BELDEREX.rockitlauncher.Fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.Adapters.AppListViewAdapter;
import com.BELDEREX.rockitlauncher.Data.AppInfo;
import com.BELDEREX.rockitlauncher.Data.AppInfoItems;
import com.BELDEREX.rockitlauncher.R;
import com.BELDEREX.rockitlauncher.Utils.DebugUtility;
import com.BELDEREX.rockitlauncher.Utils.Utility;
import com.drabenix.android.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AllAppsFragment extends Fragment {
	/**
	 * Maximum cells per row of items, heading cells included; also the screen-width divisor for
	 * the drag view.
	 */
	public static final int FAVORITE_APPS_IN_LINE = 5;
	private IndexableListView appListView;

	/**
	 * Rows of cells, passed to the adapter by reference, so loadApplications fills this same list
	 * in place and then calls notifyDataSetChanged.
	 */
	private ArrayList<ArrayList<AppInfoItems>> items;
	private AppListViewAdapter adapter;
	private BroadcastReceiver mApplicationsReceiver;

	private RelativeLayout mainLayout, removePaneLayout;
	private LinearLayout uninstallLayout, moveToHomePanel;
	/**
	 * The app being dragged; startDragAndDropToFavorite sets it, and the drag listener uses it
	 * when the drag enters the home panel or is dropped on uninstall.
	 */
	private AppInfo dragAppInfo;

	/**
	 * One listener instance serves both panels and tells them apart by their tags.
	 */
	private MyDragEventListener myDragEventListener = new MyDragEventListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(R.layout.all_apps_fragment, null);
		appListView = (IndexableListView) viewFragment
				.findViewById(R.id.appsListView);
		mainLayout = (RelativeLayout) viewFragment
				.findViewById(R.id.dragAndDropRelativeLayout);
		removePaneLayout = (RelativeLayout) viewFragment
				.findViewById(R.id.dragDropListener);
		moveToHomePanel = (LinearLayout) viewFragment
				.findViewById(R.id.homeDropListener);
		uninstallLayout = (LinearLayout) viewFragment
				.findViewById(R.id.remove_from_phone);
		// Negative integer tags mark the drop panels: -2 means uninstall and -1 means move to
		// home. onDrag casts the tag to int, so it must stay an Integer.
		uninstallLayout.setTag(-2);
		moveToHomePanel.setTag(-1);
		uninstallLayout.setOnDragListener(myDragEventListener);
		moveToHomePanel.setOnDragListener(myDragEventListener);

		// Posted to run later on the UI thread, so the uninstall panel is sized after this method
		// returns.
		uninstallLayout.post(new Runnable() {

			@Override
			public void run() {
				calcItemHeight();
			}
		});

		items = new ArrayList<ArrayList<AppInfoItems>>();
		adapter = new AppListViewAdapter(getActivity(),
				R.layout.all_app_listview_item, items,
				new AppListViewAdapter.DragAndDropInterface() {

					@Override
					public void OnStart(int position, int index, int left,
							int top, View v) {
						// The remove pane is made visible and its panel colors reset before the
						// drag begins, so the panels are shown to receive drag events.
						startDragAndDropToRecycle(true);
						// position is the row in items and index is the cell within that row.
						startDragAndDropToFavorite(items.get(position)
								.get(index).getAppInfo(), left, top, v);
					}
				});
		appListView.setAdapter(adapter);

		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"Roboto-Regular.ttf");
		Typeface typefaceIndexBar = Typeface.createFromAsset(getActivity()
				.getAssets(), "Roboto-Thin.ttf");
		Resources resources = getResources();
		appListView
				.setFastScrollEnabled(true, 30.0f, 0.0f, 5.0f, resources.getColor(
						R.color.indexbar), resources
						.getColor(android.R.color.black), resources
						.getColor(R.color.popup_bg), typeface,
						typefaceIndexBar);

		mApplicationsReceiver = new ApplicationsIntentReceiver();
		registerIntentReceivers();
		// items was created empty just above, so this first load is not skipped by its isLaunching
		// check.
		loadApplications(true);

		return viewFragment;
	}

	/**
	 * Sizes the uninstall panel to the height of one contact list item. With no activity yet, it
	 * retries every second. Otherwise it renders a sample item at width widthPixels / 5.35 and
	 * uses the drawable's intrinsic height; for example, 1080 px gives a width of 201.
	 */
	private void calcItemHeight() {
		if (getActivity() == null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					calcItemHeight();
				}
			}, 1000);
		} else {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.home_center_contact_listview_item, null);
			TextView textView = (TextView) view
					.findViewById(R.id.contactTextView);
			textView.setText("");
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			int itemWidth = (int) (displaymetrics.widthPixels / 5.35);
			textView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			Drawable drawable = Utility
					.getViewDrawable(getActivity(), view);
			int itemHeight = drawable.getIntrinsicHeight();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) uninstallLayout
					.getLayoutParams();
			lp.height = itemHeight;
			uninstallLayout.setLayoutParams(lp);
			uninstallLayout.invalidate();
		}
	}

	/**
	 * With isLaunching true, the load returns at once if items already holds rows; the broadcast
	 * path passes false so the list is always rebuilt.
	 */
	private void loadApplications(boolean isLaunching) {
		if (isLaunching && items != null && items.size() > 0) {
			return;
		}

		PackageManager manager = getActivity().getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
		// Sorting by display label places apps with the same first letter next to each other,
		// which the letter grouping below relies on.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));

		// Cleared in place rather than replaced, because the adapter holds this list.
		items.clear();

		if (apps != null) {
			final int count = apps.size();

			ArrayList<AppInfo> applications = new ArrayList<AppInfo>(count);
			for (int i = 0; i < count; i++) {
				AppInfo application = new AppInfo();
				ResolveInfo info = apps.get(i);

				application.setTitle(info.loadLabel(manager));
				// The stored launch flags start the app in a new task and reset that task if
				// needed.
				application.setActivity(new ComponentName(
						info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name),
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				application.setIcon(info.activityInfo.loadIcon(manager));
				application
						.setPackageName(info.activityInfo.packageName);
				application.setClassName(info.activityInfo.name);

				applications.add(application);
			}

			if (applications.size() > 0) {
				// Set letter size
				float letterSize = applications.get(0).getIcon()
						.getIntrinsicHeight();
				adapter.setLetterSize(Utility
						.pixelsToSp(getActivity(), letterSize));

				// Load items
				String letter = applications.get(0).getTitle().charAt(0) + "";
				letter = letter.toUpperCase(Locale.getDefault());
				boolean addLetter = false;
				ArrayList<AppInfoItems> tempAppInfoItems = new ArrayList<AppInfoItems>();
				for (int i = 0; i < applications.size(); i++) {
					AppInfo item = applications.get(i);
					if (!addLetter) {
						// Every letter after the first gets an empty row before its heading row;
						// at i == 0 the first heading starts the first row with no empty row.
						if (i > 0) {
							items.add(new ArrayList<AppInfoItems>());
						}
						tempAppInfoItems.add(new AppInfoItems(null, letter));
						i--;
						addLetter = true;
					} else {
						if (letter
								.equalsIgnoreCase(item.getTitle().charAt(0) + "")) {
							tempAppInfoItems.add(new AppInfoItems(item, null));
						} else {
							if (tempAppInfoItems.size() > 0) {
								items.add(tempAppInfoItems);
								tempAppInfoItems = new ArrayList<AppInfoItems>();
							}
							letter = item.getTitle().charAt(0) + "";
							letter = letter
									.toUpperCase(Locale.getDefault());
							addLetter = false;
							i--;
						}
					}
					// A row that reaches five cells is flushed, so the 5th app of a letter under a
					// heading goes to a new row, and that row has no heading.
					if (tempAppInfoItems.size() == FAVORITE_APPS_IN_LINE) {
						items.add(tempAppInfoItems);
						tempAppInfoItems = new ArrayList<AppInfoItems>();
					}
				}

				// Flushes the last partial row, which always holds at least its heading.
				if (tempAppInfoItems.size() > 0) {
					items.add(tempAppInfoItems);
				}
			}
		}

		// Runs even when no apps are found, so the adapter shows the cleared list.
		adapter.notifyDataSetChanged();
	}

	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: data uri, so the filter must name this scheme or it
		// matches none of them.
		filter.addDataScheme("package");
		getActivity().registerReceiver(mApplicationsReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration done in onCreateView.
		getActivity().unregisterReceiver(mApplicationsReceiver);

		super.onDestroyView();
	}

	private class ApplicationsIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any package added, removed or changed rebuilds the whole list.
			loadApplications(false);
		}
	}

	protected class MyDragEventListener implements View.OnDragListener {

		@Override
		@SuppressLint("Recycle")
		public boolean onDrag(View v, DragEvent event) {

			boolean result = false;
			String commentMsg = "";
			final int action = event.getAction();
			int[] location = new int[2];
			// The panel's screen position, handed to MainFragment when the drag moves to the home
			// panel.
			v.getLocationOnScreen(location);

			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				// Only drags with plain-text clips are accepted, which startDragAndDropToFavorite
				// provides; returning true lets this view receive the drag's later events.
				if (event.getClipDescription().hasMimeType(
						ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					commentMsg += v.getTag() + " : ACTION_DRAG_STARTED"
							+ " accepted.\n";
					DebugUtility.logE("TEST", commentMsg + "");
					result = true;
				} else {
					commentMsg += v.getTag() + " : ACTION_DRAG_STARTED"
							+ " rejected.\n";
					DebugUtility.logE("TEST", commentMsg + "");
				}
				break;

			case DragEvent.ACTION_DRAG_ENTERED:
				commentMsg += v.getTag() + " : ACTION_DRAG_ENTERED.\n";
				DebugUtility.logE("TEST", commentMsg + "");
				// Entering the home panel (-1) switches MainFragment to page 0 without smooth
				// scroll, starts a drag there at this panel's position and hides the pane. The
				// break skips result = true, so false is returned. Entering uninstall (-2) only
				// highlights it.
				if (v.getTag() != null && (int) v.getTag() < 0) {
					if ((int) v.getTag() == -1) {
						((MainFragment) getParentFragment())
								.startDragAndDrop(0, false, dragAppInfo,
										location[0], location[1]);
						clearDragAndDropRelativeLayout(true);
						break;
					} else if ((int) v.getTag() == -2) {
						v.setBackgroundColor(getResources().getColor(
								R.color.remove_panel_active));
					}
				}
				result = true;
				break;

			case DragEvent.ACTION_DRAG_EXITED:
				commentMsg += v.getTag() + " : ACTION_DRAG_EXITED.\n";
				DebugUtility.logE("TEST", commentMsg + "");
				// Leaving either panel restores its normal color.
				if (v.getTag() != null && (int) v.getTag() < 0) {
					v.setBackgroundColor(getResources().getColor(
							R.color.remove_panel));
				}
				result = true;
				break;

			case DragEvent.ACTION_DRAG_LOCATION:
				DebugUtility.logE("TEST",
						(location[0] + v.getMeasuredWidth() / 2) + " dsadsa = "
								+ (location[1] + v.getMeasuredHeight() / 2));
				commentMsg += v.getTag() + " : ACTION_DRAG_LOCATION" + " - "
						+ event.getX() + " : " + event.getY() + "\n";
				DebugUtility.logE("TEST", commentMsg + "");
				result = true;
				break;

			case DragEvent.ACTION_DROP:
				int value = (int) v.getTag();
				// Dropping on uninstall (-2) opens the system delete screen for the dragged app's
				// package; any drop then hides the pane.
				if (value == -2) {
					startActivity(new Intent(Intent.ACTION_DELETE, Uri
							.parse("package:" + dragAppInfo.getPackageName())));
				}
				clearDragAndDropRelativeLayout(true);
				result = true;
				break;

			case DragEvent.ACTION_DRAG_ENDED:

				// Success or failure is only logged; the pane is hidden in both cases.
				if (event.getResult()) {
					commentMsg += v.getTag() + " : ACTION_DRAG_ENDED"
							+ " - success.\n";
					DebugUtility.logE("TEST", commentMsg + "");

				} else {
					commentMsg += v.getTag() + " : ACTION_DRAG_ENDED"
							+ " - fail.\n";
					DebugUtility.logE("TEST", commentMsg + "");
				}
				clearDragAndDropRelativeLayout(true);
				result = true;
				break;

			default:
				// Unknown actions hide the pane and return false.
				commentMsg += v.getTag() + " : UNKNOWN !!!\n";
				DebugUtility.logE("TEST", commentMsg + "");
				clearDragAndDropRelativeLayout(true);
				break;
			}

			return result;
		}
	}

	/**
	 * Builds an invisible copy of the app cell as a TextView, screen width / 5 wide (216 px on a
	 * 1080 px screen), with the left margin from the source cell. It adds the view to mainLayout
	 * and posts the drag start so the view is laid out before serving as the drag shadow.
	 */
	public void startDragAndDropToFavorite(AppInfo appInfo, int left, int top,
			View v) {
		dragAppInfo = appInfo;
		TextView dragTextView = new TextView(getActivity());

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int itemWidth = displaymetrics.widthPixels / FAVORITE_APPS_IN_LINE;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(left, 0, 0, 0);
		dragTextView.setLayoutParams(lp);
		dragTextView.setVisibility(View.INVISIBLE);

		String title = appInfo.getTitle().toString();
		dragTextView.setText(title);
		dragTextView.setCompoundDrawablesWithIntrinsicBounds(null,
				appInfo.getIcon(), null, null);
		dragTextView.setTag(appInfo.getTitle());
		dragTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.addView(dragTextView);

		dragTextView.post(new Runnable() {

			@Override
			public void run() {
				// Clip items in order: the title, then the app position, or -1 when there is no
				// source view. Code that reads the clip must follow this order.
				final ClipData.Item item = new ClipData.Item(appInfo.getTitle());
				final String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };
				final ClipData dragData = new ClipData(appInfo.getTitle(), clipDescription,
						item);
				if (v != null) {
					dragData.addItem(new ClipData.Item(appInfo.getPosition() + ""));
				} else {
					dragData.addItem(new ClipData.Item(-1 + ""));
				}
				final View.DragShadowBuilder myShadow = new View.DragShadowBuilder(
						dragTextView);
				DebugUtility.logE("TEST", "dragTextView = " + dragTextView);
				dragTextView.startDrag(dragData, // ClipData
						myShadow, // View.DragShadowBuilder
						null, // Object myLocalState
						0); // flags
				// Removed once startDrag has been called, so the helper view does not stay in the
				// layout.
				mainLayout.removeView(dragTextView);
			}
		});

	}

	public void startDragAndDropToRecycle(boolean withClear) {
		// With withClear set, the panel colors are reset before the pane is shown.
		if (withClear) {
			clearDragAndDropRelativeLayout(false);
		}
		removePaneLayout.setVisibility(View.VISIBLE);
	}

	private void clearDragAndDropRelativeLayout(boolean isNeedClear) {
		// Hides the remove pane and returns both panels to the normal remove_panel color.
		removePaneLayout.setVisibility(View.GONE);
		uninstallLayout.setBackgroundColor(getResources().getColor(
				R.color.remove_panel));
		moveToHomePanel.setBackgroundColor(getResources().getColor(
				R.color.remove_panel));
	}
}
