/*
 * Sort bar above the public group list with two stored choices: a time order (creation or update
 * time, ascending or descending) and a filter picked from the three GROUP_FILE_LIST_ values.
 * Tapping either half opens a NormalListDialog; a pick is saved, setHeadViewSortMessage redraws
 * both labels and the fragment given to setFragment is refreshed. setFragment must be called
 * before any tap, and the fragment's activity must be a BaseSupportActivity for the dialog's cast
 * to succeed.
 */
package com.cm.sjy.ui.share.logic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.ui.share.ShareMainGroupFragment;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PubGroupListSortView extends FrameLayout {

    /**
     * These three values are at once the stored filter, the index into control and the index of
     * the filter dialog's items, all in the order 0, 1, 2.
     */
    public static final int GROUP_FILE_LIST_ALL = 0;

    public static final int GROUP_FILE_LIST_MYADD = 1;

    public static final int GROUP_FILE_LIST_MYCONTROL = 2;

    /**
     * Filter labels in constant order, filled once in init; setHeadViewSortMessage indexes it with
     * the stored value, so a stored value outside 0..2 throws IndexOutOfBoundsException.
     */
    List<String> control = new ArrayList<>();

    @ViewInject(R.id.time_sort_layout)
    View mTimeSortLayout;

    @ViewInject(R.id.control_sort_layout)
    View mControlSortLayout;

    private ShareMainGroupFragment fragment;

    public PubGroupListSortView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public PubGroupListSortView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PubGroupListSortView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_pub_group_file_sort, this);
        x.view().inject(this);

        // Added in the same order as the constants and the filter dialog, so a stored index maps
        // to the right label.
        control.add(MethodUtils.getString(R.string.pub_group_file_control_all));
        control.add(MethodUtils.getString(R.string.pub_group_file_control_myadd));
        control.add(MethodUtils.getString(R.string.pub_group_file_control_mycontrol));
    }

    public void setFragment(ShareMainGroupFragment fragment) {
        this.fragment = fragment;
    }


    @Event(R.id.time_sort_layout)
    private void onTimeSortClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId(), 500)) {
            return;
        }
        clickToSortDatas();
    }

    @Event(R.id.control_sort_layout)
    private void onControlSortClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId(), 500)) {
            return;
        }
        clickToControlDatas();
    }

    public void setHeadViewSortMessage() {
        ImageView img = mTimeSortLayout.findViewById(R.id.file_tab_sort_left_icon);
        TextView txt = mTimeSortLayout.findViewById(R.id.file_tab_sort_txt);
        int[] type = timeSortType();
        // Priority 1 shows the creation-time label and any other value the update label; order 0
        // picks the label without _desc.
        if (type[0] == 1) {
            txt.setText(type[1] == 0 ? R.string.file_tab_sort_dialog_addTime : R.string.file_tab_sort_dialog_addTime_desc);
        } else {
            txt.setText(type[1] == 0 ? R.string.file_tab_sort_dialog_update : R.string.file_tab_sort_dialog_update_desc);
        }
        // Order 1 gets the up arrow; any other value gets the plain icon.
        if (type[1] == 1) {
            img.setImageResource(R.drawable.file_tab_sort_left_icon_up);
        } else {
            img.setImageResource(R.drawable.file_tab_sort_left_icon);
        }

        TextView control = mControlSortLayout.findViewById(R.id.list_type_choose_name);
        int contypye = controlSortType();
        // The stored filter is used directly as the index into the label list.
        control.setText(this.control.get(contypye));
    }

    /**
     * 点击排序按钮
     *
     */
    private void clickToSortDatas() {
        MethodUtils.onUMengEvent(getContext(), "EVENT_340");
        new NormalListDialog((BaseSupportActivity) fragment.getActivity(), new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int item) {
                // Each pick flips the stored order; item 0 sets priority 1 and item 1 priority 0,
                // so with "1#0" stored, tapping item 1 saves "0#1".
                boolean desc = timeSortType()[1] == 1;
                if (item == 0) {//参数 类型：优先级，0：更新时间 1：创建时间 是否按降序排序，1为降序，0为升序
                    setTimeSortType(1, !desc);
                } else if (item == 1) {//上次修改时间
                    setTimeSortType(0, !desc);
                }
                setHeadViewSortMessage();
                // 刷新
                fragment.onRefresh();
                // A progress indicator is started after the refresh has been requested.
                PDialogUtil.startProgress(PubGroupListSortView.this.getContext());
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(
                    List<NormalListDialog.BottomActionPopBean> storageList) {
                int[] sortType = timeSortType();

                // Dialog order must mirror onItemClick: creation time first, update time second;
                // only the stored priority gets a directional icon.
                storageList.add(create(sortType[1] == 1 ? R.string.file_tab_sort_dialog_addTime : R.string.file_tab_sort_dialog_addTime_desc, sortType[0] == 1, sortType[1]));

                storageList.add(create(sortType[1] == 1 ? R.string.file_tab_sort_dialog_update : R.string.file_tab_sort_dialog_update_desc, sortType[0] == 0, sortType[1]));

                return super.datas(storageList);
            }

            // For the current field, order 0 gives the up icon and 1 the down icon; the other
            // field gets the centered icon.
            private NormalListDialog.BottomActionPopBean create(int strId, boolean sortTypePriority, int sortTypeUpDown) {
                if (sortTypePriority) {
                    if (sortTypeUpDown == 0) {
                        return new NormalListDialog.BottomActionPopBean(strId).setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_up).setBottomLine(false).setActionNameGravity(Gravity.LEFT);
                    } else {
                        return new NormalListDialog.BottomActionPopBean(strId).setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_down).setBottomLine(false).setActionNameGravity(Gravity.LEFT);
                    }
                } else {
                    return new NormalListDialog.BottomActionPopBean(strId).setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_center).setBottomLine(false).setActionNameGravity(Gravity.LEFT);
                }
            }
        }).show();
    }

    /**
     * 排序类型
     */
    public static int[] timeSortType() {
        // Stored text has the form "priority#order" under the key groupFileTimeSortType.
        String type = WorkApp.getShare().getStringWithAccessId("groupFileTimeSortType");
        if (StringUtils.isEmptyOrNull(type)) {
            return new int[]{1, 0};//1=创建时间,0=升序
        } else {
            String[] split = type.split("#");
            // Anything that does not split into exactly two parts falls back to {1, 0};
            // non-integer parts make Integer.parseInt throw NumberFormatException to the caller.
            if (split.length != 2)
                return new int[]{1, 0};//1=创建时间,0=升序
            return new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1])};//v1=0=更新时间;1=创建时间,v2=0=升序,1=降序
        }
    }

    /**
     * 记录排序类型
     *
     * @param priority   优先级;0=更新时间;1=创建时间
     * @param upFirstten 为 true 时记为 1,否则记为 0
     */
    private void setTimeSortType(int priority, boolean upFirstten) {
        // Example: priority 0 with true is stored as "0#1", which timeSortType reads back as {0,
        // 1}.
        String content = priority + "#" + (upFirstten ? 1 : 0);
        WorkApp.getShare().putWithAccessId("groupFileTimeSortType", content);
    }

    private void clickToControlDatas() {
        new NormalListDialog((BaseSupportActivity) fragment.getActivity(), new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int item) {
                // The item index is stored as is, which works because the items below are added in
                // constant order.
                setControlSortType(item);
                setHeadViewSortMessage();
                fragment.onRefresh();
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> storageList) {
                storageList.add(new NormalListDialog.BottomActionPopBean(R.string.pub_group_file_control_all));
                storageList.add(new NormalListDialog.BottomActionPopBean(R.string.pub_group_file_control_myadd));
                storageList.add(new NormalListDialog.BottomActionPopBean(R.string.pub_group_file_control_mycontrol));
                return super.datas(storageList);
            }
        }).show();
    }

    public static int controlSortType() {
        // Defaults to GROUP_FILE_LIST_ALL when nothing is stored.
        return WorkApp.getShare().getIntWithAccessId("group_file_list_control", GROUP_FILE_LIST_ALL);
    }

    public static void setControlSortType(int value) {
        // Stores the value as given; setHeadViewSortMessage can only display 0, 1 and 2.
        WorkApp.getShare().putWithAccessId("group_file_list_control", value);
    }
}
