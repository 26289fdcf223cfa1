/*
 * Turns the JSON replies of a move or rename into one notice for the user. checkDatas first looks
 * at the first reply, and if it carries interDisk 1 it shows a waiting dialog and stops. Otherwise
 * getAllSuccessList gathers the "success" entries from all replies into the shared success list.
 * checkSaveName counts the type 1 entries and reports them as a toast or a bottom dialog, chosen
 * by showDialogType. The CallBack is called only when nothing was gathered (false) or when nothing
 * had type 1 (true), and getSuccessSize reads the list that checkDatas last stored.
 */
package com.cm.sjy.ui.safetybox.logic;

import android.content.Context;

import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.ui.safetybox.model.ResultModel;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import me.yokeyword.fragmentation.SupportActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 移动文件，重命名
 */
public class FileMoveReNameLogic {


    List<String> datas;
    String tipTitle;
    /**
     * Any value other than 1, including 0, selects the bottom dialog, which needs context to be a
     * SupportActivity.
     */
    int showDialogType = 1;//成功后的通知提示方式：1:toast，其他:dialog
    private Context context;
    /**
     * Maps a reply's fileId to the local item, so that a single success can be reported under that
     * item's own name.
     */
    private ConcurrentHashMap<Integer, BaseFileItem> idFileMap;
    private CallBack callBack;

    /**
     * @param context
     * @param datas
     * @param idFileMap
     * @param showDialogType 1.toast 其他.dialog
     * @param callBack
     */
    public FileMoveReNameLogic(Context context, List<String> datas, ConcurrentHashMap<Integer, BaseFileItem> idFileMap,
                               String tipTitle, int showDialogType,
                               CallBack callBack) {
        this.tipTitle = tipTitle;
        this.context = context;
        this.idFileMap = idFileMap;
        this.datas = datas;
        this.showDialogType = showDialogType;
        this.callBack = callBack;
    }

    /**
     * 重名检查
     */
    public void checkDatas() {

        // Any failure, such as a first entry that is not JSON, is printed and swallowed; then no
        // callback fires and success keeps its earlier contents.
        try {

            if (!datas.isEmpty()) {

                JSONObject object = new JSONObject(datas.get(0));
                // Only the first reply is checked for interDisk; a cross-disk move ends here with
                // no callback.
                if (object.has("interDisk") && object.optInt("interDisk", 0) == 1) {
                    //跨盘
                    new ConfirmDialog(context, "", MethodUtils.getString(R.string.toolbar_move_waiting_tips), null, true, MethodUtils.getString(R.string.i_konw)).show();
                    return;
                }
            }

            success = getAllSuccessList(datas);
            if (success.isEmpty()) {
                callBack.onResult(false);
            } else {
                checkSaveName(success, idFileMap, tipTitle);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查是否有重命名成功的并重名提示
     *
     * @param success
     * @param idFileMap
     * @param tipTitle
     */
    private void checkSaveName(List<ResultModel> success, ConcurrentHashMap<Integer, BaseFileItem> idFileMap, String tipTitle) {


        String successMsg = "";
        String oldName = "";
        int successSize = 0;
        int successid = 0;
        try {
            // Only type 1 entries are counted. When there are several, the last one's fileId, msg
            // and non-empty oldName win, but those values are used only when exactly one was
            // counted. With none of type 1, the final branch reports hasErrorResult true.
            for (int i = 0; i < success.size(); i++) {
                ResultModel resultModel = success.get(i);
                if (resultModel.type == 1) {
                    successid = resultModel.fileId;
                    successMsg = resultModel.msg;
                    if (!StringUtils.isEmptyOrNull(resultModel.oldName))
                        oldName = resultModel.oldName;
                    successSize++;
                }
            }
            // Example: a single entry {fileId 13728740, msg "sd (2)", type 1, oldName "sd"} gives
            // successSize 1. If idFileMap holds 13728740, that item's name replaces "sd", and the
            // message is formatted from that name and "sd (2)".
            if (successSize == 1) {
                //通知用户，文件存储成功，并提醒文件存储名
                if (idFileMap != null && !idFileMap.isEmpty()) {
                    BaseFileItem baseFileItem = idFileMap.get(successid);
                    if (baseFileItem != null)
                        oldName = baseFileItem.name;
                }
                String title = MethodUtils.getString(R.string.SB_dialog_moev_in_success, new Object[]{oldName, successMsg});
                if (showDialogType == 1)
                    MethodUtils.showToast(context, title);
                else
                    V3BaseBottomDialog(tipTitle, title, context.getString(R.string.SB_dialog_btn_ok));
            } else if (successSize > 1) {
                // Several successes show only the count; three entries of type 1 pass the string
                // "3".
                String msg = MethodUtils.getString(R.string.SB_dialog_moev_in_success2, new Object[]{successSize + ""});
                if (showDialogType == 1)
                    MethodUtils.showToast(context, msg);
                else
                    V3BaseBottomDialog(tipTitle, msg, context.getString(R.string.SB_dialog_btn_ok));
            } else {
                //执行回调
                callBack.onResult(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取重名回调
     */
    public interface CallBack {

        /**
         * Called with false when the replies held no success entries at all, and with true when
         * entries existed but none had type 1.
         */
        void onResult(boolean hasErrorResult);

    }


    /**
     * @param datas the origin root JSONObject e.g: {"success":[{"codeNo":1,"fileId":13728740,"msg":"sd (2)","type":1,"oldName":"sd"}],"code":500}
     */
    private List<ResultModel> getAllSuccessList(List<String> datas) {
        List<ResultModel> listFile = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            try {
                // Each reply is parsed on its own, so a malformed one is skipped while the others
                // still contribute.
                JSONObject objectRetult = new JSONObject(datas.get(i));
                if (objectRetult.has("success")) {
                    JSONArray jsonArray = objectRetult.optJSONArray("success");
                    // Gson maps each array element to a ResultModel. A reply whose "success" value
                    // is null or not an array throws here and is skipped as well.
                    listFile.addAll((List<ResultModel>) new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ResultModel>>() {
                    }.getType()));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return listFile;
    }

    private List<ResultModel> success = new ArrayList<ResultModel>();


    public void V3BaseBottomDialog(String title, String titleTip, String btn) {
        // The cast needs context to be a SupportActivity; otherwise the ClassCastException ends in
        // checkSaveName's catch.
        new NormalListDialog((SupportActivity) context, new NormalListDialog.OnDialogListener() {
            @Override
            public NormalListDialog.BottomActionPopBean title() {
                // The title row pairs tipTitle with the message, and its action name color is set
                // to red.
                return new NormalListDialog.BottomActionPopBean(title, titleTip).setActionNameColor(R.color.red);
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> list) {
                // Adds the single button row, then hands the list to the default datas.
                list.add(new NormalListDialog.BottomActionPopBean(btn));

                return super.datas(list);
            }

            @Override
            public void onItemClick(int position) {

            }
        }).show();
    }

    /**
     * Returns 0 until checkDatas has stored a list, and counts every success entry, not just those
     * of type 1.
     */
    public int getSuccessSize() {
        return success.size();

    }


}
