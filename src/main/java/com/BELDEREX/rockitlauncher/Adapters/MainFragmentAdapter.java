/*
 * Pages between two fragments, home at position 0 and all apps at position 1. Each fragment is
 * created on its first request and kept in an array, so later requests return the same instance.
 * startDragAndDrop passes a drag on to the home fragment once it exists.
 */
package com.BELDEREX.rockitlauncher.Adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.BELDEREX.rockitlauncher.Data.AppInfo;
import com.BELDEREX.rockitlauncher.Fragments.AllAppsFragment;
import com.BELDEREX.rockitlauncher.Fragments.HomeCenterFragment;

public class MainFragmentAdapter extends FragmentStatePagerAdapter
{
	private final int mCount = 2;
	/**
	 * Indexed by page position; an entry stays null until getItem creates it.
	 */
	private Fragment[] fragments;
    public MainFragmentAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        fragments = new Fragment[mCount]; 
    }

    @Override
    public Fragment getItem(int position)
    {
    	if (fragments[position] == null)
    	{
	    	switch (position)
	    	{
		    	case 0:
		    		fragments[position] = new HomeCenterFragment();
		    		break;
		    	case 1:
		    		fragments[position] = new AllAppsFragment();
		    		break;
		    	default:
		    		throw new IllegalArgumentException("Unexpected index of fragment index");
	    	}
    	}
    	return fragments[position];
    }

    @Override
    public int getCount()
    {
        return mCount;
    }
    public void startDragAndDrop(AppInfo app, int left, int top)
    {
	    	// Nothing happens if the home page was never requested; otherwise the three calls run
	    	// in this order on the same fragment.
	    	Fragment fragment = fragments[0];
	    	if (fragment != null)
	    	{
	    		((HomeCenterFragment) fragment).checkAppsCount();
	    		((HomeCenterFragment) fragment).startDragAndDropToRecycle(true);
	    		((HomeCenterFragment) fragment).startDragAndDropToFavorite(app, left, top, null);
	    	}
    }
}
