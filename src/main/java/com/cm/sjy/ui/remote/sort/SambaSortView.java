/*
 * Sort header for a Samba file fragment that offers two orders, by name (type 1) and by last
 * modified (type 2). The order is kept as a "type#direction" string under its own per-access-id
 * key, "externalSortType", with [2,0] as the default, so it is independent of the file tab's
 * setting. The display-mode button is hidden. The header text is filled at init and again after
 * each choice. Choosing an item saves the new order, updates the header and then notifies the
 * ExternalSortHeaderClick listener.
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

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.dialog.NormalListDialog.BottomActionPopBean;
import com.cm.sjy.ui.remote.external.SambaFileFragment;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SambaSortView extends FrameLayout {

    /**
     * Passed straight to the sort dialog; must be set before the header is tapped.
     */
    private SambaFileFragment fragment;

    @ViewInject(R.id.file_tab_sort_layout)
    View mSortLayout;
    @ViewInject(R.id.show_type_change)
    ImageButton show_type_change;

    public SambaSortView(Context context) {
        super(context);

        init(context, null);
    }

    public SambaSortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SambaSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public void init(final Context context, AttributeSet attrs) {
        inflate(context, R.layout.item_filetab_head_sort_view, this);
        x.view().inject(this);

        // Runs after injection because it reads mSortLayout.
        setHeadViewSortMessage();
        MethodUtils.setVisible(show_type_change,false);
    }

    public void setFragment(SambaFileFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 头部排序的点击
     */
    @Event(value = {R.id.file_tab_sort_layout})
    private void onNewClick(View view) {
        // Uses ViewClickUtil's default interval, unlike the 500 ms the file tab header uses.
        if (ViewClickUtil.isFastDoubleClick(view.getId())) return;
        clickToSortDatas();
    }
    /**
     * 设置Head显示文案和Icon
     */
    public void setHeadViewSortMessage() {
        if (mSortLayout.getVisibility() == View.VISIBLE) {
            ImageView imageView = mSortLayout.findViewById(R.id.file_tab_sort_left_icon);
            TextView textView = mSortLayout.findViewById(R.id.file_tab_sort_txt);
            int[] sortType = fileTabSortType();//[排序顺序，排序正倒序]
            // Only types 1 and 2 set the text; any other stored type leaves the text unchanged and
            // only the icon is updated.
            if (sortType[0] == 1) {
                textView.setText(sortType[1] == 1 ? R.string.file_tab_sort_dialog_fileName : R.string.file_tab_sort_dialog_fileName_desc);
            } else if (sortType[0] == 2) {
                textView.setText(sortType[1] == 0 ? R.string.file_tab_sort_dialog_lastModified : R.string.file_tab_sort_dialog_lastModified_desc);
            }
            if (sortType[1] == 1) {
                imageView.setImageResource(R.drawable.file_tab_sort_left_icon_up);
            } else {
                imageView.setImageResource(R.drawable.file_tab_sort_left_icon);
            }
        }
    }

    ExternalSortHeaderClick externalSortHeaderClick;

    public void setExternalSortHeaderClick(ExternalSortHeaderClick externalSortHeaderClick) {
        this.externalSortHeaderClick = externalSortHeaderClick;
    }

    public interface ExternalSortHeaderClick {
        void onPageRefresh();
    }

    /**
     * 点击后的排序逻辑
     */
    private void clickToSortDatas() {
        MethodUtils.onUMengEvent(getContext(), "EVENT_340");
        // The dialog is built from the fragment itself rather than from its activity.
        new NormalListDialog(fragment, new NormalListDialog.OnDialogListener() {


            @Override
            public void onItemClick(int position) {
                int[] sortType = fileTabSortType();
                // The saved direction is always flipped: stored "2#0" and tapping position 0 saves
                // "1#1".
                boolean isUP = sortType[1] == 1;
                if (position == 0) {//名称
                    setFileTabSortType(1, !isUP);
                } else if (position == 1) {//最后编辑
                    setFileTabSortType(2, !isUP);
                }
                // The header is updated before the listener runs, so it already shows the new
                // order when the page reloads.
                setHeadViewSortMessage();
                if (externalSortHeaderClick != null)
                    externalSortHeaderClick.onPageRefresh();
            }

            @Override
            public List<BottomActionPopBean> datas(List<BottomActionPopBean> list) {
                // Items are added in position order, name then last modified, each marked as
                // selected when its type matches the stored one.
                int[] sortType = fileTabSortType();//[排序顺序，排序正倒序]
                list.add(create(sortType[1] == 0 ? R.string.file_tab_sort_dialog_fileName : R.string.file_tab_sort_dialog_fileName_desc, sortType[0] == 1, sortType[1]));
                list.add(create(sortType[1] == 1 ? R.string.file_tab_sort_dialog_lastModified : R.string.file_tab_sort_dialog_lastModified_desc, sortType[0] == 2, sortType[1]));
                return super.datas(list);
            }

            // The selected item gets the up icon for direction 0 and the down icon otherwise; the
            // others get the neutral icon.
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
    public int[] fileTabSortType() {
        //排序方式：1文件名, 2最近修改
        String sortTypeValue = WorkApp.getShare().getStringWithAccessId("externalSortType");
        // An absent or empty value falls back to last-modified, direction 0.
        if (StringUtils.isEmptyOrNull(sortTypeValue))
            return new int[]{2, 0};//最近修改
        String[] sortType = sortTypeValue.split("#");//[排序顺序，排序正倒序]
        // Any value that does not split into exactly two parts, such as "1" or "1#", also falls
        // back to the default.
        if (sortType.length != 2) return new int[]{2, 0};//最近修改
        // A non-numeric part makes parseInt throw NumberFormatException.
        return new int[]{Integer.parseInt(sortType[0]), Integer.parseInt(sortType[1])};
    }

    /**
     * 设置排序类型
     */
    private void setFileTabSortType(int fileTabSortType, boolean topUp) {
        // Example: (1, false) is saved as "1#0".
        String sortType = fileTabSortType + "#" + (topUp ? 1 : 0);
        WorkApp.getShare().putWithAccessId("externalSortType", sortType);
    }
}
