/*
 * Runs the launcher's home center screen: a grid of favourite apps, a horizontal strip of
 * contacts, and a letter index bar that builds a search string. An empty search shows the
 * favourite apps stored through BDWork and the starred contacts. Any other text filters both
 * lists, putting prefix matches first and ranking apps by their stored launch counts. Dragging an
 * app starts a platform drag whose ClipData carries the app's title and source slot, and
 * MyDragEventListener on the grid slots and the remove pane writes the change to the database and
 * rebuilds the grid through filterApps. A package broadcast receiver reloads apps, and a contacts
 * observer reloads contacts through AsyncLoadContacts; the lists handed to the adapters are
 * refilled in place and followed by notifyDataSetChanged.
 */
package com.BELDEREX.rockitlauncher.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.BELDEREX.rockitlauncher.Adapters.HomeAppListViewAdapter;
import com.BELDEREX.rockitlauncher.Adapters.HomeAppListViewAdapter.DragAndDropInterface;
import com.BELDEREX.rockitlauncher.Adapters.HomeContactListViewAdapter;
import com.BELDEREX.rockitlauncher.Adapters.HomeContactListViewAdapter.OnItem;
import com.BELDEREX.rockitlauncher.CustomUI.IndexScrollerHorizontal;
import com.BELDEREX.rockitlauncher.CustomUI.IndexableLinearLayout;
import com.BELDEREX.rockitlauncher.DB.BDWork;
import com.BELDEREX.rockitlauncher.Data.AppInfo;
import com.BELDEREX.rockitlauncher.Data.ChooseItem;
import com.BELDEREX.rockitlauncher.Data.ContactItem;
import com.BELDEREX.rockitlauncher.R;
import com.BELDEREX.rockitlauncher.Utils.Constants;
import com.BELDEREX.rockitlauncher.Utils.DebugUtility;
import com.BELDEREX.rockitlauncher.Utils.DialogUtility;
import com.BELDEREX.rockitlauncher.Utils.Utility;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.meetme.android.horizontallistview.HorizontalListView.OnDoubleTapListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HomeCenterFragment extends Fragment {
	/**
	 * The grid has FAVORITE_APPS_LINE_COUNT rows of FAVORITE_APPS_IN_LINE slots, so filterApps
	 * always fills favoriteAppItems with 25 entries. A slot's index is row * 5 + column, so row 2,
	 * column 3 is slot 13.
	 */
	public static final int FAVORITE_APPS_LINE_COUNT = 5;
	public static final int FAVORITE_APPS_IN_LINE = 5;

	/**
	 * Every contact read from the provider; favoriteContactItems is the filtered subset shown in
	 * the strip.
	 */
	private ArrayList<ContactItem> allContactItems;
	private ArrayList<ContactItem> favoriteContactItems;
	/**
	 * Every launcher activity found by loadApplications; favoriteAppItems is the 25-entry grid
	 * view of it, placeholder entries included.
	 */
	private ArrayList<AppInfo> allAppItems;
	private ArrayList<AppInfo> favoriteAppItems;
	private HorizontalListView contactsHorizontalListView;
	private HomeContactListViewAdapter contactsAdapter;
	private GridView appDynamicGridView;
	private HomeAppListViewAdapter appsAdapter;
	private IndexableLinearLayout rootLinearLayout;
	private LinearLayout searchLinearLayout;
	private TextView searchTextView;
	private TextView favoriteTextView;
	private RelativeLayout dragAndDropRelativeLayout;
	private LinearLayout removePaneLayout;
	private LinearLayout removeFavoriteLayout;
	/**
	 * Search text saved when a drag starts, so that a drop can rebuild the filtered grid
	 * afterwards; null means there is no search to restore.
	 */
	private String searchTextbackup;
	/**
	 * The app being dragged; ACTION_DROP reads its package and class names to write the database
	 * rows.
	 */
	private AppInfo dragAppInfo;
	/**
	 * The latest phone chooser; its item click handler dismisses it through this field.
	 */
	private Dialog dialog;

	private MyDragEventListener myDragEventListener = new MyDragEventListener();

	/**
	 * Set by the contacts observer while a search is active; filterContacts(int) consumes it and
	 * reloads once the search is empty.
	 */
	private boolean isContactNeedUpdate = false;

	private MyContentObserver contentObserver = new MyContentObserver();

	private Object syncObject = new Object();

	/**
	 * Returns the lock that guards the refill of allContactItems, creating a new one if the field
	 * is null.
	 */
	private Object getSyncObject() {
		if (syncObject == null) {
			syncObject = new Object();
		}
		return syncObject;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Contact loading starts before the views are looked up. Its onPostExecute runs on the
		// main thread after this method returns, and by then it can use searchTextView and
		// contactsAdapter, which are assigned further down.
		DebugUtility.logE("TEST", "onCreateView");

		View viewFragment = inflater.inflate(R.layout.home_center_fragment,
				null);

		new AsyncLoadContacts(getActivity()).execute();

		appDynamicGridView = (GridView) viewFragment
				.findViewById(R.id.appDynamicGridView);
		contactsHorizontalListView = (HorizontalListView) viewFragment
				.findViewById(R.id.contactsHorizontalListView);
		rootLinearLayout = (IndexableLinearLayout) viewFragment
				.findViewById(R.id.rootLinearLayout);
		searchLinearLayout = (LinearLayout) viewFragment
				.findViewById(R.id.searchLinearLayout);
		searchTextView = (TextView) viewFragment
				.findViewById(R.id.searchTextView);
		dragAndDropRelativeLayout = (RelativeLayout) viewFragment
				.findViewById(R.id.dragAndDropRelativeLayout);
		favoriteTextView = (TextView) viewFragment
				.findViewById(R.id.favoriteTextView);
		removePaneLayout = (LinearLayout) viewFragment
				.findViewById(R.id.remove_panel);
		removeFavoriteLayout = (LinearLayout) viewFragment
				.findViewById(R.id.remove_from_favorite);

		// A negative tag marks the remove target. MyDragEventListener treats any negative tag as
		// the remove pane and any non-negative tag as a slot index into favoriteAppItems.
		removeFavoriteLayout.setTag(-1);
		removeFavoriteLayout.setOnDragListener(myDragEventListener);

		// A ViewGroup skips its own drawing by default; this call lets the layout's onDraw run.
		rootLinearLayout.setWillNotDraw(false);

		Resources resources = getResources();

		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"Roboto-Regular.ttf");
		Typeface typefaceIndexBar = Typeface.createFromAsset(getActivity()
				.getAssets(), "Roboto-Thin.ttf");

		// The index bar height is converted from pixels to dp by dividing by the density, so 48 px
		// at density 2.0 gives 24.
		rootLinearLayout.initIndexScroller(getActivity(), searchLinearLayout,
				resources.getDimension(R.dimen.indexbar_height)
						/ resources.getDisplayMetrics().density, 1.0f, 2.0f,
				resources.getColor(android.R.color.white),
				resources.getColor(android.R.color.black), getSections(),
				resources.getColor(R.color.popup_bg), typeface,
				typefaceIndexBar,
				new IndexScrollerHorizontal.OnSectionListener() {

					@Override
					public void OnSectionSelectedComplete(int pos) {
						DebugUtility.logE("TEST",
								"OnSectionSelectedComplete position = " + pos);

						// A chosen section appends its letter to the search text, and the
						// TextWatcher below then refilters. A negative position means no section
						// was chosen.
						if (pos >= 0)
							searchTextView.setText(searchTextView.getText()
									.toString() + getSections()[pos]);
					}

					@Override
					public void OnSectionSelected(int pos) {
					}
				});

		allContactItems = new ArrayList<ContactItem>();
		favoriteContactItems = new ArrayList<ContactItem>();

		contactsAdapter = new HomeContactListViewAdapter(getActivity(),
				R.layout.home_center_contact_listview_item,
				favoriteContactItems, new OnItem() {

					@Override
					public void OnItemHeightCalc(int height) {
						DebugUtility.logE("TEST", "height = " + height);

						// The height the adapter reports for a contact item is used both for the
						// strip and for the remove pane.
						contactsHorizontalListView
								.setLayoutParams(new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, height));
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) removePaneLayout
								.getLayoutParams();
						lp.height = height;
						removePaneLayout.setLayoutParams(lp);
					}
				});

		contactsHorizontalListView.setAdapter(contactsAdapter);

		contactsHorizontalListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A single tap opens an SMS and a double tap places a call, each through a number
				// chooser when the contact has more than one number.
				sendSMS(favoriteContactItems.get(position));
			}
		});

		contactsHorizontalListView.setOnDoubleTapListener(new OnDoubleTapListener() {
			@Override
			public void OnDoubleTap(int position) {
				startCall(favoriteContactItems.get(position));
			}
		});

		viewFragment.findViewById(R.id.resetImageView).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes the last character of the search. When only one character is
						// left it goes through clearSearch, which also drops the saved
						// searchTextbackup.
						String temp = searchTextView.getText().toString();

						if (temp.length() > 0) {
							if (temp.length() > 1)
								searchTextView.setText(temp.substring(0,
										temp.length() - 1));
							else {
								clearSearch();
							}
						}
					}
				});

		searchTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString();

				// Empty text goes back to the stored favourite apps and the contacts whose starred
				// value is 1. Any other text filters both lists by that text.
				if (name.length() == 0) {
					filterApps(null, false);
					filterContacts(1);
				} else {
					filterApps(name, false);
					filterContacts(name);
				}
			}
		});

		allAppItems = new ArrayList<AppInfo>();
		favoriteAppItems = new ArrayList<AppInfo>();

		// The drag listener is shared with the adapter so that the grid slots act as drop targets.
		// OnStart shows the remove pane before starting the drag for the pressed slot.
		appsAdapter = new HomeAppListViewAdapter(getActivity(),
				R.layout.home_center_apps_listview_item, favoriteAppItems,
				FAVORITE_APPS_IN_LINE, myDragEventListener,
				new DragAndDropInterface() {

					@Override
					public void OnStart(int position, int left, int top,
							View v) {
						startDragAndDropToRecycle(true);
						startDragAndDropToFavorite(
								favoriteAppItems.get(position), left, top, v);
					}
				});

		appDynamicGridView.setAdapter(appsAdapter);

		// The receiver must exist before it is registered. onDestroyView unregisters it.
		mApplicationsReceiver = new ApplicationsIntentReceiver();
		registerIntentReceivers();
		// Passing true skips the reload only when allAppItems already has entries. The list was
		// recreated just above, so the apps load here.
		loadApplications(true);

		// Registered on the application context, matching the unregistration in onDestroyView.
		getActivity().getApplicationContext().getContentResolver()
				.registerContentObserver(Contacts.CONTENT_URI, true,
						contentObserver);

		return viewFragment;
	}

	public void clearSearch() {
		if (searchTextView != null)
			searchTextView.setText("");

		searchTextbackup = null;
	}

	/**
	 * Makes one single-character string per character of Constants.SECTIONS, in the same order, so
	 * the index bar's position maps straight back to a letter.
	 */
	public String[] getSections() {
		String[] sections = new String[Constants.SECTIONS.length()];
		for (int i = 0; i < Constants.SECTIONS.length(); i++)
			sections[i] = String.valueOf(Constants.SECTIONS.charAt(i));
		return sections;
	}

	/**
	 * Queries every activity with a main launcher intent, sorts them by display label, and refills
	 * allAppItems in place. It then rebuilds the grid as the favourites view, whatever the current
	 * search is.
	 */
	private void loadApplications(boolean isLaunching) {
		if (isLaunching && allAppItems != null && allAppItems.size() > 0)
			return;

		allAppItems.clear();

		PackageManager manager = getActivity().getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));

		if (apps != null) {
			final int count = apps.size();

			ArrayList<AppInfo> applications = new ArrayList<AppInfo>(count);

			for (int i = 0; i < count; i++) {
				AppInfo application = new AppInfo();
				ResolveInfo info = apps.get(i);

				application.setTitle(info.loadLabel(manager));
				// Each app starts as a new task, resetting that task if needed.
				application.setActivity(new ComponentName(
						info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name),
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				// A failure to load an icon is logged and the app is kept without one.
				try {
					application.setIcon(info.activityInfo.loadIcon(manager));
				} catch (Exception e) {
					e.printStackTrace();
				}

				application.setPackageName(info.activityInfo.packageName);
				application.setClassName(info.activityInfo.name);

				applications.add(application);
			}

			allAppItems.addAll(applications);

			filterApps(null, false);
		}
	}

	private void startCall(ContactItem item) {
		// With exactly one number it calls right away. Otherwise it shows a chooser of all the
		// contact's numbers, and the chosen row's left text is the number that gets dialled.
		if (item.getPhones().size() != 1) {
			ArrayList<ChooseItem> chooseItems = new ArrayList<ChooseItem>();

			for (String phone : item.getPhones()) {
				chooseItems.add(new ChooseItem(phone, null));
			}

			dialog = DialogUtility.getSelectDialog(getActivity(), null, true,
					chooseItems, new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							dialog.dismiss();

							String phone = ((ChooseItem) parent.getAdapter()
									.getItem(position)).getLeftText();

							startCallIntent(phone);
						}
					});
		} else
			startCallIntent(item.getPhones().get(0));
	}

	private void startCallIntent(String phone) {
		// ACTION_CALL places the call directly. Any exception from starting the activity, such as
		// a missing permission or handler, becomes the error_01 toast instead of being thrown.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone));

		try {
			getActivity().startActivity(intent);
		} catch (Exception e) {
			Utility.showToast(getActivity(), R.string.error_01);
			e.printStackTrace();
		}
	}

	private void sendSMS(ContactItem item) {
		if (item.getPhones().size() != 1) {
			ArrayList<ChooseItem> chooseItems = new ArrayList<ChooseItem>();

			for (String phone : item.getPhones()) {
				chooseItems.add(new ChooseItem(phone, null));
			}

			dialog = DialogUtility.getSelectDialog(getActivity(), null, true,
					chooseItems, new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							dialog.dismiss();

							String phone = ((ChooseItem) parent.getAdapter()
									.getItem(position)).getLeftText();

							sendSMSIntent(phone);
						}
					});
		} else
			sendSMSIntent(item.getPhones().get(0));
	}

	private void sendSMSIntent(String phone) {
		// Uri.fromParts encodes the number as the scheme-specific part of an sms URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
				phone, null));

		try {
			getActivity().startActivity(intent);
		} catch (Exception e) {
			Utility.showToast(getActivity(), R.string.error_01);
			e.printStackTrace();
		}
	}

	/**
	 * Created in onCreateView before it is registered, and unregistered in onDestroyView.
	 */
	private BroadcastReceiver mApplicationsReceiver;

	private class ApplicationsIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any package add, remove or change fully reloads the app list.
			loadApplications(false);
		}
	}

	/**
	 * Linear scan returning the first app whose stored slot equals position, or null when none
	 * matches.
	 */
	private AppInfo getAppByPosition(ArrayList<AppInfo> items, int position) {
		for (AppInfo appInfo : items) {
			if (appInfo.getPosition() == position)
				return appInfo;
		}

		return null;
	}

	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry package: data URIs, so the filter matches them only once this
		// scheme is added.
		filter.addDataScheme("package");

		getActivity().registerReceiver(mApplicationsReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mApplicationsReceiver);

		getActivity().getApplicationContext().getContentResolver()
				.unregisterContentObserver(contentObserver);

		super.onDestroyView();
	}

	/**
	 * With a name, keeps apps whose title contains it, ignoring case. Prefix matches come first,
	 * ranked by launch count, then the other matches, and only the first 25 fit. For example, "ma"
	 * over Camera, Gmail, Mail and Maps gives Mail and Maps by launch count, then Camera and
	 * Gmail, then 21 fillers. With a null name, each stored favourite is placed at its stored slot
	 * and completed from the installed app with the same package and class.
	 */
	public void filterApps(String name, boolean withEmptySlot) {
		favoriteAppItems.clear();

		if (name != null) {
			ArrayList<AppInfo> filterAppInfos = new ArrayList<AppInfo>();

			for (AppInfo item : allAppItems) {
				if (item.getTitle().toString().toLowerCase(Locale.getDefault())
						.contains(name.toLowerCase(Locale.getDefault()))) {
					filterAppInfos.add(item);
				}
			}

			Collections.sort(filterAppInfos,
					new Utility.AppItemComparator());

			ArrayList<AppInfo> tempAppInfos = new ArrayList<AppInfo>();

			for (int i = 0; i < filterAppInfos.size(); i++) {
				AppInfo item = filterAppInfos.get(i);

				if (item
						.getTitle()
						.toString()
						.toLowerCase(Locale.getDefault())
						.startsWith(name.toLowerCase(Locale.getDefault()))) {
					// Prefix matches start at zero, so an app without a database row ranks as
					// never launched rather than keeping a count set by an earlier search.
					item.setLaunchCount(0);
					tempAppInfos.add(item);

					filterAppInfos.remove(i);
					
					// Removing at index i shifts the next element into i; stepping back makes sure
					// it is still checked.
					i--;
				}
			}

			BDWork bdWork = new BDWork(getActivity());
			bdWork.open(false);
			ArrayList<AppInfo> appInfoWithLaunchCount = bdWork
					.getAppsWithLaunchCount();
			bdWork.close();

			if (appInfoWithLaunchCount != null) {
				for (int i = 0; i < appInfoWithLaunchCount.size(); i++) {
					AppInfo item = appInfoWithLaunchCount.get(i);

					for (AppInfo itemAppInfoWithZero : tempAppInfos) {
						if (itemAppInfoWithZero.getPackageName()
								.equalsIgnoreCase(item.getPackageName())
								&& itemAppInfoWithZero.getClassName()
										.equalsIgnoreCase(item.getClassName())) {
							itemAppInfoWithZero
									.setLaunchCount(item.getLaunchCount());

							// Each matched database row is removed, and i-- keeps the outer index
							// on the row that moved into its place.
							appInfoWithLaunchCount.remove(i);
							i--;
							
							break;
						}
					}
				}
				
				// Apps are ranked by launch count only when the database returned a list.
				Collections.sort(tempAppInfos,
						new Utility.AppItemComparatorByLaunchCount());
			}

			tempAppInfos.addAll(filterAppInfos);

			filterAppInfos.clear();

			filterAppInfos.addAll(tempAppInfos);

			for (int i = 0; i < FAVORITE_APPS_LINE_COUNT; i++) {
				ArrayList<AppInfo> tempAppInfos1 = new ArrayList<AppInfo>();

				for (int ii = 0; ii < FAVORITE_APPS_IN_LINE; ii++) {
					// The flat index of the slot; for example row 1, column 2 is index 7. Matches
					// beyond index 24 are not shown.
					int index = (i * FAVORITE_APPS_IN_LINE) + ii;
					if (index < filterAppInfos.size()) {
						tempAppInfos1.add(filterAppInfos.get(index));
					} else {
						AppInfo appInfo = new AppInfo();
						// Filler entries for slots past the last match carry position -1.
						appInfo.setPosition(-1);

						tempAppInfos1.add(appInfo);
					}
				}

				favoriteAppItems.addAll(tempAppInfos1);
			}
		} else {
			BDWork bdWork = new BDWork(getActivity());
			bdWork.open(false);
			ArrayList<AppInfo> favoriteApps = bdWork
					.getFavoriteApps(getActivity());
			bdWork.close();

			// A null result from the database is treated as having no favourites.
			if (favoriteApps == null)
				favoriteApps = new ArrayList<AppInfo>();

			for (AppInfo appInfo : favoriteApps) {
				String packageName = appInfo.getPackageName();
				String className = appInfo.getClassName();

				// Matching ignores case. A favourite whose app is not installed keeps only the
				// fields the database gave it.
				for (AppInfo appInfo2 : allAppItems) {
					if (appInfo2.getPackageName().equalsIgnoreCase(packageName)
							&& appInfo2.getClassName().equalsIgnoreCase(
									className)) {
						appInfo.setIntent(appInfo2.getIntent());
						appInfo.setIcon(appInfo2.getIcon());
						appInfo.setTitle(appInfo2.getTitle());

						break;
					}
				}
			}

			for (int i = 0; i < FAVORITE_APPS_LINE_COUNT; i++) {
				ArrayList<AppInfo> tempAppInfos = new ArrayList<AppInfo>();

				for (int ii = 0; ii < FAVORITE_APPS_IN_LINE; ii++) {
					// Only stored positions 0 to 24 are looked up, one for each slot.
					AppInfo appInfo = getAppByPosition(favoriteApps, (i
							* FAVORITE_APPS_IN_LINE + ii));

					if (appInfo != null) {
						tempAppInfos.add(appInfo);

						// Removing the placed entry leaves in favoriteApps only the favourites
						// that got no slot, such as a stored position of 30 or a second row with
						// an already-used position. The delete loop below acts on exactly these.
						for (int iii = 0; iii < favoriteApps.size(); iii++) {
							AppInfo temp = favoriteApps.get(iii);
							if (temp.getPosition() == appInfo.getPosition()) {
								favoriteApps.remove(iii);
								break;
							}
						}

					} else {
						AppInfo tempAppInfo = new AppInfo();
						// During a drag (withEmptySlot true) the filler keeps AppInfo's default
						// position; otherwise it is marked -1.
						if (!withEmptySlot)
							tempAppInfo.setPosition(-1);

						tempAppInfos.add(tempAppInfo);
					}
				}

				favoriteAppItems.addAll(tempAppInfos);
			}

			// Favorites left over did not fit any slot and are dropped from the DB
			bdWork.open(true);

			for (AppInfo appInfo : favoriteApps) {
				bdWork.deleteApp(appInfo.getPackageName(),
						appInfo.getClassName(), appInfo.getPosition());
			}

			bdWork.close();
		}

		// One refresh covers both branches.
		appsAdapter.notifyDataSetChanged();
	}

	public void checkAppsCount() {
		// Shows error_02 when no entry in favoriteAppItems has a null class name, which includes
		// an empty list.
		boolean isAllSet = true;

		for (AppInfo info : favoriteAppItems) {
			if (info.getClassName() == null) {
				isAllSet = false;
				break;
			}
		}

		if (isAllSet)
			Toast.makeText(getActivity(), R.string.error_02, Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Keeps contacts whose name contains the text, ignoring case, and sorts them with
	 * ContactsItemComparator. Prefix matches then move to the front in their sorted order; for
	 * "an", Anna comes before Dana.
	 */
	public void filterContacts(String name) {
		favoriteContactItems.clear();

		for (ContactItem item : allContactItems) {
			if (item.getName().toLowerCase(Locale.getDefault())
					.contains(name.toLowerCase(Locale.getDefault()))) {
				favoriteContactItems.add(item);
			}
		}

		Collections.sort(favoriteContactItems,
				new Utility.ContactsItemComparator());

		ArrayList<ContactItem> tempContactItems = new ArrayList<ContactItem>();

		for (int i = 0; i < favoriteContactItems.size(); i++) {
			ContactItem item = favoriteContactItems.get(i);

			if (item.getName().toString().toLowerCase(Locale.getDefault())
					.startsWith(name.toLowerCase(Locale.getDefault()))) {
				tempContactItems.add(item);

				favoriteContactItems.remove(i);

				// Steps back after the removal so the element that shifted into index i is not
				// skipped.
				i--;
			}

		}

		tempContactItems.addAll(favoriteContactItems);

		favoriteContactItems.clear();

		favoriteContactItems.addAll(tempContactItems);

		contactsAdapter.notifyDataSetChanged();
		favoriteTextView.setText(R.string.contacts);
	}

	/**
	 * Keeps contacts whose starred value equals the argument; the text watcher and loader pass 1
	 * for starred contacts.
	 */
	public void filterContacts(int starred) {
		favoriteContactItems.clear();

		for (ContactItem item : allContactItems) {
			if (item.getStarred() == starred)
				favoriteContactItems.add(item);
		}

		Collections.sort(favoriteContactItems,
				new Utility.ContactsItemComparator());

		contactsAdapter.notifyDataSetChanged();
		favoriteTextView.setText(R.string.favorites);

		// Runs a reload that the observer put off while a search was active. The loader's own call
		// to filterContacts(1) finds the flag already false, so it does not reload again.
		if (isContactNeedUpdate) {
			new AsyncLoadContacts(getActivity()).execute();
			isContactNeedUpdate = false;
		}
	}

	/**
	 * Runs on AsyncLoadContacts' background thread. It skips contacts with no phone number and
	 * queries the phone rows of each remaining contact. The first number creates a ContactItem,
	 * later numbers are added to that same item, and the result is sorted before it is returned.
	 */
	public ArrayList<ContactItem> readContacts(Context context) {
		ArrayList<ContactItem> items = new ArrayList<ContactItem>();

		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);

		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				if (Integer
						.parseInt(cur.getString(cur
								.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
					String id = cur.getString(cur
							.getColumnIndex(Contacts._ID));
					String name = cur.getString(cur
							.getColumnIndex(Contacts.DISPLAY_NAME));
					int timeContacted = cur.getInt(cur
							.getColumnIndex(Contacts.TIMES_CONTACTED));
					int starred = cur.getInt(cur
							.getColumnIndex(Contacts.STARRED));

					Uri person = ContentUris.withAppendedId(
							Contacts.CONTENT_URI, Long.parseLong(id));
					Uri photo = Uri.withAppendedPath(person,
							Contacts.Photo.CONTENT_DIRECTORY);

					Cursor pCur = cr.query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = ?", new String[] { id },
							null);
					while (pCur.moveToNext()) {
						String phone = pCur.getString(pCur
								.getColumnIndex(Phone.NUMBER));
						
						boolean isFound = false;
						
                        // Looks the id up among the items collected so far, so a contact with
                        // three numbers becomes one item with three phones.
                        for (ContactItem item : items) {
                            if (item.getId() == Integer.parseInt(id)) {
                            	item.addPhone(phone);
                            	
                            	isFound = true;
                            	break;
                            }
                        }
                        
                        if (isFound)
                            continue;
                        
						ContactItem contactsItem = new ContactItem(
								Integer.parseInt(id), name, phone, false,
								photo, timeContacted, starred);
						items.add(contactsItem);
					}
					pCur.close();
				}
			}
		}
		cur.close();

		Collections.sort(items, new Utility.ContactsItemComparator());

		return items;
	}

	/**
	 * doInBackground reads the contacts off the main thread. onPostExecute refills
	 * allContactItems, shows the starred contacts, then reapplies any active search.
	 */
	public class AsyncLoadContacts extends
			AsyncTask<Object, Void, ArrayList<ContactItem>> {
		Context context;

		public AsyncLoadContacts(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ContactItem> doInBackground(Object... params) {
			return readContacts(context);
		}

		@Override
		protected void onPostExecute(ArrayList<ContactItem> result) {
			super.onPostExecute(result);

			// The refill happens under the shared lock, and a null result leaves the list empty.
			synchronized (getSyncObject()) {
				allContactItems.clear();

				if (result != null) {
					allContactItems.addAll(result);
				}
			}

			filterContacts(1);

			// Reapplies the current search so that a reload does not replace a filtered list with
			// the starred list.
			String searchString = searchTextView.getText().toString();

			if (searchString.length() > 0)
				filterContacts(searchString);
		}
	}

	/**
	 * Reports contact provider changes, including ones this app makes itself.
	 */
	private class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			// Changes arrive on the main thread, where the search text is read.
			super(new Handler(Looper.getMainLooper()));
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Reloads at once when the search is empty. Otherwise it only sets the flag, and the
			// reload waits until filterContacts(1) runs after the search is cleared.
			if (searchTextView.getText().toString().length() == 0)
				new AsyncLoadContacts(getActivity()).execute();
			else
				isContactNeedUpdate = true;
		}
	}

	public void startDragAndDropToFavorite(final AppInfo appInfo, int left,
			int top, final View v) {
		// The current text has to be read before clearSearch, because clearSearch sets
		// searchTextbackup to null; the saved text is then written back below.
		filterApps(null, true);

		String tempString = searchTextView.getText().toString();

		clearSearch();

		dragAppInfo = appInfo;

		if (tempString.length() > 0) {
			searchTextbackup = tempString;
		} else {
			searchTextbackup = null;
		}

		TextView dragTextView = new TextView(getActivity());

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		// Each slot is one fifth of the screen width, so a 1080-px display gives 216-px drag
		// views.
		int itemWidth = width / FAVORITE_APPS_IN_LINE;

		LayoutParams lp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
		lp.setMargins(left, 0, 0, 0);
		dragTextView.setLayoutParams(lp);
		// The helper view stays invisible; it exists only as the source of the drag shadow.
		dragTextView.setVisibility(View.INVISIBLE);
		dragTextView.setText(appInfo.getTitle().toString());
		dragTextView.setCompoundDrawablesWithIntrinsicBounds(null,
				appInfo.getIcon(), null, null);
		dragTextView.setTag(appInfo.getTitle());
		dragTextView.setGravity(Gravity.CENTER_HORIZONTAL);

		dragAndDropRelativeLayout.addView(dragTextView);

		// Posting waits until the view is attached and laid out, because DragShadowBuilder sizes
		// the shadow from the view's dimensions.
		dragTextView.post(new Runnable() {
			public void run() {
				ClipData.Item titleItem = new ClipData.Item(appInfo.getTitle());
				String[] simpleMimeType = { ClipDescription.MIMETYPE_TEXT_PLAIN };
				ClipData dragData = new ClipData(appInfo.getTitle(),
						simpleMimeType, titleItem);

				// The second clip item is the source slot, or -1 when there is no source view; a
				// -1 source means a drop only adds a row and deletes none.
				if (v != null)
					dragData.addItem(new ClipData.Item(Integer
							.toString(appInfo.getPosition())));
				else
					dragData.addItem(new ClipData.Item(Integer.toString(-1)));

				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
						dragTextView);

				DebugUtility.logE("TEST", "dragTextView = "
						+ dragTextView);

				dragTextView.startDrag(dragData, shadowBuilder, null, 0);

				// The shadow has already been drawn from the helper view when startDrag returns,
				// so the view is removed right away.
				dragAndDropRelativeLayout.removeView(dragTextView);
			}
		});
	}

	/**
	 * Shows the remove pane, resetting its colour first when withClear is true. It saves a
	 * non-empty search text and otherwise leaves any earlier backup as it is.
	 */
	public void startDragAndDropToRecycle(boolean withClear) {
		if (withClear)
			clearDragAndDropRelativeLayout(false);

		String tempString = searchTextView.getText().toString();

		if (tempString.length() > 0) {
			searchTextbackup = tempString;
		}

		removePaneLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Always hides the remove pane and resets its colour. When isNeedClear is true it also clears
	 * the adapter's drag state.
	 */
	private void clearDragAndDropRelativeLayout(boolean isNeedClear) {
		if (isNeedClear)
			appsAdapter.clearDragInfo();

		removePaneLayout.setVisibility(View.GONE);
		removeFavoriteLayout.setBackgroundColor(getResources().getColor(
				R.color.remove_inactive));
	}

	/**
	 * One listener serves every drop target; the view's tag gives its role, with a negative tag
	 * for the remove pane and a non-negative tag for the slot index.
	 */
	protected class MyDragEventListener implements OnDragListener {
		@SuppressLint("Recycle")
		@Override
		public boolean onDrag(View v, DragEvent event) {
			int action = event.getAction();
			String comentMsg = "";
			int[] location = new int[2];
			v.getLocationOnScreen(location);

			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:

				// Determines if this View can accept the dragged data
				if (event.getClipDescription().hasMimeType(
						ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					comentMsg += v.getTag() + " : "
							+ "ACTION_DRAG_STARTED accepted." + "\n";
					DebugUtility.logE("TEST", "" + comentMsg);
					// returns true to indicate that the View can accept the
					// dragged data.
					return true;
				}
				comentMsg += v.getTag() + " : "
						+ "ACTION_DRAG_STARTED rejected." + "\n";
				DebugUtility.logE("TEST", "" + comentMsg);
				// Returns false. During the current drag and drop operation,
				// this View will not receive events again until ACTION_DRAG_ENDED
				// is sent.

				return false;
			case DragEvent.ACTION_DRAG_ENTERED:
				comentMsg += v.getTag() + " : " + "ACTION_DRAG_ENTERED." + "\n";
				// The remove pane lights up. An empty or hidden slot shows empty_slot_bg in its
				// first child ImageView as a hover hint.
				if (v.getTag() != null && (Integer) v.getTag() < 0) {
					v.setBackgroundColor(getResources().getColor(
							R.color.remove_panel_active));
				} else {
					int position = (Integer) v.getTag();
					AppInfo appInfo = favoriteAppItems.get(position);

					if (appInfo.getIcon() == null
							|| v.getVisibility() == View.INVISIBLE) {
						LinearLayout layout = (LinearLayout) v;
						ImageView imageView = (ImageView) layout.getChildAt(0);
						imageView.setImageResource(R.drawable.empty_slot_bg);
						imageView.setVisibility(View.VISIBLE);
					}
				}

				DebugUtility.logE("TEST", "" + comentMsg);

				return true;

			case DragEvent.ACTION_DRAG_LOCATION:
				DebugUtility.logE("TEST", location[0] + v.getMeasuredWidth()
						/ 2 + " dsadsa = "
						+ (location[1] + v.getMeasuredHeight() / 2));

				comentMsg += v.getTag() + " : " + "ACTION_DRAG_LOCATION - "
						+ event.getX() + " : " + event.getY() + "\n";
				DebugUtility.logE("TEST", "" + comentMsg);

				return true;

			case DragEvent.ACTION_DRAG_EXITED:
				comentMsg += v.getTag() + " : " + "ACTION_DRAG_EXITED." + "\n";
				// Undoes the ENTERED highlight: the pane goes back to inactive, and a slot gets
				// back its own icon or hides the image again.
				if (v.getTag() != null && (Integer) v.getTag() < 0) {
					v.setBackgroundColor(getResources().getColor(
							R.color.remove_inactive));
				} else {
					int position = (Integer) v.getTag();
					AppInfo appInfo = favoriteAppItems.get(position);

					LinearLayout layout = (LinearLayout) v;
					ImageView imageView = (ImageView) layout.getChildAt(0);

					if (appInfo.getIcon() == null
							|| v.getVisibility() == View.INVISIBLE) {
						imageView.setVisibility(View.INVISIBLE);
					} else {
						imageView.setImageDrawable(appInfo.getIcon());
					}
				}

				DebugUtility.logE("TEST", "" + comentMsg);

				return true;

			// A drop onto a slot occupied by a real app writes nothing. Onto an empty slot it adds
			// the favourite there and deletes the source row, so moving from slot 3 to slot 7 adds
			// 7 and deletes 3. Onto the remove pane (negative tag) it only deletes the row at the
			// source slot.
			case DragEvent.ACTION_DROP:
				// Gets the item containing the dragged data
				ClipData.Item title = event.getClipData().getItemAt(0);
				ClipData.Item positionDrag = event.getClipData().getItemAt(1);

				comentMsg += v.getTag() + " : " + "ACTION_DROP" + " - from "
						+ title.getText().toString() + "\n";

				DebugUtility.logE("TEST", "" + comentMsg);

				int position = (Integer) v.getTag();
				boolean isExist = false;
				if (position >= 0) {
					for (AppInfo appInfo : favoriteAppItems) {
						if (appInfo.getPosition() == position
								&& appInfo.getClassName() != null) {
							isExist = true;
							break;
						}
					}
				}

				if (!isExist) {
					BDWork bdWork = new BDWork(getActivity());
					bdWork.open(true);

					int dragPosition = -1;

					// A source slot that cannot be parsed stays -1, so no source row is deleted on
					// a slot drop.
					try {
						dragPosition = Integer.parseInt(positionDrag.getText()
								.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (position >= 0) {
						bdWork.addFavoriteApp(dragAppInfo.getPackageName(),
								dragAppInfo.getClassName(), position);

						if (dragPosition >= 0)
							bdWork.deleteApp(dragAppInfo.getPackageName(),
									dragAppInfo.getClassName(), dragPosition);
					} else {
						bdWork.deleteApp(dragAppInfo.getPackageName(),
								dragAppInfo.getClassName(), dragPosition);
					}

					DebugUtility.logE("TEST", "dragAppInfo.getPackageName() = "
							+ dragAppInfo.getPackageName());
					DebugUtility.logE("TEST", "dragAppInfo.getClassName() = "
							+ dragAppInfo.getClassName());

					bdWork.close();
				}

				// Resets the drag state, then rebuilds the grid with the saved search if there was
				// one, or else with the favourites.
				clearDragAndDropRelativeLayout(true);

				if (searchTextbackup != null) {
					filterApps(searchTextbackup, false);
					searchTextbackup = null;
				} else
					filterApps(null, false);

				// Returns true. DragEvent.getResult() will return true.
				return true;
			case DragEvent.ACTION_DRAG_ENDED:
				// ENDED reaches every view that accepted STARTED. A failed drag rebuilds the grid,
				// and searchTextbackup is left set on that path.
				if (event.getResult()) {
					comentMsg += v.getTag() + " : "
							+ "ACTION_DRAG_ENDED - success" + ".\n";
					DebugUtility.logE("TEST", "" + comentMsg);
				} else {
					if (searchTextbackup != null) {
						filterApps(searchTextbackup, false);
					} else
						filterApps(null, false);

					comentMsg += v.getTag() + " : "
							+ "ACTION_DRAG_ENDED - fail" + ".\n";
					DebugUtility.logE("TEST", "" + comentMsg);
				}

				clearDragAndDropRelativeLayout(true);

				return true;
				// An unknown action type was received.
			default:
				// Any other action also resets the drag state and rebuilds the grid, then falls
				// through to return false.
				comentMsg += v.getTag() + " : " + "UNKNOWN !!!" + "\n";

				DebugUtility.logE("TEST", "" + comentMsg);

				clearDragAndDropRelativeLayout(true);

				if (searchTextbackup != null) {
					filterApps(searchTextbackup, false);
					searchTextbackup = null;
				} else
					filterApps(null, false);

				break;
			}

			return false;
		}
	}
}
