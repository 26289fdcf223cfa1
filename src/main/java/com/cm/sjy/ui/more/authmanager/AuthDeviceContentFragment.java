/*
 * Shows one page-by-page list of devices for either the not-authorized or the authorized tab,
 * picked by the "type" argument, and lets the authorized tab unbind devices. getData asks
 * AuthManagerService for one page filtered by that type. It parses the JSON into
 * ListAuthDeviceBean and then either replaces or extends the adapter's data, using pageNo and
 * totalPage from LoadMoreFragment to drive the empty, load-more and fail states. On the authorized
 * tab, edit mode lets rows be selected by tapping them or by a select-all menu event, and the
 * bottom bar unbinds the selection. Unbinding a single row, or a whole selection, goes through
 * removeAuth, which leaves edit mode and reloads from page 1.
 */
package com.cm.sjy.ui.more.authmanager;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.authmanager.AuthDeviceAdapter;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.authmanager.AuthDeviceBean;
import com.cm.sjy.bean.authmanager.ListAuthDeviceBean;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.authmanager.OwnerMsgListReq;
import com.cm.sjy.service.AuthManagerService;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.widget.CMBottomBar;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;

public class AuthDeviceContentFragment extends LoadMoreFragment<AuthDeviceAdapter> {

    /**
     * Shown only while in edit mode (see enterEdit); it gets its single unbind item only on the
     * IS_AUTH tab.
     */
    @ViewInject(R.id.v2_bottom_toolbar)
    protected CMBottomBar mBottomBar;

    /**
     * Created on the first non-empty response and reused for later pages.
     */
    Gson gson;

    //1 未认证 2 已认证
    private int vType = NO_AUTH;

    /**
     * Created by whichever of getData or removeAuth runs first.
     */
    AuthManagerService service;

    /**
     * These values travel in the "type" argument and are also handed to AuthDeviceAdapter.
     */
    public final static int NO_AUTH = 1;
    public final static int IS_AUTH = NO_AUTH + 1;

    /**
     * initView reads "type" back from these arguments, so the fragment must be built here for
     * getArguments() to hold it.
     */
    public static AuthDeviceContentFragment newInStance(int type) {
        AuthDeviceContentFragment fragment = new AuthDeviceContentFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        return new AuthDeviceAdapter(null, vType);
    }

    /**
     * False while a list request is in flight; getData returns early until onFinish sets it back,
     * so only one page request runs at a time.
     */
    boolean isRequestSuccess = true;

    @Override
    protected void initView() {
        // Read before super.initView() so that any base setup that reads vType, such as building
        // the adapter, sees this tab's type rather than the NO_AUTH default.
        vType = getArguments().getInt("type");
        super.initView();

        // Outside edit mode a row tap does nothing; inside it toggles that row's selection.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (mAdapter.isEdit())
                mAdapter.setSelect(position);
        });

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {

            AuthDeviceBean m = mAdapter.getData().get(position);

            if (m == null) {
                LogUtils.i("选择的item不存在");
                return;
            }
            switch (view.getId()) {
                // The per-row unbind button works only outside edit mode. It wraps the one serial
                // number in a list so that, after confirmation, removeAuth treats it like a bulk
                // unbind.
                case R.id.item_auth_device_unbind:
                    if (!mAdapter.isEdit()) {
                        List<String> list = new ArrayList<>();
                        list.add(m.getSerialNumber());
                        new ConfirmDialog(context, null, getStr(R.string.unbind_auth_the_device_tip), new UpdateData() {
                            @Override
                            public void update() {
                                removeAuth(list);
                            }

                            @Override
                            public void cancel() {

                            }
                        }).show();
                    }
                    break;
                // In edit mode the right-hand area toggles the selection, the same as tapping the
                // row.
                case R.id.layout_right:
                    if (mAdapter.isEdit())
                        mAdapter.setSelect(position);
                    break;
            }
        });


        // Built once from an empty list, so the NO_AUTH tab's bar has no items and the IS_AUTH
        // tab's bar has only the unbind item.
        initBottomToolbar(getBottomMenuBean(new ArrayList<>()));

    }

    @Override
    protected void getData() {

        // A request is still pending, so the refresh view is reset and no second request is sent.
        if (!isRequestSuccess) {
            LogUtils.i("请求时间间隔过短、不重新刷新");
            resetMRefreshView();
            return;
        }

        isRequestSuccess = false;

        if (service == null)
            service = new AuthManagerService();

        // The server filter is "noAllow" for NO_AUTH and "allow" for any other type; pageNo and
        // pageSize come from the base class.
        service.getAuthManager(new OwnerMsgListReq(pageNo, pageSize, vType == NO_AUTH ? "noAllow" : "allow"), new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                // Clearing the guard here, instead of per outcome, reopens getData after success
                // and failure alike.
                isRequestSuccess = true;
                loadFinish();
            }

            @Override
            public void onHttpBaseSuccess(int state, String msg, String data) throws JSONException {

                // An empty body on page 1 clears the list and shows the empty state. On a later
                // page it only ends load-more and keeps the rows already loaded on screen.
                if (StringUtils.isEmpty(data)) {
                    if (pageNo == 1) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        mAdapter.setNewData(new ArrayList<>());
                    } else
                        loadMoreEnd();

                    if (pageNo != 1) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                    return;
                }

                if (gson == null)
                    gson = new Gson();

                ListAuthDeviceBean bean = null;
                try {
                    bean = gson.fromJson(data, ListAuthDeviceBean.class);
                    if (bean == null) {
                        if (pageNo == 1) {
                            mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            mAdapter.setNewData(new ArrayList<>());
                        } else
                            loadMoreEnd();
                        return;
                    }
                    List<AuthDeviceBean> list = bean.getList();

                    // totalPage is updated from the server total before the page is placed, since
                    // both branches below compare pageNo with it.
                    calToalPage(bean.getTotalNum());
                    if (list == null || list.size() <= 0) {
                        if (pageNo == 1) {
                            mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            mAdapter.setNewData(new ArrayList<>());
                        } else
                            loadMoreEnd();
                        return;
                    }

                    // Later pages are appended. For example, with pageNo 2 and totalPage 2, the
                    // rows are added and load-more ends because 2 >= 2; with totalPage 3 it
                    // completes and waits for page 3.
                    if (pageNo != 1) {
                        mAdapter.addData(list);
                        if (pageNo >= totalPage) {
                            loadMoreEnd();
                        } else
                            loadMoreComplete();
                    } else {
                        // On page 1 the load-more listener and view are attached only when more
                        // pages exist; with totalPage 1 the list is simply replaced.
                        if (pageNo < totalPage) {
                            mAdapter.setOnLoadMoreListener(AuthDeviceContentFragment.this);
                            mAdapter.setLoadMoreView(initLoadMoreView());
                        }
                        mAdapter.setNewData(list);
                        mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }

                } catch (Exception e) {
                    // On a parse failure for a later page, pageNo is rolled back so the next
                    // load-more asks for the same page again; a page-1 failure shows the fail
                    // state with the exception message.
                    e.printStackTrace();
                    if (pageNo != 1) {
                        pageNo--;
                        loadMoreFail();
                    } else
                        loadFail(true, e.getMessage());
                }
            }

            @Override
            public void onHttpBaseFinished(int state, String msg, String data) {
                // This path is handled like a failure: a later page rolls pageNo back, and page 1
                // shows the server message in the fail state.
                super.onHttpBaseFinished(state, msg, data);
                if (pageNo != 1) {
                    pageNo--;
                    loadMoreFail();
                } else
                    loadFail(true, msg);
            }

            @Override
            public void onFailure(StateException exception, String msg) {
                // A transport failure uses the same rollback, so pageNo never moves ahead past a
                // page that was not loaded.
                if (pageNo != 1) {
                    pageNo--;
                    loadMoreFail();
                } else {
                    loadFail(true, msg);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSelectAll(MenuSelectAllEvent event) {
        try {
            // Both tabs can receive this event, so returning when not visible keeps the menu
            // action to the tab on screen.
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            // The select-all state is toggled. Selecting all posts the full row count and clearing
            // it posts 0, followed by the new select-all flag.
            boolean ss = mAdapter.isSelectedAll();
            mAdapter.setSelectAll(!ss);
            EventBus.getDefault().post(new SelectedNumChangeEvent(!ss ? mAdapter.getData().size() : 0));
            EventBus.getDefault().post(new SelectAllEvent(!ss));

            LogUtils.i(event.toString());

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * Only the IS_AUTH tab has an edit mode; on the other tab this call does nothing. Leaving edit
     * mode clears select-all, and entering it posts a selected count of 0 so the unbind item
     * starts disabled.
     */
    public void enterEdit(boolean bl) {
        if (vType != IS_AUTH)
            return;
        mAdapter.setEdit(bl);
        if (!bl) {
            mAdapter.setSelectAll(false);
        } else
            EventBus.getDefault().post(new SelectedNumChangeEvent(0));
        MethodUtils.setVisible(mBottomBar, bl);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the unbind item only for IS_AUTH and enables it from the current selection count. It
     * fills and returns the caller's list.
     */
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
        if (vType == IS_AUTH) {
            list.add(new BottomMenuBean(R.drawable.cmtoolbar_delete_selector, MethodUtils.getString(R.string.auth_manager_unbind)));
            mBottomBar.setItemEnable(mAdapter.getSelectCount() > 0);
        }
        return list;
    }

    @Override
    protected void changeBottom(SelectedNumChangeEvent event) {
        // The unbind item is enabled only while at least one row is selected.
        mBottomBar.setItemEnable(event.selectedNum > 0);
    }

    private void initBottomToolbar(List<BottomMenuBean> mActionBottomMenu) {
        try {
            mBottomBar.initBottomToolbar(mActionBottomMenu, null);
            // Clicks on the bar are routed to onBottomClick; setup errors are only logged.
            mBottomBar.mOnBottomBarClick = this::onBottomClick;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Collects the serial numbers of the selected rows and confirms before unbinding. With no
     * selection it returns at once. The position is not used, since the bar has a single item.
     */
    protected void onBottomClick(View itemView, int position) {
        if (mAdapter.getSelect() == null || mAdapter.getSelect().size() == 0)
            return;
        List<String> ids = new ArrayList<>();
        for (AuthDeviceBean m : mAdapter.getSelect()) {
            ids.add(m.getSerialNumber());
        }
        if (ids.size() > 0) {
            new ConfirmDialog(context, null, getStr(R.string.unbind_auth_device_tip), new UpdateData() {
                @Override
                public void update() {
                    removeAuth(ids);
                }

                @Override
                public void cancel() {

                }
            }).show();
        } else {
            showToast(R.string.please_select_unbind_device);
        }
    }

    /**
     * The parent uses this to skip export on an empty not-authorized tab and to ignore menu clicks
     * on an empty authorized tab.
     */
    public boolean hasData() {
        return mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0;
    }

    /**
     * An empty list only shows a toast. Otherwise a progress dialog stays up until one of the
     * outcomes below stops it.
     */
    final void removeAuth(List<String> list) {
        if (list == null || list.size() == 0) {
            showToast(R.string.please_select_unbind_device);
            return;
        }
        if (service == null)
            service = new AuthManagerService();
        PDialogUtil.startProgress(context);
        service.removeAuth(list, new WXJHttpBaseInter() {
            // Left empty because each outcome stops the progress dialog itself.
            @Override
            public void onFinish() {
            }

            @Override
            public void onHttpBaseSuccess(int state, String msg, String data) throws JSONException {
                PDialogUtil.stopProgress();
                // Hides the parent's edit toolbar and leaves edit mode before reloading, so the
                // old selection does not outlive the unbound rows.
                EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
                enterEdit(false);
                showToast(R.string.auth_manager_unbind_success);
                // Resetting to page 1 makes the reload replace the list instead of appending to
                // it.
                pageNo = 1;
                getData();
            }

            @Override
            public void onFailure(StateException exception, String msg) {
                PDialogUtil.stopProgress();
                showToast(msg);
            }

            @Override
            public void onHttpBaseFinished(int state, String msg, String data) {
                super.onHttpBaseFinished(state, msg, data);
                PDialogUtil.stopProgress();
                showToast(msg);
            }
        });
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item, including the first, gets a 16dp gap above it.
                outRect.top = getDimen(R.dimen.dp16);
            }
        };
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_auth_device;
    }
}
