/*
 * Handles links to shared device content. Pasted text is parsed into a URL, a shareId and a
 * four-character code by checkUrl and checkExLinkShareId. getShareInfo then asks the device about
 * the share and either sends the user to a code-entry screen or goes on through getShareToken and
 * toExLinkResListFragment, which connect, save the model and open the resource list. The progress
 * dialog started in getShareInfo is stopped on each exit path of that chain. lastCheckExLink ties
 * parsing to saving, because toExLinkResListFragment reads the URL that checkExLinkShareId last
 * accepted.
 */
package com.cm.sjy.ui.exlink;

import android.app.Activity;
import android.graphics.Bitmap;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.dialog.NormalListDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.p2p.httpserver.NettyP2PService;
import com.cm.sjy.p2p.httpserver.ParserUrlOnP2P;
import com.cm.sjy.ui.exlink.base.ExLinkInfoTransLogic;
import com.cm.sjy.ui.exlink.model.ExLinkTokenModel;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.SystemUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.weixiangji.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.netty.handler.codec.http.QueryStringDecoder;
import io.rtc.MainTaskManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import me.yokeyword.fragmentation.SupportActivity;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class ExLinkHelper {
    /*私家云链接*/
    private static class ExLinkHelperInstance {
        /**
         * The holder class is initialised only when instance() first reads INSTANCE, and class
         * initialisation runs once, so every caller shares one helper.
         */
        private static final ExLinkHelper INSTANCE = new ExLinkHelper();
    }

    public static ExLinkHelper instance() {
        return ExLinkHelperInstance.INSTANCE;
    }

    /**
     * Both flags read true until the matching End method stores false, so a fresh install reports
     * each feature as new.
     */
    public static boolean isExLinkCreateFunNew() {
        return WorkApp.getShare().getBoolean("exLink_create_fun", true);
    }

    public static void setExLinkCreateFunEnd() {
        WorkApp.getShare().put("exLink_create_fun", false);
    }

    public static boolean isExLinkAccessFunNew() {
        return WorkApp.getShare().getBoolean("exLink_access_fun", true);
    }

    /*设置已经有链接*/
    public static void setExLinkAccessFunEnd() {
        WorkApp.getShare().put("exLink_access_fun", false);
    }

    /*保持或更新数据*/
    public void saveOrUpdate(ExLinkTokenModel exLinkTokenModel) {
        // Records are matched by shareId. The stored row's cacheId is copied onto the incoming
        // model so the save goes to that record rather than a new one, and modeTime is stamped
        // with the current time on each call. Database errors are printed and swallowed, so the
        // caller gets no result either way.
        try {
            ExLinkTokenModel updateModel = WorkApp.getWXJMediaDb().selector(ExLinkTokenModel.class).where("shareId", "=", exLinkTokenModel.shareId).findFirst();
            if (updateModel != null) {
                exLinkTokenModel.cacheId = updateModel.cacheId;
            }
            exLinkTokenModel.modeTime = System.currentTimeMillis();
            WorkApp.getWXJMediaDb().saveOrUpdate(exLinkTokenModel);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void delete(ExLinkTokenModel exLinkTokenModel) {
        try {
            WorkApp.getWXJMediaDb().delete(exLinkTokenModel);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void deleteDialogTips(SupportActivity context, DeleteAction deleteAction) {
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                // Position is not checked: any item click runs deleteAction, and the entry added
                // in datas is a single red delete item.
                deleteAction.onAction();
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.dialog_title_tips), MethodUtils.getString(R.string.exlink_delete_tip));
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.string_delete), "").setActionNameColor(R.color.red));
                return super.datas(datas);
            }
        }).show();
    }

    public void checkClipboardMessage(SupportActivity activity) {
        // The clipboard is read 1000 ms after the call, on x.task(). Empty text, no URL or no
        // shareId each return quietly without a dialog. A missing or wrongly sized code falls back
        // to the code cached for that shareId before ExLinkCheckSuccessDialog opens.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                String clip = new SystemUtils().getClipboardMessage(activity);
                clip = MethodUtils.catSpaceAndN(clip);
                LogUtils.e("checkClipboardMessage:" + clip);
                if (clip.isEmpty()) {
                    return;
                }
                String[] urls = checkUrl(clip);
                String url = urls[0];
                String urlCode = urls[1];
                if (StringUtils.isEmptyOrNull(url)) {
                    return;
                }
                url = url.trim();
                String shareId = checkExLinkShareId(url);
                if (StringUtils.isEmptyOrNull(shareId)) {
                    return;
                }
                if (StringUtils.isEmptyOrNull(urlCode)) {
                    urlCode = ExLinkInfoTransLogic.instance().getCodeByShareIdInCache(shareId);
                }
                new ExLinkCheckSuccessDialog(activity, shareId, urlCode).show();
            }
        }, 1000);
    }

    public String[] checkUrl(String clip) {
        clip = clip.replaceAll(" ", "");
        clip = clip.replaceAll("\r", "");
        clip = clip.replaceAll("\n", "");
        String url = "";
        String urlCode = "";
        if (clip.toLowerCase().startsWith("https://")) {
            ParserUrlOnP2P parserUrlOnP2P = new ParserUrlOnP2P(clip);
            urlCode = parserUrlOnP2P.shareExLinkCode();
            if (clip.contains("&code=")) {
                url = clip.replace("&code=" + urlCode, "");
            } else {
                url = clip.replace("code=" + urlCode, "").replace("&shareId=", "shareId=");
            }
        } else if (clip.toLowerCase().contains("https://")) {
            int positonOfUrl = clip.toLowerCase().indexOf("https://");
            int positonOfCode = clip.toLowerCase().indexOf("提取码");
            if (positonOfUrl != -1 && positonOfCode > positonOfUrl) {
                url = clip.substring(positonOfUrl, positonOfCode);
            } else if (positonOfUrl != -1) {
                url = clip.substring(positonOfUrl);
            }
            if (positonOfCode != -1) {
                urlCode = clip.substring(positonOfCode + 4);
            }
        }
        if (urlCode != null && urlCode.length() != 4)
            urlCode = "";
        return new String[]{url, urlCode};
    }

    public String checkExLinkShareId(String url) {
        String shareId = "";
        try {
            // Netty's QueryStringDecoder splits the query, and the first value of the shareId key
            // is taken; other keys are only logged. A parse error leaves shareId as "".
            Set<Map.Entry<String, List<String>>> parameters = new QueryStringDecoder(url).parameters().entrySet();
            for (Map.Entry<String, List<String>> m : parameters) {
                if (m.getKey().equals("shareId")) {
                    shareId = m.getValue().get(0);
                }
                LogUtils.e("m.getKey():" + m.getKey() + "  m.getValue().get(0):" + m.getValue().get(0));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Only a URL that yields a shareId replaces lastCheckExLink, so a failed check keeps the
        // previous link.
        if (!StringUtils.isEmptyOrNull(shareId)) {
            lastCheckExLink = url;
        }
        return shareId;
    }

    String lastCheckExLink = "";

    //提取码进入
    public void getShareInfo(SupportActivity activity, String shareId, SuccessToExLinkRes success, String... exLink_code) {
        PDialogUtil.startProgress(activity);
        DeviceCmdAgent.getInstance().getDeviceShareInfo(shareId, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String info, String response) {
                if (isSuccess()) {
                    // The code argument is optional: it counts only if the first vararg is present
                    // and non-empty, and a supplied code replaces the one parsed from the
                    // response.
                    boolean hasCode = (exLink_code.length != 0 && !StringUtils.isEmptyOrNull(exLink_code[0]));
                    ExLinkTokenModel tokenModel = GsonUtils.createGson().fromJson(response, ExLinkTokenModel.class);
                    // The code screen opens only when the share requires a code and none was
                    // given. Otherwise the token request goes ahead, using the response's own
                    // exLink_code when no code was passed.
                    if (tokenModel.extractedCode && !hasCode) {
                        toEditCodeInExLink(activity, tokenModel, success);
                    } else {
                        if (hasCode) {
                            tokenModel.exLink_code = exLink_code[0];
                        }
                        getShareToken(activity, tokenModel, tokenModel.exLink_code, success);
                    }
                } else {
                    PDialogUtil.stopProgress();
                    success.onResult(false);
                    MethodUtils.showToast(activity, info);
                }
            }
        });
    }

    public void getShareToken(SupportActivity activity,
                              ExLinkTokenModel infoModel, String exLink_code, SuccessToExLinkRes success) {
        x.task().start(new AbsTask<ExLinkTokenModel>() {
            @Override
            protected ExLinkTokenModel doBackground() throws Throwable {
                // A cached model is reused only if it succeeded and was stored with this same
                // code. Otherwise the share's cache is cleared and loadCacheModel is called again
                // with its extra true argument. For example, a cached entry for code 1234 is
                // discarded when 5678 is passed.
                ExLinkTokenModel loadCacheModel = ExLinkInfoTransLogic.instance().loadCacheModel(infoModel.shareId, exLink_code, true);
                if (loadCacheModel.code != ExceptionCom.EXCEPTION_SUCCESS || !loadCacheModel.exLink_code.equals(exLink_code)) {
                    ExLinkInfoTransLogic.instance().clearExLinkCache(infoModel.shareId);
                    loadCacheModel = ExLinkInfoTransLogic.instance().loadCacheModel(infoModel.shareId, exLink_code, true, true);
                }
                // Only the token fields are copied onto infoModel, so the share details from
                // getShareInfo stay, and exLink_code is set to the code actually used.
                infoModel.info = loadCacheModel.info;
                infoModel.code = loadCacheModel.code;
                infoModel.userId = loadCacheModel.userId;
                infoModel.deviceToken = loadCacheModel.deviceToken;
                infoModel.dcsCookie = loadCacheModel.dcsCookie;
                infoModel.modeTime = loadCacheModel.modeTime;
                infoModel.exLink_code = exLink_code;
                return infoModel;
            }

            @Override
            protected void onSuccess(ExLinkTokenModel result) {
                // A non-success code from the cache logic ends the flow with false, and its info
                // is shown as a toast.
                if (result.code == ExceptionCom.EXCEPTION_SUCCESS) {
                    toExLinkResListFragment(activity, result, success);
                } else {
                    PDialogUtil.stopProgress();
                    success.onResult(false);
                    MethodUtils.showToast(activity, result.info);
                }
            }

            @Override
            protected void onError(Throwable throwable, boolean isCallbackError) {
                PDialogUtil.stopProgress();
            }
        });
    }

    public void toEditCodeInExLink(SupportActivity activity, ExLinkTokenModel tokenModel, SuccessToExLinkRes success) {
        // Progress stops and the caller gets true because the flow continues on the code screen,
        // even though no token has been obtained yet.
        PDialogUtil.stopProgress();
        NormalBaseActivity.startActivity(activity, UserExLinkCheckCodeFragment.newInstance(tokenModel), false);
        success.onResult(true);
    }

    public void toExLinkResListFragment(SupportActivity activity, ExLinkTokenModel model, SuccessToExLinkRes res) {
        // connectExLink reports through isSuccess, and the handling is posted through x.task(). On
        // success MethodUtils.checkServiceToStart runs for NettyP2PService, the model is saved and
        // the list screen opens. On failure a connect-fail toast is shown and the caller gets
        // false.
        ExLinkInfoTransLogic.instance().connectExLink(model, isSuccess -> {
            PDialogUtil.stopProgress();
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        MethodUtils.checkServiceToStart(NettyP2PService.class);
                        // The saved link is whatever checkExLinkShareId last accepted, used only
                        // when it belongs to this model's share.
                        if (checkExLinkShareId(lastCheckExLink).equals(model.shareId)) {
                            model.exLink_link = lastCheckExLink;
                        }
                        // Saving after the link is attached keeps exLink_link in the stored row,
                        // and saveOrUpdate replaces any earlier row for this shareId.
                        saveOrUpdate(model);
                        res.onResult(true);
                        NormalBaseActivity.startActivity(activity, UserExLinkResListFragment.newInstance(new ClassficationBean(49), model), false);
                    } else {
                        PDialogUtil.stopProgress();
                        MethodUtils.showToast(activity, R.string.device_connect_fail);
                        res.onResult(false);
                    }
                }
            });
        });
    }

    //到对应的存列表
    public interface SuccessToExLinkRes {
        void onResult(boolean isSuccess);
    }

    public String shareExlink(String exLinkName, String exLinkUrl, String exLinkCode) {
        StringBuffer stringBuffer = new StringBuffer();
        // The lines are the name, the URL, the 提取码: label and the code; checkUrl parses this text
        // back once the newlines are stripped.
        stringBuffer.append(exLinkName).append("\n").append(exLinkUrl).append("\n").append("提取码:").append("\n").append(exLinkCode);
        return stringBuffer.toString();
    }

    public interface DeleteAction {
        void onAction();
    }

    public void showClickShareDialog(SupportActivity context, String exLinkName, String exLinkUrl, String exLinkCode) {
        new NormalListDialog(context, new NormalListDialog.OnDialogListener() {
            @Override
            public void onItemClick(int position) {
                // List positions match shareAction: 0 is the share entry and 1 is the copy entry.
                shareAction(context, position, exLinkName, exLinkUrl, exLinkCode);
            }

            @Override
            public List<NormalListDialog.BottomActionPopBean> datas(List<NormalListDialog.BottomActionPopBean> datas) {
                datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.exlink_create_share)));
                datas.add(new NormalListDialog.BottomActionPopBean(MethodUtils.getString(R.string.exlink_detalis_btn_copy)));
                return super.datas(datas);
            }

            @Override
            public NormalListDialog.BottomActionPopBean title() {
                return null;
            }
        }).show();
    }

    //微信分享
    public void shareAction(Activity activity, int position, String exLinkName, String exLinkUrl, String exLinkCode) {
        // Position 0 appends "&code=" and the code to the URL and shares it to WeChat as a web
        // card with the logo as a PNG thumbnail. When that URL is pasted back, checkUrl's first
        // branch finds "&code=" and strips it. Any other position copies shareExlink's text to the
        // clipboard.
        if (position == 0) {
            UMWeb web;
            web = new UMWeb(exLinkUrl + "&code=" + exLinkCode);
            web.setTitle("私家云分享链接 - " + exLinkName);//标题
            web.setDescription("来自私家云的资源分享链接，APP访问体验更多功能");
            UMImage umImage = new UMImage(activity, R.drawable.logo);
            umImage.compressFormat = Bitmap.CompressFormat.PNG;
            web.setThumb(umImage);  //缩略图
            new ShareAction(activity)
                    .withMedia(web)
                    .setPlatform(SHARE_MEDIA.WEIXIN).share();
        } else {
            String shareStr = instance().shareExlink(exLinkName, exLinkUrl, exLinkCode);
            new SystemUtils().copy(activity, shareStr);
        }
    }

    /**
     * The share whose connection checkCloseExlinkResPage keeps; while it is null, every SHARE_
     * connection is closed.
     */
    public String lastConnectShareId = null;

    /**
     * Walks MainTaskManager's user tasks and, for each key starting with SHARE_, releases the task
     * and disconnects the link. The one exception is the task whose key matches the cached userId
     * of lastConnectShareId. Any error is printed and ends the walk.
     */
    public void checkCloseExlinkResPage() {
        try {
            Map<String, MainTaskManager.UserTaskInfo> infos = MainTaskManager.getInstance().getUserTaskInfos();
            for (Map.Entry<String, MainTaskManager.UserTaskInfo> userTaskInfoEntry : infos.entrySet()) {
                String userID = userTaskInfoEntry.getKey();
                if (!StringUtils.isEmptyOrNull(userID) && userID.startsWith("SHARE_")) {
                    if (lastConnectShareId != null) {
                        ExLinkTokenModel exLinkTokenModel = ExLinkInfoTransLogic.instance().getExlinLinkCache(lastConnectShareId);
                        if (exLinkTokenModel != null && exLinkTokenModel.userId.equals(userID)) {
                            continue;
                        }
                    }
                    LogUtils.e("退出访问链接---关闭--CommID:" + userTaskInfoEntry.getKey());
                    MainTaskManager.getInstance().release(userID, userTaskInfoEntry.getValue().target);
                    ExLinkInfoTransLogic.instance().disConnectExLink(userID);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
