/*
 * Label picker used to choose labels for one or more files. It always loads the full label list
 * and, when not saving, hides the file's current label. The list stays in edit mode, with a footer
 * holding cancel and confirm buttons. Confirm posts a SelectLabelEvent with the chosen labels and
 * closes the page. Each selection change posts a ChangeLabelEvent so SLabelHeaderFragment can
 * update its title. Creating a new label selects it at once and closes the page. Depending on
 * CMDeviceUtils.userNewAddLabelLogic(), it allows one or several selections.
 */
package com.cm.sjy.ui.label;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cm.sjy.adapter.CMViewHolder;
import com.cm.sjy.adapter.SLabelESAdapter;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.section.LabelSection;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.event.ChangeLabelEvent;
import com.cm.sjy.event.SelectLabelEvent;
import com.cm.sjy.event.SelectObjLabelEvent;
import com.cm.sjy.event.action.AddLabelEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.protocol.request.BaseReq;
import com.cm.sjy.protocol.response.GetLabelListResp;
import com.cm.sjy.protocol.wxj.CreateLabelResponse;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class SelectLabelFragment extends RemoteESRVFragment<LabelSection, GetLabelListResp, SLabelESAdapter> {
    private static final String DATA = "DATA";

    private SelectObjLabelEvent mEvent;
    private Button mBtnConfirm;
    /**
     * 是否是关闭整个页面
     */
    private boolean isColsePage = false;

    /**
     * Opens the picker as a pushed fragment; closing it pops this fragment.
     */
    public static SelectLabelFragment newInstance(ClassficationBean bean, SelectObjLabelEvent event) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(bean);
        args.putSerializable("getFileListFromClassType", bean);
        args.putSerializable(DATA, event);
        SelectLabelFragment fragment = new SelectLabelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance, but the "isActivity" flag makes popPage finish the whole host activity
     * instead of popping.
     */
    public static SelectLabelFragment newInstanceClosePage(ClassficationBean bean, SelectObjLabelEvent event) {
        Bundle args = new Bundle();
        CheckUtils.checkNotNull(bean);
        args.putSerializable("getFileListFromClassType", bean);
        args.putSerializable(DATA, event);
        args.putBoolean("isActivity", true);
        SelectLabelFragment fragment = new SelectLabelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        // Read during argument setup so that mEvent already exists when the header and the list
        // conversion use it.
        mEvent = (SelectObjLabelEvent) (getArguments().getSerializable(DATA));
        isColsePage = getArguments().getBoolean("isActivity", false);
    }

    @Override
    protected void getHttpData() {
        dataIsNullShowContent = true;
        // Always asks for the plain paged list; this picker has no search mode.
        DeviceCmdAgent.postDevice(new BaseReq(pageNo), "getLabelList2", getHttpDataCallback);
    }

    @Override
    protected List<LabelSection> convertResponse2ListPathEntity(GetLabelListResp t) {
        List<LabelSection> list = new ArrayList<>();
        for (CMLabel tag : t.Labels) {
            // 非保存时，过滤掉文件当前的标签
            if (!mEvent.isSave && mEvent.fileItem.labelId == tag.id)
                continue;
            // For example, if the file's labelId is 7 and isSave is false, label 7 is dropped and
            // all other labels are kept.
            list.add(new LabelSection(tag));
        }
        return list;
    }

    @Override
    protected SLabelESAdapter initAdapter() {
        return new SLabelESAdapter(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddLabelEvent(AddLabelEvent event) {
        try {
            // A progress dialog stays up until onFinish stops it.
            PDialogUtil.startProgress(context);
            ActionRemoteDS.getInstance().createLabel(event.name, new ActionCallback() {
                // Filled in onHttpBaseSuccess from the parsed response and read in onFinish; it
                // stays 0 if the success callback never ran.
                private int labelId;

                @Override
                public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                    super.onHttpBaseSuccess(code, info, data);
                    Gson gson = GsonUtils.createGson();
                    CreateLabelResponse createLabelResponse = gson.fromJson(data, CreateLabelResponse.class);
                    labelId = createLabelResponse.getLabelId();
                    // umeng统计
                    MethodUtils.onUMengEvent(WorkApp.getContext(), "EVENT_322_2");
                }

                @Override
                protected void onFinish(boolean type, String data) {
                    PDialogUtil.stopProgress();
                    // A true flag shows the returned text as a toast and keeps the page open. A
                    // false flag selects the new label directly, without the confirm button, by
                    // posting it as the only chosen label and closing.
                    if (type) {
                        showToast("" + data);
                    } else {
                        CMLabel label = new CMLabel();
                        label.id = labelId;
                        label.name = event.name;
                        List<CMLabel> list = new ArrayList<>();
                        list.add(label);
                        postDelayEvent(new SelectLabelEvent(list));
                        popPage();
                    }
                }
            });
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected SupportFragment getStickyHeaderFragment() {
        // The header gets the same bean and request, so it shows the same selected-item count.
        return SLabelHeaderFragment.newInstance(getClassBean(), mEvent);
    }

    @Override
    protected void initView() {
        super.initView();
        // super.initView runs first so mAdapter and mBottomBar exist. The picker is then forced
        // into edit mode with its bottom bar visible, and the footer buttons are added there.
        mAdapter.isEdited = true;
        MethodUtils.setVisible(mBottomBar, true);
        addFooter();
    }

    private void addFooter() {
        View view = inflate(R.layout.footer_btn);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> popPage());
        mBtnConfirm = view.findViewById(R.id.btn_confirm);
        // Confirm starts disabled; showSelectedNum enables it once the selection is acceptable.
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setOnClickListener(v -> {
            // Nothing is posted and the page stays open if no label is selected.
            if (mAdapter.getSelectedNum() > 0) {
                List<CMLabel> list = new ArrayList<>();
                for (LabelSection section : mAdapter.getSelectedSection()) {
                    list.add(section.t);
                }
                postDelayEvent(new SelectLabelEvent(list));
                popPage();
            }
        });

        mBottomBar.addCustomItem(view);
    }

    /**
     * The isActivity argument decides whether closing finishes the host activity or only pops this
     * fragment.
     */
    public void popPage() {
        if (isColsePage)
            finishActivity();
        else
            pop();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning false leaves the back press to the default handling instead of consuming it
        // here.
        return false;
    }

    @Override
    public boolean openCheckIsEidtStatusClose() {
        return false;
    }

    @Override
    protected void showSelectedNum(int selectedCount) {
        super.showSelectedNum(selectedCount);
        // showSelectedNum can run before addFooter has created the button, so it does nothing
        // until then.
        if (mBtnConfirm == null)
            return;
        // 新标签逻辑支持多选
        if (CMDeviceUtils.userNewAddLabelLogic()) {
            // With multiple selection any non-empty choice can be confirmed; otherwise exactly one
            // is required. For example, two selected labels enable confirm in the first mode and
            // disable it in the second.
            mBtnConfirm.setEnabled(selectedCount != 0);
        } else {
            //有且只有一个
            mBtnConfirm.setEnabled(selectedCount == 1);
        }
    }

    @Override
    public void onItemEditClick(EditSectionAdapter<LabelSection> adapter, View view, int position, LabelSection section) {
        // 新标签逻辑支持多选
        if (CMDeviceUtils.userNewAddLabelLogic()) {
            // Toggles the tapped row, then joins the names of all selected labels with "|", for
            // example "Work|Trip". If nothing is left selected, an empty name is posted.
            setSelected(adapter, position, section, (CMViewHolder) mRecyclerView.getChildViewHolder(view), !adapter.isSelected(section));
            String name = "";
            List<LabelSection> list = mAdapter.getSelectedSection();
            for (int i = 0; i < list.size(); i++) {
                LabelSection s = list.get(i);
                if (!StringUtils.isEmptyOrNull(name)) {
                    name += "|";
                }
                name += s.t.name;
            }
            EventBus.getDefault().post(new ChangeLabelEvent(name));
        } else {
            // 处理单选
            if (mAdapter.getSelectedNum() != 0) {
                // 取消之前选中的
                LabelSection preSection = mAdapter.getSelectedSection().get(0);
                // When a different label was selected, the selection moves to the tapped one and
                // every row is redrawn. Tapping the already selected label keeps it selected, so
                // single mode never ends up with nothing selected.
                if (!preSection.equals(section)) {
                    mAdapter.setSelected(preSection, false);
                    mAdapter.setSelected(section, true);
                    // 刷新选中状态
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // With nothing selected yet, the tapped row is simply toggled on.
                setSelected(adapter, position, section, (CMViewHolder) mRecyclerView.getChildViewHolder(view), !adapter.isSelected(section));
            }
            // In single mode the header always shows the tapped label's name.
            EventBus.getDefault().post(new ChangeLabelEvent(section.t.name));
        }
    }
}
