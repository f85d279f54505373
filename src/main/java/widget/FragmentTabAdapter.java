/*
 * Pager adapter over a fixed fragment list. Each fragment the pager instantiates is recorded by
 * position, and destroyItem drops that record before the superclass handles removal. getCount
 * follows the list size, and getItem returns null when the list is empty.
 */
package widget;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps fragments returned by instantiateItem in cachedFragments, keyed by position, so getItem returns them in place
 * of the list entry.
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {
	
	private List<Fragment> fragments;
	
	private Map<Integer, Fragment> cachedFragments;

	public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		cachedFragments = new HashMap<Integer, Fragment>();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		if(cachedFragments.containsKey(position)){
			cachedFragments.remove(position);
		}
		super.destroyItem(container, position, object);
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment  fragment =  (Fragment) super.instantiateItem(container,
				position);
		cachedFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		// An empty list returns null before any indexing, but a position past the end of a
		// non-empty list still throws.
		if (!fragments.isEmpty()) {

			if(cachedFragments.containsKey(position)){
				
				return cachedFragments.get(position);
			}
			return fragments.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
