/*
 * Hosts the launcher's pages in a CustomViewPager backed by MainFragmentAdapter. While its view
 * exists, it registers a key handler with MainActivity. Home returns to page 0 and clears the
 * search on that page's fragment, and Back returns to page 0. AllAppsFragment calls
 * startDragAndDrop, which switches the page and passes the dragged app to the adapter.
 */
package com.BELDEREX.rockitlauncher.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BELDEREX.rockitlauncher.Adapters.MainFragmentAdapter;
import com.BELDEREX.rockitlauncher.CustomUI.CustomViewPager;
import com.BELDEREX.rockitlauncher.Data.AppInfo;
import com.BELDEREX.rockitlauncher.MainActivity;
import com.BELDEREX.rockitlauncher.R;

public class MainFragment extends Fragment {
	private MainFragmentAdapter adapter;
	private CustomViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(R.layout.main_fragment, null);
		adapter = new MainFragmentAdapter(getChildFragmentManager(),
				getActivity());
		viewPager = (CustomViewPager) viewFragment
				.findViewById(R.id.mainFragmentViewPager);
		viewPager.addChildId(R.id.contactsHorizontalListView);
		viewPager.addChildId(R.id.searchLinearLayout);
		viewPager.setAdapter(adapter);

		Activity activity = getActivity();
		// Registered only under MainActivity, so under another activity no key handler is added;
		// onDestroyView removes it the same way.
		if (activity instanceof MainActivity) {
			((MainActivity) activity)
					.addOnKeyDownInterface(onKeyDownInterface);
		}

		return viewFragment;
	}

	@Override
	public void onDestroyView() {
		Activity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity) activity)
					.removeOnKeyDownInterface(onKeyDownInterface);
		}
		super.onDestroyView();
	}

	private MainActivity.OnKeyDownInterface onKeyDownInterface = new MainActivity.OnKeyDownInterface() {

		@Override
		public void onKeyDown(int keyCode, KeyEvent event) {
			// Switches on the event's own key code, not on the keyCode argument.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HOME:
				viewPager.setCurrentItem(0);
				((HomeCenterFragment) adapter.getItem(0)).clearSearch();
				break;

			case KeyEvent.KEYCODE_BACK:
				viewPager.setCurrentItem(0);
				break;
			}
		}
	};

	/**
	 * The page is changed before the adapter is asked to start the drag; AllAppsFragment calls
	 * this with position 0 and no smooth scroll.
	 */
	public void startDragAndDrop(int position, boolean smoothScroll,
			AppInfo appInfo, int left, int top) {
		viewPager.setCurrentItem(position, smoothScroll);
		adapter.startDragAndDrop(appInfo, left, top);
	}
}
