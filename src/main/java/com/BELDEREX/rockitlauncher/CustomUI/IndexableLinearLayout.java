/*
 * A LinearLayout that can host a horizontal index bar. After initIndexScroller, it forwards size
 * changes, drawing and touches to an IndexScrollerHorizontal and passes itself as that scroller's
 * root layout. Until then, every forward is skipped and it behaves as a plain LinearLayout.
 */
package com.BELDEREX.rockitlauncher.CustomUI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.BELDEREX.rockitlauncher.Utils.Utility;

public class IndexableLinearLayout extends LinearLayout {
	private IndexScrollerHorizontal mIndexScrollerHorizontal;
	private GestureDetector mGestureDetector = null;
	Context mcontext;
	public IndexableLinearLayout(Context context) {
		super(context);
	}

	public IndexableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public IndexableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initIndexScroller(Context context, LinearLayout ll, float ibheight, float ibmargin, float previewpadding, int bgcolor, int textcolor, String[] sections,
			int popupbgcolor, Typeface popuptypeface, Typeface indexbartypeface, IndexScrollerHorizontal.OnSectionListener onSectionListener) {
		mcontext = context;
		// Pushes the child layout's content down by the bar height plus one margin above and
		// below, converted from dp to pixels, to leave room for the bar.
		ll.setPadding(ll.getPaddingLeft(), (int) (Utility.convertDpToPixel(ibheight, context) + Utility.convertDpToPixel(ibmargin, context) * 2), ll.getPaddingRight(), ll.getPaddingBottom());
		mIndexScrollerHorizontal = new IndexScrollerHorizontal(context, this, ll, ibheight, ibmargin, previewpadding, bgcolor, textcolor, sections,
				onSectionListener, popupbgcolor, popuptypeface, indexbartypeface);
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// The bar is painted after the children, so it appears on top of them.
		super.draw(canvas);
		if (mIndexScrollerHorizontal != null) {
			mIndexScrollerHorizontal.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mIndexScrollerHorizontal != null) {
			mIndexScrollerHorizontal.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The scroller sees each event first. Because it claims every down, the gesture detector
		// and the default handling only receive the events it returns false for, such as ups.
		if (mIndexScrollerHorizontal != null) {
			if (mIndexScrollerHorizontal.onTouchEvent(ev)) {
				return true;
			}
		}

		// Created on the first event that reaches this point; its fling handler only defers to the
		// default listener.
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});
		}

		mGestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
