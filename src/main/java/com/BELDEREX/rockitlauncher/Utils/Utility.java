/*
 * Static helpers for the launcher. They show toasts from resource ids or strings, check whether a
 * package exists, and convert between pixels, dp and sp. They also read bitmaps from content URIs
 * or render them from views, and launch apps while sending a tracking event and storing a launch
 * count. Comparators sort apps and contacts. The isFirstTime and setFirstTime pair keeps a
 * first-run flag, and the two must share the same "rockitLauncher" preference file and key to see
 * each other's writes.
 */
package com.BELDEREX.rockitlauncher.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BELDEREX.rockitlauncher.DB.BDWork;
import com.BELDEREX.rockitlauncher.Data.AppInfo;
import com.BELDEREX.rockitlauncher.Data.ContactItem;
import com.BELDEREX.rockitlauncher.HelpActivity;
import com.BELDEREX.rockitlauncher.MainActivity;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;

public class Utility {
	
	//show toast with id
	public static void showToast(Context context, int id) {
		showToast(context, id, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Resolves the id to text and hands off to the string overload. An id that cannot be resolved
	 * is printed, and no toast appears.
	 */
	public static void showToast(Context context, int id, int duration) {
		if(context == null) {
			return;
		}
		
		//transform the id to string
		String string = null;
		try {
			string = context.getString(id);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		showToast(context, string, duration);
	}
	
	//show toast with string
	public static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Both the id path and the string path end here. A null context returns silently, and any
	 * error from making or showing the toast is printed, not thrown.
	 */
	public static void showToast(Context context, String text, int duration) {
		if(context == null) {
			return;
		}
		
		try {
			Toast.makeText(context, text, duration).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//check if the input package name exists in the device
	public static boolean isPackageExisted(Context context, String packageName){
		// Fetches the package info only as an existence probe: success means installed, and
		// NameNotFoundException means not installed.
		PackageManager pm = context.getPackageManager();
        boolean isInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            isInstalled =true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled =false;
        }
        return isInstalled;
	}
	
	//transform pixels to sp
	public static float pixelsToSp(Context context, Float px) {
        // scaledDensity includes the user's font scale; for example, 30 px at scaledDensity 2.0
        // gives 15 sp. A null px throws when it is unboxed.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }
	
	//get the bitmap from the uri
	public static Bitmap getContactBitmapFromURI(Context context, Uri uri) {
		// Returns null if the URI cannot be opened or decoding fails. The stream is closed in
		// finally only when it was opened.
		Bitmap contactBitmap = null; 
		InputStream input = null;
		try {
			input = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			
		}
		if (input != null){
			try {
				contactBitmap = BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return contactBitmap;
	}
	
	//get the view drawable
	public static Drawable getViewDrawable(Context context, View view) {
		// Renders the view offscreen. It is measured with unspecified specs, laid out at its
		// measured size, and its drawing cache is copied into a mutable ARGB_8888 bitmap.
		Bitmap bitmap = null;
        view.setDrawingCacheEnabled(true);
        // Replaces whatever layout params the view had, and the view keeps these wrap-content
        // params afterwards.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
        view.layout(0 , 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The copy is taken because the cache is turned off below; the drawable then holds its own
        // bitmap.
        bitmap = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap );
        drawable.setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(false);
        return drawable;
    }

    //convert dp to pixels
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // The scale is densityDpi over DENSITY_DEFAULT (160); 10 dp on a 480 dpi screen gives 10 *
	    // 3 = 30 px.
	    float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	    return px;
	}
	
	//convert pixels to dp
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
	    float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	    return dp;
	}
	
	/**
	 * Requires context to be a MainActivity, because it is cast to reach the tracker; any other
	 * context throws ClassCastException before anything else runs. The event is sent and the count
	 * stored before the launch, so both happen even if starting the intent fails.
	 */
	public static void startActivity(Context context, AppInfo appInfo) {
    	//send google analytics info
		MainActivity activity = (MainActivity) context;
		activity.getEasyTracker().send(MapBuilder.createEvent("App Lauch Event",     // Event category (required)
		                        appInfo.getTitle().toString(),  // Event action (required)
		                        appInfo.getPackageName(),   	// Event label
		                        1L)            			// Event value
		                        .build());
    	
    	//add count to bd
    	BDWork bdWork = new BDWork(context);
    	// The database is opened for this single update and closed right after it.
    	bdWork.open(true);
    	bdWork.addAppLaunchCount(appInfo.getPackageName(), appInfo.getClassName());
    	bdWork.close();
    	
    	try {
    		// A failed launch is only printed; the user gets no message.
    		context.startActivity(appInfo.getIntent());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	public static class AppItemComparator implements Comparator<AppInfo> {

		public AppItemComparator() {
			
		}

		@Override
		public int compare(AppInfo object1, AppInfo object2) {
			// Alphabetical by title, ignoring case, so "maps" and "Maps" compare equal.
			return object1.getTitle().toString().compareToIgnoreCase(object2.getTitle().toString());
		}
		
	}
	
	public static class AppItemComparatorByLaunchCount implements Comparator<AppInfo> {

		public AppItemComparatorByLaunchCount() {

		}

		@Override
		public int compare(AppInfo object1, AppInfo object2) {
			// The arguments are swapped so higher launch counts sort first; counts 5 and 2 give 5
			// before 2.
			return Integer.valueOf(object2.getLaunchCount()).compareTo(object1.getLaunchCount()); 
		}
		
	}
	
	public static class ContactsItemComparator implements Comparator<ContactItem>{

		public ContactsItemComparator() {

		}
		@Override
		public int compare(ContactItem object1, ContactItem object2) {
			// Also reversed, so the contact with the larger times-contacted value comes first.
			return Double.compare(object2.getTimeContacted(), object1.getTimeContacted());
		}
	}
	
	public static void startHelpActivity(Context context) {
		Intent intent = new Intent(context, HelpActivity.class);
		// Opens the help screen with no transition animation.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}
	
	public static boolean isFirstTime(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("rockitLauncher", Context.MODE_PRIVATE);
        // Defaults to true, so the app reads as first run until setFirstTime has written false.
        return preferences.getBoolean(Constants.FIRST_TIME_KEY, true);
	}
	
	public static void setFirstTime(Activity activity) {
		SharedPreferences preferences = activity.getSharedPreferences("rockitLauncher", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(Constants.FIRST_TIME_KEY, false);
		// commit writes synchronously, so a later isFirstTime call already sees false.
		editor.commit();
	}
	
}
