/*
 * Shows a sort header for an external file list and lets the user pick the sort field and
 * direction from a list dialog. The choice is stored as a "field#direction" string under
 * "externalSortType" through WorkApp.getShare(). fileTabSortType reads it back, and both the
 * header text/icon and the dialog rows are rebuilt from it. After each pick the header is
 * refreshed and the registered ExternalSortHeaderClick is asked to reload the page, so it should
 * be set before the user can tap. Header visibility follows CMDeviceUtils.isCM2_CM3().
 */
package com.cm.sjy.ui.remote.external;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

public class SambaSortHeaderFm extends BaseSupportFragment {
    public static SambaSortHeaderFm newInstance() {
        Bundle args = new Bundle();
        SambaSortHeaderFm fragment = new SambaSortHeaderFm();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initView() {

        View sortView = getmRootView().findViewById(R.id.file_tab_sort_layout);
        // Visibility is set before setHeadViewSortMessage runs, because that method skips all
        // updates while the view is hidden.
        MethodUtils.setVisible(sortView, CMDeviceUtils.isCM2_CM3());
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps on the same view id are dropped so that two dialogs cannot stack
                // up.
                if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
                clickToSortDatas();
            }
        });
        setHeadViewSortMessage();

    }

    @Override
    protected int getContentView() {
        return R.layout.item_filetab_head_sort_view;
    }


    public void setHeadViewSortMessage() {
        View sortView = getmRootView().findViewById(R.id.file_tab_sort_layout);

        // When hidden, the label and icon are left as they are.
        if (sortView.getVisibility() == View.VISIBLE) {
            ImageView ivSort = sortView.findViewById(R.id.file_tab_sort_left_icon);
            TextView tvSort = sortView.findViewById(R.id.file_tab_sort_txt);
            // Holds [field, direction]; with nothing stored this is {2, 0}, shown as "last
            // modified" with the non-up icon.
            int[] sortMeaage = fileTabSortType();

            // sortMeaage[0]: 1 = file name, 2 = last modified; sortMeaage[1]: 1 = ascending
            if (sortMeaage[0] == 1) {
                tvSort.setText(R.string.file_tab_sort_dialog_fileName);
            } else if (sortMeaage[0] == 2) {
                tvSort.setText(R.string.file_tab_sort_dialog_lastModified);
            }

            if (sortMeaage[1] == 1) {
                ivSort.setImageResource(R.drawable.file_tab_sort_left_icon_up);
            } else {
                ivSort.setImageResource(R.drawable.file_tab_sort_left_icon);
            }
        }
    }


    private void clickToSortDatas() {
        MethodUtils.onUMengEvent(context, "EVENT_340");

        NormalListDialog dialog = new NormalListDialog(context, new NormalListDialog.OnDialogListener() {

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> data) {
                int[] sortType = fileTabSortType();

                // Row order matters: index 0 is file name and index 1 is last modified, which is
                // what the positions in onItemClick expect.
                data.add(create(R.string.file_tab_sort_dialog_fileName, sortType[0] == 1, sortType[1]));
                data.add(create(R.string.file_tab_sort_dialog_lastModified, sortType[0] == 2, sortType[1]));

                return super.datas(data);
            }

            // Only the row of the current field shows a direction arrow, up when ascending (1) and
            // down otherwise; the other row gets the neutral center icon.
            private NormalListDialog.BottomActionPopBean create(int name, boolean currentSort, int sortType) {
                if (currentSort) {
                    if (sortType == 1) {
                        return new NormalListDialog.BottomActionPopBean(name)
                                .setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_up)
                                .setBottomLine(false)
                                .setActionNameGravity(Gravity.LEFT);
                    } else {
                        return new NormalListDialog.BottomActionPopBean(name)
                                .setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_down)
                                .setBottomLine(false)
                                .setActionNameGravity(Gravity.LEFT);
                    }

                } else {
                    return new NormalListDialog.BottomActionPopBean(name)
                            .setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_center)
                            .setBottomLine(false)
                            .setActionNameGravity(Gravity.LEFT);
                }

            }


            @Override
            public void onItemClick(int position) {
                int[] sortType = fileTabSortType();
                int currentSortType = sortType[1];
                boolean isAsc = false;
                if (currentSortType == 1) {
                    isAsc = true;
                }

                // choosing the current sort field again flips the direction
                if (position == 0) {
                    // Example: stored "1#1" (name, ascending) and tap row 0 gives the same field,
                    // so the direction flips and "1#0" is stored. Tapping row 1 instead changes
                    // the field and keeps the direction, giving "2#1".
                    setFileTabSortType(1, sortType[0] == 1 ? !isAsc : isAsc);

                } else if (position == 1) {
                    setFileTabSortType(2, sortType[0] == 2 ? !isAsc : isAsc);

                }
                // Runs after the store so the header reads the new value.
                setHeadViewSortMessage();
                if (externalSortHeaderClick != null) {
                    externalSortHeaderClick.onPageRefresh();
                }

            }
        });
        dialog.show();
    }


    public int[] fileTabSortType() {
        // A missing, empty or not-two-part value falls back to {2, 0}: last modified, not
        // ascending.
        String type = WorkApp.getShare().getStringWithAccessId("externalSortType");
        if (StringUtils.isEmptyOrNull(type)) {
            return new int[]{2, 0};
        }
        String[] sortype = type.split("#");
        if (sortype.length != 2) {
            return new int[]{2, 0};
        } else {
            // The parts are parsed without a catch, so a non-numeric part throws
            // NumberFormatException.
            return new int[]{Integer.parseInt(sortype[0]), Integer.parseInt(sortype[1])};
        }
    }

    private void setFileTabSortType(int sortTypeIndex, boolean sortTypeAsc) {
        // Writes "field#1" for ascending or "field#0" otherwise, the form fileTabSortType splits
        // on '#'.
        String sortTypeString = "" + sortTypeIndex + "#" + (sortTypeAsc ? 1 : 0);
        WorkApp.getShare().putWithAccessId("externalSortType", sortTypeString);
    }

    /**
     * May be null; onItemClick checks for null before calling onPageRefresh.
     */
    ExternalSortHeaderClick externalSortHeaderClick;

    public void setExternalSortHeaderClick(ExternalSortHeaderClick externalSortHeaderClick) {
        this.externalSortHeaderClick = externalSortHeaderClick;
    }

    public interface ExternalSortHeaderClick {
        void onPageRefresh();
    }
}
