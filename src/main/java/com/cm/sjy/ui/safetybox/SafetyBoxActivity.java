/*
 * Single host activity for the safety box pages. The static starters encode the target page in
 * Intent extras. PAGE_FRAGMENT holds a fragment class name, PAGE_STATUS holds an SBPwdStatus code,
 * and BACK_TO_CLOSE is a flag. initFragments reads these extras back to pick the root fragment.
 * When the password page is chosen, its status is kept in a field that isCheckOpen and isReSetPwd
 * compare against.
 */
package com.cm.sjy.ui.safetybox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cm.sjy.base.V3AppActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.ui.safetybox.fragment.SBEmptyFm;
import com.cm.sjy.ui.safetybox.fragment.SBPassWordFm;
import com.cm.sjy.ui.safetybox.fragment.SBSettingFm;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;

public class SafetyBoxActivity extends V3AppActivity {
    /**
     * BACK_TO_CLOSE: 回退后关闭
     */
    public static final String BACK_TO_CLOSE = "BACK_TO_CLOSE";
    public static final String PAGE_STATUS="PAGE_STATUS";//页面状态
    public static final String INPUT_ONLY_CLOSE_PAGE = "INPUT_ONLY_CLOSE_PAGE";
    /**
     * Device models matched by isCM1 or isCMM get a one-button dialog and no launch. A failing
     * isSupportV2_5 check routes to deviceNeedUpdate instead. Otherwise isFrontPage is saved under
     * "toOpenSafetyPlusAdd" in the shared store and the activity starts without PAGE_FRAGMENT, so
     * initFragments chooses the page from hasSafetyBoxCode.
     */
    public static void startActivityToOpen(Context activity, boolean isFrontPage) {
        if (CMDeviceUtils.isCM1(WorkApp.getDeviceModel().deviceSN) || CMDeviceUtils.isCMM()) {
            new ConfirmDialog(
                    activity,
                    null,
                    MethodUtils.getString(R.string.no_support_device),
                    null,
                    true,
                    MethodUtils.getString(R.string.i_konw)
            ).show();
            return;
        }
        if (!CMDeviceUtils.isSupportV2_5()) {
            CMDeviceUtils.deviceNeedUpdate(activity);
            return;
        }
        WorkApp.getShare().put("toOpenSafetyPlusAdd", isFrontPage);
        Intent intent = new Intent(activity, SafetyBoxActivity.class);
        intent.putExtra(SafetyBoxActivity.BACK_TO_CLOSE, true);
        activity.startActivity(intent);
    }

    /**
     * 保险箱设置
     */
    public static void starActivityToSet(Context activity) {
        // initFragments compares this class name to load SBSettingFm as the root page.
        Intent intent = new Intent(activity, SafetyBoxActivity.class);
        intent.putExtra(SafetyBoxActivity.BACK_TO_CLOSE, false);
        intent.putExtra("PAGE_FRAGMENT", SBSettingFm.class.getName());
        activity.startActivity(intent);
    }

    /**
     * 查看保险箱
     */
    public static void startActivityToCheck(Context activity) {
        // Goes through startActivity, so BACK_TO_CLOSE becomes true because INPUT_TO_BOX_CHECK is
        // one of the two closing states.
        startActivity(activity, SafetyBoxService.SBPwdStatus.INPUT_TO_BOX_CHECK);
    }

    /**
     * 密码页面启动器
     */
    public static void startActivity(Context activity, int status) {
        Intent intent = new Intent(activity, SafetyBoxActivity.class);
        // The flag is true only for INPUT_TO_BOX (3) and INPUT_TO_BOX_CHECK (7). For example,
        // INPUT_NEW_NOT_IN (6) yields false.
        intent.putExtra(SafetyBoxActivity.BACK_TO_CLOSE, status == SafetyBoxService.SBPwdStatus.INPUT_TO_BOX || status == SafetyBoxService.SBPwdStatus.INPUT_TO_BOX_CHECK);
        intent.putExtra(PAGE_STATUS,status);
        intent.putExtra("PAGE_FRAGMENT", SBPassWordFm.class.getName());
        activity.startActivity(intent);

    }

    //页面状态
    private int status = -1;

    /**
     * status stays -1 unless initFragments loaded the password page, so on other pages this and
     * isReSetPwd return false.
     */
    public boolean isCheckOpen() {
        return status == SafetyBoxService.SBPwdStatus.INPUT_TO_BOX_CHECK;
    }

    public boolean isReSetPwd() {
        return status == SafetyBoxService.SBPwdStatus.INPUT_NEW_NOT_IN;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initFragments(Bundle inSavedInstanceState) {
        super.initFragments(inSavedInstanceState);
        String pageFragment = getIntent().getStringExtra("PAGE_FRAGMENT");
        if (pageFragment != null) {
            if (pageFragment.equals(SBSettingFm.class.getName())) {
                loadRootFragment(SBSettingFm.newInstance());
                return;
            } else if (pageFragment.equals(SBPassWordFm.class.getName())) {
                // Falls back to INPUT_TO_BOX when PAGE_STATUS is missing. Storing the value here
                // is what makes the status checks above meaningful.
                status = getIntent().getIntExtra(PAGE_STATUS, SafetyBoxService.SBPwdStatus.INPUT_TO_BOX);
                loadRootFragment(SBPassWordFm.newInstance(
                        status
                ));
                return;
            }
        }
        // Reached with no PAGE_FRAGMENT, or with an unrecognised name. A device that reports a
        // safety box code gets password entry, otherwise the welcome page.
        if (CMDeviceUtils.getDeviceInfo2().hasSafetyBoxCode) {
            loadRootFragment(SBPassWordFm.newInstance(SafetyBoxService.SBPwdStatus.INPUT_TO_BOX));
        } else {
            loadRootFragment(SBEmptyFm.newInstance());
        }
    }

}
