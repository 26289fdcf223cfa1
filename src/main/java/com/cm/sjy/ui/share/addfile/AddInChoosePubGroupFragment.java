/*
 * Pages through the groups the user may add files to and, on a tap, sends the choice back into the
 * upload-to-directory bottom sheet. initView must run before any tap, because it reads the
 * SMoveEvent from the "DATA" argument and keeps the bean's starting group id. A tap writes the
 * group's id, name, disk serial and a target folder id into the shared ClassficationBean and
 * SMoveEvent. Both are stored back into this fragment's own arguments Bundle, which is changed in
 * place and passed to BottomSheetActivity.startUploadToDir.
 */
package com.cm.sjy.ui.share.addfile;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.dialog.bottomsheet.BottomSheetActivity;
import com.cm.sjy.event.SMoveEvent;
import com.cm.sjy.ui.share.adapter.PubGroupListAdapter;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.ui.share.request.PubGroupListReq;
import com.cm.sjy.ui.share.request.PubGroupListResp;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.CMBottomBar;
import com.cm.weixiangji.R;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.xutils.view.annotation.ViewInject;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class AddInChoosePubGroupFragment extends LoadMoreFragment<PubGroupListAdapter> {
    public static AddInChoosePubGroupFragment newInstance(Bundle bundle) {
        AddInChoosePubGroupFragment fragment = new AddInChoosePubGroupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @ViewInject(R.id.v2_bottom_toolbar)
    CMBottomBar mBottomBar;
    /**
     * Holds the bean's group id as it was at initView, before a tap replaces pubGroupId with the
     * chosen group's id.
     */
    private int fromGroupId=-1;

    @Override
    protected void initToolbar(View mView) {
        super.initToolbar(mView);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setV3CenterTitle(R.string.add_file_choose_pub_group);
        // The bottom bar is hidden because this screen only picks a group and offers no bulk
        // actions.
        MethodUtils.setVisible(mBottomBar, false);
        fromGroupId=mClassficationbean.pubGroupId;
        mMoveEvent = (SMoveEvent) this.getArguments().getSerializable(
                "DATA");
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        mMultiStateView.setBackgroundRes(R.color.white);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            PubGroupListModel pubGroupListModel = mAdapter.getData().get(position);
            mClassficationbean.pubGroupId = pubGroupListModel.getId();
            // The target folder is the bean's current dirId, with any value at or below zero
            // turned into 0. For example, a dirId of -1 is stored as 0.
            mClassficationbean.pubGroupDirId = mClassficationbean.dirId;
            if (mClassficationbean.pubGroupDirId <= 0) {
                mClassficationbean.pubGroupDirId = 0;
            }
            mClassficationbean.pubGroupName = pubGroupListModel.getName();
            mClassficationbean.diskSerial=pubGroupListModel.getDiskSerial();
            mClassficationbean.setClassficationName(pubGroupListModel.getName());
            mClassficationbean.isGroupFile = true;
            getArguments().putSerializable("getFileListFromClassType", mClassficationbean);
            // isChooseGroupFileAction and parentName are set on the same SMoveEvent instance. It
            // is then written back under "DATA" so that the reopened sheet reads the updated
            // event.
            mMoveEvent.isChooseGroupFileAction = true;
            mMoveEvent.parentName = pubGroupListModel.getName();
            getArguments().putSerializable("DATA", mMoveEvent);
            BottomSheetActivity.startUploadToDir(context,getArguments(),false);
        });
    }
    @Override
    protected void setEmptyState() {
        mMultiStateView.setEmptyViewImg(R.drawable.empty_no_group);
        mMultiStateView.setEmptyViewContent(getStr(R.string.share_group_empty));
        super.setEmptyState();
    }

    @Override
    protected void getData() {
        // The request asks for condition 1 and filterAuth 1 and turns sorting off.
        PubGroupListReq req = new PubGroupListReq(pageNo,false);
        req.setCondition(1);
        req.isSort = false;
        req.filterAuth = 1;
        // Page 1 starts at offset 0. Later pages start after the rows already loaded, so with 20
        // groups shown the next request uses offset 20.
        int size = pageNo == 1 ? 0 : mAdapter.getData().size();
        req.offset = size;
        ShareDatasHelper.getInstance().getPubGroupList(req, HttpInter(new Back() {
            @Override
            public List  responseToListPathEntity(String json) {
                PubGroupListResp mFileDirListResp = GsonUtils.createGson().fromJson(json, PubGroupListResp.class);
                // totalPage is set from each response so the load-more logic knows when to stop
                // asking for pages.
                AddInChoosePubGroupFragment.this.totalPage = mFileDirListResp.getTotalPages();
                return mFileDirListResp.getListPath();
            }
            @Override
            public void onSuccess() {}
        }));
    }

    @Override
    protected PubGroupListAdapter initAdapter() {
        PubGroupListAdapter pubGroupListAdapter = new PubGroupListAdapter(null);
        pubGroupListAdapter.setIsAddFileToChoose(true);
        return pubGroupListAdapter;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    SMoveEvent mMoveEvent;
    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
         // The divider has size 0 and a transparent color, so no separator line is drawn between
         // groups.
         return new HorizontalDividerItemDecoration.Builder(context)
                 .sizeProvider((position, parent) -> 0)
                 .colorProvider((position, parent) -> MethodUtils.getColor(R.color.transparent)).build();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_add_toolbar_48;
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return true;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }
}
