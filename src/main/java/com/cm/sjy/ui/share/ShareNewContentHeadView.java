/*
 * A header view for the share page that shows sharing users in a horizontal, one-item-per-swipe
 * list, with a user count and sort controls. init inflates the layout, injects views through
 * xUtils, and wires the adapter, snap helper, item clicks and a right-edge pull gesture before
 * calling loadDatas. loadDatas takes the users and total from the ShareDatasHelper singleton and
 * can be called again to refresh. Tapping a user opens UserShareFileActivity for that Member. The
 * "more" button or pulling past the right end opens the same activity in user-list mode.
 */
package com.cm.sjy.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.share.logic.ShareDatasHelper;
import com.cm.sjy.ui.share.logic.ShareFileListSortView;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import xiao.free.horizontalrefreshlayout.HorizontalRefreshLayout;
import xiao.free.horizontalrefreshlayout.RefreshCallBack;
import xiao.free.horizontalrefreshlayout.refreshhead.LoadingMoreHeader;

public class ShareNewContentHeadView extends FrameLayout implements RefreshCallBack {
    @ViewInject(R.id.recycler)
    protected RecyclerView recycler;
    @ViewInject(R.id.share_user_num)
    TextView share_user_num;
    @ViewInject(R.id.sort_layout)
    ShareFileListSortView sort_layout;

    private Context context;
    /**
     * One bean instance is reused for every user tap. formSharePage is set on it each time before
     * it is serialized into the bundle.
     */
    ClassficationBean bean = new ClassficationBean(Constants.CFileType.PUBLIC_FILE_FULL,
            R.drawable.public_file, MethodUtils.getString(R.string.string_public));

    public ShareNewContentHeadView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Stored here and forwarded to sort_layout. Like the other setters, this needs the injection
     * done in init, which every constructor runs.
     */
    ShareMainUserFragment fragment;
    @ViewInject(R.id.horizontal_refresh_layout)
    private HorizontalRefreshLayout horizontal_refresh_layout;
    private RecyclerViewAdapter mAdapter;

    public void setFragment(ShareMainUserFragment f) {
        fragment = f;
        sort_layout.setFragment(f);
    }

    public void setChangeClick(ShareFileListSortView.ShowTypeChangeClick cc) {
        sort_layout.setChangeClick(cc);
    }

    public void setTopShareFileListSortView(ShareFileListSortView view) {
        sort_layout.setTopShareFileListSortView(view);
    }

    public ShareFileListSortView getSort_layout() {
        return sort_layout;
    }

    public ShareNewContentHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareNewContentHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflation must come before x.view().inject, otherwise the annotated ids are not in the
     * hierarchy. The adapter starts empty and the count shows 0 until loadDatas runs at the end.
     */
    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.fragment_v3_share_headview, this);
        x.view().inject(this);
        mAdapter = new RecyclerViewAdapter(new ArrayList<Member>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(mAdapter);
        // Snaps scrolling so one user item settles at a time.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recycler);
        initUserNume(0);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (ViewClickUtil.isFastDoubleClick(view.getId()))
                    return;

                MainFragment.clearEditStatus();
                bean.formSharePage = true;
                Bundle bundle = new Bundle();
                bundle.putSerializable("getFileListFromClassType", bean);
                // The Member at the tapped position is sent as "DATA", with the shared bean as
                // "getFileListFromClassType". UserShareFileActivity reads both keys in
                // parseBundle.
                bundle.putSerializable("DATA", mAdapter.getData().get(position));
                Intent intent = new Intent(context, UserShareFileActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        horizontal_refresh_layout.setRefreshCallback(this);
        // The loading header sits at the END side, and right pulls stay disabled until loadDatas
        // finds more than 10 users.
        horizontal_refresh_layout.setRefreshHeader(new LoadingMoreHeader(context), HorizontalRefreshLayout.END);
        horizontal_refresh_layout.setLoadRightEnable(false);
        loadDatas();
    }

    /**
     * The adapter shows reloadList's transformation of the raw list, while the count label uses
     * totalNum rather than any list size. Right pulling is only ever switched on here: a later
     * load with 10 or fewer users leaves it enabled.
     */
    public void loadDatas() {
        sort_layout.setHeadViewSortMessage();
        List<Member> shareUserList = ShareDatasHelper.getInstance().getShareUserList();
        List<Member> reloadList = ShareDatasHelper.getInstance().reloadList(shareUserList);
        mAdapter.setNewData(reloadList);

        initUserNume(ShareDatasHelper.getInstance().totalNum());
        if (shareUserList.size() > 10) {
            horizontal_refresh_layout.setLoadRightEnable(true);
        }
    }

    /**
     * Bound by xUtils to the share_more_user click and guarded against fast double clicks.
     */
    @Event(R.id.share_more_user)
    private void onClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId()))
            return;

        MainFragment.clearEditStatus();
        UserShareFileActivity.startActivityShareUser(context);
    }

    /**
     * Uses a single item type, 0, mapped to the horizontal user row layout.
     */
    class RecyclerViewAdapter extends BaseMultiItemQuickAdapter<Member, CMViewHolder> {
        //普通Item布局
        public RecyclerViewAdapter(List<Member> data) {
            super(data);
            addItemType(0, R.layout.item_share_user_list_h);
        }

        //绑定数据的回调
        @Override
        protected void convert(CMViewHolder viewHolder, Member shareUser) {
            WorkApp.finalBitmap.displayCircle((ImageView) viewHolder.getView(R.id.image_icon), shareUser.headImg);
            viewHolder.setText(R.id.txt_name, shareUser.markName);
            ImageView image = (ImageView) viewHolder.getView(R.id.image_admin);
            // The badge is hidden only when the user has no permission but isAuth is set.
            // Otherwise the badge shows the owner icon when permission is true and the unbind icon
            // when it is false; for example, permission false and isAuth false gives the unbind
            // icon.
            if (!shareUser.permission && shareUser.isAuth){
                image.setVisibility(View.GONE);
            }else{
                image.setVisibility(View.VISIBLE);
                image.setImageResource(shareUser.permission ? R.drawable.user_owner : R.drawable.user_is_unbind);
            }
        }
    }

    public void showToast(int msg) {
        MethodUtils.showToast(context, msg);
    }


    public void showToast(String msg) {
        MethodUtils.showToast(context, msg);
    }

    /**
     * Posted with a 1 ms delay through xUtils. The refresh indicator is completed first, then edit
     * status is cleared and the user-list screen opens, so the gesture acts as a navigation
     * trigger.
     */
    @Override
    public void onRightRefreshing() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontal_refresh_layout.onRefreshComplete();
                MainFragment.clearEditStatus();
                UserShareFileActivity.startActivityShareUser(context);
            }
        }, 1);

    }

    /**
     * Left pulling has no action.
     */
    @Override
    public void onLeftRefreshing() {

    }

    /**
     * The label is the share_tab_user string followed by the count in parentheses, for example
     * "(12)".
     */
    private void initUserNume(int userNum) {
        share_user_num.setText(MethodUtils.getString(R.string.share_tab_user) + "(" + userNum + ")");
    }

}
