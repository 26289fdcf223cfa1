/*
 * Shows, as a paged list fetched from the device, the files that one member has shared. getMember
 * lazily reads that Member from the arguments set by newInstance. getHttpData sends the member's
 * accessId, the page number and the sort settings from ShareFileListSortView, and each file in the
 * reply becomes its own section. isOwner decides the adapter's owner mode and which bottom-bar
 * actions appear. Tapping a file uses the base handling, while tapping a directory opens
 * RemoteFileActivity with a cloned classification set up for that directory.
 */
package com.cm.sjy.ui.share;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.UserShareFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ShareFileItem;
import com.cm.sjy.bean.section.ShareFileSection;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.GetUserShareFileReq;
import com.cm.sjy.protocol.response.GetUserShareFileResp;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.share.logic.ShareFileListSortView;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.config.ListType;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 根据用户分享查看用户分享的内容
 */
public class UserShareFileContentFragment extends BaseFileFragment<ShareFileSection, GetUserShareFileResp, UserShareFileESAdapter> {

    /**
     * Cached member, filled from the arguments on the first getMember call.
     */
    private Member mMember;
    /**
     * Created in initView; onPrepareOptionsMenu skips the transfer-item setup while this is still
     * null.
     */
    HomePointLogic mHomePointLogic=null;

    /**
     * classficationBean is checked for null, but member is stored without a check; it must be
     * non-null because initView, getHttpData and isOwner all read its fields through getMember.
     */
    public static UserShareFileContentFragment newInstance(ClassficationBean classficationBean, Member member) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(classficationBean);
        args.putSerializable("getFileListFromClassType", classficationBean);
        args.putSerializable("DATA", member);
        UserShareFileContentFragment fragment = new UserShareFileContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Member getMember() {
        if (mMember == null) {
            // The arguments are read only once; later calls return the cached instance.
            mMember = (Member) getArguments().getSerializable("DATA");
        }
        return mMember;
    }

    @Override
    protected void initView() {
        super.initView();
        setV3Title(String.format(getStr(R.string.user_share_file), getMember().markName));
        mHomePointLogic=new HomePointLogic(this);
    }

    @Override
    protected void getHttpData() {
        // Ownership is pushed to the adapter before every request, so rows are drawn for the
        // current viewer's role.
        mAdapter.setOwner(isOwner());
        GetUserShareFileReq getUserShareFileReq = new GetUserShareFileReq(pageNo, getMember().accessId);
        // sortType returns two ints: index 0 is the sort condition, and index 1 turns isSort on
        // only when it equals 1.
        int[] outerInts = ShareFileListSortView.sortType();
        getUserShareFileReq.condition = outerInts[0];
        getUserShareFileReq.isSort = outerInts[1] == 1;
        // The reply is delivered to the base class's getHttpDataCallback.
        DeviceCmdAgent.getInstance().getUserShareFile(getUserShareFileReq, getHttpDataCallback);
    }

    @Override
    protected void showTotalFromJson(GetUserShareFileResp getUserShareFileResp) {
        showTotalNum(getUserShareFileResp.totalNum);
    }

    @Override
    protected List<ShareFileSection> convertResponse2ListPathEntity(GetUserShareFileResp getUserShareFileResp) {
        // Each CMFile gets its own section with id 0, so nothing is grouped; an empty reply list
        // gives an empty result.
        List<ShareFileSection> shareFileSections = new ArrayList<>();
        for (CMFile gson : getUserShareFileResp.list) {
            ShareFileItem item = new ShareFileItem();
            item.isShare = true;
            convert2LocalFileItem(gson, item);
            shareFileSections.add(new ShareFileSection(item, 0));
        }
        return shareFileSections;
    }

    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    @Override
    protected UserShareFileESAdapter initAdapter() {
        return new UserShareFileESAdapter(null);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_toolbar;
    }

    //数据源类型切换后需要刷新当前页面数据
    @Override
    public boolean onDataSourceChangeEventToRefresh() {
        return true;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // The column count is also written onto the shared classification bean: ListType.column$1
        // in list mode, otherwise ListType.grid$3.
        mClassficationbean.column = ShareFileListSortView.showTypeIsList() ? ListType.column$1 : ListType.grid$3;
        return new GridLayoutManager(context, mClassficationbean.column);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_share_fragment_one_user_file;
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        // The owner gets one action, to set the selection private. Other viewers get download,
        // plus export only when the personal-file permission check passes.
        if (isOwner()) {
            bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_share, R.drawable.toolbar_public_selector, MethodUtils.getString(R.string.set_private)));
        } else {
            bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, getStr(R.string.download)));

            if (CMDeviceUtils.checkCanUsedPersonalFilePermission(false)) {
                bottomMenuBeans.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string.export)));
            }
        }

        return bottomMenuBeans;
    }

    @Override
    protected boolean isOwner() {
        // Uses CMDeviceUtils.isOwnerFile on the member's accessId; getHttpData and
        // getBottomMenuBean both depend on this result.
        return CMDeviceUtils.isOwnerFile(getMember().accessId);
    }

    @Override
    public void onItemClick(EditSectionAdapter<ShareFileSection> adapter, View view, int position, ShareFileSection item) {
        // Only items that pass filterItem are handled. Every loaded item is flagged as shared
        // again before the click is dispatched.
        if (filterItem(item)) {
            Iterator<ShareFileSection> it = adapter.getData().iterator();
            while (it.hasNext()) {
                it.next().mItem.isShare = true;
            }
            BaseFileItem fileItem = item.t;
            if (fileItem.isFile) {
                super.onItemClick(adapter, view, position, item);
            } else {
                onDirItemClick(adapter, view, position, fileItem);
            }
        }
    }

    @Override
    protected void onDirItemClick(EditSectionAdapter<ShareFileSection> adapter, View view, int position, BaseFileItem item) {
        //分享下的目录全部显示成文件，展示不分组的时间线
        try {
            Bundle bundle = new Bundle();
            // Cloning leaves this page's bean untouched. The copy is switched to a full
            // public-file listing of the one directory, with search turned off.
            ClassficationBean classTypeBean = mClassficationbean.clone();
            classTypeBean.dateType = 9;
            classTypeBean.setClassficationType(Constants.CFileType.PUBLIC_FILE_FULL);
            classTypeBean.isSomeDay = true;
            classTypeBean.isSearch = false;

            classTypeBean.formSharePage = true;
            // This is true only when the directory owner's id equals the logged-in
            // WorkApp.accessId.
            classTypeBean.formSharePageInDir = item.getOwnerId().equals(WorkApp.accessId);

            classTypeBean.dirId = item.id;
            classTypeBean.setClassficationName(item.name);
            bundle.putSerializable("getFileListFromClassType", classTypeBean);

            // The new activity gets a Member that carries only the directory owner's id, under the
            // same "DATA" key that newInstance uses.
            Member member = new Member();
            member.accessId = item.owerId;
            bundle.putSerializable("DATA", member);
            startActivity(RemoteFileActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(mHomePointLogic!=null){
            // The transfer item's click ignores fast double clicks and routes the same menu item
            // through onOptionsItemSelected; checkPoint runs after the listener is set.
            mHomePointLogic.setTranfersItemBlack(menu.findItem(R.id.item_tran), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                        return;
                    }
                    onOptionsItemSelected(menu.findItem(R.id.item_tran));
                }
            });
            mHomePointLogic.checkPoint();
        }

    }

}
