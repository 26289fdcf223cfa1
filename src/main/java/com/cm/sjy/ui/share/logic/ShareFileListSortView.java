/*
 * Header bar over the shared-file list that shows and changes the sort order and switches between
 * list and grid display. Both settings live in WorkApp's shared store: the sort is saved as
 * "condition#flag" under the current account, and the display type as an int. sortType and
 * showTypeIsList are static, so ShareDatasHelper can read them when building requests. init
 * inflates the layout before xUtils binds the fields, and clicks arrive through the @Event
 * methods. A second instance can be linked so that icon and sort-text changes are mirrored to it,
 * and a fragment must be set before the sort dialog can open.
 */
package com.cm.sjy.ui.share.logic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.ui.share.ShareMainUserFragment;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShareFileListSortView extends FrameLayout {

    @ViewInject(R.id.file_tab_sort_layout)
    View mSortLayout;
    @ViewInject(R.id.show_type_change)
    ImageButton show_type_change;

    /**
     * While this is null, tapping the display toggle does nothing at all, not even flipping the
     * stored type.
     */
    ShowTypeChangeClick changeClick;

    public ShareFileListSortView(Context context) {
        super(context);
        init(context, null);
    }

    public ShareFileListSortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareFileListSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Inflation must come before injection, because injection finds the annotated ids among
        // the inflated children; setShowTypeIcon then relies on show_type_change being bound.
        inflate(context, R.layout.item_filetab_head_sort_view, this);
        x.view().inject(this);
        setShowTypeIcon();
    }

    public void setShowTypeIcon() {
        show_type_change.setVisibility(VISIBLE);
        // The icon is read from the persisted type, so every view that redraws after setShowType
        // shows the same state.
        show_type_change.setImageResource(showTypeIsList() ? R.drawable.type_to_gg : R.drawable.type_to_list);
    }

    private ShareMainUserFragment fragment;
    public void setFragment(ShareMainUserFragment fragment) {
        this.fragment = fragment;
    }
    /**
     * Optional second header that receives icon and sort-text updates from this view; its own
     * clicks reach this one only if it links back.
     */
    private ShareFileListSortView mTopShareFileListSortView;
    public void setTopShareFileListSortView(ShareFileListSortView topSortView) {
        this.mTopShareFileListSortView = topSortView;
    }

    @Event(value = R.id.file_tab_sort_layout)
    private void onNewClick(View view) {
        // Repeat taps on the same view id within 500 ms are dropped.
        if (ViewClickUtil.isFastDoubleClick(view.getId(), 500)) {
            return;
        }
        clickToSortDatas();
    }

    @Event(value = R.id.show_type_change)
    private void onShowTypeChange(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }
        if (changeClick != null) {
            // The new mode is stored first, then both icons are redrawn from the store, and only
            // then is the listener told the new mode.
            boolean isList = !showTypeIsList();
            setShowType(isList);
            setShowTypeIcon();
            if (null != mTopShareFileListSortView) {
                mTopShareFileListSortView.setShowTypeIcon();
            }
            changeClick.onPageRefresh(isList);
        }
    }

    public interface ShowTypeChangeClick {
        void onPageRefresh(boolean isList);
    }

    public void setChangeClick(ShowTypeChangeClick changeClick) {
        this.changeClick = changeClick;
    }

    public void setHeadViewSortMessage() {
        setSrotText();
        if (null != mTopShareFileListSortView) {
            mTopShareFileListSortView.setSrotText();
        }
    }

    private void setSrotText() {
        // A hidden sort layout skips the label update.
        if (mSortLayout.getVisibility() == VISIBLE) {
            ImageView sortLeftIcon = (ImageView) mSortLayout.findViewById(R.id.file_tab_sort_left_icon);
            TextView sortTxt = (TextView) mSortLayout.findViewById(R.id.file_tab_sort_txt);
            int[] s = sortType();
            // The label reflects only the direction flag; the condition in s[0] does not change
            // it.
            sortTxt.setText(s[1] == 0 ? R.string.file_tab_sort_dialog_sharetime : R.string.file_tab_sort_dialog_sharetime_desc);
            if (s[1] == 1) {
                sortLeftIcon.setImageResource(R.drawable.file_tab_sort_left_icon_up);
            } else {
                sortLeftIcon.setImageResource(R.drawable.file_tab_sort_left_icon);
            }
        }
    }

    private void clickToSortDatas() {
        MethodUtils.onUMengEvent(getContext(), "EVENT_340");
        // The fragment's activity is cast to BaseSupportActivity, and setFragment must have been
        // called before this point.
        new NormalListDialog((BaseSupportActivity) fragment.getActivity(), new NormalListDialog.OnDialogListener() {

            @Override
            public void onItemClick(int item) {
                // Any item flips the direction and forces condition 5; for example, a stored "5#0"
                // becomes "5#1". The page refresh, progress spinner and broadcast follow.
                boolean isUp = sortType()[1] == 1;
                setSortType(5, !isUp);
                fragment.onRefresh();  //刷新页面
                PDialogUtil.startProgress(getContext()); //显示加载圈
                MethodUtils.sendBroadcastReceiver(getContext(), "RefreshPageEvent"); //broad刷新页面
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(final List<NormalListDialog.BottomActionPopBean> listdatas) {
                int[] s = sortType();
                // One entry is added. Its label is chosen from the flag in the opposite sense to
                // setSrotText, and it is marked selected only when the condition is 5.
                listdatas.add(create(s[1] == 1 ? R.string.file_tab_sort_dialog_sharetime : R.string.file_tab_sort_dialog_sharetime_desc, s[0] == 5, s[1]));
                return super.datas(listdatas);
            }

            private NormalListDialog.BottomActionPopBean create(int resName, boolean isSelect, int isUp) {
                // Selected entries get the up arrow when the flag is 0 and the down arrow
                // otherwise; unselected entries get the neutral icon.
                if (isSelect) {
                    if (isUp == 0) {
                        return new NormalListDialog.BottomActionPopBean(resName)
                                .setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_up)
                                .setBottomLine(false)
                                .setActionNameGravity(Gravity.LEFT);
                    } else {
                        return new NormalListDialog.BottomActionPopBean(resName)
                                .setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_down)
                                .setBottomLine(false)
                                .setActionNameGravity(Gravity.LEFT);
                    }
                }
                return new NormalListDialog.BottomActionPopBean(resName)
                        .setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_center)
                        .setBottomLine(false)
                        .setActionNameGravity(Gravity.LEFT);
            }
        }).show();
    }

    /**
     * @return 返回值为 长度为2的数组，第1个值为类别, 第二个值为 0 表示升序,1 表示降序
     */
    public static int[] sortType() {
        String stringWithAccessId = WorkApp.getShare().getStringWithAccessId("ShareFileListSortType");
        // A missing value, or one that does not split into exactly two parts on '#', falls back to
        // condition 5 with flag 0.
        if (StringUtils.isEmptyOrNull(stringWithAccessId)) {
            return new int[]{5, 0};
        }
        String[] strings = stringWithAccessId.split("#");
        if (strings.length != 2) {
            return new int[]{5, 0};
        }
        return new int[]{Integer.parseInt(strings[0]), Integer.parseInt(strings[1])};
    }

    private void setSortType(int condition, boolean isSort) {
        // For example, setSortType(5, true) stores "5#1", which sortType reads back as {5, 1}; the
        // key is scoped to the current account.
        String s = condition + "#" + (isSort ? 1 : 0);
        WorkApp.getShare().putWithAccessId("ShareFileListSortType", s);
    }

    private void setShowType(boolean isList) {
        // Unlike the sort setting, this key is not scoped to an account; 0 means list and 1 means
        // grid.
        WorkApp.getShare().put("ShareFileListShowType", isList ? 0 : 1);
    }

    // 0 列表  1 格子
    public static boolean showTypeIsList() {
        return WorkApp.getShare().getInt("ShareFileListShowType", 0) == 0;
    }

    public class FileTabShowTypeChangEvent {
    }
}
