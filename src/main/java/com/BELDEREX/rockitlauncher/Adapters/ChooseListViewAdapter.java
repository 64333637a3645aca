/*
 * Shows ChooseItem rows with a left label, an optional right label and an optional checkbox image.
 * Tapping the checkbox or the label flips the item's checkbox state, and the state is written
 * straight into the list the caller passed in.
 */
package com.BELDEREX.rockitlauncher.Adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.Data.ChooseItem;
import com.BELDEREX.rockitlauncher.R;

import java.util.ArrayList;

public class ChooseListViewAdapter extends ArrayAdapter<ChooseItem>
{
	/**
	 * This is the same list given to the superclass. getCount and getView read it directly, and
	 * checkbox taps change its items in place.
	 */
	private ArrayList<ChooseItem> items;
	private LayoutInflater inflater;
	private int textViewResourceId;
	class ViewHolder
	{
		TextView leftTextView;
		TextView rightTextView;
		ImageView checkBoxImageView;
	}
	public ChooseListViewAdapter(Context context, int textViewResourceId, ArrayList<ChooseItem> objects)
	{
		super(context, textViewResourceId, objects);
		items = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.textViewResourceId = textViewResourceId;
	}
	@Override
	public int getCount()
	{
		// A null list gives zero rows instead of failing.
		return items != null ? items.size() : 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		if (view == null)
		{
			view = inflater.inflate(textViewResourceId, null);
			holder = new ViewHolder();
			holder.leftTextView = (TextView) view.findViewById(R.id.leftTextView);
			holder.rightTextView = (TextView) view.findViewById(R.id.rightTextView);
			holder.checkBoxImageView = (ImageView) view.findViewById(R.id.checkBoxImageView);
			// The tag keeps the child lookups, so a recycled row skips findViewById.
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		final ChooseItem item = items.get(position);
		holder.leftTextView.setText(item.getLeftText());
		final String rightText = item.getRightText();
		// Gravity is set in both branches because a recycled row may still hold the other case's
		// setting.
		if ((rightText == null) || (rightText.length() == 0))
		{
			holder.rightTextView.setVisibility(View.GONE);
			holder.leftTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
		else
		{
			holder.rightTextView.setText(rightText);
			holder.rightTextView.setVisibility(View.VISIBLE);
			holder.leftTextView.setGravity(Gravity.LEFT);
		}
		// A value of -1 hides the checkbox, 1 shows it checked, and any other value shows it
		// unchecked.
		if (item.getCheckBox() == -1)
		{
			holder.checkBoxImageView.setVisibility(View.GONE);
		}
		else
		{
			holder.checkBoxImageView.setVisibility(View.VISIBLE);
			if (item.getCheckBox() == 1)
			{
				holder.checkBoxImageView.setImageResource(android.R.drawable.checkbox_on_background);
			}
			else
			{
				holder.checkBoxImageView.setImageResource(android.R.drawable.checkbox_off_background);
			}
			final ImageView imageView = holder.checkBoxImageView;
			// The listener is rebuilt on each bind, so it acts on the item at this row's position.
			// A value of 1 becomes 0 and anything else becomes 1, and the image is updated to
			// match.
			OnClickListener checkBoxOnClickListener = new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					ChooseItem item = items.get(position);
					if (item.getCheckBox() == 1)
					{
						item.setCheckBox(0);
						imageView.setImageResource(android.R.drawable.checkbox_off_background);
					}
					else
					{
						item.setCheckBox(1);
						imageView.setImageResource(android.R.drawable.checkbox_on_background);
					}
				}
			}
			; 
			holder.leftTextView.setOnClickListener(checkBoxOnClickListener);
			holder.checkBoxImageView.setOnClickListener(checkBoxOnClickListener);
		}
		return view;
	}
}
