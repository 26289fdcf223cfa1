/*
 * Shows one page of a three-page photo picker grid and keeps each page's selection in static lists
 * that every instance shares. Something outside fills datas with three lists, one per page type,
 * and initData puts this page's list into the adapter. Taps, long-press drags and SelectAllEvent
 * all change listSelect.get(pageType), refresh the adapter and post a ListSelectEvent saying
 * whether the whole page is selected. A FilesChildFragmentEvent reloads the page. pageType must
 * stay within 0..2 because it indexes both static lists.
 */
package com.cm.sjy.ui.upload.files;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.ui.upload.files.adapter.SelectUploadPicAdapter;
import com.cm.sjy.utils.CMItemDecUtils;
import com.cm.sjy.utils.CmDragSelectionHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.widget.MultiStateView;
import com.cm.sjy.widget.NoBugGridLayoutManager;
import com.cm.sjy.widget.ViewPagerNoSlide;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

public class FilesChildFragment extends BaseSupportFragment {
    /**
     * Created by initDragSelection at the end of initView and null before then, so the long-click
     * handler checks it.
     */
    CmDragSelectionHelper dragSelectionHelper;
    private SelectUploadPicAdapter mAdapter;
    /**
     * Filled from outside with one list per page type; initData treats any size other than three
     * as no data.
     */
    public static List<List<XPhoto>> datas = new ArrayList<>();
    /**
     * Holds one selection list per page type, indexed by pageType; reSetListSelect rebuilds it
     * with exactly three empty lists.
     */
    public static List<List<XPhoto>> listSelect = new ArrayList<>();
    /**
     * Set from outside; when it is non-null, it is disabled while a drag selection is active and
     * enabled again when the drag ends.
     */
    public static ViewPagerNoSlide mViewPager;

    @ViewInject(R.id.stateview)
    private MultiStateView multiStateView;
    @ViewInject(R.id.recy)
    private RecyclerView recy;

    private int pageType = 0;
    private int columns = 4;

    /**
     * Stores pageType in the arguments, where initView reads it back with 0 as the default.
     */
    public static FilesChildFragment newInstance(int pageType) {

        Bundle args = new Bundle();

        FilesChildFragment fragment = new FilesChildFragment();
        args.putInt("pageType", pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_files_child;
    }

    /**
     * Posted to tell listeners whether every row on the current page is selected.
     */
    public static class ListSelectEvent {
        boolean isSelectAll = false;

        public ListSelectEvent(boolean isSelectAll) {
            this.isSelectAll = isSelectAll;
        }

        public boolean isSelectAll() {
            return isSelectAll;
        }
    }

    /**
     * Drops the selections of every page and leaves three empty lists, the count that the size
     * checks elsewhere expect.
     */
    public static void reSetListSelect() {
        listSelect.clear();
        listSelect.add(new ArrayList<XPhoto>());
        listSelect.add(new ArrayList<XPhoto>());
        listSelect.add(new ArrayList<XPhoto>());
    }

    @Override
    protected void initView() {
        // Makes sure three lists exist before anything indexes listSelect by pageType.
        if (listSelect.size() != 3) {
            reSetListSelect();
        }

        pageType = getArguments().getInt("pageType", 0);
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        // The adapter starts empty; initData supplies the page's rows later.
        mAdapter = new SelectUploadPicAdapter(new ArrayList<>(), columns);
        mAdapter.setPageType(pageType);
        recy.addOnItemTouchListener(onPhotoItemClickListener);
        recy.addItemDecoration(CMItemDecUtils.gridItemDec(context, columns));
        recy.setLayoutManager(new NoBugGridLayoutManager(context, columns));
        recy.setAdapter(mAdapter);
        // The footer sits after the data rows, so grid positions 0..n-1 still map straight to
        // mAdapter items, which the drag callback relies on.
        mAdapter.addFooterView(inflate(R.layout.views_empty_footview));
        mAdapter.notifyDataSetChanged();

        initDragSelection();
    }

    @Override
    protected void initData() {
        // A reload always drops this page's previous selection, so items kept from an earlier load do not
        // stay selected.
        if (listSelect.size() != 3) {
            reSetListSelect();
        } else {
            listSelect.get(pageType).clear();
        }

        // Any size other than three, including the empty list present before loading, clears the
        // grid and shows the empty state.
        if (datas.size() == 0 || datas.size() != 3) {
            mAdapter.setNewData(new ArrayList<>());
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            return;
        }

        List<XPhoto> list = datas.get(pageType);

        if (list.isEmpty()) {
            mAdapter.setNewData(new ArrayList<>());
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            // The adapter gets this page's live selection list, which was just cleared above.
            mAdapter.setListSelect(listSelect.get(pageType));
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            mAdapter.setNewData(list);
        }
    }

    /**
     * Updates the shared selection, the row's check icon and mask, then posts whether the page is
     * fully selected; with 12 rows and 12 selected, the event carries true.
     */
    private void setSelected(final CMViewHolder holder, final XPhoto xPhoto, int index,
                             boolean isSelected) {
        if (isSelected) {
            // Nothing is checked for an existing entry here; both callers pass a state that
            // differs from the current one, so no duplicate is added.
            listSelect.get(pageType).add(xPhoto);
        } else {
            listSelect.get(pageType).remove(xPhoto);
        }
        ((ImageView) holder.getView(R.id.img_select)).setSelected(isSelected);
        holder.setVisible(R.id.img_item_mask, isSelected);
        mAdapter.setListSelect(listSelect.get(pageType));
        EventBus.getDefault()
                .post(new ListSelectEvent(listSelect.get(pageType).size() == mAdapter.getData().size()));
    }

    private OnItemClickListener onPhotoItemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(final BaseQuickAdapter adapter, final View v, final int index) {
            // Any failure while finding the holder or item is logged and the tap does nothing.
            try {
                CMViewHolder holder = (CMViewHolder) recy.getChildViewHolder(v);
                XPhoto xPhoto = mAdapter.getItem(index);
                // Membership uses List.contains, so it follows XPhoto.equals.
                boolean isSelected = listSelect.get(pageType).contains(xPhoto);
                setSelected(holder, xPhoto, index, !isSelected);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
            super.onItemLongClick(adapter, view, position);

            if (dragSelectionHelper != null) {
                // A long press starts a drag anchored at this row; updateSelection below then
                // applies the dragged range.
                dragSelectionHelper.startDragSelection(position, true);
            }
        }
    };

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Posts this page's all-selected state each time the page becomes visible, so listeners
        // see the state of the page now shown.
        List<XPhoto> list = listSelect.get(pageType);
        int mSize = mAdapter.getData().size();

        boolean mAll = false;
        // An empty page reports false; otherwise 0 == 0 would read as all selected.
        if (mSize != 0) {
            mAll = mSize == list.size();
        }
        EventBus.getDefault().post(new ListSelectEvent(mAll));
    }

    public static class FilesChildFragmentEvent {
    }

    /**
     * Reloads this page from datas on the main thread, clearing its selection first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilesChildFragmentEvent(FilesChildFragmentEvent event) {
        initData();
    }

    public static class SelectAllEvent {
        int pageType = 0;
        boolean isSelectAll;

        public SelectAllEvent(int pageType, boolean isSelectAll) {
            this.pageType = pageType;
            this.isSelectAll = isSelectAll;
        }
    }

    /**
     * Only the page with the matching pageType reacts, and an empty page posts nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectAllEvent(SelectAllEvent event) {
        if (event.pageType == pageType) {
            if (mAdapter.getData().isEmpty()) {
                return;
            }

            if (event.isSelectAll) {//全选
                listSelect.get(pageType).clear();
                // Select-all replaces the page's selection with every adapter row.
                listSelect.get(pageType).addAll(mAdapter.getData());
                EventBus.getDefault().post(new ListSelectEvent(true));
            } else {
                listSelect.get(pageType).clear();
                EventBus.getDefault().post(new ListSelectEvent(false));
            }
            mAdapter.setListSelect(listSelect.get(pageType));
            // A full refresh redraws every row's check state, because many rows can change at
            // once.
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void initDragSelection() {
        dragSelectionHelper = new CmDragSelectionHelper(recy, new CmDragSelectionHelper.EventCallBack() {
            //选中的item列表 只要position 即可
            public HashSet<Integer> getSelection() {
                // Reports the selected positions by scanning all rows; for rows A, B, C with B
                // selected, it returns {1}.
                HashSet<Integer> set = new HashSet<>();
                for (int i = 0; i < mAdapter.getData().size(); ++i) {
                    XPhoto object = mAdapter.getItem(i);
                    if (object == null || !listSelect.get(pageType).contains(object)) {
                        continue;
                    }
                    set.add(i);
                }
                return set;
            }

            //设置选中事件Id=position
            public void updateSelection(int start, int end, boolean isNowSelect, boolean calledFromOnStart) {
                // The range is inclusive at both ends. Rows for which getViewHolder returns null
                // are skipped and keep their state, and rows already in the wanted state are left
                // alone.
                for (int i = start; i <= end; i++) {
                    XPhoto object = mAdapter.getItem(i);
                    if (object != null) {
                        CMViewHolder viewHolder = CMViewHolder.getViewHolder(recy, i);
                        if (viewHolder != null && listSelect.get(pageType).contains(object) != isNowSelect) {
                            setSelected(viewHolder, object, i, isNowSelect);
                        }
                    }
                }
            }

            public void onActive(boolean active) {
                if (mViewPager != null) {
                    // Paging is disabled while a drag is active and enabled again when it ends.
                    mViewPager.setEnabled(!active);
                }
            }

            @Override
            public int headerCount() {
                return 0;
            }
        });

    }
}
