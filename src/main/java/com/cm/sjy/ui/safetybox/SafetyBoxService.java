/*
 * Facade for safety box device commands and for reporting the outcome of moving files in or out.
 * Each command method posts one CmdNames string through DeviceCmdAgent.postDevice, passing the
 * caller's object and callback on unchanged. The three result methods wrap raw reply strings and
 * the item map in a FileMoveReNameLogic and start it with checkDatas. Its callback then shows a
 * toast, or a popup for adds. SBPwdStatus holds the page codes that SafetyBoxActivity passes
 * between its starters and initFragments.
 */
package com.cm.sjy.ui.safetybox;

import android.app.Activity;
import android.view.View;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.popupwindow.SafetyBoxPop;
import com.cm.sjy.ui.safetybox.logic.FileMoveReNameLogic;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SafetyBoxService {
    /**
     * Created lazily by getInstance; the private constructor leaves getInstance as the only way to
     * obtain it.
     */
    private static SafetyBoxService instance = null;

    private SafetyBoxService() {
    }

    public static SafetyBoxService getInstance() {
        if (instance == null) {
            synchronized (DeviceCmdAgent.class) {
                if (instance == null) {
                    instance = new SafetyBoxService();
                }
            }
        }
        return instance;
    }

    private static final String TAG = DeviceCmdAgent.class.getSimpleName();

    //以下是接口声明

    /**
     * 检测保险箱是否已参与
     */
    public <T> void checkSafetyBox(T thiz, WXJHttpBaseInter inter) {
        // The command methods differ only in the command name they post.
        DeviceCmdAgent.postDevice(thiz, CmdNames.checkSafetyBox, inter);
    }

    /**
     * 设置密码
     */
    public <T> void setSafetyBoxPwd(T thiz, WXJHttpBaseInter inter) {
        DeviceCmdAgent.postDevice(thiz, CmdNames.setSafetyBoxPwd, inter);
    }

    /**
     * 检查密码
     */
    public <T> void checkSafetyBoxPwd(T thiz, WXJHttpBaseInter inter) {
        DeviceCmdAgent.postDevice(thiz, CmdNames.checkSafetyBoxPwd, inter);
    }

    /**
     * 添加到保险箱
     */
    public <T> void addToSafetyBox(T thiz, WXJHttpBaseInter inter) {
        DeviceCmdAgent.postDevice(thiz, CmdNames.addToSafetyBox, inter);
    }

    /**
     * 从保险箱移除
     */
    public <T> void removeFromSafetyBox(T thiz, WXJHttpBaseInter inter) {
        // Unlike the other commands, passes an extra value to postDevice: 60 * 2 * 1000 = 120000.
        DeviceCmdAgent.postDevice(thiz, CmdNames.removeFromSafetyBox, inter, 60 * 2 * 1000);
    }

    /**
     * 列出保险箱内的文件
     */
    public <T> void getSafetyBoxList(T thiz, WXJHttpBaseInter inter) {
        DeviceCmdAgent.postDevice(thiz, CmdNames.getSafetyBoxList, inter);
    }

    /**
     * 兼容旧数据：没有任何消息体含有success字段时视为旧数据
     */
    private boolean isOldData(List<String> recycleData) {
        // Starts true and turns false once any entry parses as a JSON object with a "success" key.
        // Entries that fail to parse are printed and skipped. An empty list, or one made only of
        // unparseable strings, counts as old; ["{}", "{\"success\":true}"] gives false.
        boolean isOldData = true;
        for (int i = 0; i < recycleData.size(); i++) {
            try {
                JSONObject obj = new JSONObject(recycleData.get(i));
                if (obj.has("success")) {
                    isOldData = false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return isOldData;
    }

    /**
     * 恢复
     */
    public void recoveryRbResult(Activity act, List<String> recycleData, ConcurrentHashMap<Integer, BaseFileItem> mConcurrentHashMap) {
        // Any exception while building or starting the logic is printed and swallowed, so the
        // caller sees no error.
        try {
            // Old-format replies end recovery silently, with no dialog or toast.
            if(isOldData(recycleData)){
                return;
            }
            // The callback's isClose decides the message: true shows the recovery success toast,
            // false the error toast.
            FileMoveReNameLogic fileMoveReNameLogic = new FileMoveReNameLogic(act, recycleData, mConcurrentHashMap, act.getString(R.string.recycleDb_dialog_title), 2, new FileMoveReNameLogic.CallBack() {
                @Override
                public void onResult(boolean isClose) {
                    if (isClose) {
                        MethodUtils.showTopToast(act, act.getString(R.string.recycleDb_dialog_success));
                        return;
                    }
                    MethodUtils.showTopToast(act, act.getString(R.string.recycleDb_dialog_error));
                }
            });
            // Nothing is processed until checkDatas is called on the new logic object.
            fileMoveReNameLogic.checkDatas();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Holds the instance from the latest addToBoxResult call; that call's callback reads
     * getSuccessSize through this field.
     */
    FileMoveReNameLogic fileMoveReNameLogic;

    /**
     * Same flow as recoveryRbResult but without the old-data check, using the move-out title and
     * toasts.
     */
    public void removeFormBoxResult(Activity act, List<String> recycleData, ConcurrentHashMap<Integer, BaseFileItem> mConcurrentHashMap) {
        try {
            FileMoveReNameLogic fileMoveReNameLogic = new FileMoveReNameLogic(act, recycleData, mConcurrentHashMap, act.getString(R.string.SB_dialog_title3), 2, new FileMoveReNameLogic.CallBack() {
                @Override
                public void onResult(boolean isClose) {
                    if (isClose) {
                        MethodUtils.showTopToast(act, act.getString(R.string.SB_dialog_moev_out_success));
                        return;
                    }
                    MethodUtils.showTopToast(act, act.getString(R.string.SB_dialog_moev_out_error));
                }
            });
            fileMoveReNameLogic.checkDatas();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 添加到保险箱
     */
    public void addToBoxResult(Activity act, List<String> recycleData, ConcurrentHashMap<Integer, BaseFileItem> mConcurrentHashMap) {
        try {
            // Assigned to the field rather than a local because the callback below reads the
            // success count from it.
            fileMoveReNameLogic = new FileMoveReNameLogic(act, recycleData, mConcurrentHashMap, act.getString(R.string.SB_dialog_title2), 2, new FileMoveReNameLogic.CallBack() {
                @Override
                public void onResult(boolean isClose) {
                    if (isClose) {
                        // The success count, turned into a string, is the single format argument
                        // of the message.
                        String showToast = MethodUtils.getString(R.string.SB_dialog_moev_in_success3, new Object[]{fileMoveReNameLogic.getSuccessSize() + ""});
                        SafetyBoxPop safetyBoxPop = new SafetyBoxPop(act, showToast, v -> {
                            // Quick repeated taps on the same view id are ignored.
                            if (ViewClickUtil.isFastDoubleClick(v.getId())) {
                                return;
                            }

                            // Only when toFirstSafetyBoxPage returns false does this open the box
                            // through startActivityToOpen. That path still applies its device and
                            // version checks, with isFrontPage false.
                            if (!AllActivity.toFirstSafetyBoxPage()) {
                                SafetyBoxActivity.startActivityToOpen(act, false);
                            }
                        });
                        safetyBoxPop.show();
                        return;
                    }
                    MethodUtils.showTopToast(act, act.getString(R.string.SB_dialog_moev_in_error));
                }
            });
            fileMoveReNameLogic.checkDatas();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each value equals its field name, so the command sent is the constant's own identifier.
     */
    public interface CmdNames {
        // 检查保险箱是否启用
        String checkSafetyBox = "checkSafetyBox";
        // 设置保险箱密码
        String setSafetyBoxPwd = "setSafetyBoxPwd";
        // 校验保险箱密码
        String checkSafetyBoxPwd = "checkSafetyBoxPwd";
        // 将文件添加到保险箱
        String addToSafetyBox = "addToSafetyBox";
        // 从保险箱中还原文件
        String removeFromSafetyBox = "removeFromSafetyBox";
        // 获取保险箱中的文件列表
        String getSafetyBoxList = "getSafetyBoxList";

        //获取保险箱中的真实的文件路径
        String getSafetyBoxFileDirPath = "getSafetyBoxFileDirPath";

        String moveInSafetyBox = "moveInSafetyBox";
    }

    /**
     * Password page states carried as PAGE_STATUS. The numbers do not follow declaration order
     * (INPUT_NEW_NOT_IN is 6, listed before 4 and 5), and the shown code compares them only by
     * equality.
     */
    public interface SBPwdStatus {
        //首次设置,输入新密码
        int INPUT_NEW = 0;
        //首次设置,验证密码
        int INPUT_NEW_REPEAT = 1;
        //输入旧密码
        int INPUT_OLD = 2;
        //输入密码进入保险箱
        int INPUT_TO_BOX = 3;
        //修改密码-校验旧密码
        int INPUT_NEW_NOT_IN = 6;
        //修改密码-新密码,首次
        int INPUT_RESET_NEW = 4;
        //修改密码-检测新密码
        int INPUT_RESET_NEW_REPEAT = 5;
        //查看保险箱
        int INPUT_TO_BOX_CHECK = 7;
    }
}
