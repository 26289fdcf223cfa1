/*
 * Edits a member's alias (mark name) and shows the member's groups, opening EditGroupFragment to
 * change them and reading its result back. Typing updates a length counter and posts a
 * RefreshTitleEnableEvent that enables the title's right action once the trimmed text reaches
 * minLength. toComplete validates the text and calls setUserAlias; after the save it leaves the
 * page and posts a sticky RefreshUserInfoEvent carrying the member and the current group list.
 */
package com.cm.sjy.ui.users.v3;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.SetUserAliasReq;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class EditMarkNameAndGroupFragment extends BaseSupportFragment {
    //Minimum length of string
    private int minLength = 1;
    //Maximum length of string
    private int maxLength = 20;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.image_close)
    private ImageView image_close;
    @ViewInject(R.id.txt_name_tip)
    private TextView txt_name_tip;
    Member member;
    /**
     * Group names shown in txt_group_info, first from the arguments and later from the group
     * editor's result.
     */
    ArrayList<String> group;

    @ViewInject(R.id.txt_group_info)
    private TextView txt_group_info;


    public static EditMarkNameAndGroupFragment newInstance(Member member, ArrayList<String> group) {
        Bundle args = new Bundle();
        args.putSerializable("member", member);
        args.putStringArrayList("group", group);
        EditMarkNameAndGroupFragment fragment = new EditMarkNameAndGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        Bundle arguments = getArguments();
        member = (Member) arguments.getSerializable("member");
        group = arguments.getStringArrayList("group");
        // Without a member the page leaves at once and no listeners are installed.
        if (member == null) {
            customBackFragment(et_name);
            return;
        }
        txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
        // Replaces LengthFilter's own logic; maxLength is passed only to the constructor.
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       android.text.Spanned dest, int dstart, int dend) {
                int destLen = dest.length();
                int sourceLen = end - start;
                // Number of characters that may still be inserted
                int nNewCount = maxLength - (destLen - (dend - dstart));

                // With maxLength 20 and 20 characters already present (nothing selected),
                // nNewCount is 0, so the insert is rejected with a toast.
                if (nNewCount <= 0) //
                {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.more_char_tip, maxLength)); // Exceed the limit prompt;
                    return "";
                }
                if (nNewCount >= sourceLen) //Whole input fits
                {
                    return null; // Return to source, do not interfere (here is the official default handling)
                } else {
                    // E.g. 18 characters present and a 5-character paste gives nNewCount 2, so
                    // only source[start..start+2) is kept; replacing a 3-character selection in a
                    // full field gives nNewCount 3.
                    int nEnd = nNewCount + start; // According to the new maximum length, find the truncation position;

                    // Cut off the character by substring, but if you cut off the surrogate character on the left, then there will be a problem,
                    // the last character of the cut
                    char cEnd = source.charAt(nEnd - 1);
                    if (Character.isHighSurrogate(cEnd)) { // Do not split a surrogate pair
                        nEnd--; // Then go backwards
                        if (nEnd == start) {
                            return "";
                        }
                    }
                    return source.subSequence(start, nEnd); // Text clipped
                }
            }
        }});
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // maxLength is 20, so the counter branch is the one taken; it counts the trimmed
                // length, while the filter counts raw characters including spaces.
                if (maxLength < Integer.MAX_VALUE) {
                    txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, et_name.getText().toString().trim().length(), maxLength));
                } else {
                    txt_name_tip.setText("");
                }
                RefreshTitleEnableEvent event = new RefreshTitleEnableEvent();
                if (et_name.getText().toString().trim().length() < minLength) {
                    event.setRightEnable(false);
                } else {
                    event.setRightEnable(true);
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Set after the watcher is installed, so the watcher fires and the counter and title
        // button reflect the existing name.
        et_name.setText(member.markName);
        // Baseline for isChangeData; a null markName leaves oldName null, so isChangeData then
        // always reports a change.
        oldName = member.markName;
        setGroupInfo();
        //Show keyboard
        MethodUtils.delayShowSoft(et_name);
        //Set the focus of the cursor at the end of the text
        et_name.setSelection(et_name.getText().toString().trim().length());
    }

    private void setGroupInfo() {
        StringBuffer buffer = new StringBuffer();
        if (group != null && group.size() > 0) {
            for (String groupName : group) {
                // Names are joined with a full-width semicolon and the trailing one is removed,
                // e.g. [A, B] gives "A；B".
                buffer.append(groupName).append("；");
            }
            buffer.deleteCharAt(buffer.toString().length() - 1);
            txt_group_info.setText(buffer.toString());
        } else {
            txt_group_info.setText(R.string.add_group_user);
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Event(R.id.image_close)
    private void onDeleteText(View view) {
        // Clearing also triggers the watcher, which posts a disabled right-button event.
        et_name.setText("");
        if (maxLength < Integer.MAX_VALUE) {
            txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
        } else {
            txt_name_tip.setText("");
        }
    }

    /**
     * Request code for the group editor; its result is accepted only with RESULT_OK, which
     * EditGroupFragment sends after saving.
     */
    int EDIT_GROUP = 10006;

    @Event(R.id.ll_group)
    private void onEditGrup(View view) {
        // The editor receives the current list, so earlier edits from this page carry over.
        startForResult(EditGroupFragment.newInstance(member, group), EDIT_GROUP);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == EDIT_GROUP && resultCode == RESULT_OK) {
            // Replaces the list with the editor's result, which also includes any text typed but
            // not turned into a tag.
            group = data.getStringArrayList("group");
            setGroupInfo();
        }
    }

    public String getInputInfo() {
        return et_name.getText().toString().trim();
    }

    public void toComplete() {
        String content = getInputInfo();
        String txt = getStr(R.string.mark_name_title);
        // Checks run in order: empty, too short, too long; only text passing all of them is sent.
        if (TextUtils.isEmpty(content)) {
            String tip =MethodUtils.getString(R.string.input_tip_is_not_null, txt);
            MethodUtils.showToast(context, tip);
        } else if (content.length() < minLength) {
            String tip =MethodUtils.getString(R.string.input_tip_is_less_number, txt, minLength);
            MethodUtils.showToast(context, tip);
        } else if (content.length() > maxLength) {
            String tip =MethodUtils.getString(R.string.input_tip_is_more_number, txt, maxLength);
            MethodUtils.showToast(context, tip);
        } else {
            setUserAlias(content);
        }
    }

    private void setUserAlias(String name) {
        PDialogUtil.startProgress(context, "");
        SetUserAliasReq aliasReq = new SetUserAliasReq(member.accessId, name);
        DeviceCmdAgent.getInstance().setUserAlias(aliasReq, new ActionCallback() {
            @Override
            protected void onFinish(boolean isSuccess, String errMsg) {
                PDialogUtil.stopProgress();
                // A true flag shows errMsg and stays on the page; false stores the new name on the
                // member and leaves.
                if (isSuccess) {
                    MethodUtils.showToast(context, "" + errMsg);
                } else {
                    member.markName = name;
                    editSuccess();
                }
            }
        });
    }

    private void editSuccess() {
        // The sticky event is posted after navigating back, so a screen that subscribes later
        // still receives the updated member and groups.
        getActivity().onBackPressed();
        RefreshUserInfoEvent event = new RefreshUserInfoEvent();
        event.setMember(member);
        event.setGroup(group);
        EventBus.getDefault().postSticky(event);
    }

    String oldName;

    public boolean isChangeData() {
        // Compares trimmed input with the name shown on entry; group changes do not count here.
        if (et_name.getText().toString().trim().equals(oldName)) {
            return false;
        }
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_mark_and_group;
    }
}
