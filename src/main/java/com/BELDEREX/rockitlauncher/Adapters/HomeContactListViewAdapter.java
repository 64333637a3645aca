/*
 * Supplies contact cells, each a round photo above a name, at a fixed fraction of the screen
 * width, and reports the tallest cell height to an OnItem listener. calcItemHeight lays out the
 * longest name off screen to seed that height. getView then binds rows, starts an AsyncImageLoad
 * for each photo not yet cached, and raises the height after layout if a real row measures taller.
 * AsyncImageLoad decodes and shrinks the photo in the background and caches it on the ContactItem.
 * In onPostExecute it draws a circle with the contact's initials when no usable image came back.
 */
package com.BELDEREX.rockitlauncher.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.CustomUI.RoundedImageView;
import com.BELDEREX.rockitlauncher.Data.ContactItem;
import com.BELDEREX.rockitlauncher.R;
import com.BELDEREX.rockitlauncher.Utils.BitmapSizeConverter;
import com.BELDEREX.rockitlauncher.Utils.DebugUtility;
import com.BELDEREX.rockitlauncher.Utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class HomeContactListViewAdapter extends ArrayAdapter<ContactItem>
{
	private ArrayList<ContactItem> items;
	private LayoutInflater inflater;
	private int textViewResourceId;
	/**
	 * itemWidth is fixed at construction. calcItemHeight reassigns itemHeight outright, while the
	 * check after layout in getView only ever raises it.
	 */
	private int itemWidth;
	private int itemHeight;
	private Context context;
	private Typeface typeface; 
	private Resources resources;
	private BitmapDrawable defaultCycle;
	private int iconSize;
	private int width;
	private int height;
	private int colorBG;
	private Rect mOldBounds = new Rect();
	private OnItem onItem;
	/**
	 * Receives each new row height, both from calcItemHeight and from the check after layout in
	 * getView.
	 */
	public interface OnItem
	{
		void OnItemHeightCalc(int height);
	}
	class ViewHolder
	{
		LinearLayout rootLinearLayout;
		RoundedImageView photoImageView;
		TextView contactTextView;
	}
	public HomeContactListViewAdapter(Context context, int textViewResourceId, ArrayList<ContactItem> objects, OnItem onItem)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		items = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.textViewResourceId = textViewResourceId;
		// The context must be an Activity, because its window manager supplies the screen metrics;
		// any other Context fails the cast below.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// About 5.35 cells fit across the screen; for example, a 1080-pixel-wide display gives
		// (int)(1080 / 5.35) = 201 pixels per cell.
		itemWidth = (int) (displaymetrics.widthPixels / 5.35);
		itemHeight = 0;
		// This runs before onItem is assigned below, so the first measurement never reaches the
		// listener. It needs a non-null list and a non-null name on every item.
		calcItemHeight();
		resources = context.getResources();
		// iconSize, width and height all start as the platform's launcher icon size in pixels.
		// width and height bound the background rescale.
		iconSize = (int) resources.getDimension(android.R.dimen.app_icon_size);
		width = (int) resources.getDimension(android.R.dimen.app_icon_size);
		height = (int) resources.getDimension(android.R.dimen.app_icon_size);
		colorBG = resources.getColor(R.color.popup_bg);
		// This placeholder is shown while a load runs. It is built after iconSize is set because
		// getDefaultCycle scales it to that size.
		defaultCycle = new BitmapDrawable(resources, getDefaultCycle(resources));
		typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
	    this.onItem = onItem;
	}
	/**
	 * Finds the longest name by character count, keeping the first one on ties. It inflates one
	 * row with that name wrapped at itemWidth, renders it to a drawable and takes its intrinsic
	 * height. An empty list measures a row with empty text.
	 */
	private void calcItemHeight()
	{
		String nameString = "";
		Iterator<ContactItem> iterator = items.iterator();
		while (iterator.hasNext())
		{
			ContactItem contactItem = iterator.next();
			if (contactItem.getName().length() > nameString.length())
			{
				nameString = contactItem.getName();
			}
		}
		DebugUtility.logE("TEST", "nameString = " + nameString);
		View v = inflater.inflate(textViewResourceId, null);
		TextView textView = (TextView) v.findViewById(R.id.contactTextView);
		textView.setText(nameString);
		// This uses the same width constraint as getView, so the text wraps the way it does in
		// real rows.
		textView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		Drawable drawable = Utility.getViewDrawable(context, v);
		itemHeight = drawable.getIntrinsicHeight(); 
		if (onItem != null)
		{
			onItem.OnItemHeightCalc(itemHeight);
		}
	}
	@Override
	public int getCount()
	{
		return items != null ? items.size() : 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A zero height means no measurement has taken effect yet, so it is measured again before
		// binding.
		if (itemHeight == 0)
		{
			calcItemHeight();
		}
		View view = convertView;
		ViewHolder holder;
		if (view == null)
		{
			view = inflater.inflate(textViewResourceId, null);
			holder = new ViewHolder();
			holder.rootLinearLayout = (LinearLayout) view.findViewById(R.id.rootLinearLayout);
			holder.photoImageView = (RoundedImageView) view.findViewById(R.id.photoImageView);
			holder.contactTextView = (TextView) view.findViewById(R.id.contactTextView);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		ContactItem contactItem = items.get(position);
		if (contactItem != null)
		{
			// The cached icon is only used once a background load has stored it and set the
			// filtered flag. Until then the placeholder is shown and a load is started. The tag
			// tells a load whether the row still shows its contact.
			holder.photoImageView.setTag(contactItem);
			if (contactItem.isFiltered() && ((contactItem.getIcon() != null)))
			{
				holder.photoImageView.setImageDrawable(contactItem.getIcon());
				holder.photoImageView.requestLayout();
			}
			else
			{
				holder.photoImageView.setImageDrawable(defaultCycle);
				// A new task is started on every bind, so a recycled row may have several loads
				// running. The tag check in onPostExecute applies only the result for the contact
				// the row currently shows.
				AsyncImageLoad imageLoad = new AsyncImageLoad(holder.photoImageView, contactItem);
				imageLoad.execute(contactItem.getPhoto());
			}
			holder.contactTextView.setText(contactItem.getName());
			holder.contactTextView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.rootLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// This runs once the row has been laid out. The height only grows, so the listener
			// sees the tallest row measured so far; rows of 160 then 180 report 180.
			holder.rootLinearLayout.post(new Runnable()
			{
				@Override
				public void run() 
				{
					int temp = holder.rootLinearLayout.getMeasuredHeight();
					if (temp > itemHeight)
					{
						itemHeight = temp;
						if (onItem != null)
						{
							onItem.OnItemHeightCalc(itemHeight);
						}
					}
				}
			});
		}
		return view;
	}
	/**
	 * Loads one contact photo off the UI thread; param[0] must be the contact's photo Uri.
	 */
	public class AsyncImageLoad extends AsyncTask<Object, Void, Drawable>
	{
		ImageView imageView;
		ContactItem contactItem;
		public AsyncImageLoad (ImageView v, ContactItem item)
		{
			imageView = v;
			contactItem = item;
		}
		protected Drawable doInBackground(Object... param)
		{
			Drawable result = null;
			int width = HomeContactListViewAdapter.this.width;
			int height = HomeContactListViewAdapter.this.height;
			Bitmap bm = Utility.getContactBitmapFromURI(context, (Uri)param[0]);
			if (bm != null)
			{
				// Shrinks the decoded bitmap to iconSize on each side before any bounds check.
				Bitmap temp = BitmapSizeConverter.createThumbnail(bm, iconSize, iconSize);
				result = new BitmapDrawable(resources, temp);
				int iconWidth = result.getIntrinsicWidth();
			    int iconHeight = result.getIntrinsicHeight();
			    if (result instanceof PaintDrawable) 
			    {
			    	PaintDrawable painter = (PaintDrawable) result;
			    	painter.setIntrinsicWidth(width);
			    	painter.setIntrinsicHeight(height);
			    }
			    // The icon is cached on the item and marked filtered only in this branch, when a
			    // bound is positive and the thumbnail exceeds it.
			    if (width > 0 && height > 0 && (width < iconWidth || height < iconHeight))
			    {
			    	// Keeps the aspect ratio by shrinking the shorter side. A 200x100 icon with
			    	// 96x96 bounds gives ratio 2.0 and height 96 / 2 = 48, so the bitmap is 96x48.
			    	// A square icon keeps both bounds.
			    	final float ratio = (float) iconWidth / iconHeight;
			    	if (iconWidth > iconHeight)
			    	{
			    		height = (int) (width / ratio);
			    	}
			    	else
			    	{
			    		if (iconHeight > iconWidth)
			    		{
			    			width = (int) (height * ratio);
			    		}
			    	}
			    	// A drawable that is not opaque needs an alpha channel; an opaque one uses the
			    	// smaller 16-bit format.
			    	final Bitmap.Config c = (result.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
			    	Bitmap thumb = Bitmap.createBitmap(width, height, c);
			    	final Canvas canvas = new Canvas(thumb);
			    	canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, 0));
			    	// Copy the old bounds to restore them later
			    	mOldBounds.set(result.getBounds());
			    	result.setBounds(0, 0, width, height);
			    	result.draw(canvas);
			    	result.setBounds(mOldBounds);
			    	result = new BitmapDrawable(resources, thumb);
			    	// The icon is stored before the flag is set, matching getView, which checks
			    	// the flag and then the icon.
			    	contactItem.setIcon(result);
			    	contactItem.setFiltered(true);
			    }
			}
			return result;
		}
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		protected void onPostExecute(Drawable result)
		{
			super.onPostExecute(result);
			// Drops the result if the row now shows another contact. The comparison is by identity
			// because getView tags the view with the item object itself.
			if (imageView.getTag() != contactItem)
			{
				return;
			}
			// A missing image, or one with a zero width or height, falls through to the initials
			// badge.
			if ((result != null) && (result.getIntrinsicHeight() != 0) && (result.getIntrinsicWidth() != 0))
			{
				imageView.setImageDrawable(result);
			}
			else
			{
				// Draws a shadowed disc in the popup colour that fills the iconSize square, then
				// the initials in white at half the icon size.
				Bitmap image = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(image);
		        Paint previewPaint = new Paint();
		        previewPaint.setColor(colorBG);
		        previewPaint.setAntiAlias(true);
		        previewPaint.setShadowLayer(15, 0, 10, Color.argb(150, 0, 0, 0));
		        canvas.drawCircle(iconSize / 2f, iconSize / 2f, iconSize / 2f, previewPaint);
		        Paint previewTextPaint = new Paint();
		        previewTextPaint.setColor(Color.WHITE);
		        previewTextPaint.setAntiAlias(true);
		        previewTextPaint.setTypeface(typeface);
		        previewTextPaint.setTextSize(iconSize / 2f);
		        String letter = "";
		        // Splits the trimmed name on runs of spaces and upper-cases the first letter of at
		        // most the first two words, so "  ann  lee ross " gives "AL". An empty name splits
		        // into one empty piece, so no letter is drawn.
		        String[] temp = contactItem.getName().trim().split(" +");
		        for (int i = 0; i < 2 && i < temp.length && temp[i].length() > 0; i++)
		        {
		        	letter += temp[i].substring(0, 1).toUpperCase(Locale.getDefault());
		        }
		        DebugUtility.logE("TEST", "letter = " + letter);
		        float previewTextWidth = previewTextPaint.measureText(letter);
				// previewSize is the font's line height. A square of that side centred in the icon
				// frames the text, which is centred by its measured width and set on the baseline
				// by subtracting the ascent, with a one-pixel shift left and down.
				float previewSize = previewTextPaint.descent() - previewTextPaint.ascent();
			    RectF previewRect = new RectF((iconSize -  previewSize) / 2f, (iconSize -  previewSize) / 2f, (iconSize -  previewSize) / 2f + previewSize, (iconSize -  previewSize) / 2f + previewSize);
			    canvas.drawText(letter, previewRect.left + (previewSize - previewTextWidth) / 2f - 1, previewRect.top - previewTextPaint.ascent() + 1, previewTextPaint);
		        imageView.setImageDrawable(new BitmapDrawable(resources, image));
			}
			imageView.requestLayout();
		}
	}
   	/**
   	 * Decodes the bundled default contact image and scales it to an iconSize square without
   	 * filtering.
   	 */
   	private Bitmap getDefaultCycle(Resources resources)
   	{
   		Bitmap imageUnscaled = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_default_image);
   		Bitmap image = Bitmap.createScaledBitmap(imageUnscaled, iconSize, iconSize, false);
   		return image;
   	}
	/**
	 * Measures the longest name again before the list redraws, so added or renamed contacts are
	 * taken into account.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		calcItemHeight();
		super.notifyDataSetChanged();
	}
}
