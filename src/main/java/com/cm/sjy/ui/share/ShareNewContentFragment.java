/*
 * Shows the list of shared files, either as the main share page or as a search-result page,
 * depending on mClassficationbean.isSearch. getHttpData fetches a page through one of two sources,
 * and both report to the inherited getHttpDataCallback. convertResponse2ListPathEntity then turns
 * each GetShareFileResp into list sections. On the first page outside search mode, loadFinish
 * adds, refreshes or removes a ShareNewContentHeadView of sharing users. HomePointLogic is created
 * lazily in onPrepareOptionsMenu and drives the menu badges. Bottom-bar entries depend on the
 * device model and on the ownership of the selected items.
 */
package com.cm.sjy.ui.share;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.adapter.ShareFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ShareFileItem;
import com.cm.sjy.bean.section.ShareFileSection;
import com.cm.sjy.data.source.MemberRepository;
import com.cm.sjy.event.StartFileBrowseStickyEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.Share.ShareSearchReq;
import com.cm.sjy.protocol.response.GetShareFileResp;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.home.logic.HomePointLogic;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.users.UsersManagerActivity;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;

import yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration.ColorProvider;
import yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration.SizeProvider;
import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class ShareNewContentFragment extends BaseFileFragment<ShareFileSection, GetShareFileResp, ShareFileESAdapter> {
    /**
     * The header view instance shares its name with its class. In expressions such as "== null"
     * the name means this field, while "new ShareNewContentHeadView(context)" means the type. Null
     * means no header is attached; loadFinish is the only place that sets or clears it.
     */
    private ShareNewContentHeadView ShareNewContentHeadView;

    /**
     * The bean is stored under "getFileListFromClassType". UserShareFileActivity and
     * ShareNewContentHeadView use the same key for the beans they pass on.
     */
    public static ShareNewContentFragment newInstance(ClassficationBean clazz) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(clazz);
        args.putSerializable("getFileListFromClassType", clazz);

        ShareNewContentFragment contentFragment = new ShareNewContentFragment();
        contentFragment.setArguments(args);
        return contentFragment;
    }

    /**
     * initArguments runs first so that mClassficationbean is available before isShare is forced
     * true and isSearch is read. Search mode returns false without calling
     * MainFragment.initImmersionBar. Every other mode uses that call on top_view_share.
     */
    @Override
    protected boolean usedImmersionBar() {
        initArguments();
        mClassficationbean.isShare = true;
        return mClassficationbean.isSearch ? false : MainFragment.initImmersionBar(this, R.id.top_view_share,true);
    }


    /**
     * mHomePointLogic is only created in onPrepareOptionsMenu, so it can still be null here, hence
     * the null check. The navigation icon is also reapplied on each visibility change.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (mHomePointLogic != null) {
            mHomePointLogic.checkPoint();
        }
        setHintNetWork();
    }

    /**
     * Replaces the base behaviour with a members icon that opens UsersManagerActivity. Taps that
     * count as a fast double click on the same view id are dropped.
     */
    @Override
    protected void setHintNetWork() {
        setNavigationIcon(R.drawable.menu_members);
        setNavigationOnClickListener(view -> {
            if (ViewClickUtil.isFastDoubleClick(view.getId()))
                return;
            startActivity(UsersManagerActivity.class);
        });

    }

    /**
     * Search pages keep the base menu. The regular share page uses its own menu, which contains
     * the transfer and search items handled below.
     */
    @Override
    protected int getMenuLayoutResId() {
        return mClassficationbean.isSearch ? super.getMenuLayoutResId() : R.menu.menu_share_fragment;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Created on the first menu preparation and reused afterwards, so onSupportVisible can
        // call checkPoint on it later.
        if (mHomePointLogic == null) {
            mHomePointLogic = new HomePointLogic(this);
        }

        if (mHomePointLogic != null) {
            // A tap on the transfer item's custom view is routed back into onOptionsItemSelected
            // with the same MenuItem, so it is handled exactly like a normal menu selection.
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
        setHintNetWork();
    }


    /**
     * A fast double click on the same item id is consumed by returning true, so nothing runs. The
     * search item starts startShareSearch, and every other id falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        System.out.println("===2==" + menuItem.getTitle() + " " + menuItem.getItemId());
        if (ViewClickUtil.isFastDoubleClick(menuItem.getItemId()))
            return true;

        if (menuItem.getItemId() == R.id.search){
            startShareSearch();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    protected void initView() {
        super.initView();
        setV3Title(getStr(R.string.main_share));

        // Marks this fragment's bean as coming from the share page. The same flag is copied into
        // beans handed to RemoteFileActivity and UserShareFileActivity.
        mClassficationbean.formSharePage = true;
        if (mClassficationbean.isSearch) {
            mVgToolbar.setVisibility(View.GONE);
        }
        // White list and empty-state backgrounds, with a share-specific empty message.
        mRecyclerView.setBackgroundColor(getColor(R.color.white));

        multiStateView.setBackgroundRes(R.color.white);
        multiStateView.setEmptyViewContent(getStr(R.string.share_file_empty));

    }

    /**
     * No total-count header is added, and showTotalNum below is empty, so the share list never
     * displays a file total.
     */
    @Override
    protected boolean addTotalHeaderView() {
        return false;
    }

    @Override
    protected void showTotalNum(int listSize, int totalNum) {

    }

    @Override
    protected boolean isOwner() {
        return true;
    }

    /**
     * Search mode stores the keyword on the adapter and sends a ShareSearchReq for the current
     * pageNo with file type 2. Otherwise ShareDatasHelper receives pageNo and the number of items
     * already in the adapter. Both paths answer through getHttpDataCallback.
     */
    @Override
    protected void getHttpData() {

        if (mClassficationbean.isSearch) {
            mAdapter.keyValue = mClassficationbean.mSearchBean.keyValue;
            ShareSearchReq req = new ShareSearchReq(pageNo, mClassficationbean.mSearchBean.keyValue);
            req.setFileType(2);
            DeviceCmdAgent.getInstance().findShareFile(req, getHttpDataCallback);

        } else {

            ShareDatasHelper.getInstance().loadDatas(pageNo, mAdapter.getData().size(), getHttpDataCallback);
        }
    }

    /**
     * Only acts on page 1 outside search mode. An empty result removes all headers and drops the
     * field, so a later non-empty load builds a fresh header. For example, a first load with 0
     * files shows no header, a refresh with 5 files adds a new one, and the next refresh only
     * calls loadDatas on it.
     */
    @Override
    protected void loadFinish() {
        if (mClassficationbean.isSearch) return;
        if (pageNo == 1) {
            if (mAdapter.getData().isEmpty()) {
                mAdapter.removeAllHeaderView();
                mAdapter.notifyDataSetChanged();
                ShareNewContentHeadView = null;
            } else {
                if (ShareNewContentHeadView == null) {
                    ShareNewContentHeadView = new ShareNewContentHeadView(context);
                    mAdapter.addHeaderView(ShareNewContentHeadView);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ShareNewContentHeadView.loadDatas();
                }
            }
        }
    }

    @Override
    protected boolean getShowNoDiskContent() {
        return false;
    }

    @Override
    protected List<ShareFileSection> convertResponse2ListPathEntity(GetShareFileResp getShareFileResp) {
        ArrayList<ShareFileSection> result = new ArrayList<ShareFileSection>();

        // The users in the response are saved before the files are converted, so member data is in
        // MemberRepository by the time the sections reach the adapter.
        MemberRepository.getInstance().saveOrUpdateMember(getShareFileResp.userList);

        for (CMFile resultItem : getShareFileResp.fileList) {
            ShareFileItem localFileItem = new ShareFileItem();
            convert2LocalFileItem(resultItem, localFileItem);
            // ower is the receiver of equals, so every CMFile needs a non-null ower. Files owned
            // by the current user are flagged isShare.
            if (resultItem.ower.equals(WorkApp.getUserMe().getAccessId())) {
                localFileItem.isShare = true;
            }
            result.add(new ShareFileSection(localFileItem, 0));// 添加到结果列表
        }
        return result;
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    /**
     * Appends to the given list: download always, export only when the device is not isCMM, and
     * the set-private share entry always.
     */
    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> menuDatas) {
        menuDatas.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down, getStr(R.string.download)));
        if (!CMDeviceUtils.isCMM()){
            menuDatas.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to, getStr(R.string.export)));
        }
        menuDatas.add(new BottomMenuBean(R.id.cmbottombar_share, R.drawable.toolbar_public_selector, MethodUtils.getString(R.string.set_private)));
        return menuDatas;
    }

    @Override
    protected ShareFileESAdapter initAdapter() {
        return new ShareFileESAdapter(null);
    }

    @Override
    protected void postStartFileBrowseEvent(List<BaseFileItem> list, BaseFileItem clickItem) {
        EventBus.getDefault().postSticky(new StartFileBrowseStickyEvent(list, clickItem));
        startFileBrowser();
    }

    @Override
    protected void showSelectedNum(int sNum) {
        super.showSelectedNum(sNum);
        // On CM1 devices export is enabled only while InfoTransLogic reports isNear and at least
        // one item is selected.
        if (CMDeviceUtils.isCM1(WorkApp.getDeviceModel().deviceSN)) {
            mBottomBar.setMenuEnable(R.id.cmbottombar_copy_to, InfoTransLogic.getInstance().isNear() && sNum > 0);
        }
        boolean[] isAllOwner = mAdapter.selectItemState();
        // Per the comment, index 0 means every selected item is owned by the user and index 1
        // means a directory is included. If all are owned and none is a directory, only
        // set-private shows. If all are owned but a directory is included, only download shows.
        // With mixed owners, download and export show and set-private is hidden.
        if (isAllOwner[0] && !isAllOwner[1]) {//全选是拥有者且无目录才显示
            mBottomBar.setMenuVisable(R.id.cmbottombar_download, false);
            mBottomBar.setMenuVisable(R.id.cmbottombar_copy_to, false);
            mBottomBar.setMenuVisable(R.id.cmbottombar_share, true);
        } else {
            mBottomBar.setMenuVisable(R.id.cmbottombar_share, false);
            mBottomBar.setMenuVisable(R.id.cmbottombar_download, true);
            mBottomBar.setMenuVisable(R.id.cmbottombar_copy_to, !isAllOwner[0]);
        }
    }


    @Override
    protected void onDirItemClick(EditSectionAdapter<ShareFileSection> myAdapter, View view, int position, BaseFileItem clickItem) {

        try {
            Bundle bundle = new Bundle();
            ClassficationBean nClassficationbean;
            // A search page builds a fresh public-file bean. Otherwise the current bean is cloned,
            // so the assignments below land on a new object rather than on mClassficationbean.
            if (mClassficationbean.isSearch){
                nClassficationbean = new ClassficationBean(Constants.CFileType.PUBLIC_FILE_FULL,
                                R.drawable.public_file, MethodUtils.getString(R.string.string_public));
            }else {
                nClassficationbean = mClassficationbean.clone();
            }
            nClassficationbean.dateType = 9;
            nClassficationbean.isSomeDay = true;
            nClassficationbean.isSearch = false;
            nClassficationbean.isShare = true;
            nClassficationbean.dirId = clickItem.id;
            nClassficationbean.hiddenSearch = true;
            nClassficationbean.formSharePage = true;
            // True when the clicked directory belongs to WorkApp.accessId.
            nClassficationbean.formSharePageInDir = (clickItem.getOwnerId().equals(WorkApp.accessId));//是不是自己的共享
            // The owner id comes from the adapter's section at position, while Member.accessId
            // below comes from clickItem.owerId. Both are passed on.
            nClassficationbean.accessId = myAdapter.getData().get(position).t.getReadOwnerId();
            nClassficationbean.setClassficationName(clickItem.name);
            Member member = new Member();
            member.accessId = clickItem.owerId;
            bundle.putSerializable("DATA", member);
            bundle.putSerializable("getFileListFromClassType", nClassficationbean);
            startActivity(RemoteFileActivity.class, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
    }

    /**
     * Search pages open without animation; the regular page slides horizontally.
     */
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        if (getClassBean().isSearch)
            return new DefaultNoAnimator();
        return new DefaultHorizontalAnimator();
    }

    /**
     * Zero-height transparent dividers, so rows sit with no visible gap.
     */
    @Override
    protected RecyclerView.ItemDecoration initItemDecoration() {
        return new HorizontalDividerItemDecoration.Builder(context)
                .sizeProvider(new SizeProvider() {
                    @Override
                    public int dividerSize(int position, RecyclerView parent) {
                        return 0;
                    }
                })
                .colorProvider(new ColorProvider() {
                    @Override
                    public int dividerColor(int position, RecyclerView parent) {
                        return MethodUtils.getColor(R.color.transparent);
                    }
                })
                .build();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_rv_share;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    /**
     * Null until the first onPrepareOptionsMenu call.
     */
    HomePointLogic mHomePointLogic = null;

}
