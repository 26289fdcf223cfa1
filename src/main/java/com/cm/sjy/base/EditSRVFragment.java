/*
 * Runs a sectioned file list that has an edit mode for picking items to act on. Loading is lazy:
 * the fragment shows a loading state and calls the subclass's onLazyInitData, and the subclass
 * hands the rows back through onLazyInitDataFinish. initView then sets up the adapter, bottom bar,
 * empty view, sticky head and drag selection. Taps, long presses and EventBus menu events all end
 * in setEditStatus or setSelected, which update the adapter and post selection count and
 * select-all events. Deselecting the last item posts an exit event, which the visible fragment
 * handles.
 */
package com.cm.sjy.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.CMBaseSectionBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.config.ListType;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.action.MenuEnterEditStatusEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.event.action.SetSelectEvent;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.remote.classification.MainExitEditEvent;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMStickyHeadHelper;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.CmDragSelectionHelper;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.CMBottomBar;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.oubowu.stickyitemdecoration.StickyHeadContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Item clicks come back through the IESItemClick callbacks, because initOnItemClickListener wraps
 * this fragment in an OnESItemClickListener. The adapter type must be an EditSectionAdapter, since
 * selection and edit state live there.
 */
public abstract class EditSRVFragment<SectionBean extends CMBaseSectionBean, ESAdapter extends EditSectionAdapter<SectionBean>> extends SRVFragment<SectionBean, CMViewHolder, ESAdapter> implements OnESItemClickListener.IESItemClick<SectionBean> {
    /**
     * 底部Bar,自带一排普通点击的Item,不带自带的Item ，可以添加自定义的Item
     */
    @ViewInject(R.id.v2_bottom_toolbar)
    protected CMBottomBar mBottomBar;

    /**
     * Pinned section header; initStickyHead does nothing if this stays null.
     */
    @ViewInject(R.id.shc)
    StickyHeadContainer container;

    /**
     * 初始化传进来的Bean
     */
    protected ClassficationBean mClassficationbean;
    /**
     * Switches between the loading, empty and content states of the list area.
     */
    @ViewInject(R.id.stateview)
    protected MultiStateView multiStateView;

    /**
     * Passed as the last argument to showMultiStateView, which chooses the state from the adapter
     * contents.
     */
    protected boolean dataIsNullShowContent = false;

    /**
     * Stays null until initDragSelection runs, so every caller checks it before starting a drag.
     */
    CmDragSelectionHelper dragSelectionHelper;

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        // The count header reference and total are reset before reloading, so the next
        // showTotalNum inflates a new header text view instead of reusing the old one.
        super.onLazyInitView(savedInstanceState);
        mTxtTotalNum = null;
        mTotalNum = 0;
        // The loading state is shown before the subclass starts fetching; onLazyInitDataFinish
        // later replaces it.
        if (isLazyInitData()) {
            multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            onLazyInitData();
        }
    }

    /**
     * Subclasses call this when their data is ready: it replaces the adapter data, lets
     * showMultiStateView pick empty or content from the new rows, then ends the refresh indicator.
     */
    protected void onLazyInitDataFinish(List<SectionBean> list) {
        mAdapter.setNewData(list);
        showMultiStateView(false);
        showRefreshFinish();
    }

    protected abstract void onLazyInitData();

    /**
     * Returning false skips both the loading state and onLazyInitData in onLazyInitView.
     */
    protected boolean isLazyInitData() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv;
    }

    @Override
    protected void initView() {
        initArguments();//初始化Fragment 参数
        super.initView();
        // All remaining steps share one try block, so an exception in any step skips every later
        // step. For example, a failing checkNotNull would leave the bottom bar, empty text and
        // drag selection uninitialised, and the exception is only logged.
        try {
            // The adapter starts outside edit mode; initBottomToolbar reads this flag to hide the
            // bar.
            mAdapter.isEdited = false;
            mAdapter.setSpanSizeLookup(getSpanSizeLookup());
            initStickyHeader(getStickyHeaderFragment());
            CheckUtils.checkNotNull(mClassficationbean);

            // Starts from an empty list; subclasses override getBottomMenuBean to add their menu
            // entries.
            initBottomToolbar(getBottomMenuBean(new ArrayList<>()));//初始化底部bar,默认添加的

            initMultiStateView();
            addStickyFooter(initStickFooter());
            if (mBottomBar != null) {
                mBottomBar.mGeneralBuryingPoint = bottomBarGeneralBuryingPoint();
            }
            if (usedStickyHead()) {
                initStickyHead();
            }
            initDragSelection();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * Default adds no footer views, so addStickyFooter returns at once.
     */
    protected View[] initStickFooter() {
        return new View[0];
    }

    public boolean bottomBarGeneralBuryingPoint() {
        return true;
    }

    /***
     * 添加自定义的 底部控件
     * @param views
     */
    protected void addStickyFooter(View... views) {
        // An empty array leaves the bar untouched. Any custom view makes the bar visible even when
        // not in edit mode.
        if (views.length <= 0) return;
        if (mBottomBar != null) {
            MethodUtils.setVisible(mBottomBar, true);
            for (View view : views) {
                mBottomBar.addCustomItem(view);
            }

        }
    }

    /**
     * Headers span the full grid row and items take one cell. With a span count of 4, a header
     * gets 4 and each item gets 1, so four items share a row. A position with no item also gets 1.
     */
    protected BaseQuickAdapter.SpanSizeLookup getSpanSizeLookup() {
        return (gridLayoutManager, position) -> {
            CMBaseSectionBean item = mAdapter.getItem(position);
            return item != null && item.isHeader ? gridLayoutManager.getSpanCount() : 1;
        };
    }

    /**
     * Default is no header fragment, so initStickyHeader loads nothing.
     */
    protected SupportFragment getStickyHeaderFragment() {
        return null;
    }

    //粘性Header
    private void initStickyHeader(SupportFragment fragment) {
        if (fragment != null) {
            // Loads the fragment into the fragment_header_stub container.
            loadRootFragment(R.id.fragment_header_stub, fragment, false, false);
        }
    }

    /***
     * 初始化Fragment参数
     */
    protected void initArguments() {
        // getArguments() must be non-null here. If the key is missing, mClassficationbean keeps
        // its previous value.
        Serializable result = getArguments().getSerializable("getFileListFromClassType");
        if (result != null) {
            mClassficationbean = (ClassficationBean) result;
        }
    }

    /***
     * 初始化底部Bar
     * @param list 底部菜单
     */
    protected void initBottomToolbar(List<BottomMenuBean> list) {
        if (mBottomBar != null) {
            try {
                // Menu item taps go to the extend listener, while other bar clicks go to
                // onBottomClick. The bar is shown only while the adapter is in edit mode.
                mBottomBar.initBottomToolbar(list, getExtendBottomBarItemClickListener());
                mBottomBar.mOnBottomBarClick = this::onBottomClick;
                MethodUtils.setVisible(mBottomBar, mAdapter.isEdited);
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }

    /***
     * 自定义底部Bar ,子类可以设置自定义的点击
     */
    protected OnItemClickListener getExtendBottomBarItemClickListener() {
        // Casts the tapped adapter item to BottomMenuBean and hands it to the bottomMenuAction
        // hook, which does nothing by default.
        return new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                bottomMenuAction((BottomMenuBean) adapter.getItem(position));
            }
        };
    }

    protected void bottomMenuAction(BottomMenuBean item) {
    }

    protected void onBottomClick(View view, int id) {

    }

    /**
     * 列表Item的点击
     */
    @Override
    protected OnItemClickListener initOnItemClickListener() {
        // The wrapper dispatches raw adapter clicks to the matching onItem* method of this
        // fragment.
        return new OnESItemClickListener<>(this);
    }

    /**************************** 在发现 点击事件中添加 ***************************/

    protected void onBottomClickToBottomMenuBean(View view, BottomMenuBeanBack bottomMenuBeanBack) {
        // Only a BottomMenuBean stored as the view tag reaches the callback. Other tags, a null
        // tag or a null callback do nothing, and any Throwable is printed rather than thrown.
        try {
            Object object = view.getTag();
            if (object != null && object instanceof BottomMenuBean) {
                if (bottomMenuBeanBack != null) {
                    bottomMenuBeanBack.onBottomMenuBean(((BottomMenuBean) object));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> menuBeans) {
        return menuBeans;
    }

    public interface BottomMenuBeanBack {
        void onBottomMenuBean(BottomMenuBean bean);
    }

    /*******
     * 标识view 是否为 多行布局
     * @return
     */
    private boolean isListTypeGrid() {
        // Grid layouts are the two column modes grid$3 and grid$4; other column values count as
        // list layout.
        return getClassBean().column == ListType.grid$3 || getClassBean().column == ListType.grid$4;
    }

    /**
     * 设置点击的Item , 选择状态,点击header 不生效
     *
     * @param adapter
     * @param position
     * @param sectionBean
     */
    private void setSelected(EditSectionAdapter<SectionBean> adapter, int position, SectionBean sectionBean, CMViewHolder cmViewHolder, boolean isSelected, boolean setNumOrAll) {
        // Header rows are never selected. In a grid layout, an item whose sectionIndex is 15 is
        // also ignored while not in edit mode.
        if (!sectionBean.isHeader) {
            if (isListTypeGrid() && sectionBean.sectionIndex == 15) {
                if (!adapter.isEdited) {
                    LogUtils.i("\u662f\u5934\u90e8,\u53ef\u4ee5\u9009\u4e2d");
                    return;
                }
            }
            LogUtil.i("position-->" + position + ";" + isSelected);
            // The adapter records the state and refreshes the bound holder. Count and select-all
            // events are posted only when setNumOrAll is true, so drag selection can pass false
            // and post once after its loop.
            adapter.setSelectedRefresh(cmViewHolder, position, isSelected);
            if (setNumOrAll) {
                showSelectedNum(adapter.getSelectedNum());
                showSelectAll(adapter.isSelectedAll());
            }
            // The section header checkbox is refreshed to match its items. Edit mode may then
            // close if this was a deselection that left nothing selected.
            adapter.refreshHeaderSelect(mRecyclerView, sectionBean.sectionId, position);
            checkIsEidtStatusColse(isSelected);
        } else {
            LogUtils.i("\u662f\u5934\u90e8,\u53ef\u4ee5\u9009\u4e2d");
        }
    }

    /**
     * Every call through this overload posts the count and select-all events.
     */
    protected void setSelected(EditSectionAdapter<SectionBean> adapter, int position, SectionBean sectionBean, CMViewHolder cmViewHolder, boolean isSelected) {
        setSelected(adapter, position, sectionBean, cmViewHolder, isSelected, true);
    }

    @Override
    public void onItemEditClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {
        // Exceptions from subclass click handling are logged so a tap never crashes the list.
        try {
            onItemClick(adapter, view, position, data);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * Taps on any of the three right-side controls enter edit mode and select the row; every other
     * view is treated as a normal item click.
     */
    protected void onItemViewRightClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {
        switch (view.getId()) {
            case R.id.item_check_right:
            case R.id.view_right:
            case R.id.layout_right:
                setEditStatus(adapter, position, data);
                break;
            default:
                onItemClick(adapter, view, position, data);
                break;
        }
    }

    protected void setEditStatus(EditSectionAdapter<SectionBean> adapter, int position, SectionBean data) {
        // Headers never start edit mode.
        if (data.isHeader) {
            LogUtils.i("\u662f\u5934\u90e8,\u4e0d\u53ef\u8fdb\u5165\u7f16\u8f91\u72b6\u6001");
            return;
        }
        // Edit mode is entered first, so the selection below is made with isEdited already true.
        setEditStatus(true);
        // A grid item whose sectionIndex is 15 turns on edit mode but is not selected.
        if (isListTypeGrid() && data.sectionIndex == 15) {
            return;
        }
        CMViewHolder cmViewHolder = CMViewHolder.getViewHolder(mRecyclerView, position);
        setSelected(adapter, position, data, cmViewHolder, true);
    }


    @Override
    public void onItemHeaderEditClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {
    }

    @Override
    public void onItemEditLongClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {
        // A long press in edit mode starts a drag selection from the pressed position.
        if (null != dragSelectionHelper)
            dragSelectionHelper.startDragSelection(position, true);
    }

    /**
     * 编辑状态下 点击头部
     *
     * @param adapter
     * @param view
     * @param position
     * @param data
     */
    @Override
    public void onItemHeaderEditChildClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {
        // The header checkbox toggles the whole section. Passing the section's new all-selected
        // state lets edit mode close when clearing the section leaves nothing selected anywhere.
        switch (view.getId()) {
            case R.id.cb_head_selected:
                setSelectedAll(data.sectionId);
                adapter.refreshHeaderSelect(mRecyclerView, data.sectionId, position);
                checkIsEidtStatusColse(mAdapter.isSelectedAll(data.sectionId));
                break;
        }
    }

    /**
     * 点击事件
     *
     * @param adapter
     * @param view
     * @param position
     * @param data
     */
    @Override
    public void onItemEditChildClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {
        // The check controls always toggle the row. A tap on the whole item toggles only in edit
        // mode, and a thumbnail tap toggles only in edit mode with a grid layout. The view holder
        // is looked up at position plus getHeaderCount() because RecyclerView positions include
        // adapter header views. For example, with one header view, data position 3 is RecyclerView
        // position 4.
        switch (view.getId()) {
            case R.id.item_check_right:
            case R.id.view_right:
            case R.id.layout_right:
            case R.id.img_select:
            case R.id.cb_selected:
                CMViewHolder cmViewHolder = CMViewHolder.getViewHolder(mRecyclerView, getHeaderCount() + position);
                setSelected(mAdapter, position, data, cmViewHolder, !mAdapter.isSelected(data));
                break;
            case R.id.layout_file_item:
            case R.id.file_tab_grid_item_mian_layout:
                if (adapter.isEdited) {
                    cmViewHolder = CMViewHolder.getViewHolder(mRecyclerView, getHeaderCount() + position);
                    setSelected(mAdapter, position, data, cmViewHolder, !mAdapter.isSelected(data));
                }
                break;
            case R.id.img_thumb:
                if (adapter.isEdited && isListTypeGrid()) {
                    cmViewHolder = CMViewHolder.getViewHolder(mRecyclerView, getHeaderCount() + position);
                    setSelected(mAdapter, position, data, cmViewHolder, !mAdapter.isSelected(data));
                }
                break;
            default:
                onItemClick(adapter, view, position, data);
                break;
        }
    }


    /**
     * Counts the views inside the adapter's header layout, or 0 when there is no adapter or no
     * header layout.
     */
    protected int getHeaderCount() {
        return mAdapter != null && mAdapter.getHeaderLayout() != null ? mAdapter.getHeaderLayout().getChildCount() : 0;
    }

    @Override
    public void onItemEditChildLongClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {
        if (null != dragSelectionHelper)
            dragSelectionHelper.startDragSelection(position, true);
    }

    @Override
    public void onItemChildLongClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {
        // After a 100 ms delay, the enter event is posted before the select event.
        // onSetSelectEvent ignores the select event unless edit mode is already on, so this order
        // matters.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new MenuEnterEditStatusEvent());
                EventBus.getDefault().post(new SetSelectEvent(position));
            }
        }, 100);


    }


    /**
     * Toggles everything. If all rows were selected they are cleared; otherwise all are selected,
     * so the posted select-all flag is the inverse of the earlier state.
     */
    protected void setSelectedAll() {
        boolean isAll = mAdapter.isSelectedAll();
        if (isAll) {
            mAdapter.clearAllSelected();
        } else {
            mAdapter.selectAll();
        }
        showSelectAll(!isAll);
        showSelectedNum(mAdapter.getSelectedNum());
    }

    /**
     * Toggles one section only, so the overall select-all flag is read back from the adapter
     * because other sections may still be partly selected.
     */
    protected void setSelectedAll(int sectionID) {
        boolean isAll = mAdapter.isSelectedAll(sectionID);
        if (isAll) {
            mAdapter.clearAllSelected(sectionID);
        } else {
            mAdapter.selectAll(sectionID);
        }
        showSelectAll(mAdapter.isSelectedAll());
        showSelectedNum(mAdapter.getSelectedNum());
    }

    protected void clearSelectedAll() {
        mAdapter.clearAllSelected();
        showSelectAll(false);
        showSelectedNum(0);
    }

    /**
     * Same as clearSelectedAll but uses the adapter's clear method that skips the list refresh.
     */
    protected void clearSelectedAllNoRefresh() {
        mAdapter.clearAllSelectedNoRefesh();
        showSelectAll(false);
        showSelectedNum(0);
    }

    protected void showSelectAll(boolean isAll) {
        EventBus.getDefault().post(new SelectAllEvent(isAll));
    }

    /**
     * Bottom bar actions are enabled only when at least one item is selected. For example, a count
     * of 0 disables them and a count of 2 enables them.
     */
    protected void showSelectedNum(int num) {
        EventBus.getDefault().post(new SelectedNumChangeEvent(num));
        if (mBottomBar != null) {
            mBottomBar.setItemEnable(num > 0);
        }
    }


    protected void setEditStatus(boolean editType) {
        // The static MainActivity.isEdit flag mirrors the adapter flag. On exit, a zero count and
        // not-all are posted so listeners reset their selection display.
        mAdapter.setEdited(editType);
        MainActivity.isEdit = editType;
        if (editType) {
            onEnterEditStatus();
        } else {
            showSelectAll(false);
            showSelectedNum(0);
            onExitEditStatus();
        }
        if (mBottomBar != null) {
            MethodUtils.setVisible(mBottomBar, mAdapter.isEdited);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitEditEvent(MainExitEditEvent exitEditEvent) {
        setEditStatus(false);
    }

    @Override
    public void onItemLongClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {
        // Posts the same pair as onItemChildLongClick, but without the delay.
        EventBus.getDefault().post(new MenuEnterEditStatusEvent());
        EventBus.getDefault().post(new SetSelectEvent(position));
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {

    }

    @Override
    public void onItemClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean bean) {

    }

    @Override
    public void onItemHeaderLongClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {

    }

    @Override
    public void onItemHeaderEditLongClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {

    }

    @Override
    public void onItemHeaderEditChildLongClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {

    }

    @Override
    public void onItemHeaderChildLongClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {

    }

    @Override
    public void onItemHeaderClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {

    }

    @Override
    public void onItemHeaderChildClick(EditSectionAdapter<SectionBean> adapter, View view, int position, SectionBean data) {

    }


    protected void onExitEditStatus() {
        // Subclasses that override these hooks must call super, or the toolbar visibility event is
        // not posted.
        EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
    }

    protected void onEnterEditStatus() {
        EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
    }

    /**************************** 空布局 处理 ***************************/
    private void initMultiStateView() {
        // Only the empty-state text is prepared here; images and click text are set through the
        // helpers below.
        initEmptyContent();
    }


    protected void setEmptyViewNoCenter(int ab) {
        if (multiStateView != null) multiStateView.setEmptyViewNoCenter(ab);
    }

    protected void setMultiStateViewbgRes(int resID) {
        if (multiStateView != null) multiStateView.setBackgroundRes(resID);
    }


    /***
     *  文件列表为空的Emptyview 文字
     */
    protected void initEmptyContent() {
        try {
            // A class name of up to 3 characters is put into the empty tip as is, and a longer one
            // is replaced by the string_data resource. For example, a 4-character name uses the
            // generic word. A null or empty name uses list_empty_content, and a null
            // mClassficationbean throws and is logged with no text set.
            String sourceStr = mClassficationbean.getClassficationName();
            if (!StringUtils.isEmptyOrNull(sourceStr)) {
                String ww = sourceStr;
                if (sourceStr.length() > 3) {
                    ww = getString(R.string.string_data);
                }
                multiStateView.setEmptyViewContent(
                        String.format(MethodUtils.getString(R.string.multisateview_empty_tip), ww, ""));
            } else {
                multiStateView.setEmptyViewContent(MethodUtils.getString(R.string.list_empty_content));
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 根据 Empty类型,设置需要展示的内容
     *
     * @param imgP
     * @param contentP
     * @param clickP
     */
    protected void setEmptyViewContent(int imgP, int contentP, int clickP, View.OnClickListener onClickListener) {
        if (multiStateView != null) {
            multiStateView.setEmptyViewImg(imgP);
            multiStateView.setEmptyViewContent(MethodUtils.getString(contentP));
            // A clickP of -1 means no click text, but the listener is still passed to the view.
            if (clickP == -1) {
                multiStateView.setEmptyViewClickContent("", onClickListener);
            } else
                multiStateView.setEmptyViewClickContent(MethodUtils.getString(clickP), onClickListener);
        }
    }

    protected void setEmptyImg(int img) {
        try {
            multiStateView.setEmptyViewImg(img);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    protected void setEmptyContent(String str) {
        try {
            multiStateView.setEmptyViewContent(str);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    /**
     * The optional boolean flags are forwarded unchanged to MultiStateView.
     */
    protected void setEmptyStateAndContentOnce(int state, String content, boolean... is) {
        try {
            multiStateView.setEmptyStateAndContentOnce(state, content, is);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    protected void setEmptyTextClick(String str, View.OnClickListener onClickListener) {
        try {
            multiStateView.setEmptyViewClickContent(str, onClickListener);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    protected void setLoading(String content) {
        // The text is set before the switch to the loading state, so it shows on the first frame.
        multiStateView.setLoadingViewContent(content);
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
    }

    /****
     * 显示空布局
     */
    protected void showMultiStateView(boolean hasNetWork) {
        // Delegates to the inherited overload with this fragment's view, adapter, no-disk flag and
        // dataIsNullShowContent.
        showMultiStateView(hasNetWork, multiStateView, mAdapter, getShowNoDiskContent(), dataIsNullShowContent);
    }


    /**
     * 是否显示无硬盘的内容
     */
    protected boolean getShowNoDiskContent() {
        // True only when WorkApp.isNotFirstDevice() is true and CMDeviceUtils.isCMM() is false.
        return WorkApp.isNotFirstDevice() && !CMDeviceUtils.isCMM();
    }

    @Override
    public boolean onBackPressedSupport() {
        // In edit mode, back leaves edit mode and consumes the press instead of closing the
        // fragment.
        if (mAdapter.isEdited) {
            setEditStatus(false);
            return true;
        }
        return super.onBackPressedSupport();
    }


    /**************************** 头部 处理 文件Fragment 默认实现头部数量显示 ***************************/
    public int mTotalNum;
    /**
     * The count header text view; it is null whenever the count header is not in the adapter.
     */
    private TextView mTxtTotalNum;
    /**
     * A replacement header, either set by a subclass or inflated as a placeholder. Once it is
     * non-null, showTotalNum always uses the first branch and ignores strId.
     */
    private View otherHeadView;

    protected boolean addTotalHeaderView() {
        return true;
    }

    /**
     * Keeps the list header in step with totalNum. With otherHeadView set, that view is removed at
     * zero or less and added back at a positive count. Without it, the count text view is removed
     * at zero or less, or created and filled with strId formatted with totalNum, so the resource
     * must accept one integer argument.
     */
    protected void showTotalNum(int strId, int totalNum) {
        mTotalNum = totalNum;
        if (null != otherHeadView) {
            if (totalNum <= 0) {
                if (mAdapter.getHeaderLayout() != null) {
                    mAdapter.removeHeaderView(otherHeadView);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (mAdapter.getHeaderLayout() == null) {
                    mAdapter.addHeaderView(otherHeadView);
                    mAdapter.notifyDataSetChanged();
                } else if (!otherHeadView.equals(mAdapter.getHeaderLayout().getChildAt(0))) {
                    // The header layout holds some other view first, so it is emptied. The view is
                    // detached from an old LinearLayout parent because a view can have only one
                    // parent, then it is added again.
                    mAdapter.getHeaderLayout().removeAllViews();
                    ViewParent viewParent = otherHeadView.getParent();
                    if (viewParent instanceof LinearLayout) {
                        ((LinearLayout) viewParent).removeView(otherHeadView);
                    }
                    mAdapter.addHeaderView(otherHeadView);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (totalNum <= 0) {
                if (mTxtTotalNum != null) {
                    mAdapter.removeHeaderView(mTxtTotalNum);
                    mAdapter.notifyDataSetChanged();
                    mTxtTotalNum = null;
                }
                LogUtils.i("\u9690\u85cfheader,\u4e0d\u663e\u793a\u7edf\u8ba1");
                return;
            }
            // When subclasses turn off the count header, a placeholder is inflated once and stored
            // in otherHeadView, so later calls take the first branch.
            if (!addTotalHeaderView()) {
                if (otherHeadView == null) {
                    otherHeadView = inflate(R.layout.item_satefybox_main_headview_empty);
                    mAdapter.addHeaderView(otherHeadView);
                    mAdapter.notifyDataSetChanged();
                }
                return;
            }
            if (mTxtTotalNum == null) {
                mTxtTotalNum = (TextView) inflate(R.layout.item_section_users_auth);
                mAdapter.addHeaderView(mTxtTotalNum);
                mAdapter.notifyDataSetChanged();
            }
            String sb = String.format(getStr(strId), totalNum);
            mTxtTotalNum.setText(sb);
            LogUtils.i("\u663e\u793a\u5934\u90e8,totalNum =  " + totalNum);
        }
    }

    /**
     * Returning false stops checkIsEidtStatusColse from ever posting an exit event.
     */
    public boolean openCheckIsEidtStatusClose() {
        return true;
    }

    /**
     * Must be set before showTotalNum to take effect; otherwise the count text header is used.
     */
    protected void setOtherHeadView(View otherHeadView) {
        this.otherHeadView = otherHeadView;
    }

    protected void setMenuEnable(BottomMenuBean item, boolean enable) {
        // Only the bean's flag changes here; a null item is ignored and the bar is not refreshed.
        if (item != null) {
            item.enable = enable;
        }
    }

    /**************************** 消费 事件 ***************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSelectAll(MenuSelectAllEvent event) {
        try {
            // These menu events are global on the bus, so fragments that are not visible ignore
            // them and only the one on screen reacts.
            if (!isSupportVisible()) {
                LogUtils.i("\u4e0d\u53ef\u89c1,\u4e0d\u6d88\u8d39\u4e8b\u4ef6");
                return;
            }
            boolean isSelecteAll = mAdapter.isSelectedAll();
            if (isSelecteAll) {
                mAdapter.clearAllSelected();
            } else {
                mAdapter.selectAll();
            }
            showSelectedNum(mAdapter.getSelectedNum());
            showSelectAll(!isSelecteAll);
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("\u4e0d\u53ef\u89c1,\u4e0d\u6d88\u8d39\u4e8b\u4ef6");
                return;
            }
            setEditStatus(false);
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuEnterEditStatus(MenuEnterEditStatusEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("\u4e0d\u53ef\u89c1,\u4e0d\u6d88\u8d39\u4e8b\u4ef6");
                return;
            }
            // Already in edit mode: any stored SetSelectEvent is removed and the counts are left
            // as they are.
            if (mAdapter.isEdited) {
                EventBus.getDefault().removeStickyEvent(SetSelectEvent.class);
                return;
            }
            // Entering edit mode posts a zero count and not-all, so the toolbar starts empty.
            setEditStatus(true);
            showSelectedNum(0);
            showSelectAll(false);
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSetSelectEvent(SetSelectEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("\u4e0d\u53ef\u89c1,\u4e0d\u6d88\u8d39\u4e8b\u4ef6");
                return;
            }
            // Because this subscription is sticky, a stored event is also delivered when the
            // fragment registers. It is used only in edit mode, and then removed so it is not
            // delivered again.
            if (!mAdapter.isEdited) return;
            EventBus.getDefault().removeStickyEvent(SetSelectEvent.class);
            int position = event.position;
            // The event position is used directly as the RecyclerView position, with no header
            // offset added.
            CMViewHolder cmViewHolder = CMViewHolder.getViewHolder(mRecyclerView, position);
            setSelected(mAdapter, position, mAdapter.getItem(position), cmViewHolder, true);
            if (null != dragSelectionHelper)
                dragSelectionHelper.startDragSelection(event.position, false);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    protected void checkIsEidtStatusColse(boolean isSelect) {
        if (!openCheckIsEidtStatusClose()) return;
        // Edit mode closes only after a deselection leaves nothing selected. For example,
        // unticking the last item gives a count of 0 and posts the exit event, while selecting an
        // item never does.
        if (!isSelect && mAdapter.getSelectedNum() <= 0) {
            EventBus.getDefault().post(new MenuExitEditStatusEvent());
        }
    }

    /**************************** sticky header ***************************/
    /**
     * 是否使用固定头部
     *
     * @return
     */
    public boolean usedStickyHead() {
        // Default is false, so initView never calls initStickyHead.
        return false;
    }

    private int mStickyPosition = 0;

    public void initStickyHead() {
        // The pinned header shows only the section title, so its count and checkbox stay hidden.
        if (null == container) return;
        TextView textView = container.findViewById(R.id.txt_time);
        TextView txt_num = container.findViewById(R.id.txt_num);
        ImageView cb_head_selected = container.findViewById(R.id.cb_head_selected);
        cb_head_selected.setVisibility(View.GONE);
        txt_num.setVisibility(View.GONE);
        new CMStickyHeadHelper(container).init(mRecyclerView, mAdapter, null, new StickyHeadContainer.DataCallback() {
            @Override
            public void onDataChange(int pos) {
                // Each time the pinned section changes, the title is copied from the data entry at
                // pos when it is a BaseFileSection; other entry types leave the title unchanged.
                mStickyPosition = pos;
                Object object = mAdapter.getData().get(pos);
                if (object instanceof BaseFileSection) {
                    BaseFileSection baseFileSection = (BaseFileSection) object;
                    textView.setText(baseFileSection.header);
                    txt_num.setVisibility(View.GONE);
                    cb_head_selected.setVisibility(View.GONE);
                }
            }
        });
    }

    /**************************** 框选模式 ***************************/
    protected void initDragSelection() {
        // Wires drag selection to the adapter. The helper reads the current selection, applies
        // range changes, is told when dragging starts or stops, and learns the header offset.
        dragSelectionHelper = new CmDragSelectionHelper(mRecyclerView, new CmDragSelectionHelper.EventCallBack() {


            @Override
            public HashSet<Integer> getSelection() {
                // Collects the data positions of selected non-header rows; these positions do not
                // include adapter header views.
                HashSet<Integer> set = new HashSet<>();
                // iterate through all the items of the adapter
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    CMBaseSectionBean itemView = mAdapter.getItem(i);
                    if (null != itemView) {
                        if (!itemView.isHeader) {
                            //itemview被选中的话 加到set里面
                            if (mAdapter.isSelected(itemView)) {
                                set.add(i); // add view to the list
                            }
                        }
                    }
                }
                return set;
            }

            @Override
            public void updateSelection(int start, int end, boolean newSelectionState, boolean isDeSelectOther) {
                // The range is inclusive and headers are skipped. Events are suppressed per row
                // and posted once after the loop, for example a single count event after dragging
                // over rows 2 to 9.
                for (int i = start; i <= end; i++) {
                    CMBaseSectionBean sectionBean = mAdapter.getItem(i);
                    if (sectionBean != null && !sectionBean.isHeader) {
                        CMViewHolder cmViewHolder = CMViewHolder.getViewHolder(mRecyclerView, i + getHeaderCount());
                        setSelected(mAdapter, i, (SectionBean) sectionBean, cmViewHolder, newSelectionState, false);
                        reloadState(i, (SectionBean) sectionBean, 0);
                    }
                }
                showSelectedNum(mAdapter.getSelectedNum());
                showSelectAll(mAdapter.isSelectedAll());
            }

            @Override
            public void onActive(boolean active) {
                // While a drag is active, pull-to-refresh and load-more are off. When it ends,
                // refresh goes back to isRefreshEnabled() and load-more is turned on again.
                mSwipeLayout.setEnabled(active ? false : isRefreshEnabled());
                mAdapter.setEnableLoadMore(!active);
            }

            @Override
            public int headerCount() {
                return getHeaderCount();
            }

            public void reloadState(int position, SectionBean sectionBean, int times) {
                // Re-applies the adapter's current state to whatever holder is bound at the
                // position, looked up fresh each time, so a row bound after the drag still shows
                // its state. Calls with times 0 to 3 each schedule one run 300 ms later, so there
                // are four runs over about 1.2 s and the call with times 4 stops.
                if (times > 3) return;
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CMViewHolder cmViewHolder = CMViewHolder.getViewHolder(mRecyclerView, position + getHeaderCount());
                        setSelected(mAdapter, position, sectionBean, cmViewHolder, mAdapter.isSelected(sectionBean), false);
                        reloadState(position, sectionBean, times + 1);
                    }
                }, 300);
            }
        });
    }
}
