/*
 * Header view for a public group's file list: it shows the group name, an info line with disk name
 * and total size, a row of member avatar slots, a sort label and a list/grid toggle. A caller
 * first wires it with setGroupFileListFm and setChangeClick, then calls setPubModel, which after a
 * 200 ms delay fills the info line and either renders the supplied members or fetches up to five
 * from the server. Sort choice and show type live in the app's shared store, so the static readers
 * fileSortType and fileTabShowTypeIsList work without an instance. clickToSortDatas writes a new
 * sort, refreshes the fragment and rewrites the label through setHeadViewSortMessage.
 */
package com.cm.sjy.ui.share.logic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.ui.MainFragment;
import com.cm.sjy.ui.share.PubGroupFileListFm;
import com.cm.sjy.ui.share.PubGroupMemberFm;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.ui.share.model.PubGroupMemberModel;
import com.cm.sjy.ui.share.request.PubGroupMemberListReq;
import com.cm.sjy.ui.share.request.PubGroupMemberListResp;
import com.cm.sjy.utils.CMConvertUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PubGroupFileListHeadView extends FrameLayout {

    /**
     * Filled by x.view().inject in init, which matches each annotated field to the view with that
     * id in the inflated header layout; they are null until init has run.
     */
    @ViewInject(R.id.pub_group_name)
    TextView pub_group_name;

    /**
     * Parent of the member slots; each child is cast to a RelativeLayout whose child 0 is the
     * avatar image, child 1 takes the ring background and an optional child 2 holds the count
     * text.
     */
    @ViewInject(R.id.layout)
    ConstraintLayout layout;

    @ViewInject(R.id.pub_group_info)
    TextView pub_group_info;

    @ViewInject(R.id.file_tab_sort_layout)
    View mSortLayout;

    @ViewInject(R.id.sort_layout)
    View sort_layout;

    @ViewInject(R.id.top_layout)
    View top_layout;

    @ViewInject(R.id.top_layout_line)
    View top_layout_line;

    @ViewInject(R.id.show_type_change)
    ImageButton show_type_change;

    /**
     * Set only by the public setPubModel when count is 0; loadPubGroupMember, the owner check in
     * slot rendering and the member click all read it.
     */
    PubGroupListModel pubModel;

    PubGroupFileListFm groupFileListFm;

    List<PubGroupMemberModel> memberModelList;

    /**
     * Notified after each show-type toggle; while it is null the toggle button does nothing.
     */
    ShowTypeChangeClick changeClick;

    /**
     * The one-argument constructor calls init directly with no attributes; the two-argument one
     * delegates to the three-argument one, so init runs exactly once per construction.
     */
    public PubGroupFileListHeadView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public PubGroupFileListHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PubGroupFileListHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Inflation has to come first, because injection looks the annotated ids up among the
        // views just inflated into this one.
        inflate(context, R.layout.view_pub_group_file_list_head, this);
        x.view().inject(this);
        show_type_change.setVisibility(View.VISIBLE);
        // The icon follows the stored show type: type_to_gg in list mode, type_to_list otherwise;
        // onShowTypeChange repeats this after each toggle.
        show_type_change.setImageResource(fileTabShowTypeIsList() ? R.drawable.type_to_gg : R.drawable.type_to_list);
    }

    public void setGroupFileListFm(PubGroupFileListFm groupFileListFm) {
        this.groupFileListFm = groupFileListFm;
    }

    public void displaySortLayout(boolean isDisplay) {
        MethodUtils.setVisible(sort_layout, isDisplay);
    }

    /**
     * A count above 0 only hides the top area and returns, leaving pubModel and the member row
     * untouched; otherwise pubModel is stored, the name shown, and the rest runs 200 ms later.
     */
    public void setPubModel(final PubGroupListModel pubModel, final List<PubGroupMemberModel> memberModelList, int count) {
        if (count > 0) {
            top_layout.setVisibility(GONE);
            top_layout_line.setVisibility(GONE);
            return;
        }
        this.pubModel = pubModel;
        pub_group_name.setText(pubModel.getName());
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When no disk matches the group's serial, the info line keeps whatever text it
                // had.
                GetDiskListWXJHttpBaseInter.Model model = GetDiskListWXJHttpBaseInter.devicePan(pubModel.getDiskSerial());
                if (model != null) {
                    // Example: a 14-character disk name becomes its first 10 characters plus
                    // "...", 13 characters in all.
                    if (model.name.length() > 10) {
                        model.name = model.name.substring(0, 10) + "...";
                    }
                    pub_group_info.setText(MethodUtils.getString(R.string.pub_group_info, model.name, CMConvertUtils.byte2FitMemorySize(pubModel.getTotalSize())));
                }

                // An empty list means nothing was preloaded, so the members are fetched from the
                // server instead.
                if (memberModelList.isEmpty()) {
                    loadPubGroupMember();
                } else {
                    setPubModel(memberModelList, memberModelList.size());
                }
            }
        }, 200);

    }

    /**
     * Re-renders every slot from scratch: each is hidden first and shown again only if it gets a
     * member avatar, the count, or the owner-only last slot. A null list is treated as empty, so
     * then only the owner's last slot can appear.
     */
    private void setPubModel(List<PubGroupMemberModel> memberModelList, int totalNum) {
        if (memberModelList == null) memberModelList = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {

            ConstraintLayout.LayoutParams layoutParams;

            RelativeLayout slot = (RelativeLayout) layout.getChildAt(i);
            slot.setVisibility(GONE);
            if (i < memberModelList.size()) {
                // With more than 4 members the second-last slot shows totalNum instead of an
                // avatar, capped at "99+". A preloaded list passes its own size here.
                if (i == layout.getChildCount() - 2 && memberModelList.size() > 4) {
                    slot.getChildAt(0).setVisibility(GONE);
                    slot.getChildAt(1).setBackgroundResource(R.drawable.head_small_round_stroke_gay);

                    TextView textView = (TextView) slot.getChildAt(2);
                    textView.setText(totalNum > 99 ? "99+" : "" + totalNum);
                    textView.setVisibility(View.VISIBLE);

                    slot.setVisibility(VISIBLE);
                } else if (i == layout.getChildCount() - 1) {
                    if (pubModel.meIsOwer()) {
                        layoutParams = (ConstraintLayout.LayoutParams) slot.getLayoutParams();
                        if (memberModelList.size() < 4) {
                            layoutParams.leftMargin = memberModelList.size() * MethodUtils.getDimensionPixelSize(R.dimen.dp20);
                        } else {
                            layoutParams.leftMargin = MethodUtils.getDimensionPixelSize(R.dimen.dp80);
                        }
                        slot.setVisibility(VISIBLE);
                    }
                } else {
                    PubGroupMemberModel pubGroupMemberModel = memberModelList.get(i);

                    slot.getChildAt(0).setVisibility(VISIBLE);

                    slot.getChildAt(1).setBackgroundResource(R.drawable.head_small_round_stroke);

                    // Only slots that have a third child carry a count text to hide.
                    if (slot.getChildCount() == 3) {
                        slot.getChildAt(2).setVisibility(GONE);
                    }

                    WorkApp.finalBitmap.displayCircle((ImageView) slot.getChildAt(0), pubGroupMemberModel.getHeadImg());
                    slot.setVisibility(VISIBLE);
                }
            } else {
                // Slots beyond the member list stay hidden, except the last one for the owner,
                // placed by the same margin rule; with 0 members its margin is 0.
                if (i == layout.getChildCount() - 1 && pubModel.meIsOwer()) {
                    layoutParams = (ConstraintLayout.LayoutParams) slot.getLayoutParams();
                    if (memberModelList.size() < 4) {
                        layoutParams.leftMargin = memberModelList.size() * MethodUtils.getDimensionPixelSize(R.dimen.dp20);
                    } else {
                        layoutParams.leftMargin = MethodUtils.getDimensionPixelSize(R.dimen.dp80);
                    }
                    slot.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void loadPubGroupMember() {
        // Does nothing until setPubModel has stored a group.
        if (pubModel != null) {
            PubGroupMemberListReq req = new PubGroupMemberListReq(1, pubModel.getId(), 0);
            // Only five members are requested, enough for the avatar row; the full member count
            // comes from totalNum in the response.
            req.pageSize = 5;
            ShareDatasHelper.getInstance().getPubGroupMemList(req, new ActionWithCodeCallBack() {
                @Override
                protected void onFinish(int code, String errMsg, String result) {
                    try {
                        if (isSuccess()) {
                            PubGroupMemberListResp memberListResp = GsonUtils.createGson().fromJson(result, PubGroupMemberListResp.class);
                            // A null parse result renders an empty row with a total of 0.
                            setPubModel(memberListResp == null ? new ArrayList<PubGroupMemberModel>() : memberListResp.getListPath(), memberListResp == null ? 0 : memberListResp.getTotalNum());
                        }
                    } catch (Throwable e) {
                        // Any failure while parsing or rendering is printed and dropped.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Event(R.id.pub_group_add)
    private void onMemberClick(View v) {
        // Repeat taps caught by isFastDoubleClick within its 500 ms window are ignored.
        if (ViewClickUtil.isFastDoubleClick(v.getId(), 500)) {
            return;
        }
        MainFragment.clearEditStatus();
        // Needs setGroupFileListFm to have been called; the member page opens for the current
        // pubModel.
        groupFileListFm.start(PubGroupMemberFm.newInstance(pubModel));
    }

    @Event(R.id.file_tab_new)
    private void onNewClick(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId(), 500)) {
            return;
        }
        // 点击，排序
        clickToSortDatas();
    }

    @Event(R.id.show_type_change)
    private void onShowTypeChange(View v) {
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }

        if (changeClick != null) {
            // The new type is the opposite of the stored one; it is saved before the icon is
            // reread, and the listener gets true for list, false for grid.
            boolean newtype = !fileTabShowTypeIsList();
            setFileShowType(newtype);
            show_type_change.setImageResource(fileTabShowTypeIsList() ? R.drawable.type_to_gg : R.drawable.type_to_list);
            changeClick.onPageRefresh(newtype);
        }
    }

    public void setChangeClick(ShowTypeChangeClick changeClick) {
        this.changeClick = changeClick;
    }

    /**
     * 重设排序显示
     */
    public void setHeadViewSortMessage() {
        // The label is updated only while the sort bar is visible; a hidden bar keeps its old text
        // until the next call.
        if (mSortLayout.getVisibility() == View.VISIBLE) {
            ImageView img = (ImageView) mSortLayout.findViewById(R.id.file_tab_sort_left_icon);
            TextView txt = (TextView) mSortLayout.findViewById(R.id.file_tab_sort_txt);
            int[] type = fileSortType();
            // Priority 1 is file name, 2 creation time, 4 size, and any other value, including the
            // default 3, falls to last modified; for name the label without _desc goes with order
            // 1, for the others with order 0.
            if (type[0] == 1) {
                txt.setText(type[1] == 1 ? R.string.file_tab_sort_dialog_fileName : R.string.file_tab_sort_dialog_fileName_desc);
            } else if (type[0] == 2) {
                txt.setText(type[1] == 0 ? R.string.file_tab_sort_dialog_createTime : R.string.file_tab_sort_dialog_createTime_desc);
            } else if (type[0] == 4) {
                txt.setText(type[1] == 0 ? R.string.file_tab_sort_dialog_fileSize : R.string.file_tab_sort_dialog_fileSize_desc);
            } else {
                txt.setText(type[1] == 0 ? R.string.file_tab_sort_dialog_lastModified : R.string.file_tab_sort_dialog_lastModified_desc);
            }
            // Order 1 gets the up arrow; 0 or any other value gets the plain icon.
            if (type[1] == 1) {
                img.setImageResource(R.drawable.file_tab_sort_left_icon_up);
            } else {
                img.setImageResource(R.drawable.file_tab_sort_left_icon);
            }
        }
    }

    /**
     * 点击排序按钮
     */
    private void clickToSortDatas() {
        new NormalListDialog(groupFileListFm,
                new NormalListDialog.OnDialogListener() {
                    @Override
                    public void onItemClick(int item) {
                        // Every pick flips the stored order, whether the same field or a new one
                        // is chosen; e.g. with "3#0" stored, tapping item 2 saves "1#1".
                        boolean desc = fileSortType()[1] == 1;
                        if (item == 0) {//创建时间
                            setFileSortType(2, !desc);
                        } else if (item == 1) {//上次修改时间
                            setFileSortType(3, !desc);
                        } else if (item == 2) {//文件名称
                            setFileSortType(1, !desc);
                        } else if (item == 3) {//文件大小
                            setFileSortType(4, !desc);
                        }
                        // 刷新
                        groupFileListFm.onRefresh();
                        // The label is rewritten from the value just stored.
                        setHeadViewSortMessage();
                    }

                    @Override
                    public List<NormalListDialog.BottomActionPopBean> datas(
                            List<NormalListDialog.BottomActionPopBean> storageList) {
                        // Items are added in the order onItemClick expects: creation time, last
                        // modified, name, size; only the entry matching the stored priority gets a
                        // directional icon.
                        int[] sortType = fileSortType();
                        storageList.add(create(sortType[1] == 1 ? R.string.file_tab_sort_dialog_createTime : R.string.file_tab_sort_dialog_createTime_desc, sortType[0] == 2, sortType[1]));
                        storageList.add(create(sortType[1] == 1 ? R.string.file_tab_sort_dialog_lastModified : R.string.file_tab_sort_dialog_lastModified_desc, sortType[0] == 3, sortType[1]));
                        storageList.add(create(sortType[1] == 0 ? R.string.file_tab_sort_dialog_fileName : R.string.file_tab_sort_dialog_fileName_desc, sortType[0] == 1, sortType[1]));
                        storageList.add(create(sortType[1] == 1 ? R.string.file_tab_sort_dialog_fileSize : R.string.file_tab_sort_dialog_fileSize_desc, sortType[0] == 4, sortType[1]));
                        return super.datas(storageList);
                    }

                    // For the current field, order 0 gives the up icon and 1 the down icon; other
                    // fields get the centered icon, and every item is left-aligned with no bottom
                    // line.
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
    public static int[] fileSortType() {
        // Stored text has the form "priority#order" under the key pubGroupFileListSortType.
        String type = WorkApp.getShare().getStringWithAccessId("pubGroupFileListSortType");
        if (StringUtils.isEmptyOrNull(type)) {
            return new int[]{3, 0};//3=上次修改时间,0=从小到大
        } else {
            String[] split = type.split("#");
            // Anything that does not split into exactly two parts falls back to {3, 0}; two parts
            // that are not integers make Integer.parseInt throw NumberFormatException to the
            // caller.
            if (split.length != 2)
                return new int[]{3, 0};//3=上次修改时间,0=从小到大
            return new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1])};//v1=1=文件名称;2=上传时间;3=上次修改时间;4=文件大小,v2=0从小到大,1=从大到小
        }
    }

    /**
     * 记录排序类型
     *
     * @param priority   优先级;1=文件名称;2=上传时间;3=上次修改时间;4=文件大小
     * @param upFirstten 为 true 时记为 1,否则记为 0
     */
    private void setFileSortType(int priority, boolean upFirstten) {
        // Example: priority 4 with true is stored as "4#1", which fileSortType reads back as {4,
        // 1}.
        String content = priority + "#" + (upFirstten ? 1 : 0);
        WorkApp.getShare().putWithAccessId("pubGroupFileListSortType", content);
    }

    /**
     * 记录显示类型
     */
    private void setFileShowType(boolean fileShowType) {
        // true (list) is stored as 0 and false (grid) as 1, the encoding fileTabShowTypeIsList
        // reads.
        WorkApp.getShare().put("pubGroupFileListShowType", fileShowType ? 0 : 1); // 0=列表,1=宫格
    }

    /**
     * 默认列表显示
     *
     * @return true列表;false宫格
     */
    public static boolean fileTabShowTypeIsList() {
        // On the devices these two checks detect, list mode is returned whatever is stored, so a
        // toggle there only changes the stored int.
        if (CMDeviceUtils.isCMM() || CMDeviceUtils.isCM1()) {
            return true;
        }
        // A missing value defaults to 0, which means list.
        return WorkApp.getShare().getInt("pubGroupFileListShowType", 0) == 0;
    }


    /**
     * Receives the show type onShowTypeChange has just saved; true means list.
     */
    public interface ShowTypeChangeClick {
        void onPageRefresh(boolean newtype);
    }
}
