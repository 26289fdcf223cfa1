/*
 * Shows a paged list of duplicate-file entries read from the device, lets the user select entries
 * and delete them, and moves to a follow-up screen when nothing is left to show. getData sends a
 * paged request, and the response parser groups entries into lists keyed by md5 and records the
 * positions where groups end. Those positions drive the divider decoration, and the groups are
 * handed to the adapter. Selection counts reach selectChange from the adapter's select callback,
 * the load hooks and a page-1 reset, and selectChange drives the bottom delete bar. Deleting goes
 * through a confirm dialog, RepeatFileManager, a progress popup and a reload; back asks the device
 * to complete the task.
 */
package com.cm.sjy.ui.repeatfile.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.bean.repeatfile.RepeatFileModel;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.popupwindow.v3.ActionProgress;
import com.cm.sjy.protocol.request.v3.DeleteRepeatFileReq;
import com.cm.sjy.protocol.request.v3.GetRepeatFileReq;
import com.cm.sjy.protocol.request.v3.GetRepeatFileResp;
import com.cm.sjy.protocol.request.v3.RepeatFileCompleteResp;
import com.cm.sjy.ui.repeatfile.RepeatFileAdapter;
import com.cm.sjy.ui.repeatfile.RepeatFileManager;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * Serves as its own row-click, child-click and selection listener; initView registers all three on
 * the adapter.
 */
public class RepeatFileDealContentFragment extends LoadMoreFragment<RepeatFileAdapter> implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, RepeatFileAdapter.SelectListener {

    public static RepeatFileDealContentFragment newInstance() {
        Bundle args = new Bundle();
        RepeatFileDealContentFragment fragment = new RepeatFileDealContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewInject(R.id.bottom_layout)
    View bottom_layout;

    @ViewInject(R.id.btn_delete)
    Button btn_delete;

    @ViewInject(R.id.img_select)
    ImageView img_select;

    /**
     * Total page count from the last response that had entries; calToalPage uses this in place of
     * its argument.
     */
    private int bgTotalPage;
    /**
     * Toggled by the selectNew control; while true, every successful load re-selects all holders
     * through the adapter and refreshes the count.
     */
    private boolean selectNew = true;//默认为选中

    /**
     * Repeat type from the latest response, passed on to RepeatFileProcessActivity.
     */
    int repeatType;

    /**
     * File count from the latest response: nonzero sets the title, zero with an empty first page
     * leads to the no-file screen.
     */
    private int fileNum;
    /**
     * Last count given to selectChange; the delete progress popup uses it as its total.
     */
    int selectSize;

    @Override
    protected boolean checkActionInBack() {
        return true;
    }

    @Override
    protected void initToolbar(View v) {
        super.initToolbar(v);
        setBack();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_repeat_file_deal;
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setSelectListener(this);
    }

    @Override
    protected boolean isSupportRefresh() {
        return false;
    }

    /**
     * Adapter positions of entries that end a group, computed as startIndex plus the entry's
     * index; for example startIndex 20 and index 3 give 23. The divider providers test membership
     * with a linear contains.
     */
    List<Integer> decoration = new ArrayList<>();
    /**
     * Maps the md5 of each group's last entry to all entries of that group; entries after the last
     * groupEnd of a page are not stored.
     */
    ConcurrentHashMap<String, List<RepeatFileModel>> md5InSize = new ConcurrentHashMap<>();

    private boolean isFirst = true;

    /**
     * One request object reused for every page; only page number and size change between calls.
     */
    GetRepeatFileReq req = new GetRepeatFileReq();
    /**
     * Number of entries loaded from earlier pages, used to turn per-page indexes into list
     * positions.
     */
    private int startIndex = 0;

    private boolean isUserDeleteActionOnce = false;

    @Override
    protected void getData() {
        super.getData();
        // A first-page load starts over, so positions and groups left from an earlier load (for
        // example before a delete refresh) do not leak into the new list.
        if (pageNo == 1) {
            decoration.clear();
            md5InSize.clear();
            startIndex = 0;
        }
        req.setPageNo(pageNo);
        req.setPageSize(pageSize);
        DeviceCmdAgent.getInstance().getRepeatFile(req, HttpInter(new Back() {
            @Override
            public void onSuccess() {
                // With default selection on, select every holder and sync the bottom bar with the
                // adapter's new count.
                if (selectNew) {
                    calSelect();
                    selectHolderNew(true);
                    selectChange(mAdapter.getSelectCount());
                }
                // Give the adapter the md5 groups collected so far.
                mAdapter.setMd5InSize(md5InSize);

                PDialogUtil.stopProgress();
            }

            @Override
            public List responseToListPathEntity(String response) {
                GetRepeatFileResp resp = new Gson().fromJson(response, GetRepeatFileResp.class);
                repeatType = resp.getRepeatType();

                fileNum = resp.getFileNum();
                int totalFileNum = resp.getTotalRepeatCount();
                if (fileNum != totalFileNum) {
                    isUserDeleteActionOnce = true;
                }

                List<RepeatFileModel> datas = resp.getListPath();


                // A page is accepted when it has entries, or when no duplicate files remain; in
                // that second case an empty list is returned so loadFinish can open the no-file
                // screen.
                if ((datas != null && datas.size() > 0) || fileNum == 0) {
                    // On page 1 the adapter's selection state is reset and the bar is updated
                    // before the new list arrives.
                    if (pageNo == 1) {
                        mAdapter.resetState();
                        selectChange(mAdapter.getSelectCount());
                    }
                    List<RepeatFileModel> list;
                    if (datas != null && datas.size() > 0) {
                        bgTotalPage = resp.getTotalPages();

                        List<RepeatFileModel> model = new ArrayList<>();
                        // Entries gather until one has groupEnd set; for entries A, B(end),
                        // C(end), the map gets B's md5 to [A, B] and C's md5 to [C], and
                        // decoration gets startIndex+B.index and startIndex+C.index.
                        for (RepeatFileModel bean : datas) {
                            model.add(bean);
                            if (bean.groupEnd) {
                                md5InSize.put(bean.fileMd5, model);
                                model = new ArrayList<>();
                                decoration.add(startIndex + bean.index);
                            }
                        }

                        // The old decoration is removed before a fresh one is added, so dividers
                        // are not drawn twice.
                        if (isFirst || pageNo != 1) {
                            mRecyclerView.removeItemDecoration(itemDecoration);
                        }

                        // Title update is posted as a task, and skipped when the file count is
                        // zero.
                        x.task().post(new Runnable() {
                            @Override
                            public void run() {
                                // 重复文件总数为0则不需要设置数量显示。
                                if (fileNum != 0) {
                                    setTitle(MethodUtils.getString(R.string.repeat_file_cal, fileNum));
                                }
                            }
                        });

                        itemDecoration = getDecoration();
                        mRecyclerView.addItemDecoration(itemDecoration);
                        // Later pages offset their positions by the entries already loaded.
                        startIndex += datas.size();
                        list = datas;
                    } else {
                        //没有重复文件了
                        list = new ArrayList<>();
                    }

                    return list;
                }

                //本页没有数据，直接进入下一屏页面
                mMultiStateView = null;
                // An empty page while files still remain: the list view state is dropped and the
                // result screen opens with an empty completion response before this screen closes.
                RepeatFileProcessActivity.startActivity(context, repeatType, new RepeatFileCompleteResp());
                activityFinish();
                return null;
            }


        }));
    }

    /**
     * Sets the checkbox icon to match, then asks the adapter to apply the same selection to its
     * holders.
     */
    private void selectHolderNew(boolean select) {
        if (select) {
            img_select.setImageResource(R.drawable.grid_checkbox_check);
        } else {
            img_select.setImageResource(R.drawable.grid_checkbox);
        }

        mAdapter.selectHolderNew(select);
    }


    /**
     * With 3 selected the button reads repeat_file_deal_delete filled with 3 and is enabled; with
     * 0 it reads the plain delete text and is disabled. With no data the whole bar is hidden.
     */
    private void selectChange(int select) {
        selectSize = select;

        if (mAdapter.getData() == null || mAdapter.getData().size() <= 0) {
            //没有数据
            bottom_layout.setVisibility(View.GONE);
            return;
        }
        bottom_layout.setVisibility(View.VISIBLE);

        String txt = MethodUtils.getString(R.string.string_delete);
        if (select != 0) {
            txt = MethodUtils.getString(R.string.repeat_file_deal_delete, select);
        }
        btn_delete.setText(txt);

        if (select == 0) {
            btn_delete.setEnabled(false);
        } else {
            btn_delete.setEnabled(true);
        }
    }


    /**
     * 首页加载失败时重置并隐藏底部删除栏
     */
    @Override
    protected void loadFail(boolean empty, String msg) {
        super.loadFail(empty, msg);

        if (pageNo == 1) {
            btn_delete.setText(R.string.string_delete);
            bottom_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();

        // Reached after the empty list returned for a zero file count, so the first screen hands
        // over to the no-file screen.
        if (pageNo == 1 && mAdapter.getData().isEmpty() && fileNum == 0) {
            //没有重复文件了，直接进入第二屏页面
            RepeatFileDealActivity.startActivityNoFile(context);
            finishActivity();
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Finds the view holder at the clicked position and passes both to the adapter's
        // setSelectOnlyHolderNew.
        CMViewHolder holder = CMViewHolder.getViewHolder(mRecyclerView, position);
        mAdapter.setSelectOnlyHolderNew(position, holder);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicks on child views behave the same as a row click.
        onItemClick(adapter, view, position);
    }

    @Override
    public void select(List<RepeatFileModel> selectList) {
        // The adapter reports its current selection; its size becomes the new count.
        selectChange(selectList.size());
    }


    @Event(value = {R.id.btn_delete, R.id.selectNew})
    private void onClick(View v) {
        // Repeated fast clicks on the same view id are ignored.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.selectNew:
                // Flipping the flag also changes whether later page loads select all holders.
                selectNew = !selectNew;
                selectHolderNew(selectNew);
                break;
            case R.id.btn_delete:
                List<RepeatFileModel> selects = mAdapter.getSelects();
                if (selects == null || selects.size() == 0) {
                    showToast(R.string.please_select_delete_repeat_file);
                    return;
                }
                toDelete(selects);
                break;
        }
    }

    /**
     * Any item picked in the dialog starts the delete, whatever its position.
     */
    private void toDelete(List<RepeatFileModel> selects) {
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                List<DeleteRepeatFileReq.DeleteRepeatFileModel> deleteList = new ArrayList<>();
                List<Integer> destoryList = new ArrayList<>();
                for (RepeatFileModel select : selects) {
                    DeleteRepeatFileReq.DeleteRepeatFileModel model = new DeleteRepeatFileReq.DeleteRepeatFileModel();
                    model.setId(select.recordId);

                    // Selections are merged by the request model's equals through contains and
                    // indexOf; a match gets the file id appended, otherwise a new model with a
                    // one-element id list is added.
                    if (deleteList.contains(model)) {
                        DeleteRepeatFileReq.DeleteRepeatFileModel hasModel = deleteList.get(deleteList.indexOf(model));
                        hasModel.getFileIds().add(select.id);
                    } else {
                        List<Integer> fileIds = new ArrayList<>();
                        fileIds.add(select.id);
                        model.setFileIds(fileIds);
                        deleteList.add(model);
                    }
                    // Every selected file id is listed here in selection order, once per
                    // selection.
                    destoryList.add(select.id);
                }

                // Progress starts with the selected count as total and grows by each count
                // reported in onActionSuccess.
                ActionProgress.showActionProgress(context, selectSize, 1);
                new RepeatFileManager().deleteRepeatFile(deleteList, destoryList, new RepeatFileManager.Listeneer() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        // Only success shows the message; either way the popup closes, a loading
                        // dialog opens and the list reloads through onRefresh.
                        if (success) {
                            showToast(msg);
                        }

                        ActionProgress.stopActionProgress();

                        PDialogUtil.startProgress(context);
                        onRefresh();
                    }

                    @Override
                    public void onActionSuccess(int hasRemoveNumber) {
                        ActionProgress.addCompleteSize(hasRemoveNumber);
                    }
                });
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.string_clear), getStr(R.string.repeat_file_delete_tip));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                // Adds the red confirm action to the list supplied by the dialog.
                datas.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.string_clear_ok)).setActionNameColor(R.color.red));
                return super.datas(datas);
            }
        }).show();
    }


    @Override
    protected void calToalPage(int totalPage) {
        this.totalPage = bgTotalPage;
    }

    /**
     * Group-end positions get a 10dp background-coloured divider with no margins; all others get
     * zero height and a transparent colour, so only group boundaries show a gap.
     */
    private RecyclerView.ItemDecoration getDecoration() {
        return new HorizontalDividerItemDecoration.Builder(context).
                marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {
                    @Override
                    public int dividerLeftMargin(int position, RecyclerView parent) {
                        return (int) MethodUtils.getDimension(decoration.contains(position) ? R.dimen.dp_0 : R.dimen.dp_70);
                    }

                    @Override
                    public int dividerRightMargin(int position, RecyclerView parent) {
                        return (int) MethodUtils.getDimension(decoration.contains(position) ? R.dimen.dp_0 : com.chad.library.R.dimen.dp_10);
                    }
                })
                .sizeProvider((position, parent) -> {
                    return (int) (decoration.contains(position) ? MethodUtils.getDimension(com.chad.library.R.dimen.dp_10) : MethodUtils.getDimension(R.dimen.dp_0));
                })
                .colorProvider((position, parent) -> {
                    if (decoration.contains(position)) {
                        return MethodUtils.getColor(R.color.v3_fragment_bg);
                    }

                    return MethodUtils.getColor(R.color.transparent);
                })
                .build();


    }

    private void calSelect() {
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        return new RepeatFileAdapter(new ArrayList<>());
    }

    @Override
    protected void actionInBack() {
        ConfirmDialog dialog = new ConfirmDialog(context, getStr(R.string.string_wxtips), getStr(R.string.repeat_back_dialog_tips),
                new UpdateData() {
                    @Override
                    public void update() {
                        PDialogUtil.startProgress(context);
                        DeviceCmdAgent.getInstance().repeatTaskRMComplete(new ActionWithCodeCallBack() {
                            @Override
                            protected void onFinish(int code, String msg, String data) {
                                PDialogUtil.stopProgress();
                                if (isSuccess()) {
                                    RepeatFileCompleteResp completeResp = new Gson().fromJson(data, RepeatFileCompleteResp.class);
                                    if (completeResp.getDeleteRepeatCount() != 0) {
                                        completeResp.isRequest = true;
                                        RepeatFileProcessActivity.startActivity(context, repeatType, completeResp);
                                    }

                                    activityFinish();
                                } else {
                                    MethodUtils.showToast(context, msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void cancel() {

                    }
                }, false, MethodUtils.getString(R.string.string_ok), false);
        // Touching outside the dialog dismisses it without any action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
