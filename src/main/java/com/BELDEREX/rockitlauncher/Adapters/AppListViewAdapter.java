package com.BELDEREX.rockitlauncher.Adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.Data.AppInfo;
import com.BELDEREX.rockitlauncher.Data.AppInfoItems;
import com.BELDEREX.rockitlauncher.R;
import com.BELDEREX.rockitlauncher.Utils.Constants;
import com.BELDEREX.rockitlauncher.Utils.Utility;

import java.util.ArrayList;

/**
 * Rows of up to five cells for the all apps list. A row that starts with a letter header shows it
 * as its first cell; an empty row is the separator between letter groups. Each letter group is a
 * section of Constants.SECTIONS, and titles that do not start with A to Z go to '#'.
 */
public class AppListViewAdapter extends ArrayAdapter<ArrayList<AppInfoItems>> implements SectionIndexer
{
	private static final int CELLS_IN_ROW = 5;
	private ArrayList<ArrayList<AppInfoItems>> items;
	private LayoutInflater inflater;
	private int layoutResourceId;
	private Context context;
	private DragAndDropInterface dragAndDropInterface;
	private String[] sections;
	private float letterSize;
	public interface DragAndDropInterface
	{
		/**
		 * position is the row, index the cell in that row, left and top the cell's place on
		 * screen, and v the cell.
		 */
		void OnStart(int position, int index, int left, int top, View v);
	}
	class ViewHolder
	{
		LinearLayout appsLinearLayout;
		TextView letterTextView;
		TextView[] appTextViews;
		TextView separatorTextView;
	}
	/**
	 * The context must be the MainActivity, since a tap starts the app through
	 * Utility.startActivity.
	 */
	public AppListViewAdapter(Context context, int layoutResourceId, ArrayList<ArrayList<AppInfoItems>> items, DragAndDropInterface dragAndDropInterface)
	{
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		this.layoutResourceId = layoutResourceId;
		this.dragAndDropInterface = dragAndDropInterface;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sections = new String[Constants.SECTIONS.length()];
		for (int i = 0; i < sections.length; i++)
		{
			sections[i] = String.valueOf(Constants.SECTIONS.charAt(i));
		}
	}
	/**
	 * Sets the letter header text size in sp. It applies to rows drawn after this call; 0 keeps
	 * the layout's size.
	 */
	public void setLetterSize(float letterSize)
	{
		this.letterSize = letterSize;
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
		ViewHolder holder;
		if (view == null)
		{
			view = inflater.inflate(layoutResourceId, null);
			holder = new ViewHolder();
			holder.appsLinearLayout = (LinearLayout) view.findViewById(R.id.appsLinearLayout);
			holder.letterTextView = (TextView) view.findViewById(R.id.letterTextView);
			holder.appTextViews = new TextView[] {
				(TextView) view.findViewById(R.id.app1TextView),
				(TextView) view.findViewById(R.id.app2TextView),
				(TextView) view.findViewById(R.id.app3TextView),
				(TextView) view.findViewById(R.id.app4TextView),
				(TextView) view.findViewById(R.id.app5TextView)
			};
			holder.separatorTextView = (TextView) view.findViewById(R.id.separatorTextView);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		ArrayList<AppInfoItems> row = items.get(position);
		// Views are recycled, so every branch sets the visibility of every view it owns.
		if (row.size() == 0)
		{
			holder.appsLinearLayout.setVisibility(View.GONE);
			holder.separatorTextView.setVisibility(View.VISIBLE);
			return view;
		}
		holder.appsLinearLayout.setVisibility(View.VISIBLE);
		holder.separatorTextView.setVisibility(View.GONE);
		// A header takes the first cell, so the app views start at cell 1 and app5TextView is
		// not needed in that row.
		int firstAppCell = 0;
		if (isLetterRow(row))
		{
			holder.letterTextView.setText(row.get(0).getLetter());
			if (letterSize > 0)
			{
				holder.letterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, letterSize);
			}
			holder.letterTextView.setVisibility(View.VISIBLE);
			firstAppCell = 1;
		}
		else
		{
			holder.letterTextView.setVisibility(View.GONE);
		}
		for (int i = 0; i < holder.appTextViews.length; i++)
		{
			TextView appTextView = holder.appTextViews[i];
			final int index = firstAppCell + i;
			if (index >= CELLS_IN_ROW)
			{
				appTextView.setVisibility(View.GONE);
			}
			else if (index >= row.size())
			{
				// Unused cells keep their space, so the columns line up with full rows.
				appTextView.setVisibility(View.INVISIBLE);
				appTextView.setOnClickListener(null);
				appTextView.setOnLongClickListener(null);
			}
			else
			{
				final AppInfo appInfo = row.get(index).getAppInfo();
				appTextView.setText(appInfo.getTitle());
				appTextView.setCompoundDrawablesWithIntrinsicBounds(null, appInfo.getIcon(), null, null);
				appTextView.setVisibility(View.VISIBLE);
				appTextView.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Utility.startActivity(context, appInfo);
					}
				});
				appTextView.setOnLongClickListener(new OnLongClickListener()
				{

					@Override
					public boolean onLongClick(View v)
					{
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						dragAndDropInterface.OnStart(position, index, location[0], location[1], v);
						return true;
					}
				});
			}
		}
		return view;
	}
	/**
	 * A row starts a letter group when its first cell is a header: a letter and no app.
	 */
	private boolean isLetterRow(ArrayList<AppInfoItems> row)
	{
		return row.size() > 0 && row.get(0).getAppInfo() == null && row.get(0).getLetter() != null;
	}
	/**
	 * The section of a header letter; anything but A to Z gives 0, the '#' section.
	 */
	private int getSectionForLetter(String letter)
	{
		if (letter.length() == 1 && letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z')
		{
			return Constants.SECTIONS.indexOf(letter);
		}
		return 0;
	}
	@Override
	public Object[] getSections()
	{
		return sections;
	}
	/**
	 * The first row of the first letter group at or after the section, or the last row when no
	 * group is.
	 */
	@Override
	public int getPositionForSection(int section)
	{
		for (int i = 0; i < getCount(); i++)
		{
			ArrayList<AppInfoItems> row = items.get(i);
			if (isLetterRow(row) && getSectionForLetter(row.get(0).getLetter()) >= section)
			{
				return i;
			}
		}
		return Math.max(getCount() - 1, 0);
	}
	/**
	 * The section of the letter group the row belongs to. A separator belongs to the group above
	 * it.
	 */
	@Override
	public int getSectionForPosition(int position)
	{
		for (int i = Math.min(position, getCount() - 1); i >= 0; i--)
		{
			ArrayList<AppInfoItems> row = items.get(i);
			if (isLetterRow(row))
			{
				return getSectionForLetter(row.get(0).getLetter());
			}
		}
		return 0;
	}
}
