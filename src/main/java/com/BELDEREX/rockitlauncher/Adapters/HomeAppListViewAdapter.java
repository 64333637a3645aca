package com.BELDEREX.rockitlauncher.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.Data.AppInfo;
import com.BELDEREX.rockitlauncher.R;
import com.BELDEREX.rockitlauncher.Utils.Utility;

import java.util.ArrayList;

/**
 * The home grid's slots, one view per item. Each slot view carries its index as tag and the
 * fragment's drag listener; its first child is the icon. A slot without a title is free.
 */
public class HomeAppListViewAdapter extends ArrayAdapter<AppInfo>
{
	private ArrayList<AppInfo> items;
	private LayoutInflater inflater;
	private int textViewResourceId;
	private int columns;
	private OnDragListener onDragListener;
	private DragAndDropInterface dragAndDropInterface;
	/**
	 * The slot a drag started from, drawn INVISIBLE until clearDragInfo; -1 when none.
	 */
	private int dragPosition = -1;
	public interface DragAndDropInterface
	{
		void OnStart(int position, int left, int top, View v);
	}
	/**
	 * columns is the grid's column count: the slots' rows share the grid's height equally.
	 */
	public HomeAppListViewAdapter(Context context, int textViewResourceId, ArrayList<AppInfo> objects, int columns, OnDragListener onDragListener, DragAndDropInterface dragAndDropInterface)
	{
		super(context, textViewResourceId, objects);
		items = objects;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.textViewResourceId = textViewResourceId;
		this.columns = columns;
		this.onDragListener = onDragListener;
		this.dragAndDropInterface = dragAndDropInterface;
	}
	@Override
	public int getCount()
	{
		return items != null ? items.size() : 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = inflater.inflate(textViewResourceId, parent, false);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.app1ImageView);
		TextView textView = (TextView) view.findViewById(R.id.app1TextView);
		final AppInfo appInfo = items.get(position);
		AbsListView grid = (AbsListView) parent;
		int rows = (getCount() + columns - 1) / columns;
		view.getLayoutParams().height = (grid.getHeight() - grid.getListPaddingTop() - grid.getListPaddingBottom()) / rows;
		view.setTag(position);
		view.setOnDragListener(onDragListener);
		view.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
		if (appInfo.getTitle() == null)
		{
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.INVISIBLE);
			textView.setText("");
			view.setOnClickListener(null);
			view.setOnLongClickListener(null);
			view.setLongClickable(false);
			return view;
		}
		imageView.setImageDrawable(appInfo.getIcon());
		imageView.setVisibility(View.VISIBLE);
		textView.setText(appInfo.getTitle());
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utility.startActivity(getContext(), appInfo);
			}
		});
		view.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				dragPosition = position;
				v.setVisibility(View.INVISIBLE);
				dragAndDropInterface.OnStart(position, location[0], location[1], v);
				return true;
			}
		});
		return view;
	}
	/**
	 * Ends a drag: the slot it started from shows again.
	 */
	public void clearDragInfo()
	{
		dragPosition = -1;
		notifyDataSetChanged();
	}
}
