/*
 * Lists the device's external share links page by page and lets the user create, open, share,
 * delete and configure them. getData requests a page of links, wraps each CMExLink in an
 * ExLinkTokenModel and collects its shareId. After that request succeeds, a second request fetches
 * share info for those ids. A background task then records the share info in shareIdsBean and
 * switches off exLink_access on rows with no entry or a banned entry, and the adapter redraws. Row
 * taps copy/share, delete, or open the detail page, and the menu opens the create and settings
 * screens.
 */
package com.cm.sjy.ui.exlink;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.request.BaseReq;
import com.cm.sjy.ui.device.manager.dm.DMBaseBottomActivity;
import com.cm.sjy.ui.exlink.adapter.ExLinkAdapter;
import com.cm.sjy.ui.exlink.model.CMExLink;
import com.cm.sjy.ui.exlink.model.ExLinkCheckModel;
import com.cm.sjy.ui.exlink.model.ExLinkTokenModel;
import com.cm.sjy.ui.exlink.request.GetExternalLinkListResp;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class DeviceExLinkListFragment extends LoadMoreFragment<ExLinkAdapter> {


    public static DeviceExLinkListFragment newInstance() {
        Bundle args = new Bundle();
        DeviceExLinkListFragment fragment = new DeviceExLinkListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);

        setBack();
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(R.string.setting_external_link);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_device_exlink_list;
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_exlink_create;
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


        // The settings item is hidden unless the device has dynamic control and the user is an
        // admin, and it is also hidden when isCMP is true. These checks only ever hide the item.
        if (!CMDeviceUtils.deviceHasDynamicControl() || !CMDeviceUtils.isDeviceAdmin())
            setMenuItemVisible(menu, R.id.menu_set, false);

        if (CMDeviceUtils.isCMP())
            setMenuItemVisible(menu, R.id.menu_set, false);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.exlink_create) {
            // Create opens ExLinkCreateFragment in a new activity with classification 49. Settings
            // opens the settings fragment in a bottom-sheet style activity. true is returned for
            // every item, matched or not.
            NormalBaseActivity.startActivity(context, ExLinkCreateFragment.newInstance(new ClassficationBean(49)), new boolean[]{false});

        } else if (item.getItemId() == R.id.menu_set) {

            DMBaseBottomActivity.startActivity(context, DeviceExlinkSettingContentFragment.newInstance(), getStr(R.string.exlink_set), true);

        }

        return true;
    }

    @Override
    protected void getData() {
        // The page size is fixed at 60 here and sent with the request.
        BaseReq request = new BaseReq(pageNo);
        pageSize = 60;
        request.pageSize = pageSize;

        // Loading the first page clears the share-info map so entries from an earlier load can't
        // affect the new rows. Later pages add to the map.
        if (pageNo == 1) {
            shareIdsBean.clear();
        }
        DeviceCmdAgent.getInstance().getExternalLinkList(request, HttpInter(new Back() {

            // Each Back instance has its own list, so it holds only this page's ids.
            // responseToListPathEntity fills it before onSuccess reads it.
            List<String> shareIds = new ArrayList<>();

            @Override
            public List<ExLinkTokenModel> responseToListPathEntity(String data) {
                GetExternalLinkListResp response = GsonUtils.createGson().fromJson(data, GetExternalLinkListResp.class);
                ExLinkTokenModel temp;
                List<ExLinkTokenModel> tokenModels = new ArrayList<>();
                // Each link is wrapped with its shareId and the original CMExLink, and the id is
                // also queued for the share-info request.
                for (CMExLink exLink : response.linkList) {
                    temp = new ExLinkTokenModel();
                    temp.shareId = exLink.shareId;
                    temp.cmExLink = exLink;
                    tokenModels.add(temp);

                    shareIds.add(temp.shareId);

                }
                return tokenModels;
            }

            @Override
            public void onSuccess() {
                // When the page had no links, the share-info request is not sent.
                if (!shareIds.isEmpty()) {


                    DeviceCmdAgent.getInstance().getDeviceShareInfos(shareIds, new ActionWithCodeCallBack() {
                        @Override
                        protected void onFinish(int code, String msg, String data) {
                            if (isSuccess()) {


                                x.task().start(new AbsTask<Object>() {
                                    @Override
                                    protected Object doBackground() throws Throwable {

                                        // Parsing and flag updates run in doBackground. Every row
                                        // now in the adapter, not only this page's, is checked
                                        // against the accumulated map. For example, if the map
                                        // holds A unbanned and has no B, row B gets exLink_access
                                        // false and row A is left alone. Rows are never switched
                                        // back to true here.
                                        ExLinkCheckModel model = GsonUtils.createGson().fromJson(data, ExLinkCheckModel.class);
                                        for (int j = 0; j < model.getList().size(); j++)
                                            shareIdsBean.put(model.getList().get(j).getShareId(), model.getList().get(j));

                                        //修改 access 开关状态
                                        for (int i = 0; i < mAdapter.getData().size(); i++) {
                                            ExLinkCheckModel.ListBean listBean = shareIdsBean.get(mAdapter.getData().get(i).shareId);
                                            if (listBean == null || listBean.getIsBaned()) {
                                                mAdapter.getData().get(i).exLink_access = false;
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onSuccess(Object result) {
                                        // The redraw comes after the background loop has changed
                                        // the flags. A failed task leaves the flags and display as
                                        // they were.
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    protected void onError(Throwable ex, boolean isCallbackError) {
                                    }
                                });

                            }
                        }
                    });

                }
            }


        }));


    }


    /**
     * Maps shareId to its share info, built up across pages and cleared when page 1 loads.
     */
    HashMap<String, ExLinkCheckModel.ListBean> shareIdsBean = new HashMap<>();

    @Override
    protected void calToalPage(int size) {
        // A full page of 60 raises totalPage by one (for example 1 to 2) so another load is
        // allowed. A shorter page leaves it unchanged.
        if (size >= pageSize)
            totalPage++;
    }


    @Override
    protected ExLinkAdapter initAdapter() {
        ExLinkAdapter adapter = new ExLinkAdapter(this, true);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ExLinkTokenModel item = (ExLinkTokenModel) adapter.getData().get(position);

                // The copy icon opens the share dialog. The delete icon confirms and then deletes
                // this single link. Any other click on the row opens the detail page.
                if (view.getId() == R.id.exlink_copy) {
                    ExLinkHelper.instance().showClickShareDialog(context, item.cmExLink.name, item.cmExLink.exterurl, item.cmExLink.extracode);

                } else if (view.getId() == R.id.exlink_delete) {
                    List<CMExLink> models = new ArrayList<>();
                    models.add(item.cmExLink);
                    ExLinkHelper.instance().deleteDialogTips(getSupportActivity(),
                            () ->
                                    ActionRemoteDS.getInstance().deleteExternalLink(models, (success1, message) -> {
                        // success1 is the callback's error flag: the list is refreshed only
                        // when it is false, after a successful delete.
                        if (!success1)
                            onRefresh();
                    }));
                } else {
                    // The row's access flag, which the share-info check may have turned off, is
                    // copied onto the link, because the detail page's header and right button read
                    // it from there.
                    item.cmExLink.exLink_access = item.exLink_access;
                    start(DeviceExLinkDetailFragment.newInstance(new ClassficationBean(49), item.cmExLink));

                }
            }
        });

        return adapter;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return false;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets a dp16 gap above it, the first one included.
                outRect.top = getDimen(R.dimen.dp16);
            }
        };
    }

    @Override
    public boolean isAlaways() {
        return true;
    }
}
