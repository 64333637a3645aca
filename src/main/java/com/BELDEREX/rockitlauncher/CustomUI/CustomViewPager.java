package com.BELDEREX.rockitlauncher.CustomUI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * ViewPager that leaves a touch to the views registered with addChildId when it starts on one of
 * them, so they can scroll or pick letters without turning the page.
 */
public class CustomViewPager extends ViewPager {
	private ArrayList<Integer> childIds = new ArrayList<Integer>();
	/**
	 * Set on each down: true while the current gesture belongs to a registered child.
	 */
	private boolean isChildTouch = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addChildId(int id) {
		childIds.add(id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			isChildTouch = isOnChild(ev.getRawX(), ev.getRawY());
		}
		return !isChildTouch && super.onInterceptTouchEvent(ev);
	}

	/**
	 * Screen coordinates, so a child on a page that is off screen never matches.
	 */
	private boolean isOnChild(float x, float y) {
		int[] location = new int[2];
		for (int id : childIds) {
			View child = findViewById(id);
			if (child != null && child.isShown()) {
				child.getLocationOnScreen(location);
				if (x >= location[0] && x < location[0] + child.getWidth()
						&& y >= location[1] && y < location[1] + child.getHeight()) {
					return true;
				}
			}
		}
		return false;
	}
}
