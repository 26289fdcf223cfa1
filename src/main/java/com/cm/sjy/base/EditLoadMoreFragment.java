/*
 * Adds an edit mode to a load-more list. A bottom toolbar is built from getBottomMenuBean, and its
 * clicks reach bottomMenuAction. EventBus handlers leave edit mode or toggle select-all. An
 * EditToolbarVisibleEvent shows or hides the bar and sets the adapter's edit state, which clears
 * the selection. The handlers return early while the fragment is not visible, so only the visible
 * page reacts to a shared menu event.
 */
package com.cm.sjy.base;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.CMBottomBar;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;

/**
 * 可管理编辑状态的 带刷新或加载更多的 RV
 * 编辑状态下,增加底部编辑工具栏(如删除,收藏等.),显示选中数量(可选),显示全选按钮
 */
public class EditLoadMoreFragment<T extends EditLoadMoreBaseQuickAdapter> extends LoadMoreFragment<T> implements BaseQuickAdapter.RequestLoadMoreListener {


    @ViewInject(R.id.v2_bottom_toolbar)
    protected CMBottomBar mBottomBar;

    @Override
    protected void initView() {
        super.initView();
        // Subclasses fill the empty list with their buttons; by default the bar has none.
        List<BottomMenuBean> list = getBottomMenuBean(new ArrayList<>());
        initBottomToolbar(list);
    }

    private void initBottomToolbar(List<BottomMenuBean> items) {
        try {
            // Errors while building the bar are logged, not thrown, so initView still finishes.
            mBottomBar.initBottomToolbar(items, null);
            mBottomBar.mOnBottomBarClick = this::onBottomClick;
        } catch (Throwable throwable) {
            LogUtils.e(throwable.toString());
        }
    }

    void onBottomClick(View v, int position) {
        // Quick repeat taps on the same view id are dropped.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        try {
            Object obj = v.getTag();
            // The tapped view's tag must hold its BottomMenuBean; other tags are ignored.
            if (obj != null && obj instanceof BottomMenuBean) {
                BottomMenuBean bottomMenuBean = (BottomMenuBean) obj;
                bottomMenuAction(bottomMenuBean);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    protected void bottomMenuAction(BottomMenuBean bottomMenuBean) {

    }

    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
        return list;
    }

    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent editToolbarVisibleEvent) {
        super.setEditToolbarVisible(editToolbarVisibleEvent);
        // Shows or hides the bar, and the adapter clears its selection whether edit mode is
        // entered or left.
        MethodUtils.setVisible(mBottomBar, editToolbarVisibleEvent.isVisible);
        ((EditLoadMoreBaseQuickAdapter) mAdapter).setEditState(editToolbarVisibleEvent.isVisible);
    }

    /**
     * 退出编辑状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            // Leaving edit mode is posted as a hidden-toolbar event, so each subscriber to that
            // event applies the change.
            EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
        } catch (Throwable throwable) {
            LogUtils.e(throwable.toString());
        }
    }

    /**
     * 全选
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSelectAll(MenuSelectAllEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            // Toggles the selection: with 5 items and 2 selected, isSelectedAll is false, so all 5
            // are selected and the count event carries 5. With all selected, the list is cleared
            // and the count is 0.
            boolean selectAll = ((EditLoadMoreBaseQuickAdapter) mAdapter).isSelectedAll();
            ((EditLoadMoreBaseQuickAdapter) mAdapter).setSelectAll(!selectAll);
            EventBus.getDefault().post(new SelectedNumChangeEvent(selectAll ? 0 : ((EditLoadMoreBaseQuickAdapter) mAdapter).getData().size()));
            EventBus.getDefault().post(new SelectAllEvent(!selectAll));
            LogUtils.i(event.toString());
        } catch (Throwable throwable) {
            LogUtils.e(throwable.toString());
        }
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each item, the first included, gets a dp16 gap above it.
                outRect.top = getDimen(R.dimen.dp16);
            }
        };
    }


}
