/*
 * A header fragment that holds a search entry and a sort control above a file list. It starts
 * hidden until setVisibility(true) is called. The owner must call setFragment,
 * setmClassficationbean and setDiskSerial before any tap: search clones the bean and reads the
 * serial, and sorting refreshes the fragment. The sort choice is stored in shared settings as
 * "type#order". fileTabSortType reads it and setFileTabSortType writes it, the dialog changes it,
 * and setHeadViewSortMessage shows it in the header label and icon.
 */
package com.cm.sjy.ui.remote.classification;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.ui.remote.search.SearchActivity;
import com.cm.sjy.ui.remote.search.SearchBean;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

public class FileTabHeaderView extends BaseSupportFragment {
    public static FileTabHeaderView newInstance() {
        Bundle args = new Bundle();
        FileTabHeaderView fragment = new FileTabHeaderView();
        fragment.setArguments(args);
        return fragment;
    }

    private View searchView;
    private GetDateOfFileListFragment fragment;
    private ClassficationBean mClassficationbean;
    private String diskSerial;
    int searchHeight = -1;
    int baseItemHeight = -1;
    LinearLayout.LayoutParams params;

    @Override
    protected void initView() {
        searchView = getmRootView().findViewById(R.id.search_layout);
        getmRootView().setVisibility(View.GONE);
        params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
        View v = getmRootView().findViewById(R.id.satefybox_title_search);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Taps repeated too quickly on the same view id are ignored, so one tap cannot
                // open two search screens or two dialogs.
                if (ViewClickUtil.isFastDoubleClick(arg0.getId())) {
                    return;
                }
                clickToSearch();
            }
        });
        View fileTabSort = getmRootView().findViewById(R.id.file_tab_sort_layout);
        // The sort control is shown only on CM2/CM3 devices. Elsewhere it stays hidden, and
        // setHeadViewSortMessage then leaves it untouched.
        MethodUtils.setVisible(fileTabSort, CMDeviceUtils.isCM2_CM3());
        fileTabSort.setOnClickListener(arg0 -> {
            if (ViewClickUtil.isFastDoubleClick(arg0.getId())) {
                return;
            }
            clickToSortDatas();
        });

    }

    public void setHeadViewSortMessage() {
        View layout = getmRootView().findViewById(R.id.file_tab_sort_layout);
        if (layout.getVisibility() == View.VISIBLE) {
            ImageView icon = layout.findViewById(R.id.file_tab_sort_left_icon);
            TextView text = layout.findViewById(R.id.file_tab_sort_txt);
            // Type 1 shows the file-name label and type 2 the creation-time label. Any other type,
            // including the default 3, shows last-modified. Order 1 picks the up icon and anything
            // else the plain icon.
            int[] types = fileTabSortType();
            if (types[0] == 1) {
                text.setText(R.string.file_tab_sort_dialog_fileName);
            } else if (types[0] == 2) {
                text.setText(R.string.file_tab_sort_dialog_createTime);
            } else {
                text.setText(R.string.file_tab_sort_dialog_lastModified);
            }
            if (types[1] == 1) {
                icon.setImageResource(R.drawable.file_tab_sort_left_icon_up);
            } else {
                icon.setImageResource(R.drawable.file_tab_sort_left_icon);
            }
        }
    }

    public void setVisibility(boolean visible) {
        MethodUtils.setVisible(getmRootView(), visible);
    }

    @Override
    public boolean autoBusRegister() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.item_file_tab_main_headview_search;
    }

    public void setFragment(GetDateOfFileListFragment fragment) {
        this.fragment = fragment;
    }

    public void setmClassficationbean(ClassficationBean mClassficationbean) {
        this.mClassficationbean = mClassficationbean;
    }

    public void setDiskSerial(String diskSerial) {
        this.diskSerial = diskSerial;
    }

    private void clickToSearch() {
        LogUtils.d("开始文件搜索!!!");

        try {
            // The search works on a clone, so isSearch and the new SearchBean never reach the bean
            // that this header shares with its list. If setDiskSerial was never called, diskSerial
            // is null here.
            ClassficationBean classficationBean = mClassficationbean.clone();
            classficationBean.isSearch = true;
            SearchBean searchbean = new SearchBean();
            searchbean.findFileType = 1;
            classficationBean.mSearchBean = searchbean;
            classficationBean.mSearchBean.diskSerial = this.diskSerial;

            Bundle b = new Bundle();
            b.putSerializable("DATA", classficationBean);

            b.putBoolean("homeTab", true);
            startActivity(SearchActivity.class,b);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void clickToSortDatas() {
        // Reports an analytics event before the dialog opens.
        MethodUtils.onUMengEvent(context, "EVENT_340");
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                // For example, with "2#1" stored (creation time, order 1), tapping row 1 saves
                // "2#0", while tapping row 0 saves "1#1".
                int[] types = fileTabSortType();
                boolean isUpOrder = types[1] == 1;
                // Selecting the current sort type flips the order; another type keeps it
                if (position == 0) {
                    if (types[0] == 1) {
                        isUpOrder = !isUpOrder;
                    }
                    setFileTabSortType(1, isUpOrder);
                } else if (position == 1) {
                    if (types[0] == 2) {
                        isUpOrder = !isUpOrder;
                    }
                    setFileTabSortType(2, isUpOrder);
                } else if (position == 2) {
                    if (types[0] == 3) {
                        isUpOrder = !isUpOrder;
                    }
                    setFileTabSortType(3, isUpOrder);
                }
                // The list refreshes, then the progress dialog is shown, then the refresh action
                // is sent. This runs even for a position outside 0 to 2, which changes no setting.
                // It needs setFragment to have been called.
                fragment.onRefresh();
                PDialogUtil.startProgress(context);
                sendRefreshAction();
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> beans) {
                // Rows are added in the same order as the positions handled in onItemClick, so row
                // index plus one equals the sort type.
                int[] types = fileTabSortType();
                beans.add(create(R.string.file_tab_sort_dialog_fileName, types[0] == 1, types[1]));
                beans.add(create(R.string.file_tab_sort_dialog_createTime, types[0] == 2, types[1]));
                beans.add(create(R.string.file_tab_sort_dialog_lastModified, types[0] == 3, types[1]));
                return super.datas(beans);
            }

            // Only the row for the current sort type shows a direction icon (up for order 1, down
            // otherwise). The other rows show the neutral center icon.
            private NormalListDialog.BottomActionPopBean create(int name, boolean isSameType, int order) {
                if (isSameType) {
                    if (order == 1) {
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
                    return new NormalListDialog.BottomActionPopBean(name).setLeftDrawable(R.drawable.file_tab_sort_dialog_icon_center)
                            .setBottomLine(false)
                            .setActionNameGravity(Gravity.LEFT);
                }
            }
        }).show();
    }

    /**
     * An empty value, or one that does not split into exactly two parts, gives the default {3, 0}:
     * last-modified with order 0. Non-numeric parts make Integer.parseInt throw
     * NumberFormatException.
     */
    public int[] fileTabSortType() {
        // Stored as "sortType#order", order 1 meaning ascending
        String value = WorkApp.getShare().getStringWithAccessId("fileTabSortType");
        if (StringUtils.isEmptyOrNull(value)) {
            return new int[]{3, 0};
        } else {
            String[] values = value.split("#");
            if (values.length != 2) {
                return new int[]{3, 0};
            } else {
                return new int[]{Integer.parseInt(values[0]), Integer.parseInt(values[1])};
            }
        }
    }

    private void setFileTabSortType(int sortType, boolean isUpOrder) {
        // For example, (3, true) is stored as "3#1", which fileTabSortType reads back as {3, 1}.
        String value = sortType + "#" + (isUpOrder ? 1 : 0);
        WorkApp.getShare().putWithAccessId("fileTabSortType", value);
    }
}
