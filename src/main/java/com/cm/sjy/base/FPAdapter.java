/*
 * Supplies a view pager with one fragment page per title and leaves page creation to subclasses
 * through getItem. The page count and titles come from mTitles. instantiateItem and destroyItem
 * keep the fragments map in step with the pages the pager holds, and setPrimaryItem records the
 * page on screen. Both lookups return null for a page that is not held or is not a
 * BaseSupportFragment.
 */
package com.cm.sjy.base;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 标签页的 Fragment 适配器: one page per title; the pages made so far can be looked up by position,
 * and the page shown is the instant fragment.
 */
public abstract class FPAdapter extends FragmentPagerAdapter {

    /**
     * Never null: the constructor and reloadTabs both turn null into an empty array, so getCount
     * gives 0 instead of throwing.
     */
    private String[] mTitles;
    /**
     * Keyed by position, and holds a page only between its instantiateItem and destroyItem calls.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private Fragment instantFragment;

    public FPAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.mTitles = titles == null ? new String[0] : titles;
    }

    @NonNull
    @Override
    public abstract BaseSupportFragment getItem(int position);

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0..getCount()-1 throws ArrayIndexOutOfBoundsException.
        return mTitles[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The super call can hand back a fragment the fragment manager already holds instead of a
        // new getItem result, so recording the returned object covers both cases.
        Object object = super.instantiateItem(container, position);
        if (object instanceof Fragment) {
            fragments.put(position, (Fragment) object);
        }
        return object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof Fragment) {
            // Stays set until another page becomes primary; destroyItem does not clear it.
            instantFragment = (Fragment) object;
        }
    }

    /**
     * 当前显示的页
     */
    public BaseSupportFragment getInstantFragment() {
        return instantFragment instanceof BaseSupportFragment ? (BaseSupportFragment) instantFragment : null;
    }

    /**
     * The page made for the position, or null when it has not been made (or was dropped).
     */
    public BaseSupportFragment getByPosition(int position) {
        Fragment fragment = fragments.get(position);
        return fragment instanceof BaseSupportFragment ? (BaseSupportFragment) fragment : null;
    }

    /**
     * 更换标签
     */
    public void reloadTabs(String[] titles) {
        this.mTitles = titles == null ? new String[0] : titles;
        // Makes the pager read the new count and titles.
        notifyDataSetChanged();
    }
}
