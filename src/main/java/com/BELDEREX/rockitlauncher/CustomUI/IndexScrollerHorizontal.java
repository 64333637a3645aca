/*
 * Draws a horizontal strip of section labels and a floating preview for the touched label, and
 * turns touches on that strip into section indices for a listener. The host layout feeds it size
 * changes, draw calls and touch events. onSizeChanged must run before draw or contains, because it
 * is the only place the bar rectangle is set. Touch handling stores the current section and the
 * indexing flag, and draw reads them back after each invalidate of the root layout, with -1
 * meaning no preview.
 */
package com.BELDEREX.rockitlauncher.CustomUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.BELDEREX.rockitlauncher.Utils.DebugUtility;

public class IndexScrollerHorizontal {

	public interface OnSectionListener {
		public void OnSectionSelected(int sectionIndex);

		public void OnSectionSelectedComplete(int sectionIndex);
	}

	/**
	 * Height, margin and preview padding arrive in dp and are stored in pixels after scaling by
	 * density.
	 */
	private float mIndexbarHeight;
	private float mIndexbarMargin;
	private float mPreviewPadding;
	private float mDensity;
	/**
	 * Density scales the layout sizes, while scaled density scales the 12 and 28 text sizes used
	 * in draw.
	 */
	private float mScaledDensity;
	/**
	 * Bar bounds in the root layout's coordinates; null until onSizeChanged has run.
	 */
	private RectF mIndexbarRect;
	/**
	 * Index of the label being touched, or -1 when no preview should be drawn.
	 */
	private int mCurrentSection = -1;
	/**
	 * Set on every down event, so moves and ups are only handled after a down.
	 */
	private boolean mIsIndexing = false;
	/**
	 * Layout below the bar; its measured height decides where the bar sits.
	 */
	private LinearLayout mLinearLayout = null;
	/**
	 * Layout hosting the bar; it is invalidated after each touch change so draw runs again.
	 */
	private LinearLayout mRootLinearLayout = null;
	private String[] mSections = null;
	private Typeface mPopupTypeface;
	private Typeface mIndexBarTypeface;
	private OnSectionListener mOnSectionListener;
	private int mPopupBgColor;
	private int mBgColor;
	private int mTextColor;

	public IndexScrollerHorizontal(Context context, LinearLayout rootll, LinearLayout ll, float ibheight, float ibmargin, float previewpadding, int bgcolor,
			int textcolor, String[] sections, OnSectionListener onSectionListener, int popupbgcolor, Typeface popuptypeface, Typeface indexbartypeface) {
		initIndexScroller(context, rootll, ll, ibheight, ibmargin, previewpadding, bgcolor, textcolor, sections, onSectionListener, popupbgcolor,
				popuptypeface, indexbartypeface);
	}

	private void initIndexScroller(Context context, LinearLayout rootll, LinearLayout ll, float ibheight, float ibmargin, float previewpadding, int bgcolor,
			int textcolor, String[] sections, OnSectionListener onSectionListener, int popupbgcolor, Typeface popuptypeface, Typeface indexbartypeface) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		mLinearLayout = ll;
		mRootLinearLayout = rootll;
		mSections = sections;
		mOnSectionListener = onSectionListener;
		mIndexbarHeight = ibheight * mDensity;
		mIndexbarMargin = ibmargin * mDensity;
		mPreviewPadding = previewpadding * mDensity;
		mBgColor = bgcolor;
		mTextColor = textcolor;
		mPopupBgColor = popupbgcolor;
		mPopupTypeface = popuptypeface;
		mIndexBarTypeface = indexbartypeface;
	}

	public void draw(Canvas canvas) {
		Paint indexbarPaint = new Paint();

		indexbarPaint.setColor(mBgColor);
		indexbarPaint.setAntiAlias(true);

		canvas.drawRect(mIndexbarRect, indexbarPaint);
		if (mSections != null && mSections.length > 0) {
			// Preview is shown when mCurrentSection is set
			Paint indexPaint = new Paint();
			indexPaint.setColor(mTextColor);
			indexPaint.setAntiAlias(true);
			indexPaint.setTextSize(12 * mScaledDensity);
			indexPaint.setTypeface(mIndexBarTypeface);
			indexPaint.setFakeBoldText(true);

			// The width between the two inner margins is split evenly; width 340, margin 20 and 4
			// sections give slices of 75.
			float sectionWidth = (mIndexbarRect.width() - 2 * mIndexbarMargin) / mSections.length;
			// Offset that centres the label's ascent-to-descent height inside the bar.
			float paddingTop = (mIndexbarHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
			if (mCurrentSection >= 0) {

				float paddingLeft = (sectionWidth - indexPaint.measureText(mSections[mCurrentSection]));
				float previewX = mIndexbarRect.left + paddingLeft + mIndexbarMargin + (mCurrentSection * sectionWidth);
				float previewY = mIndexbarRect.top;

				Paint previewPaint = new Paint();
				previewPaint.setColor(mPopupBgColor);
				previewPaint.setAntiAlias(true);
				previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

				Paint previewTextPaint = new Paint();
				previewTextPaint.setColor(Color.WHITE);
				previewTextPaint.setAntiAlias(true);
				previewTextPaint.setTypeface(mPopupTypeface);
				previewTextPaint.setTextSize(28 * mScaledDensity);

				float previewTextWidth = previewTextPaint.measureText(mSections[mCurrentSection]);
				// Side of the square preview box: the popup text height plus one padding on each
				// side.
				float previewSize = 2 * mPreviewPadding + previewTextPaint.descent() - previewTextPaint.ascent();

				// draw top
				RectF previewRect = new RectF(previewX - previewSize / 2, previewY - previewSize / 2 - previewSize, previewX + previewSize / 2, previewY
						- previewSize / 2);
				// The box is centred on previewX and ends half a box above the bar top, so its top
				// edge is one and a half boxes above the bar.
				canvas.drawRect(previewRect, previewPaint);
				// The label is centred across the box, with its text top one padding below the box
				// top.
				canvas.drawText(mSections[mCurrentSection], previewRect.left + (previewSize - previewTextWidth) / 2 - 1, previewRect.top + mPreviewPadding
						- previewTextPaint.ascent() + 1, previewTextPaint);

				// draw top //
				// draw indicator
				Paint popupPreview = new Paint();
				popupPreview.setColor(mPopupBgColor);
				popupPreview.setStyle(Paint.Style.FILL);
				popupPreview.setAntiAlias(true);

				// Triangle pointing from the bar top up to the box; its base sits one pixel above
				// the box's lower edge, so the two shapes overlap.
				Path path = new Path();
				path.moveTo(previewX, previewY);
				path.lineTo(previewX - previewSize / 2, previewY - previewSize / 2 - 1);
				path.lineTo(previewX + previewSize / 2, previewY - previewSize / 2 - 1);
				path.lineTo(previewX, previewY);
				path.close();

				canvas.drawPath(path, popupPreview);
				// draw indicator //
			}

			for (int i = 0; i < mSections.length; i++) {
				// Each label is centred in its slice; a label 15 wide in a 75 slice starts 30 in
				// from the slice edge.
				float paddingLeft = (sectionWidth - (indexPaint.measureText(mSections[i]))) / 2;
				float posX = mIndexbarRect.left + paddingLeft + mIndexbarMargin + (i * sectionWidth);
				float posY = mIndexbarRect.top + paddingTop - indexPaint.ascent();
				canvas.drawText(mSections[i], posX, posY, indexPaint);
			}
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Every down returns true and sets the indexing flag, whether or not it lands in the bar,
		// so the host skips its own handling and later moves and ups count as part of an index
		// gesture.
		case MotionEvent.ACTION_DOWN:
			DebugUtility.logE("TEST", "MotionEvent.ACTION_DOWN");
			mIsIndexing = true;
			// If down event occurs inside index bar region, start indexing
			if (contains(ev.getX(), ev.getY())) {
				// Determine which section the point is in, and move the list to that section
				mCurrentSection = getSectionByPoint(ev.getX());
				if (mOnSectionListener != null) {
					mOnSectionListener.OnSectionSelected(mCurrentSection);
				}

				mRootLinearLayout.invalidate();
			}
			return true;
		// A move outside the bar keeps the last section but is still consumed while indexing.
		case MotionEvent.ACTION_MOVE:
			DebugUtility.logE("TEST", "MotionEvent.ACTION_MOVE");
			if (mIsIndexing) {
				// If this event moves inside index bar
				if (contains(ev.getX(), ev.getY())) {
					// Determine which section the point is in, and move the list to that section
					mCurrentSection = getSectionByPoint(ev.getX());
					if (mOnSectionListener != null) {
						mOnSectionListener.OnSectionSelected(mCurrentSection);
					}

					mRootLinearLayout.invalidate();
				}
				return true;
			}
			break;
		// An up reports the last section, which stays -1 if the gesture never touched the bar,
		// then clears the preview; the event itself still returns false.
		case MotionEvent.ACTION_UP:
			DebugUtility.logE("TEST", "MotionEvent.ACTION_UP");
			if (mIsIndexing) {
				// Will hide the indexscroller
				if (mOnSectionListener != null) {
					mOnSectionListener.OnSectionSelectedComplete(mCurrentSection);
				}

				mIsIndexing = false;
				mCurrentSection = -1;

				mRootLinearLayout.invalidate();
			}
			break;
		}
		// Reached after an up, after a move with no prior down, and for any other action such as
		// cancel.
		return false;
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The bar top is one margin below the space left after the child layout and the bottom
		// padding. For example, h 1000, child 800, padding 20 and margin 8 give a top of 188, and
		// with a 40-pixel bar a bottom of 220. Sideways, the bar is inset by the root padding plus
		// one margin on each side.
		int height = h - mLinearLayout.getMeasuredHeight() - mRootLinearLayout.getPaddingBottom();
		int paddingleft = mRootLinearLayout.getPaddingLeft();
		int paddingright = mRootLinearLayout.getPaddingRight();
		mIndexbarRect = new RectF(paddingleft + mIndexbarMargin, height + mIndexbarMargin, w - mIndexbarMargin - paddingright, height + mIndexbarHeight);
	}

	public boolean contains(float x, float y) {
		// Determine if the point is in index bar region
		return (x >= mIndexbarRect.left) && (x <= mIndexbarRect.right) && (y >= mIndexbarRect.top) && (y <= mIndexbarRect.top + mIndexbarRect.height());
	}

	/**
	 * Points before the first slice clamp to 0 and points past the last slice clamp to the final
	 * index. For example, with left 0, width 340, margin 20
	 * and 4 sections, x = 120 gives (120 - 20) / 75 = 1.
	 */
	private int getSectionByPoint(float x) {
		// With no sections, every point maps to 0.
		if (mSections == null || mSections.length == 0)
			return 0;
		if (x < mIndexbarRect.left + mIndexbarMargin)
			return 0;
		if (x >= mIndexbarRect.left + mIndexbarRect.width() - mIndexbarMargin)
			return mSections.length - 1;
		return (int) ((x - mIndexbarRect.left - mIndexbarMargin) / ((mIndexbarRect.width() - 2 * mIndexbarMargin) / mSections.length));
	}
}
