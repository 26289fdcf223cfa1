/*
 * Lets the user choose which groups a member belongs to. Chosen groups appear as tag views in
 * flowLayout, followed by a free-text input, and every known group is listed in allFlowLayout,
 * where a tap toggles it in or out of the chosen set. label_list and labels are parallel lists,
 * holding the model and its tag view at the same index; entries are added only in addLabel and
 * removed only in deleteSelect. initData seeds tags from the passed names, requests all groups,
 * then adds the input last so it sits after the tags. toComplete sends the chosen names plus any
 * typed text, but only when isChangeData reports a difference.
 */
package com.cm.sjy.ui.users.v3;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.Share.GetGroupListByUser;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;
import com.lzy.imagepicker.util.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;

public class EditGroupFragment extends BaseSupportFragment {
    @ViewInject(R.id.recycler_all_group)
    private TagFlowLayout allFlowLayout;

    @ViewInject(R.id.recyclerview_is_has)
    private FlowLayout flowLayout;

    /**
     * Read from the arguments; its accessId is the userId sent with the save request.
     */
    Member member;
    private EditText editText;
    /**
     * Group names passed in by the caller, replaced in initView from the arguments and used by
     * isChangeData as the baseline; it can be null if the caller passed null.
     */
    ArrayList<String> oldGroup = new ArrayList<>();
    private TagAdapter<BaseGroupInfoModel> tagAdapter;
    private List<BaseGroupInfoModel> label_list = new ArrayList<>();
    private List<BaseGroupInfoModel> all_label_List = new ArrayList<>();
    /**
     * Tag views in flowLayout, kept index-aligned with label_list so that deleteSelect can remove
     * both by one position.
     */
    final List<TextView> labels = new ArrayList<>();
    /**
     * Margin params shared by every tag built in getTag: 16dp top and 12dp right.
     */
    private LinearLayout.LayoutParams params;
    /**
     * At most one delete popup is kept; a new long-click dismisses the previous one before
     * creating another.
     */
    EditGroupPop pop;

    /**
     * Popup width (56dp) and vertical offset (-72dp), computed in pixels on the first long-click.
     */
    int popWidth;
    int yOff;

    public static EditGroupFragment newInstance(Member member, ArrayList<String> group) {
        Bundle args = new Bundle();
        args.putSerializable("member", member);
        args.putStringArrayList("group", group);
        EditGroupFragment fragment = new EditGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        Bundle arguments = getArguments();
        member = (Member) arguments.getSerializable("member");
        oldGroup = arguments.getStringArrayList("group");
        // Without a member there is nothing to edit, so the page leaves at once and skips the
        // remaining setup.
        if (member == null) {
            customBackFragment(allFlowLayout);
            return;
        }

        getActivity().setTitle(R.string.setting_group);
        //margin
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp2px(0), dp2px(16), dp2px(12), dp2px(0));

        // Tapping the tag area raises the keyboard for the input; the editText field is read at
        // click time, so it targets whichever input initEdittext created.
        flowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MethodUtils.delayShowSoft(editText, 300);
            }
        });
    }

    private void initExistGroup() {
        label_list = new ArrayList<>();
        if (oldGroup != null && oldGroup.size() > 0) {
            for (String groupName : oldGroup) {
                BaseGroupInfoModel group = new BaseGroupInfoModel();
                group.gName = groupName;
                // addLabel reads its text from an EditText, so each seed name is passed through a
                // throwaway EditText that is never added to the layout; names repeated in oldGroup
                // collapse into one tag, and the field is replaced later by initEdittext.
                editText = new EditText(context.getApplicationContext());
                editText.setText(group.gName);
                addLabel(editText, group);
            }
        }
    }

    private void getAllGroup() {
        DeviceCmdAgent.getInstance().getAllGroupList(new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String obj) throws JSONException {

                // The all-groups panel is built only from a non-empty list; failure and finish are
                // no-ops, so on error the panel stays empty.
                GetAllGroupListResp resp = GsonUtils.createGson().fromJson(obj, GetAllGroupListResp.class);
                if (resp != null && resp.getList() != null && resp.getList().size() > 0) {
                    initAllLeblLayout(resp.getList());
                }
            }

            @Override
            public void onFailure(StateException err, String msg) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void getAllGroupByUser(String userId) {
        LogUtils.d("userId:" + userId);
        // All three callbacks are empty, so the response to this request is discarded.
        DeviceCmdAgent.getInstance().getGroupListByUser(new GetGroupListByUser(userId), new WXJHttpBaseInter() {
            @Override
            public void onHttpBaseSuccess(int code, String msg, String obj) throws JSONException {

            }

            @Override
            public void onFailure(StateException err, String msg) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Order matters: seeding tags first lets initAllLeblLayout preselect them when the list
        // arrives, and adding the input last puts it after the seeded tags.
        initExistGroup();
        getAllGroup();
        initEdittext();
    }

    private boolean addLabel(EditText editText, BaseGroupInfoModel group) {
        String content = editText.getText().toString();
        // An empty input adds no tag; every path returns true.
        if (content.equals("")) {
            return true;
        }
        // Duplicates are detected by displayed text, e.g. tapping a group whose name is already a
        // tag only clears and refocuses the input.
        for (TextView textView : labels) {
            String text = textView.getText().toString();
            if (text.equals(content)) {
                editText.setText("");
                editText.requestFocus();
                return true;
            }
        }
        TextView tag = getTag(editText.getText().toString());
        labels.add(tag);

        // Added together with the tag view so both lists keep the same index.
        label_list.add(group);

        tag.setOnLongClickListener(v -> {
            // The tag's position is looked up on each long-click, because earlier deletions shift
            // it.
            final int  index = labels.indexOf(tag);
            if (pop == null) {
                popWidth = Utils.dp2px(context, 56.0f);
                yOff = -Utils.dp2px(context, 72.0f);
            } else {
                pop.dismiss();
                pop = null;
            }
            // Centres the popup over the tag, e.g. a 100px tag with a 112px popup (56dp at density
            // 2) gives xOff = -6; the negative yOff lifts it above the drop-down position.
            int xOff = (tag.getWidth() - popWidth) / 2;
            pop = new EditGroupPop(context, () -> {
                // Deleting un-highlights the group's position in the all-groups panel before
                // removing the tag, so both views stay consistent.
                selectList.remove(all_label_List.indexOf(label_list.get(index)));
                deleteSelect(index);
                if (tagAdapter != null) {
                    tagAdapter.setSelectedList(selectList);
                }
            });
            pop.showAsDropDown(tag, xOff, yOff);
            return true;
        });
        flowLayout.addView(tag);

        // Moves the input to the end of flowLayout's children, so it stays after the new tag.
        editText.bringToFront();
        editText.setText("");
        editText.requestFocus();
        return true;
    }

    private void deleteSelect(int position) {
        try {
            // The same position is used for the model, the view and the tag list; an out-of-range
            // index is caught and only printed.
            label_list.remove(position);
            flowLayout.removeView(labels.get(position));
            labels.remove(position);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void toComplete() {
        // Text typed but not yet turned into a tag still counts as a group.
        String content = editText.getText().toString().trim();
        final ArrayList<String> group = new ArrayList<>();
        for (BaseGroupInfoModel g : label_list) {
            group.add(g.gName);
        }

        if (!StringUtils.isEmptyOrNull(content)) {
            group.add(content);
        }
        // When nothing changed, no request is sent and no progress dialog appears.
        if (!isChangeData()) return;
        EditGroupReq req = new EditGroupReq();
        req.gName = group;
        req.userId = member.accessId;
        PDialogUtil.startProgress(context, "");
        DeviceCmdAgent.getInstance().editOrAddGroups(req, new ActionCallback() {
            @Override
            protected void onFinish(boolean success, String errMsg) {
                PDialogUtil.stopProgress();
                // On this path a true success flag shows errMsg and stays on the page, while false
                // closes the page and publishes the new group list, both as a fragment result with
                // RESULT_OK and as a sticky event.
                if (success) {
                    MethodUtils.showToast(context, "" + errMsg);
                } else {
                    pop();
                    Bundle bundle = new Bundle();
                    // The caller receives the full list, including any typed text, under the same
                    // "group" key it passed in.
                    bundle.putStringArrayList("group", group);
                    setFragmentResult(RESULT_OK, bundle);
                    RefreshUserInfoEvent event = new RefreshUserInfoEvent();
                    event.setMember(member);
                    event.setGroup(group);
                    EventBus.getDefault().postSticky(event);
                }
            }
        });
    }

    public boolean isChangeData() {
        try {
            ArrayList<String> newGroup = new ArrayList<>();
            for (BaseGroupInfoModel g : label_list) {
                newGroup.add(g.gName);
            }
            String content = editText.getText().toString().trim();
            if (!StringUtils.isEmptyOrNull(content)) {
                newGroup.add(content);
            }
            // Order is ignored: old [A, B] and new [B, A] report no change, while [A, B] against
            // [A, C] reports one at C.
            if (newGroup.size() == oldGroup.size()) {
                for (String str : newGroup) {
                    if (!oldGroup.contains(str)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when the sizes differ or when something throws, e.g. a null oldGroup, so both
        // are treated as a change.
        return true;
    }


    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_group;
    }


    private void initAllLeblLayout(List<BaseGroupInfoModel> list) {
        all_label_List = list;
        tagAdapter = new TagAdapter<BaseGroupInfoModel>(list) {
            @Override
            public View getView(FlowLayout parent, int position, BaseGroupInfoModel group) {
                TextView textView = (TextView) getLayoutInflater().inflate(R.layout.item_group_info, allFlowLayout, false);
                textView.setText(group.gName);
                return textView;
            }
        };
        // Preselects existing tags by their indexOf position in the new list, which is -1 for a
        // label the list does not contain.
        for (BaseGroupInfoModel group : label_list) {
            selectList.add(all_label_List.indexOf(group));
        }
        tagAdapter.setSelectedList(selectList);
        allFlowLayout.setAdapter(tagAdapter);

        // Tapping a group that has no tag adds one and highlights it; tapping one that has a tag
        // removes both the tag and the highlight.
        allFlowLayout.setOnTagClickListener((view, position, parent) -> {
            BaseGroupInfoModel group = all_label_List.get(position);
            int i = label_list.indexOf(group);
            if (i == -1) {
                selectList.add(position);
                // Whatever is in the input is replaced by the group name, which addLabel then
                // turns into a tag and clears.
                editText.setText(group.gName);
                addLabel(editText, group);
            } else {
                selectList.remove(position);
                deleteSelect(i);
            }
            tagAdapter.setSelectedList(selectList);
            // Returning false leaves further handling of the click to the layout.
            return false;
        });
    }

    /**
     * Positions in all_label_List that are shown as selected in allFlowLayout.
     */
    Set<Integer> selectList = new HashSet<>();


    /**
     * Builds a tag that is single-line, 32–72dp wide and ellipsised in the middle, so long names
     * shrink to fit.
     */
    private TextView getTag(String content) {
        TextView textView = new TextView(context.getApplicationContext());
        textView.setTextSize(12.0f);
        textView.setTextColor(Color.parseColor("#2DA4FF"));
        textView.setPadding(dp2px(6), dp2px(4), dp2px(6), dp2px(4));
        textView.setText(content);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxWidth(dp2px(72));
        textView.setMinWidth(dp2px(32));
        textView.setBackgroundResource(R.drawable.selector_group_state_bg);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setSingleLine(true);
        textView.setLayoutParams(params);
        return textView;
    }


    /**
     * Builds the free-text input with its own margins (10dp top) and adds it to flowLayout after
     * any seeded tags.
     */
    private void initEdittext() {
        editText = new EditText(context.getApplicationContext());
        editText.setHint(R.string.please_input_group_name_v3);
        editText.setBackground(null);
        editText.setTextSize(12.0f);
        editText.setTextColor(Color.parseColor("#D9282828"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp2px(0), dp2px(10), dp2px(12), dp2px(0));
        editText.setLayoutParams(params);
        editText.setSingleLine(true);
        flowLayout.addView(editText);
    }
}
