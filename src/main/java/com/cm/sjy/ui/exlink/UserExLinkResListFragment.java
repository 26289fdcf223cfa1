/*
 * Browses the files of a shared link page by page, either at its root or inside one folder, and
 * lets the user download single files. newInstance stores the link's model and a ClassficationBean
 * carrying its shareId. initView records that shareId as ExLinkHelper.lastConnectShareId.
 * getHttpData picks the root or in-folder request by dirId. Each returned CMFile becomes a section
 * tagged with the link's shareId, code and deviceId. Opening a folder pushes another instance with
 * a cloned bean. Only the root instance, when destroyed, clears the connection in ExLinkHelper.
 */
package com.cm.sjy.ui.exlink;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.config.ListType;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.exlink.adapter.ExLinkFileAdapter;
import com.cm.sjy.ui.exlink.base.ExternalLinkDeviceCmdAgent;
import com.cm.sjy.ui.exlink.model.ExLinkTokenModel;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.transfers.TransferActivity;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.config.PublicType;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class UserExLinkResListFragment extends BaseFileFragment<BaseFileSection, GetDateOfFileListResp, ExLinkFileAdapter> {
    /**
     * Holds the file chosen from its download button; it must be set before download(), because
     * getDownLoadSection returns it.
     */
    private BaseFileSection downItem;

    public static UserExLinkResListFragment newInstance(ClassficationBean classficationBean, ExLinkTokenModel exLinkTokenModel) {
        Bundle args = new Bundle();
        // The shareId is written into the caller's ClassficationBean itself, so the bean given
        // here is changed as well as serialized.
        classficationBean.shareId = exLinkTokenModel.shareId;
        args.putSerializable("getFileListFromClassType", classficationBean);
        UserExLinkResListFragment fragment = new UserExLinkResListFragment();
        args.putSerializable("DATA", exLinkTokenModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    ExLinkTokenModel model;
    HomePointLogic mHomePointLogic = null;

    @Override
    protected void initView() {
        // pageSize, the model and lastConnectShareId are all set before super.initView(), so any
        // base setup it triggers already sees them.
        pageSize = 60;
        model = (ExLinkTokenModel) getArguments().getSerializable("DATA");
        ExLinkHelper.instance().lastConnectShareId = model.shareId;
        super.initView();
        setTitle(model.title);
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // The column count is written into the bean before the grid is built from it.
        mClassficationbean.column = ListType.column$1;
        return new GridLayoutManager(context, mClassficationbean.column);
    }

    @Override
    protected ExLinkFileAdapter initAdapter() {
        return new ExLinkFileAdapter(2);
    }

    @Override
    protected void checkTotalPages(int total) {
        // Another page is allowed only when this page came back full. For example, with pageNo 1
        // and pageSize 60, a total of 60 sets totalPages to 2, while a total of 45 leaves
        // totalPages unchanged.
        if (total >= pageSize)
            totalPages = pageNo + 1;
    }

    @Override
    public void onItemLongClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, final BaseFileSection item) {
    }

    @Override
    protected void getHttpData() {
        // The request is posted to run later rather than sent inline. A non-zero dirId lists that
        // folder, and dirId 0 lists the share's root.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mClassficationbean.dirId != 0) {
                    ExternalLinkDeviceCmdAgent.instance().getExterLinkResListInDir(model.shareId, mClassficationbean.dirId, pageNo, pageSize,
                            getHttpDataCallback);
                    return;
                }
                ExternalLinkDeviceCmdAgent.instance().getExterLinkResList(model.shareId, pageNo, pageSize, getHttpDataCallback);
            }
        });
    }

    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp response) {
        List<BaseFileSection> dataList = new ArrayList<>();
        for (CMFile cmFile : response.listPath) {
            // Each item is built with the link's shareId, code and deviceId so that later file
            // actions reach the shared device.
            BaseFileItem localFileItem = new BaseFileItem(model.shareId, model.exLink_code, model.deviceId);
            convert2LocalFileItem(cmFile, localFileItem);
            // Label, favourite and public fields are reset to neutral values (-1, empty, false,
            // NONE) for every shared file.
            localFileItem.labelId = -1;
            localFileItem.labelName = "";
            localFileItem.isCollect = false;
            localFileItem.isOwnLabel = false;
            localFileItem.publicType = PublicType.NONE;
            dataList.add(new BaseFileSection(localFileItem));
        }
        return dataList;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_toolbar;
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
        return list;
    }

    @Override
    public void onItemChildClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, final BaseFileSection item) {
        if (view.getId() == R.id.exlink_item_action) {
            // The download starts only once storage permission is granted; if it is refused,
            // nothing happens.
            SplashActivity.checkStoragePermission(context, new SplashActivity.StoragePermissionBack() {
                @Override
                public void hasPermission() {
                    downItem = item;
                    download();
                }

                @Override
                public void hasNoPermission() {
                }
            }, true);
            return;
        }
    }

    @Override
    protected List<BaseFileSection> getDownLoadSection() {
        List<BaseFileSection> sections = new ArrayList<>();
        sections.add(downItem);
        return sections;
    }

    @Override
    protected BaseFileItem changeSectionToBaseFileItem(BaseFileSection item) {
        // The share code, id and device id are written onto the item's own object before it is
        // returned.
        item.t.exLinkShareCode = model.exLink_code;
        item.t.exLinkShareId = model.shareId;
        item.t.exLinkDeviceId = model.deviceId;
        return item.t;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The transfer badge is rechecked each time the page becomes visible, once the menu has
        // created mHomePointLogic.
        if (mHomePointLogic != null)
            mHomePointLogic.checkPoint();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // HomePointLogic is created only once and marked for the share-link context. Later menu
        // preparations reuse it and only rebind the transfer item.
        if (mHomePointLogic == null) {
            mHomePointLogic = new HomePointLogic(this);
            mHomePointLogic.setExlinkAction(true);
        }
        if (mHomePointLogic != null) {
            mHomePointLogic.setTranfersItemBlack(menu.findItem(R.id.item_tran), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the custom transfer item view is routed back through
                    // onOptionsItemSelected, so it takes the same path as a normal menu selection.
                    onOptionsItemSelected(menu.findItem(R.id.item_tran));
                }
            });
            mHomePointLogic.checkPoint();
        }
    }


    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_exlink_report;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The report item opens the report dialog for this link. Every other item, including the
        // transfer item, opens TransferActivity, and both paths return true.
        if (item.getItemId() == R.id.exlink_report) {
            ExLinkReportDialog reportDialog = new ExLinkReportDialog(getSupportActivity(), model.shareId);
            reportDialog.show();
            return true;
        }
        TransferActivity.startActivity(context, true);
        return true;
    }

    @Override
    protected boolean checkOnlineBygetData() {
        return false;
    }

    @Override
    protected boolean isExlinkAction() {
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the root page of a shared link releases the connection
        if (mClassficationbean != null && mClassficationbean.dirId <= 0) {
            ExLinkHelper.instance().lastConnectShareId = null;
            ExLinkHelper.instance().checkCloseExlinkResPage();
        }

    }


    @Override
    protected void onDirItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileItem item) {
        try {
            System.out.println("isFastDoubleClick--go-" + view.getId());
            Bundle args = new Bundle();
            // The bean is cloned so that the child's dirId and folder names do not change this
            // page's bean. Any failure is logged, and the folder is then not opened.
            final ClassficationBean newClassficationBean = mClassficationbean.clone();
            newClassficationBean.isSearch = false;
            newClassficationBean.dirId = item.id;
            newClassficationBean.addClassFicationName(item.name);
            newClassficationBean.setClassficationName(item.name);
            args.putSerializable("getFileListFromClassType", newClassficationBean);
            // newInstance writes the link's shareId into the cloned bean again, and the child
            // reuses the same model.
            start(UserExLinkResListFragment.newInstance(newClassficationBean, model));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }


}
