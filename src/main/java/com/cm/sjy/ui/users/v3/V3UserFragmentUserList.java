/*
 * A horizontal, snapping member carousel built as a FrameLayout. setV3UserFragment and initView
 * must both be called before data is loaded: initView creates the adapter and layout manager, and
 * the selected member used for positioning is read from the fragment. Member lists are padded with
 * two blank placeholder items at each end, and each item is one fifth of the view's width, so
 * position i+2 sits in the centre slot when position i is first on screen. Items shrink with
 * distance from the centre. When scrolling settles, the centred member is reported through
 * SwitchUserCallBack, while setNewData and removeMember report position 2 directly.
 */
package com.cm.sjy.ui.users.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.CenterLayoutManager;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class V3UserFragmentUserList extends FrameLayout {

    /**
     * Injected by xUtils in init, after the layout has been inflated into this view.
     */
    @ViewInject(R.id.recycler)
    protected RecyclerView recycler;
    Context context;
    RecyclerViewAdapter mAdapter;
    V3UserFragment v3UserFragment;

    public V3UserFragmentUserList(Context context) {
        super(context);
        init(context);
    }

    public V3UserFragmentUserList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public V3UserFragmentUserList(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.fragment_user_v3_userlist, this);
        // Injection has to follow inflation, because it looks up R.id.recycler among the inflated
        // children.
        x.view().inject(this);
    }

    public void setV3UserFragment(V3UserFragment v3UserFragment) {
        this.v3UserFragment = v3UserFragment;
    }

    /**
     * Kept as a field so item clicks can call its smoothScrollToPosition directly.
     */
    CenterLayoutManager centerLayoutManager;

    public interface SwitchUserCallBack {
        void onSwitch(Member m);
    }

    /**
     * Returns the position whose accessId matches v3UserFragment.selectMember, skipping items
     * without an accessId. With no selection or no match it falls back to 2, the first position
     * after the leading placeholders.
     */
    private int memberIndex() {
        Member select = v3UserFragment.selectMember;
        if (select != null) {
            if (select.accessId != null) {
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    Member m = mAdapter.getData().get(i);
                    if (m.accessId != null) {
                        if (m.accessId.equals(select.accessId)) {
                            return i;
                        }
                    }
                }
            }
        }
        return 2;
    }


    public void refreshData() {
        mAdapter.notifyDataSetChanged();
        // Brings the selected member back to the centre after the redraw.
        recycler.smoothScrollToPosition(memberIndex());
    }

    public void setNewData(List<Member> members, SwitchUserCallBack switchUserCallBack) {
        List<Member> data = new ArrayList<>();
        data.addAll(members);
        // For example [A, B] becomes [p1, p2, A, B, p1, p2], so A at index 2 is centred and
        // reported. With an empty list, index 2 holds a placeholder, and that placeholder is what
        // the callback receives.
        mAdapter.setNewData(addEmpty(data));
        recycler.smoothScrollToPosition(2);
        switchUserCallBack.onSwitch(mAdapter.data.get(2));
    }

    public void refreshMember(Member device) {
        int findPosition = -1;
        // The loop scans the whole list, so if several items share the accessId the last one is
        // replaced; a device with a null accessId matches nothing and only triggers a redraw.
        for (int i = 0; i < mAdapter.data.size(); i++) {
            if (device.accessId != null) {
                if (device.accessId.equals(mAdapter.data.get(i).accessId)) {
                    findPosition = i;
                }
            }
        }
        if (findPosition != -1) {
            // Replacing at the same index keeps the member's slot in the carousel.
            mAdapter.data.remove(findPosition);
            mAdapter.data.add(findPosition, device);
        }
        mAdapter.notifyDataSetChanged();
        recycler.smoothScrollToPosition(memberIndex());
    }

    public void removeMember(Member d, SwitchUserCallBack switchUserCallBack) {
        // After the removal the carousel returns to position 2 and reports whatever is there: the
        // first remaining member, or a placeholder if none remain.
        mAdapter.data.remove(d);
        mAdapter.notifyDataSetChanged();
        recycler.smoothScrollToPosition(2);
        switchUserCallBack.onSwitch(mAdapter.data.get(2));
    }

    class RecyclerViewAdapter extends BaseMultiItemQuickAdapter<Member, CMViewHolder> {
        /**
         * Reference to the list last passed in, updated in setNewData, which the outer class
         * indexes in refreshMember, removeMember and the scroll listener.
         */
        List<Member> data;

        public RecyclerViewAdapter(List<Member> data) {
            super(data);
            // Both view types map to the same layout; convert decides what is shown.
            addItemType(0, R.layout.item_user_manager_user_info);
            addItemType(1, R.layout.item_user_manager_user_info);
            this.data = data;
        }

        @Override
        public void setNewData(@Nullable List<Member> data) {
            super.setNewData(data);
            this.data = data;
        }

        @Override
        public CMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_user_manager_user_info,
                    parent, false);
            CMViewHolder viewHolder = new CMViewHolder(v);
            // Each new holder sets itemWidth to a fifth of the parent's width, for example 1080 px
            // gives 216 px; the scroll listener uses this value to find the centre slot.
            itemWidth = parent.getWidth() / 5;
            ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            return viewHolder;
        }
        int itemWidth;

        @Override
        protected void convert(CMViewHolder helper, Member item) {
            // Items that are null or of another type have every view hidden and draw as blank
            // slots.
            if (item != null && item.getItemType() == 0) {
                WorkApp.finalBitmap.displayCircle((ImageView) helper.getView(R.id.image_icon), item.headImg);
                helper.setVisible(R.id.image_iconbg, false);
                helper.setText(R.id.txt_name, item.markName);
                ImageView image_admin = (ImageView) helper.getView(R.id.image_admin);
                View view_bg = helper.getView(R.id.view_bg);
                // The badge shows the owner icon when permission is set, and otherwise the unbind
                // icon when isAuth is false; view_bg is shown only for members without isAuth.
                if (item.permission || !item.isAuth) {
                    image_admin.setVisibility(VISIBLE);
                    image_admin.setImageResource(item.permission ? R.drawable.user_owner : R.drawable.user_is_unbind);
                    view_bg.setVisibility(item.isAuth ? GONE : VISIBLE);
                } else {
                    image_admin.setVisibility(GONE);
                    view_bg.setVisibility(GONE);
                }
                helper.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewClickUtil.isFastDoubleClick(v.getId(), 500)) {
                            return;
                        }
                        // Taps on the already selected member do nothing. Other taps only scroll
                        // the item to the centre; the switch is reported when that scroll settles
                        // in onScrollStateChanged.
                        if (item == v3UserFragment.selectMember) {
                            return;
                        }
                        centerLayoutManager.smoothScrollToPosition(recycler, new RecyclerView.State(), helper.getAbsoluteAdapterPosition());
                    }
                });
            } else {
                helper.setVisible(R.id.image_iconbg, false);
                helper.setVisible(R.id.image_icon, false);
                helper.setVisible(R.id.txt_name, false);
                helper.setVisible(R.id.view_bg, false);
                helper.setVisible(R.id.image_admin, false);
            }
        }
    }

    /**
     * The two placeholder Members are created once, and the same instances are added before and
     * after the data. This gives two blank slots on each side so the first and last real members
     * can reach the centre.
     */
    private List<Member> addEmpty(@Nullable List<Member> data) {
        List<Member> empty = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Member eMember = new Member();
            eMember.isEmpty = true;
            empty.add(eMember);
        }
        List<Member> data2 = new ArrayList<>();
        data2.addAll(empty);
        data2.addAll(data);
        data2.addAll(empty);
        return data2;
    }

    protected void initView(SwitchUserCallBack switchUserCallBack) {
        mAdapter = new RecyclerViewAdapter(new ArrayList<>());
        centerLayoutManager = new CenterLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recycler.setLayoutManager(centerLayoutManager);
        recycler.setAdapter(mAdapter);
        // PagerSnapHelper makes each drag or fling settle on a single item.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recycler);
        recycler.addOnScrollListener((new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = recyclerView.getChildAt(i);
                    float max = 1f;
                    // Left edge of the centre slot: padding plus two item widths, for example 0 +
                    // 216 * 2 = 432 px.
                    float center = recyclerView.getPaddingStart() + mAdapter.itemWidth * 2;
                    float itemViewWidth = childView.getWidth();
                    // Distance from the centre in item widths, capped at 1. Scale then runs from
                    // 1.0 at the centre down to 0.8 at one width or more away; for example a child
                    // 54 px off with width 216 gives 0.25 and a scale of 0.95.
                    max = Math.min(max, Math.abs(childView.getLeft() - center) * 1f / itemViewWidth);
                    float scaleX = (float) (1 - (1 - 0.8) * max);
                    childView.setScaleY(scaleX);
                    childView.setScaleX(scaleX);
                    RelativeLayout image_iconbg = childView.findViewById(R.id.image_iconbg);
                    LogUtils.i("onScrolled----" + i + "   scale:" + scaleX);
                    // The background shows only above 0.95, so a child must be less than a quarter
                    // of a width off centre; the 54 px example gives exactly 0.95 and stays
                    // hidden.
                    image_iconbg.setVisibility(scaleX > 0.95 ? VISIBLE : GONE);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Only when scrolling stops is the centred item reported, as the first fully
                // visible position plus 2, checked against the list size; for example a first
                // fully visible position of 3 reports position 5.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int indexFirst = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int i = indexFirst + 2;
                    if (i < mAdapter.data.size()) {
                        switchUserCallBack.onSwitch(mAdapter.data.get(i));
                    }
                }
            }
        }));
    }

}
