/*
 * Lists the user's contact backup records page by page, restores one when a row's child view is
 * tapped, and deletes selected records in an edit mode. Edit mode is driven through EventBus: the
 * menu posts EditToolbarVisibleEvent, and setEditToolbarVisible switches the bottom bar, header
 * and adapter state. Select-all and exit-edit events are handled only while this fragment is
 * visible. After a delete, refreshPage trims the list and leaves edit mode, and restoreResult
 * reloads the list from the first page.
 */
package com.cm.sjy.ui.backup.contact;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.ui.backup.contact.adapter.ContactBakDataAdapter;
import com.cm.sjy.ui.backup.contact.cp.CMainCon;
import com.cm.sjy.ui.backup.contact.cp.CRecordPresenter;
import com.cm.sjy.utils.CMDeviceUtils;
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

public class CRecordListFm extends LoadMoreFragment<ContactBakDataAdapter> implements CMainCon.RecoedView {

    /**
     * Set by newInstance or, when null, by getData before it is used.
     */
    private CMainCon.RecordPresenter mPresenter;
    @ViewInject(R.id.contact_device_num)
    TextView contact_device_num;
    @ViewInject(R.id.tips)
    TextView tips;
    protected @ViewInject(R.id.v2_bottom_toolbar)
    CMBottomBar mBottomBar;
    @ViewInject(R.id.top_view)
    ConstraintLayout top_view;
    /**
     * Returned by getMainView; more than one child here makes onKeyDownChild swallow the back key.
     */
    @ViewInject(R.id.mainView)
    RelativeLayout mainView;

    public static CRecordListFm newInstance() {
        Bundle bundle = new Bundle();
        CRecordListFm fragment = new CRecordListFm();
        fragment.setPresenter(new CRecordPresenter(fragment));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public RelativeLayout getMainView() {
        return mainView;
    }

    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mainView.getChildCount() == 1) {
                return super.onKeyDownChild(keyCode, event);
            } else {
                return true;
            }
        }
        return super.onKeyDownChild(keyCode, event);
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string._get_bak_data_title_tip);
        List<BottomMenuBean> menuBeans = new ArrayList<>();
        // getBottomMenuBean is protected so a subclass can extend the bar; here it adds only the
        // delete entry.
        menuBeans = getBottomMenuBean(menuBeans);
        initBottomToolbar(menuBeans);
    }

    @Override
    protected void getData() {
        super.getData();
        if (mPresenter == null) {
            setPresenter(new CRecordPresenter(this));
        }
        mPresenter.start();
        // The local contact count is read right after start and shown as text, not as a resource
        // id.
        contact_device_num.setText("" + mPresenter.getContactCount());
    }

    @Override
    protected void calToalPage(int size) {
        // A full page suggests more data, so one more page is allowed; e.g. with a page size of
        // 20, 20 rows raise totalPage and 12 rows leave it, ending paging.
        if (size >= pageSize) {
            totalPage++;
        }
    }

    @Override
    protected ContactBakDataAdapter initAdapter() {
        ContactBakDataAdapter adapter = new ContactBakDataAdapter(new ArrayList<>());
        // A tap on a row's child view restores that record, after the double-tap guard and the
        // device check pass.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (ViewClickUtil.isFastDoubleClick(view.getId())) {
                    return;
                }
                if (!CMDeviceUtils.checkDeviceCanUsed(context)) return;
                MethodUtils.onUMengEvent(getContext(), "EVENT_331");
                mPresenter.reSetRecord(context, mAdapter.getItem(position), (BaseSupportActivity) getActivity());
            }
        });
        return adapter;
    }

    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent event) {
        // Edit mode shows the bottom bar, hides the tips and header, and switches the adapter's
        // selection state; leaving it reverses each.
        super.setEditToolbarVisible(event);
        MethodUtils.setVisible(mBottomBar, event.isVisible);
        MethodUtils.setVisible(tips, !event.isVisible);
        MethodUtils.setVisible(top_view, !event.isVisible);
        mAdapter.setEditState(event.isVisible);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent event) {
        try {
            // A hidden instance ignores the event so only the visible screen leaves edit mode; any
            // exception is logged rather than thrown.
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSelectAll(MenuSelectAllEvent event) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            // Toggles selection: if all rows are selected they are cleared and 0 is posted,
            // otherwise all are selected and the row count is posted, e.g. 5 rows with one
            // unselected gives 5.
            boolean isSelectedAll = mAdapter.isSelectedAll();
            mAdapter.setSelectAll(!isSelectedAll);
            EventBus.getDefault().post(new SelectedNumChangeEvent(isSelectedAll ? 0 : mAdapter.getData().size()));
            EventBus.getDefault().post(new SelectAllEvent(!isSelectedAll));
            LogUtils.i(event.toString());
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void setPresenter(CMainCon.RecordPresenter mainPresenter) {
        mPresenter = mainPresenter;
    }

    @Override
    public void setRecordList() {

    }

    @Override
    public int pageNo() {
        return pageNo;
    }

    @Override
    public void refreshPage(boolean ischild) {
        // When ischild is true the selected rows are removed locally, and an emptied list triggers
        // a full refresh so the next page can load.
        if (ischild) {
            mAdapter.getData().removeAll(mAdapter.getSelect());
            if (mAdapter.getData().isEmpty()) {
                onRefresh();
            }

        }
        // Always leaves edit mode; onMenuExitEditStatusEvent turns this into
        // EditToolbarVisibleEvent(false) while visible.
        EventBus.getDefault().post(new MenuExitEditStatusEvent());
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_contact_record;
    }

    @Override
    public void restoreResult() {
        onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Repeated taps on the same menu item are consumed without action.
        if (ViewClickUtil.isFastDoubleClick(item.getItemId())) {
            return true;
        }
        if (item.getItemId() == R.id.cmtoolbar_type_chose) {
            EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
        }
        return true;
    }

    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete_selector, MethodUtils.getString(R.string.delete)));
        return bottomMenuBeans;
    }

    private void initBottomToolbar(List<BottomMenuBean> bottomMenuBeans) {
        try {
            mBottomBar.initBottomToolbar(bottomMenuBeans, null);
            // The bar's id argument is passed on but onBottomClick ignores it, since delete is the
            // only action.
            mBottomBar.mOnBottomBarClick = (v, id) -> {
                onBottomClick(v, id);
            };
        } catch (Throwable e) {
            LogUtils.e(e.toString());
        }
    }

    protected void onBottomClick(View v, int id) {
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        if (!CMDeviceUtils.checkDeviceCanUsed(context)) return;
        // Sends every selected record to the presenter for deletion.
        mPresenter.deleteRecord(context, mAdapter.getSelect());
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return null;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.fm_cbackup_record_list;
    }

    @Override
    public CRecordListFm getFm() {
        // Exposes this fragment to the presenter through the view interface.
        return this;
    }

}
