/*
 * Stand-in for an outside horizontal list view library that no package registry serves. It is a
 * small replacement written from this app's use of it only: an adapter view that lays its items out
 * left to right, scrolls sideways, and reports single and double taps on items.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * Shows the adapter's views in one row, each at full height and its measured width. A drag or
 * fling scrolls the row; a single tap goes to the OnItemClickListener and a double tap to the
 * OnDoubleTapListener. A change of the adapter's data or of the view's size rebuilds the row from
 * its start.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Receives the adapter position of a double-tapped item.
	 */
	public interface OnDoubleTapListener {
		void OnDoubleTap(int position);
	}

	private ListAdapter mAdapter;
	private OnDoubleTapListener mOnDoubleTapListener;
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	/** Views taken off the row, handed back to the adapter as convert views. */
	private final ArrayDeque<View> mRecycled = new ArrayDeque<View>();

	/** Content x shown at the left edge of the view. */
	private int mScrollX = 0;
	/** Largest mScrollX; unknown (MAX_VALUE) until the last item has been laid out. */
	private int mMaxScrollX = Integer.MAX_VALUE;
	/** Adapter position of the first child, or of where it would be with no children. */
	private int mFirstPosition = 0;
	/** Content x of the first child's left edge. */
	private int mFirstLeft = 0;
	private boolean mDataChanged = false;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int index = childIndexAt(e);
				if (index >= 0) {
					int position = mFirstPosition + index;
					performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				int index = childIndexAt(e);
				if (index >= 0 && mOnDoubleTapListener != null) {
					mOnDoubleTapListener.OnDoubleTap(mFirstPosition + index);
				}
				return true;
			}
		});
	}

	public void setOnDoubleTapListener(OnDoubleTapListener listener) {
		mOnDoubleTapListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mRecycled.clear();
		mDataObserver.onChanged();
	}

	/**
	 * The row has no selection.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Every touch goes to the gesture detector, and then on to the children as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	/**
	 * Children are measured at the old height, so a new size rebuilds the row.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mDataChanged = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			mDataChanged = false;
			recycleAll();
			mScroller.forceFinished(true);
			mScrollX = 0;
			mMaxScrollX = Integer.MAX_VALUE;
			mFirstPosition = 0;
			mFirstLeft = 0;
		}
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
		}

		// A second pass is needed only when the first one found the end and the scroll was past it.
		for (int pass = 0; pass < 2; pass++) {
			if (mScrollX < 0) {
				mScrollX = 0;
				mScroller.forceFinished(true);
			}
			removeHiddenChildren();
			fillLeft();
			fillRight();
			if (mScrollX <= mMaxScrollX) {
				break;
			}
			mScrollX = mMaxScrollX;
			mScroller.forceFinished(true);
		}

		int x = mFirstLeft - mScrollX;
		int height = getHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(x, 0, x + width, height);
			x += width;
		}

		if (!mScroller.isFinished()) {
			postOnAnimation(mRequestLayout);
		}
	}

	/**
	 * Takes off the children that lie wholly left or right of the view.
	 */
	private void removeHiddenChildren() {
		while (getChildCount() > 0) {
			View first = getChildAt(0);
			int width = first.getMeasuredWidth();
			if (mFirstLeft + width > mScrollX) {
				break;
			}
			mFirstLeft += width;
			mFirstPosition++;
			recycle(first);
		}
		int right = childrenRight();
		while (getChildCount() > 0) {
			View last = getChildAt(getChildCount() - 1);
			int width = last.getMeasuredWidth();
			if (right - width < mScrollX + getWidth()) {
				break;
			}
			right -= width;
			recycle(last);
		}
	}

	/**
	 * Adds the items before the first child until the view's left edge is covered. An item that
	 * still lies right of the view (after a long jump) is measured but not kept.
	 */
	private void fillLeft() {
		while (mFirstLeft > mScrollX && mFirstPosition > 0) {
			View child = obtainView(mFirstPosition - 1);
			int width = child.getMeasuredWidth();
			mFirstPosition--;
			mFirstLeft -= width;
			if (mFirstLeft >= mScrollX + getWidth()) {
				mRecycled.add(child);
			} else {
				addViewInLayout(child, 0, child.getLayoutParams(), true);
			}
		}
	}

	/**
	 * Adds the items after the last child until the view's right edge is covered, and notes the
	 * largest scroll once the last item is in.
	 */
	private void fillRight() {
		int right = childrenRight();
		int position = mFirstPosition + getChildCount();
		int count = mAdapter.getCount();
		while (right < mScrollX + getWidth() && position < count) {
			View child = obtainView(position);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			right += child.getMeasuredWidth();
			position++;
		}
		if (position >= count) {
			mMaxScrollX = Math.max(0, right - getWidth());
		}
	}

	private int childrenRight() {
		int right = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		return right;
	}

	/**
	 * Gets the item's view from the adapter and measures it at the view's height.
	 */
	private View obtainView(int position) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(generateDefaultLayoutParams());
		}
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		return child;
	}

	private void recycle(View child) {
		removeViewInLayout(child);
		mRecycled.add(child);
	}

	private void recycleAll() {
		while (getChildCount() > 0) {
			recycle(getChildAt(0));
		}
	}

	/**
	 * Returns the index of the child under the touch, or -1.
	 */
	private int childIndexAt(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}
}
