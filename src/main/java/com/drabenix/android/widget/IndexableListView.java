package com.drabenix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that hosts an IndexScroller, drawing it over its rows and offering it every touch
 * first. The adapter must be a SectionIndexer for the bar to show sections.
 */
public class IndexableListView extends ListView {
	private IndexScroller mScroller = null;

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Turns the index bar on or off. Sizes are in dp. The list's right padding is set to the bar
	 * width plus a margin on each side, so no row lies under the bar and touches on it come straight
	 * to onTouchEvent.
	 */
	public void setFastScrollEnabled(boolean enabled, float barWidthDp, float marginDp, float previewPaddingDp, int barColor, int textColor,
			int popupColor, Typeface popupTypeface, Typeface barTypeface) {
		if (enabled) {
			float density = getResources().getDisplayMetrics().density;
			setPadding(getPaddingLeft(), getPaddingTop(), (int) ((barWidthDp + 2 * marginDp) * density), getPaddingBottom());
			mScroller = new IndexScroller(getContext(), this, barWidthDp, marginDp, previewPaddingDp, barColor, textColor, popupColor, popupTypeface,
					barTypeface);
			// Builds the bar rectangle now in case the list is already sized.
			mScroller.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		} else {
			mScroller = null;
		}
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (mScroller != null) {
			mScroller.setAdapter(adapter);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawing after super puts the bar and preview over the rows.
		super.draw(canvas);
		if (mScroller != null) {
			mScroller.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mScroller != null) {
			mScroller.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mScroller != null) {
			// A consumed event stops here; the list does not scroll or click for it.
			if (mScroller.onTouchEvent(ev)) {
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
