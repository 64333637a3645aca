/*
 * Builds a titleless selection dialog from a layout with an optional text line and a list of
 * choice items. The caller's click listener is attached to the list, and the dialog can be shown
 * at once.
 */
package com.BELDEREX.rockitlauncher.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BELDEREX.rockitlauncher.Adapters.ChooseListViewAdapter;
import com.BELDEREX.rockitlauncher.Data.ChooseItem;
import com.BELDEREX.rockitlauncher.R;

import java.util.ArrayList;

public class DialogUtility {
	
	/**
	 * Returns null when context is null. Otherwise it returns the dialog whether or not it was
	 * shown, so a caller passing isShow false must call show itself.
	 */
	public static Dialog getSelectDialog(Context context, String text, boolean isShow, ArrayList<ChooseItem> chooseItems, AdapterView.OnItemClickListener listener) {
		if(context == null) {
			return null;
		}
		
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_choose);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		//show or hide the text
		TextView textView = (TextView) dialog.findViewById(R.id.textTextView);
		// Null or empty text hides the view with GONE, so it takes no space in the layout.
		if(text != null && text.length() != 0) {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		} else {
			textView.setVisibility(View.GONE);
		}
		
		//list view for the dialog
		ListView selectListView = (ListView) dialog.findViewById(R.id.chooseListview);
		ChooseListViewAdapter adapter = new ChooseListViewAdapter(context, R.layout.dialog_choose_listview_item, chooseItems);
		selectListView.setAdapter(adapter);
		// With no listener, taps on list items do nothing here.
		if(listener != null) {
			selectListView.setOnItemClickListener(listener);
		}
		
		if(isShow) {
			// Any exception from show is printed and swallowed, and the dialog is still returned.
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return dialog;
	}

}
