/*
 * Lists the users who have shared files, each with a share count, and opens one user's shared
 * files when a row is tapped. The first load can be answered from the cached first-page response
 * held by ShareDatasHelper. Every later load, such as a refresh or a further page, requests the
 * device. Each page-1 response is written back into ShareDatasHelper, so the cache follows the
 * latest first page. A tapped row passes its Member and the current classification on to
 * UserShareFileActivity.
 */
package com.cm.sjy.ui.share;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.UsersShareCountESAdapter;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.UsersAuthItem;
import com.cm.sjy.bean.section.UsersAuthSection;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.Share.GetShareUserListReq;
import com.cm.sjy.protocol.response.GetShareUserListResp;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.users.UsersManagerActivity;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

public class UsersShareCountFragment
        extends RemoteESRVFragment<UsersAuthSection, GetShareUserListResp, UsersShareCountESAdapter> {

    /**
     * All rows go into this single section id, which stays 0.
     */
    private int sectionId = 0;
    /**
     * Cleared on the first getHttpData call whichever branch runs, so each fragment instance uses
     * the cache at most once.
     */
    private boolean isFirstInit = true;

    public static UsersShareCountFragment newInstance(ClassficationBean classficationBean) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(classficationBean);
        args.putSerializable("getFileListFromClassType", classficationBean);
        UsersShareCountFragment fragment = new UsersShareCountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(View rootView) {
        super.initToolbar(rootView);
        setBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setV3Title(getStr(R.string.share_file_user));
    }

    @Override
    protected void getHttpData() {
        List<Member> sharedUserList = ShareDatasHelper.getInstance().getShareUserList();
        // The device is asked when the cache is empty or this is not the first load. For example,
        // on the first open with a cached list of 3 users, the cache is replayed with no request;
        // a refresh afterwards sees isFirstInit false and requests the current pageNo.
        if (sharedUserList.isEmpty() || isFirstInit == false) {
            isFirstInit = false;
            GetShareUserListReq getShareUserListReq = new GetShareUserListReq(pageNo);
            DeviceCmdAgent.getInstance().getShareUserList(getShareUserListReq, getHttpDataCallback);
        } else {
            try {
                // Feeds the cached code, info and data into the same callback a network reply
                // would use, then calls onFinish. Exceptions are only printed, and isFirstInit is
                // cleared either way.
                getHttpDataCallback.onHttpBaseSuccess(ShareDatasHelper.getInstance().getCode(), ShareDatasHelper.getInstance().getInfo(),
                        ShareDatasHelper.getInstance().getData());
                getHttpDataCallback.onFinish();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            isFirstInit = false;
        }
    }


    @Override
    protected void showTotalFromJson(GetShareUserListResp getShareUserListResp) {
        showTotalNum(R.string.share_user_num, getShareUserListResp.totalNum);
    }

    @Override
    protected List<UsersAuthSection> convertResponse2ListPathEntity(GetShareUserListResp getShareUserListResp) {

        // Only page 1 replaces the cache, so later pages never overwrite the first-page snapshot.
        if (pageNo == 1) {
            ShareDatasHelper.getInstance().setResp(getShareUserListResp);
        }

        List<UsersAuthSection> authSections = new ArrayList<>();
        String markName, shareNum;
        for (Member member : getShareUserListResp.list) {
            markName = member.markName;
            // The share count is filled into the share_file_num format string. onItemClick later
            // casts item.t.extendObj back to Member.
            shareNum = String.format(getStr(R.string.share_file_num), member.shareNum);
            authSections.add(new UsersAuthSection(new UsersAuthItem(member.headImg, markName,
                    shareNum, member.permission, member), sectionId));
        }
        return authSections;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    @Override
    protected UsersShareCountESAdapter initAdapter() {
        return new UsersShareCountESAdapter(null);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_toolbar;
    }

    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        // Returning null means the list has no item decoration.
        return null;
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return false;
    }

    @Override
    public void onItemClick(EditSectionAdapter<UsersAuthSection> adapter, View view, int position, UsersAuthSection item) {
        // After the base handling, the screen opens with the same argument keys that
        // UserShareFileContentFragment.newInstance writes.
        super.onItemClick(adapter, view, position, item);

        Bundle bundle = new Bundle();
        bundle.putSerializable("getFileListFromClassType", mClassficationbean);
        bundle.putSerializable("DATA", (Member)item.t.extendObj);
        startActivity(UserShareFileActivity.class, bundle);
    }
    /**
     * Long press is overridden to do nothing.
     */
    @Override
    public void onItemLongClick(EditSectionAdapter<UsersAuthSection> adapter, View view, int position, UsersAuthSection item) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fast double tap is consumed by returning true, so the base class does not act on it.
        if (ViewClickUtil.isFastDoubleClick(item.getItemId())) {
            return true;
        }

        // The share_group item opens user management and stops further menu handling.
        if (item.getItemId() == R.id.share_group) {
            startActivity(UsersManagerActivity.class);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_share_fragment_all_user;
    }
}
