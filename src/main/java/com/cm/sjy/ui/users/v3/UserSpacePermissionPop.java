/*
 * Popup for choosing the upload permission held in a UserSetUploadPermissionReq: all users (0), a
 * capped capacity (1) typed into a field, or prohibited (2). The constructor preselects a radio
 * button from the request's current values. The checked-change listener shows the capacity field
 * and keyboard only for the capped option. Confirm writes the choice into the same request object
 * and passes it to CallBack.onSelect; cancel calls onCancle. Outside taps and the back key do not
 * dismiss it, so one of the two buttons has to close it.
 */
package com.cm.sjy.ui.users.v3;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cm.sjy.protocol.wxj.UserSetUploadPermissionReq;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.sjy.widget.NorEditText;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;

public class UserSpacePermissionPop extends BasePopupWindow {

    @ViewInject(R.id.radio_group)
    RadioGroup radio_group;

    @ViewInject(R.id.radio_btn_prohibit)
    RadioButton radio_btn_prohibit;
    @ViewInject(R.id.radio_btn_select_gb)
    RadioButton radio_btn_select_gb;
    @ViewInject(R.id.radio_btn_canuesd_all)
    RadioButton radio_btn_canuesd_all;

    @ViewInject(R.id.select_layout)
    LinearLayout select_layout;

    @ViewInject(R.id.select_layout_edit)
    NorEditText select_layout_edit;

    CallBack callBack;
    UserSetUploadPermissionReq req;

    public UserSpacePermissionPop(Context context, boolean needShowCheckBox, UserSetUploadPermissionReq req, CallBack callBack) {
        super(context);
        setAlignBackground(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        this.callBack = callBack;
        this.req = req;

        // The injected views are used right away, so onCreateContentView must already have run
        // during super(context).
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radio_btn_select_gb) {
                    MethodUtils.setVisible(select_layout, true);
                    MethodUtils.delayShowSoft(select_layout_edit);
                } else {
                    MethodUtils.setVisible(select_layout, false);
                    MethodUtils.hideSoft(getContext(), select_layout_edit);
                }
            }
        });

        // The capped option's label is formatted with the request's maximum capacity.
        radio_btn_select_gb.setText(MethodUtils.getString(R.string.dialog_used_personal_radio1, req.getMaxCapacity()));

        // Defaults the field to the smallest accepted value; only a request whose permission is
        // already 1 replaces it.
        select_layout_edit.setText("1");

        // With needShowCheckBox the prohibit option is hidden, and permission 0 selects all users
        // and returns early. Every other case falls through to the capped option. For example,
        // needShowCheckBox false with permission 2 preselects the capped option with "1".
        if (needShowCheckBox) {
            radio_btn_prohibit.setVisibility(View.GONE);

            if (req.getUploadPermission() == 0) {
                radio_group.check(R.id.radio_btn_canuesd_all);
                return;
            }
        }

        if (req.getUploadPermission() == 1) {
            select_layout_edit.setText(req.getLimitCapacity() + "");
        }
        radio_group.check(R.id.radio_btn_select_gb);

        // The 300 ms delay moves the cursor to the end of the field after the text and keyboard
        // have settled.
        select_layout_edit.postDelayed(new Runnable() {
            @Override
            public void run() {
                select_layout_edit.setSelection(select_layout_edit.getNorText().length());
            }
        }, 300);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.pop_set_user_space_permission);
        x.view().inject(this, view);
        return view;
    }


    @Event({R.id.btn_no_update, R.id.btn_update})
    private void onNewClick(View view) {
        // A second tap in quick succession is ignored, so onSelect or onCancle fires only once.
        if (ViewClickUtil.isFastDoubleClick(view)) {
            return;
        }
        if (view.getId() == R.id.btn_no_update) {
            callBack.onCancle();
            dismiss();
        } else if (view.getId() == R.id.btn_update) {
            // Non-capped choices keep limitCapacity at 0.
            int uploadPermission = 0;
            int limitCapacity = 0;
            int i = radio_group.getCheckedRadioButtonId();
            if (i == R.id.radio_btn_canuesd_all) {//全部用户可用
                uploadPermission = 0;
            } else if (i == R.id.radio_btn_prohibit) {// 禁止用户
                uploadPermission = 2;
            } else if (i == R.id.radio_btn_select_gb) {//指定额度
                uploadPermission = 1;
                String value = select_layout_edit.getNorText().toString();
                // Text that does not parse leaves limitCapacity at 0, which fails the range check
                // below. For example, "abc", or "12" when the maximum is 10, shows a toast and
                // leaves the popup open.
                try {
                    limitCapacity = Integer.parseInt(value);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (limitCapacity < 1 || limitCapacity > req.getMaxCapacity()) {
                    MethodUtils.showToast(getContext(), R.string.dialog_used_personal_radio1_tips);
                    return;
                }
                limitCapacity = Integer.parseInt(value);
            }

            // Changes the caller's own request object rather than a copy.
            req.setUploadPermission(uploadPermission);
            req.setLimitCapacity(limitCapacity);
            callBack.onSelect(req);
            dismiss();
        }
    }


    /**
     * Both the show and the dismiss animations are alpha fades.
     */
    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.IN)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withAlpha(AlphaConfig.OUT)
                .toShow();
    }

    public interface CallBack {
        void onSelect(UserSetUploadPermissionReq req);

        void onCancle();
    }
}
