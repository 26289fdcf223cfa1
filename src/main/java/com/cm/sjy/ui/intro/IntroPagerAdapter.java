/*
 * Feeds a pager one page per drawable id: the page count is the array length, and each position
 * gets a new IntroPagerFragment holding that id.
 */
package com.cm.sjy.ui.intro;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    private int[] mIntroDrawableIds;

    public IntroPagerAdapter(@NonNull FragmentManager fm, int[] introDrawables) {
        super(fm);
        mIntroDrawableIds = introDrawables;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter only asks for positions below getCount(), so the index stays in
        // range.
        return IntroPagerFragment.newInstance(mIntroDrawableIds[position]);
    }

    @Override
    public int getCount() {
        return mIntroDrawableIds.length;
    }
}
