/*
 * Header view for a file list that shows the current sort order and a button that switches between
 * list and grid display. The sort order is kept as a "type#direction" string under a per-access-id
 * key in the app's shared store: fileTabSortType reads it, with [3,0] as the default, and
 * setFileTabSortType writes it. Tapping the header opens a four-item dialog built from the stored
 * order. Picking an item saves a new order, refreshes the fragment, shows a progress dialog and
 * broadcasts "RefreshPageEvent". The display mode is a separate int setting, and the toggle button
 * only acts once a ShowTypeChangeClick listener is set.
 */
package com.cm.sjy.ui.remote.sort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.NormalListDialog.BottomActionPopBean;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FileTabSortView extends FrameLayout {

    /**
     * Host fragment whose activity owns the sort dialog and which is refreshed after a sort
     * change; setFragment must be called before the header is tapped, or clickToSortDatas
     * dereferences null.
     */
    private BaseFileFragment fragment;

    /**
     * Filled by the xUtils injection in init from the inflated layout; stays null until then.
     */
    @ViewInject(R.id.file_tab_sort_layout)
    View mSortLayout;
    @ViewInject(R.id.show_type_change)
    ImageButton show_type_change;

    public FileTabSortView(Context context) {
        super(context);

        // Every constructor path ends in init, so the layout is inflated and the fields are
        // injected however the view is created.
        init(context, null);
    }

    public FileTabSortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileTabSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public void init(final Context context, AttributeSet attrs) {
        inflate(context, R.layout.item_filetab_head_sort_view, this);
        // Injection looks up ids inside this view's hierarchy, so it must run after inflate.
        x.view().inject(this);
        show_type_change.setVisibility(View.VISIBLE);
        // Icon picked by the same expression the toggle reapplies after switching, so it matches
        // the stored mode from the start.
        show_type_change.setImageResource(fileTabShowTypeIsList() ? R.drawable.type_to_gg : R.drawable.type_to_list);

    }

    public void setFragment(BaseFileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 头部排序的点击
     */
    @Event(value = {R.id.file_tab_sort_layout})
    private void onNewClick(View view) {
        // Ignores a second tap on the same view id within 500 ms, so two dialogs cannot stack.
        if (ViewClickUtil.isFastDoubleClick(view.getId(), 500L)) return;
        clickToSortDatas();
    }

    /**
     * 显示方式的切换
     */
    @Event(value = {R.id.show_type_change})
    private void onShowTypeChange(View view) {
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        // With no listener set, the tap changes nothing, not even the stored mode.
        if (changeClick != null) {
            // Holds the new mode, the inverse of the stored one: stored 0 reads as list, so false
            // is computed and 1 is saved.
            boolean currentTypeIsList = !fileTabShowTypeIsList();
            setFileTabShowType(currentTypeIsList);
            // Recomputed from the store after writing, so the icon follows what was actually
            // persisted.
            show_type_change.setImageResource(fileTabShowTypeIsList() ? R.drawable.type_to_gg : R.drawable.type_to_list);
            changeClick.onPageRefresh(currentTypeIsList);
        }
    }

    ShowTypeChangeClick changeClick;

    public void setChangeClick(ShowTypeChangeClick changeClick) {
        this.changeClick = changeClick;
    }

    public interface ShowTypeChangeClick {
        void onPageRefresh(boolean currentTypeIsList);
    }

    public class FileTabShowTypeChangEvent {

    }

    /**
     * 设置Head显示文案和Icon
     */
    public void setHeadViewSortMessage() {
        // Does nothing while the sort layout is hidden.
        if (mSortLayout.getVisibility() == View.VISIBLE) {
            ImageView imageView = mSortLayout.findViewById(R.id.file_tab_sort_left_icon);
            TextView textView = mSortLayout.findViewById(R.id.file_tab_sort_txt);
            int[] sortType = fileTabSortType();//[排序顺序，排序正倒序]
            if (sortType[0] == 1) {
                textView.setText(sortType[1] == 1 ? R.string.file_tab_sort_dialog_fileName : R.string.file_tab_sort_dialog_fileName_desc);
            } else if (sortType[0] == 2) {
                textView.setText(sortType[1] == 0 ? R.string.file_tab_sort_dialog_createTime : R.string.file_tab_sort_dialog_createTime_desc);
            } else if (sortType[0] == 4) {
                textView.setText(sortType[1] == 0 ? R.string.file_tab_sort_dialog_fileSize : R.string.file_tab_sort_dialog_fileSize_desc);
            } else {
                textView.setText(sortType[1] == 0 ? R.string.file_tab_sort_dialog_lastModified : R.string.file_tab_sort_dialog_lastModified_desc);
            }
            // Direction 1 gets the upward icon; every other value gets the default icon.
            if (sortType[1] == 1) {
                imageView.setImageResource(R.drawable.file_tab_sort_left_icon_up);
            } else {
                imageView.setImageResource(R.drawable.file_tab_sort_left_icon);
            }
        }
    }

    /**
     * 点击后的排序逻辑
     */
    private void clickToSortDatas() {
        MethodUtils.onUMengEvent(getContext(), "EVENT_340");
        // The cast throws ClassCastException if the fragment's activity is not a
        // BaseSupportActivity.
        new NormalListDialog((BaseSupportActivity) fragment.getActivity(), new NormalListDialog.OnDialogListener() {


            @Override
            public void onItemClick(int position) {
                int[] sortType = fileTabSortType();
                // The new direction is always the inverse of the stored one, whichever item is
                // picked: stored "3#0" and tapping the name item (position 2) saves "1#1".
                boolean isUP = sortType[1] == 1;
                //排序方式：1文件夹 + 文件名, 2文件夹 + 创建时间, 3文件夹 + 最近修改, 4文件夹 + 大小
                if (position == 0) {//创建时间
                    setFileTabSortType(2, !isUP);
                } else if (position == 1) {//最后编辑
                    setFileTabSortType(3, !isUP);
                } else if (position == 2) {//名称
                    setFileTabSortType(1, !isUP);
                }else if (position == 3) {//大小
                    setFileTabSortType(4, !isUP);
                }
                fragment.onRefresh();
                PDialogUtil.startProgress(getContext());
                MethodUtils.sendBroadcastReceiver(getContext(), "RefreshPageEvent");
            }

            @Override
            public List<BottomActionPopBean> datas(List<BottomActionPopBean> list) {
                // Each item is marked as selected when its type equals the stored type, and its
                // label variant depends on the stored direction.
                int[] sortType = fileTabSortType();//[排序顺序，排序正倒序]
                list.add(create(sortType[1] == 1 ? R.string.file_tab_sort_dialog_createTime : R.string.file_tab_sort_dialog_createTime_desc, sortType[0] == 2, sortType[1]));
                list.add(create(sortType[1] == 1 ? R.string.file_tab_sort_dialog_lastModified : R.string.file_tab_sort_dialog_lastModified_desc, sortType[0] == 3, sortType[1]));
                list.add(create(sortType[1] == 0 ? R.string.file_tab_sort_dialog_fileName : R.string.file_tab_sort_dialog_fileName_desc, sortType[0] == 1, sortType[1]));
                list.add(create(sortType[1] == 1 ? R.string.file_tab_sort_dialog_fileSize : R.string.file_tab_sort_dialog_fileSize_desc, sortType[0] == 4, sortType[1]));
                return super.datas(list);
            }

            // The selected item gets the up icon when direction is 0 and the down icon otherwise.
            // Unselected items get the neutral icon. All items are left-aligned with no bottom
            // line.
            private BottomActionPopBean create(int stringRes, boolean isCustomItemPosition, int index) {
                if (isCustomItemPosition) {
                    if (index == 0)
                        return new BottomActionPopBean(stringRes).setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_up).setBottomLine(false).setActionNameGravity(Gravity.LEFT);
                    return new BottomActionPopBean(stringRes).setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_down).setBottomLine(false).setActionNameGravity(Gravity.LEFT);
                }
                return new BottomActionPopBean(stringRes).setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_center).setBottomLine(false).setActionNameGravity(Gravity.LEFT);
            }

        }).show();
    }

    /**
     * 获取排序类型
     */
    public static int[] fileTabSortType() {
        String sortTypeValue = WorkApp.getShare().getStringWithAccessId("fileTabSortType");
        // An absent or empty value falls back to last-modified, direction 0.
        if (StringUtils.isEmptyOrNull(sortTypeValue))
            return new int[]{3, 0};//最近修改
        String[] sortType = sortTypeValue.split("#");//[排序顺序，排序正倒序]
        // String.split drops trailing empty parts, so "2#" yields one part and also falls back to
        // the default.
        if (sortType.length != 2) return new int[]{3, 0};//最近修改
        // Example: "4#1" gives [4,1]. A non-numeric part makes parseInt throw
        // NumberFormatException.
        return new int[]{Integer.parseInt(sortType[0]), Integer.parseInt(sortType[1])};
    }

    /**
     * 设置排序类型
     */
    private void setFileTabSortType(int fileTabSortType, boolean topUp) {
        // Example: (2, true) is saved as "2#1".
        String sortType = fileTabSortType + "#" + (topUp ? 1 : 0);
        WorkApp.getShare().putWithAccessId("fileTabSortType", sortType);
    }

    /**
     * 设置FileTab中的显示模式
     */
    private void setFileTabShowType(boolean isList) {
        // Stored with plain put, not per access id like the sort order, as 0 for list and 1 for
        // grid.
        WorkApp.getShare().put("fileTabShowType", isList ? 0 : 1);
    }

    /**
     * 获取FileTab中的显示模式是否为列表
     */
    public static boolean fileTabShowTypeIsList() {
        // On CMM or CM1 devices this is always true whatever is stored. Otherwise a stored 0,
        // which is also the default when nothing is stored, means list.
        return CMDeviceUtils.isCMM() || CMDeviceUtils.isCM1() || WorkApp.getShare().getInt("fileTabShowType", 0) == 0;
    }
}
