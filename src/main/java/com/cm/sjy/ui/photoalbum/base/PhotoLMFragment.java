/*
 * Base fragment for paged photo lists. initView creates the PhotoService, fills the bottom toolbar
 * from the getBottomMenuBean hook and sets the empty-state text. PraseBack builds an HTTP callback
 * that parses each reply into the subclass's ResponseData type and asks the subclass to turn it
 * into PhotoBaseModel items. The callback then replaces or appends adapter data by pageNo,
 * switches MultiStateView between content, empty and error, and turns on load-more only after a
 * full first page. Edit mode lives in the adapter's isEdited flag, and the bottom bar's visibility
 * follows it. The select-all and exit-edit EventBus events act only in the visible fragment.
 */
package com.cm.sjy.ui.photoalbum.base;

import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.v3.V3BasePageResp;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.CMBottomBar;
import com.cm.sjy.widget.MultiStateView;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class PhotoLMFragment<ResponseData extends V3BasePageResp, T extends PhotoAdapter>
        extends LoadMoreFragment<T> implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Mirrors the item list last passed to initBottomToolbar, which clears and refills it.
     */
    protected List<BottomMenuBean> mBottomMenuBean = new ArrayList<>();

    PhotoService photoService;

    protected CMBottomBar mBottomBar;

    //两次初始化的延时
    protected boolean isFirstInit = true;

    @Override
    protected void initView() {
        super.initView();
        // api() returns null until this line has run.
        photoService = new PhotoService();


        // An exception at any step here is logged and skips the steps after it, so layout_space
        // can stay null.
        try {
            //bottomtoolbar
            mBottomBar = getmRootView().findViewById(R.id.v2_bottom_toolbar);


            ((PhotoAdapter) mAdapter).isEdited = false;


            // By default getBottomMenuBean returns the empty list unchanged, so subclasses supply
            // the entries. isEdited is reset just before this, so the bar starts hidden.
            initBottomToolbar(getBottomMenuBean(new ArrayList<BottomMenuBean>()));

            //multistateview
            initMultiStateView();

            if (mBottomBar != null) {
                mBottomBar.mGeneralBuryingPoint = bottomBarGeneralBuryingPoint();//通用埋点默认开启
            }

            // Spacer view that removeFootViewLayoutSpace looks for among the adapter footers.
            layout_space = inflate(R.layout.view_layout_space);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    View layout_space;


    /**
     * 底部工具条上的快捷方法列表。如果是基类，要子类实现。
     */
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBean) {
        return bottomMenuBean;
    }

    @Override
    protected boolean checkIsCanRequestWXJ() {
        return true;
    }

    /**
     * True only for pageNo 1, the same test the HTTP callback uses to choose between replacing and
     * appending data.
     */
    protected boolean isFistPage() {
        return pageNo == 1;
    }

    //全局api实例
    public PhotoService api() {
        return photoService;
    }

    /**
     * Receives the BottomMenuBean found in a clicked view's tag.
     */
    protected interface BottomMenuBeanBack {
        void onBottomMenuBean(BottomMenuBean bottomMenuBean);
    }

    /**
     * respSize is the item count of the last parsed reply. The callback compares it with pageSize
     * to decide whether another page exists.
     */
    public interface BackNew<T> extends LoadMoreFragment.Back<T> {
        int respSize();
    }


    //接口回调的参数设置
    public WXJHttpBaseInter PraseBack() {
        // The anonymous BackNew keeps respSize from its latest responseToListPathEntity call. It
        // reads 0 before the first reply.
        return HttpInter(new BackNew() {

            private int respSize;

            @Override
            public int respSize() {
                return respSize;
            }

            @Override
            public List responseToListPathEntity(String result) {
                // If Gson yields null or throws, getRespSize or the parse fails. onHttpBaseSuccess
                // catches that and shows the error state.
                ResponseData responseData = parseJsonOnHttpSuccess(result);
                respSize = responseData.getRespSize();
                return convertResponse2ListPathEntity(responseData);
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * 自定义emptyview文案
     */
    protected void setEmptyView(int imgRes, int contentRes) {
        if (mMultiStateView != null) {
            mMultiStateView.setEmptyViewImg(imgRes);
            mMultiStateView.setEmptyViewContent(getStr(contentRes));
        }
    }

    /**
     * json --> T
     */
    private ResponseData parseJsonOnHttpSuccess(String resultMsg) {
        // The Gson target class comes from getTypeArgument(0), cast to Class<ResponseData>.
        Class<ResponseData> dataModelClass = getTypeArgument(0);
        return GsonUtils.createGson().fromJson(resultMsg, dataModelClass);
    }

    //设置通用埋点
    public boolean bottomBarGeneralBuryingPoint() {
        return true;
    }

    /**
     * If this returns null, the callback calls loadFail(false, "") instead of touching the
     * adapter.
     */
    protected abstract List<PhotoBaseModel> convertResponse2ListPathEntity(ResponseData result);

    //底部菜单点击事件
    protected void onBottomClick(View view, int position) {

    }

    //获得底部菜单扩展点击事件
    protected OnItemClickListener getExtendBottomBarItemClickListener() {
        // Null by default, and passed as is to CMBottomBar.initBottomToolbar.
        return null;
    }

    //设置底部工具条
    protected void initBottomToolbar(List<BottomMenuBean> items) {
        if (mBottomBar != null) {
            try {
                // Clearing before addAll makes repeated calls replace the entries rather than pile
                // them up.
                mBottomMenuBean.clear();
                mBottomMenuBean.addAll(items);
                mBottomBar.initBottomToolbar(items, getExtendBottomBarItemClickListener());
                // Each call installs a new listener that replaces the previous one and forwards to
                // the onBottomClick hook.
                mBottomBar.mOnBottomBarClick = (view, position) -> {
                    onBottomClick(view, position);
                };
                if (((PhotoAdapter) mAdapter).isEdited) {
                    MethodUtils.setVisible(mBottomBar, true);
                } else {
                    MethodUtils.setVisible(mBottomBar, false);
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSelectAll(MenuSelectAllEvent menuSelectAllEvent) {
        try {
            // Every subscribed fragment receives the event. Only the visible one acts, so hidden
            // lists keep their selection.
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            ((PhotoAdapter) mAdapter).clickSelectAll();
            LogUtils.i(menuSelectAllEvent.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    @Override
    public void setEditToolbarVisible(EditToolbarVisibleEvent visibleEvent) {
        if (isSupportVisible()) {
            // Visibility is checked first. After super handles the edit toolbar, the bottom bar is
            // synced to the adapter's edit flag.
            super.setEditToolbarVisible(visibleEvent);
            if (mBottomBar != null) {
                if (((PhotoAdapter) mAdapter).isEdited) {
                    MethodUtils.setVisible(mBottomBar, true);
                } else {
                    MethodUtils.setVisible(mBottomBar, false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuExitEditStatusEvent(MenuExitEditStatusEvent menuExitEditStatusEvent) {
        try {
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            ((PhotoAdapter) mAdapter).setEdited(false);
            LogUtils.i(menuExitEditStatusEvent.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    //底部菜单点击获得其显示的标题或子标题
    protected void onBottomClickToBottomMenuBean(View view, BottomMenuBeanBack backMethod) {
        try {
            // Only a BottomMenuBean tag reaches backMethod. A null tag, another type or a null
            // backMethod does nothing, and any Throwable is swallowed.
            Object item = view.getTag();
            if (item != null) {
                if (item instanceof BottomMenuBean) {
                    BottomMenuBean bottomMenuBean = (BottomMenuBean) item;
                    if (bottomMenuBean != null) {
                        if (backMethod != null) {
                            backMethod.onBottomMenuBean(bottomMenuBean);
                            return;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 多布局状态-初始化
     */
    private void initMultiStateView() {
        initEmptyContent();
    }

    //初始化笑脸提示
    protected void initEmptyContent() {
        try {
            // Default empty text. setEmptyView or an override replaces it.
            mMultiStateView.setEmptyViewContent(MethodUtils.getString(R.string.list_empty_content));
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    protected void closeAdapterExitModel() {
        // Broadcast rather than a direct adapter call, so any subscribed fragment sees it, but
        // only the visible one handles it.
        EventBus.getDefault().post(new MenuExitEditStatusEvent());
    }

    @Override
    protected void postDelayed(Runnable runnable) {
        // The first call waits 100 ms and every later call waits 1 ms, because the flag is cleared
        // right after the first post.
        x.task().postDelayed(runnable, isFirstInit ? 100 : 1);
        isFirstInit = false;
    }

    private WXJHttpBaseInter HttpInter(BackNew<T> back) {
        return new WXJHttpBaseInter() {
            @Override
            public void onFinish() {

                // noMoreDatas gets the inverse of hasLoadMore, and only then is the flag reset.
                // The next request therefore starts from false.
                loadFinish();
                PDialogUtil.stopProgress();
                noMoreDatas(!hasLoadMore);
                hasLoadMore = false;
            }

            // Written in onHttpBaseSuccess and read in onFinish. It belongs to this one callback
            // instance.
            boolean hasLoadMore = false;

            @Override
            public void onHttpBaseSuccess(int resultCode, String msg, String result) throws JSONException {
                try {
                    List mTempData = back.responseToListPathEntity(result);
                    if (mTempData != null) {
                        hasLoadMore = false;
                        // Compares the raw reply size, not the converted list. With pageSize 20, a
                        // reply of 20 sets totalPage to pageNo + 1 and hasLoadMore to true. A
                        // reply of 13 leaves it false, so onFinish reports no more data.
                        if (back.respSize() >= pageSize) {
                            //假设存在此值，那么totalPage是大于当前页面的,加载更多不依赖此值
                            totalPage = pageNo + 1;
                            hasLoadMore = true;
                        }
                        // Page 1 replaces the adapter contents, and any later page appends to
                        // them.
                        if (pageNo == 1) {
                            ((PhotoAdapter) mAdapter).setNewData(mTempData);
                        } else {
                            ((PhotoAdapter) mAdapter).addData(mTempData);
                        }
                        //空页面加载
                        if (((PhotoAdapter) mAdapter).getData().size() > 0) {
                            // Empty versus content is judged on all loaded data, so an empty later
                            // page keeps the content view.
                            if (mMultiStateView != null) {
                                mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        } else {
                            if (mMultiStateView != null) {
                                mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            }
                        }

                        // Load-more is wired or removed only on the first page. Later pages just
                        // close the running load-more.
                        if (pageNo == 1) {
                            if (hasLoadMore) {
                                ((PhotoAdapter) mAdapter).setEnableLoadMore(true);
                                //自定义--加载更多
                                ((PhotoAdapter) mAdapter).setLoadMoreView(initLoadMoreView());
                                ((PhotoAdapter) mAdapter).setOnLoadMoreListener(PhotoLMFragment.this, mRecyclerView);
                            } else {
                                ((PhotoAdapter) mAdapter).setEnableLoadMore(false);
                                //隐藏--加载更多
                                ((PhotoAdapter) mAdapter).setLoadMoreView(null);
                                ((PhotoAdapter) mAdapter).setOnLoadMoreListener(null, mRecyclerView);
                            }
                        } else {
                            loadMoreComplete();
                        }
                    } else {
                        // Reached when the converter returned null.
                        loadFail(false, "");
                    }
                    back.onSuccess();
                } catch (Exception e) {
                    // Parse or convert errors land here: the error view is shown and
                    // back.onSuccess is skipped.
                    LogUtils.i(e.getMessage());
                    if (mMultiStateView != null) {
                        mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                }

            }

            @Override
            public void onFailure(StateException e, String msg) {
                // Transport failure is passed on with its message.
                loadFail(true, msg);
            }

            @Override
            public void onHttpBaseInfo(int code, String msg, RequestParams params) {
                super.onHttpBaseInfo(code, msg, params);
                // A reply other than success is treated as a failed load.
                if (code != ExceptionCom.EXCEPTION_SUCCESS) {
                    // Any code other than ExceptionCom.EXCEPTION_SUCCESS also counts as a failed
                    // load.
                    loadFail(true, "");
                }
            }
        };
    }

    /**
     * Matches by reference and removes at most one footer. It does nothing if layout_space is not
     * attached.
     */
    private void removeFootViewLayoutSpace() {
        LinearLayout footerLayout = ((PhotoAdapter) mAdapter).getFooterLayout();
        View view = null;
        for (int i = 0; i < footerLayout.getChildCount(); i++) {
            view = footerLayout.getChildAt(i);
            if (view == layout_space) {
                ((PhotoAdapter) mAdapter).removeFooterView(layout_space);
                break;
            }
        }
    }

}
