/*
 * Edits the user's nickname, starting from the stored name. An input filter caps the length at
 * maxLength, and each text change updates the counter and posts an EventBus event that this same
 * fragment uses to enable or disable the complete button. Saving checks the trimmed length, sends
 * updateInfo and, on success, writes the name into the cached user model and goes back. Cancel and
 * the back key first check whether the text differs from the stored name; if it does, a dialog
 * offers to save or to leave without saving.
 */
package com.cm.sjy.ui.more.userInfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.UserInfoModel;
import com.cm.sjy.net.UserService;
import com.cm.sjy.protocol.request.newuser.UserInfoReq;
import com.cm.sjy.ui.users.v3.RefreshTitleEnableEvent;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//修改昵称
public class EditUserNameFragment extends BaseSupportFragment {
    @ViewInject(R.id.txt_title)
    TextView txt_title;
    @ViewInject(R.id.left_btn)
    TextView left_btn;
    @ViewInject(R.id.right_btn)
    TextView right_btn;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.txt_name_tip)
    private TextView txt_name_tip;

    /**
     * A trimmed length below minLength disables the complete button and blocks submit; maxLength
     * caps input in the filter and appears in the counter.
     */
    private int minLength = 2;
    private int maxLength = 20;

    public static EditUserNameFragment newInstance() {
        Bundle bundle = new Bundle();
        EditUserNameFragment fragment = new EditUserNameFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_base;
    }

    @Override
    protected void initView() {
        txt_title.setText(R.string.change_nick_name);
        left_btn.setText(R.string.cancel);
        right_btn.setText(R.string.string_complete);

        String nickName = WorkApp.getUserMe().getUserName();
        et_name.setText("" + nickName);
        // The cursor is placed at the end of the prefilled name.
        et_name.setSelection(et_name.getText().length());

        // The initial counter counts untrimmed characters, while onTextChanged counts the trimmed
        // text.
        txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, et_name.getText().toString().length(), maxLength));
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 计算剩余长度
                int remain = maxLength - (dest.length() - (dend - dstart));
                // Zero or negative room means the field is full: show the limit toast and reject
                // the whole insertion.
                if (remain <= 0) {
                    MethodUtils.showToast(context, MethodUtils.getString(R.string.more_char_tip, maxLength));
                    return "";
                }
                // If the insertion fits, returning null keeps the source as typed.
                if (remain >= end - start) {
                    return null;
                }
                // Example: dest holds 18 chars with nothing selected and maxLength 20, so remain
                // is 2; pasting 5 chars keeps start+2. If the last kept char is a high surrogate,
                // keep drops by one so the pair is not split, and if nothing is left the insertion
                // is rejected.
                int keep = remain + start;
                // 不截断代理对
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }});
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (maxLength < Integer.MAX_VALUE) {
                    txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, et_name.getText().toString().trim().length(), maxLength));
                } else {
                    txt_name_tip.setText("");
                }

                // The enable state goes out as an event rather than being set directly;
                // onRefreshTitleEnableEvent applies it, as does any other subscriber to this type.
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
        MethodUtils.delayShowSoft(et_name);
    }

    /**
     * Applies the posted enable state to the complete button on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTitleEnableEvent(RefreshTitleEnableEvent event) {
        right_btn.setEnabled(event.isRightEnable());
    }

    @Event(value = {R.id.btn_clear_input_name}, type = View.OnClickListener.class)
    private void onDeleteText(View v) {
        // Clearing also fires onTextChanged, which disables the button because length 0 is below
        // minLength.
        et_name.setText("");
        if (maxLength < Integer.MAX_VALUE) {
            txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, et_name.getText().toString().length(), maxLength));
        } else {
            txt_name_tip.setText("");
        }
    }

    @Event(value = {R.id.left_btn, R.id.right_btn}, type = View.OnClickListener.class)
    private void onClick(View v) {
        // Debounced per button id.
        if (ViewClickUtil.isFastDoubleClick(v.getId())) return;
        switch (v.getId()) {
            case R.id.left_btn:
                // Leaves only when nothing changed; otherwise checkIsEditSometing has already
                // opened the save-or-leave dialog.
                if (!checkIsEditSometing()) {
                    _mActivity.onBackPressed();
                }
                break;
            case R.id.right_btn:
                subUserName();
                break;
        }
    }

    private void subUserName() {
        // The trimmed name must be non-empty and within minLength..maxLength, or a toast shows and
        // no request is sent; for example "  a " trims to "a", length 1 < 2, and is rejected.
        final String nickName = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            String inputNickName = getStr(R.string.please_input_nick_name);
            MethodUtils.showToast(context, inputNickName);
            return;
        }
        if (minLength > 0 && nickName.length() < minLength) {
            MethodUtils.showToast(context, MethodUtils.getString(R.string.min_lenght_, minLength));
            return;
        }
        if (maxLength > 0 && nickName.length() > maxLength) {
            MethodUtils.showToast(context, MethodUtils.getString(R.string.max_lenght_, maxLength));
            return;
        }
        MethodUtils.hideSoft(context, et_name);
        PDialogUtil.startProgress(context, getStr(R.string.updateing));
        new UserService().updateInfo(new UserInfoReq(nickName), new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                PDialogUtil.stopProgress();
            }

            @Override
            public void onHttpBaseSuccess(int tag, String id, String data) throws JSONException {
                MethodUtils.showToast(context, getStr(R.string.update_success));
                // Both the nickname and user name of the cached user are set and written back
                // through setUserMe before leaving.
                UserInfoModel me = WorkApp.getUserMe();
                me.setNickName(nickName);
                me.setUserName(nickName);
                WorkApp.setUserMe(me);
                _mActivity.onBackPressed();
            }

            @Override
            public void onHttpBaseFinished(int tag, String id, String data) {
                super.onHttpBaseFinished(tag, id, data);
                MethodUtils.showToast(context, getStr(R.string.update_fail));
            }

            @Override
            public void onFailure(StateException exp, String msg) {
                MethodUtils.showToast(context, getStr(R.string.update_fail));
            }
        });
    }

    @Override
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        // The back key is consumed when there are unsaved changes, leaving the dialog to decide
        // what happens next.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checkIsEditSometing()) {
                return true;
            }
        }
        return super.onKeyDownChild(keyCode, event);
    }

    /**
     * 检测是否编辑过内容
     */
    private boolean checkIsEditSometing() {
        // Compares the untrimmed text with the stored name, so added spaces count as an edit; the
        // keyboard is hidden in both cases.
        String name = WorkApp.getUserMe().getUserName();
        MethodUtils.hideSoft(context, et_name);
        if (!name.equals(et_name.getText().toString())) {
            clickEditMenu();
            return true;
        }
        return false;
    }

    /* 底部菜单——编辑页的返回按校验编辑*/
    private void clickEditMenu() {
        // Cancelling the dialog leaves the screen without saving; its single item reruns
        // subUserName with all its checks.
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(getStr(R.string.nosave_title), getStr(R.string.nosave_title_hint));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> itemList) {
                itemList.add(new NormalListDialog.BottomActionPopBean(getStr(R.string.save), ""));
                return super.datas(itemList);
            }

            @Override
            public void onCancle() {
                _mActivity.onBackPressed();
            }

            @Override
            public void onItemClick(int position) {
                subUserName();
            }
        }).show();
    }
}
