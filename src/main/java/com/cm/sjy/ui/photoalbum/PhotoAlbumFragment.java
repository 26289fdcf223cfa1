/*
 * Shows eight photo-album categories as a horizontal strip of custom image tabs above a view
 * pager, with one PhotoAlbumAllListFragment page per category. The tab list and the album-type
 * list are parallel, so index i picks both the tab art and the page's album type. Setup runs 200
 * ms after lazy init. After that, EventBus scroll events from the selected page shrink the tab
 * strip between a maximum and a minimum height. Leaving a tab while its page is in edit mode posts
 * an edit-success event for that tab's album type.
 */
package com.cm.sjy.ui.photoalbum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.FPAdapter;
import com.cm.sjy.base.v3.V3TabViewPagerNoToobalFragment;
import com.cm.sjy.ui.photoalbum.model.AlbumTypeModel;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.gaohui.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

public class PhotoAlbumFragment extends V3TabViewPagerNoToobalFragment {

    /**
     * Built at field initialization. Its size is the pager's page count, so it must keep the same
     * length and order as albumTypeModels.
     */
    List<TabModel> tabModels = tagModels();

    public static PhotoAlbumFragment newInstance() {
        Bundle args = new Bundle();
        PhotoAlbumFragment fragment = new PhotoAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_photoablum_main;
    }

    /**
     * Pixel heights the tab strip moves between while a page scrolls, read from dp60 and dp43 in
     * initView.
     */
    int maxHeight;
    int minHeight;

    @Override
    protected void initView() {
        super.initView();
        maxHeight = MethodUtils.getDimensionPixelSize(R.dimen.dp60);
        minHeight = MethodUtils.getDimensionPixelSize(R.dimen.dp43);
        mTabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Setting this flag again makes onScrollEvent ignore the first scroll event after
                // a tab switch.
                isFirstInit = true;
                MethodUtils.setVisible(tab.getTabView().findViewById(cc.cume.musiclib.R.id.selected),true);
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                MethodUtils.setVisible(tab.getTabView().findViewById(cc.cume.musiclib.R.id.selected),false);
                // Passes the index of the tab being left, so sendSuccess reports that tab's album
                // type rather than the newly selected one.
                sendSuccess(tab.getPosition());
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        mViewPager.setRequestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // Adapter and tab setup wait 200 ms on the xUtils task handler. Until that runs,
        // mViewPager has no adapter and the tabs are empty; a page left before then skips it.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay, and touching its child
                // fragment manager then would fail, so the setup is dropped.
                if (!isAdded()) return;
                mPagerAdapter = initAdapter(getChildFragmentManager());
                mViewPager.setAdapter(mPagerAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
                // setupWithViewPager fills the strip with plain tabs built from the empty page
                // titles; createView then replaces them with the custom image tabs at full height.
                createView(MethodUtils.getDimensionPixelSize(R.dimen.dp60));
            }
        },200L);
    }

    /**
     * Holds each tab's root layout so setHeight can resize the tabs without inflating them again.
     */
    List<ConstraintLayout> tabViews = new ArrayList<>();

    int nowHeight;

    /**
     * Rebuilds every tab from tabModels at the given height. The first tab gets a dp16 left margin
     * and later tabs dp9, and the last tab also gets dp16 on the right. Only tab 0 keeps its
     * selected marker visible, which matches the pager starting on page 0.
     */
    private void createView(int height) {
        nowHeight = height;
        mTabLayout.removeAllTabs();
        mTabLayout.getLayoutParams().height = nowHeight;
        for (int i = 0; i < tabModels.size(); i++) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_fragment_photoablum_main_tab, null, false);
            CardView card = (CardView) v.findViewById(R.id.card);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
            if (i == 0) {
                layoutParams.leftMargin = MethodUtils.getDimensionPixelSize(R.dimen.dp16);
            } else {
                layoutParams.leftMargin = MethodUtils.getDimensionPixelSize(R.dimen.dp9);
                if (i == tabModels.size() - 1) {
                    layoutParams.rightMargin = MethodUtils.getDimensionPixelSize(R.dimen.dp16);
                }
                MethodUtils.setVisible(v.findViewById(cc.cume.musiclib.R.id.selected),false);
            }
            card.setLayoutParams(layoutParams);
            ConstraintLayout root = (ConstraintLayout) v.findViewById(R.id.layout);
            FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
            rootLayoutParams.width = MethodUtils.getDimensionPixelSize(R.dimen.dp80);
            rootLayoutParams.height = nowHeight;
            root.setLayoutParams(rootLayoutParams);
            ((ImageView) v.findViewById(R.id.image_bg)).setImageResource(tabModels.get(i).drawableId);
            tabViews.add(root);
            ((TextView) v.findViewById(wspeer.R.id.text)).setText(getStr(tabModels.get(i).name).replace(" ", "\n"));
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(v));
        }
    }

    /**
     * Resizes the strip and each stored tab root to the new height while keeping the width at
     * dp80; onScrollEvent calls it only when the height actually changes.
     */
    private void setHeight(int height) {
        nowHeight = height;
        mTabLayout.getLayoutParams().height = nowHeight;
        for (int i = 0; i < tabViews.size(); i++) {
            ConstraintLayout layout = tabViews.get(i);
            FrameLayout.LayoutParams rootLayoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            rootLayoutParams.width = MethodUtils.getDimensionPixelSize(R.dimen.dp80);
            rootLayoutParams.height = nowHeight;
            layout.setLayoutParams(rootLayoutParams);
        }
    }

    /**
     * Pairs a drawable resource id with a string resource id, giving one tab's background image
     * and label.
     */
    private class TabModel {

        public int drawableId;
        public int name;

        public TabModel(int drawableId, int name) {
            this.drawableId = drawableId;
            this.name = name;
        }
    }

    @Override
    protected PageAdapter initAdapter(FragmentManager fm) {
        // Titles are empty because the custom tab views carry the labels.
        return new PageAdapter(fm, new String[0]);
    }

    /**
     * Page i's fragment is created for the album type at index i, and getSelectedTabPosition also
     * indexes into this list.
     */
    List<AlbumTypeModel> albumTypeModels = loadAlbumTypeModels();

    private class PageAdapter extends FPAdapter {

        //构造器
        public PageAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public BaseSupportFragment getItem(int position) {
            return PhotoAlbumAllListFragment.newInstance(albumTypeModels.get(position));
        }

        @Override
        public int getCount() {
            return tabModels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    private List<AlbumTypeModel> loadAlbumTypeModels() {
        List<AlbumTypeModel> albumTypeModels = new ArrayList<>();
        albumTypeModels.add(PhotoService.type_all());
        albumTypeModels.add(PhotoService.type_lx());
        albumTypeModels.add(PhotoService.type_bb());
        albumTypeModels.add(PhotoService.type_jnr());
        albumTypeModels.add(PhotoService.type_zp());
        albumTypeModels.add(PhotoService.type_ms());
        albumTypeModels.add(PhotoService.type_dzw());
        albumTypeModels.add(PhotoService.type_pt());
        return albumTypeModels;
    }

    private List<TabModel> tagModels() {
        List<TabModel> list = new ArrayList<>();
        list.add(new TabModel(R.drawable.photo_album_main_all, R.string.photoalbum_base_all));
        list.add(new TabModel(R.drawable.photo_album_main_lx, R.string.photoalbum_base_lx));
        list.add(new TabModel(R.drawable.photo_album_main_bb, R.string.photoalbum_base_bb));
        list.add(new TabModel(R.drawable.photo_album_main_jnr, R.string.photoalbum_base_jnr));
        list.add(new TabModel(R.drawable.photo_album_main_zp, R.string.photoalbum_base_zp));
        list.add(new TabModel(R.drawable.photo_album_main_ms, R.string.photoalbum_base_ms));
        list.add(new TabModel(R.drawable.photo_album_main_dzw, R.string.photoalbum_base_dzw));
        list.add(new TabModel(R.drawable.photo_album_main_rc, R.string.photoalbum_base_pt));
        return list;
    }

    boolean isFirstInit = true;

    /**
     * Handles scroll reports from the pages. Only an event whose album sub-type matches the
     * selected tab's type resizes the strip, and the first event after a tab switch never does.
     * The scroll is divided by 10, subtracted from maxHeight and raised to at least minHeight.
     * With maxHeight 180 and minHeight 129, a scrollY of 300 gives 180 - 30 = 150, while 1000
     * gives 80, which is raised to 129.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollEvent(ScrollEvent event) {
        try {
            if (albumTypeModels.isEmpty()|mTabLayout==null) {
                return;
            }
            AlbumTypeModel albumTypeModel = albumTypeModels.get(mTabLayout.getSelectedTabPosition());
            //切换tab后的第一次滚动事件不处理
            if (albumTypeModel != null && albumTypeModel.getSubType() == event.albumTypeModel.getSubType() && !isFirstInit) {
                event.scrollY = event.scrollY / 10;

                int newHeight = maxHeight - event.scrollY;
                if (newHeight <= maxHeight) {
                    if (newHeight < minHeight) {
                        newHeight = minHeight;
                    }
                } else {
                    newHeight = maxHeight;
                }
                if (newHeight != nowHeight) {
                    System.out.println("event.scrollYLLLL:" + event.scrollY);
                    setHeight(newHeight);
                }
            }
        } catch (Throwable e) {
        }
        // Cleared after every event, including ignored ones and ones that threw, so only one event
        // is skipped per tab switch.
        isFirstInit = false;

    }


    /**
     * Carries the scrolling page's album type and its scroll offset, stored as an absolute value
     * so it is never negative.
     */
    public static class ScrollEvent {
        int scrollY = 0;
        AlbumTypeModel albumTypeModel;

        public ScrollEvent(AlbumTypeModel albumTypeModel, int scrollY) {
            this.albumTypeModel = albumTypeModel;
            this.scrollY = Math.abs(scrollY);
        }
    }


    /**
     * Asks the pager's current fragment whether it is in edit mode. Any failure, such as a missing
     * fragment or one of another type, yields false.
     */
    public boolean isEditModel() {
        try {
            return ((PhotoAlbumAllListFragment) mPagerAdapter.getInstantFragment()).isEditModel();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * In edit mode, posts an EditSuccessEvent for the album type of the given page; a page of -1
     * stands for the currently selected tab.
     */
    public void sendSuccess(int page) {
        if (isEditModel()) {
            if (page == -1) {
                page = mTabLayout.getSelectedTabPosition();
            }
            AlbumTypeModel albumTypeModel = albumTypeModels.get(page);
            EventBus.getDefault().post(new PhotoAlbumMainFragment.EditSuccessEvent(albumTypeModel));
        }
    }
}
