/*
 * Receives Umeng push messages and turns them into in-app actions: badges, dialogs, sticky events,
 * database updates and message-detail screens. Incoming notifications go through
 * dealWithNotificationMessage, which records the badge and notification id and then, when the user
 * is logged in, passes the raw JSON to dealPushMsg. Taps reach dealPushMsg from
 * NotificationClickHandler with fromMsgCneter true. dealPushMsg parses the extra and body parts,
 * drops repeated msgIds using a process-wide set, then either opens the message detail for the
 * listed types or dispatches on msgType. Popups are posted to the xutils task runner and shown
 * over the top activity. Notifications are cancelled a second later using the
 * msgId-to-notification-id map that saveNotification fills.
 */
package com.cm.sjy.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BaseWebViewActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.data.message.Message;
import com.cm.sjy.data.source.local.device.DeviceTableHelper;
import com.cm.sjy.event.PushEvent;
import com.cm.sjy.event.UmengLogoutEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.wxj.PushBodyResp;
import com.cm.sjy.protocol.wxj.PushExtraResp;
import com.cm.sjy.service.CoreService;
import com.cm.sjy.ui.message.NewMessageDetailActivity;
import com.cm.sjy.ui.openedition.taocan.free.FreePackageUmengMsgTypeDialog;
import com.cm.sjy.ui.users.v3.ApplyListPopWin;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMIntentUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.proguard.ac;
import com.umeng.message.proguard.w;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

@SuppressWarnings("all")
public class UPushMsgHandler extends UmengMessageHandler {
    private static final String TAG = "UmengNotify";
    /**
     * Holds every msgId seen by checkMessageId and only grows, so a repeated push is ignored for
     * the life of the process. It is a plain HashSet with no synchronization.
     */
    private static final HashSet<Integer> messageId = new HashSet<>();
    /**
     * Maps the server msgId to the id logged as notificationId, so cancleNotification can remove
     * the matching notification.
     */
    private static final ConcurrentHashMap<Integer, Integer> msgId_notificationId = new ConcurrentHashMap<>();

    // 从消息中心打开时直接跳转到消息详情的推送类型（code 为 -100 表示不限 code）
    private static final List<ToMsgCenterPushMsgTypeModel> toMsgCenterMsg = Arrays.asList(
            new ToMsgCenterPushMsgTypeModel(Constants.PushMsgType.bindDevice, 2),
            new ToMsgCenterPushMsgTypeModel(Constants.PushMsgType.bindDevice, 3),
            new ToMsgCenterPushMsgTypeModel(Constants.PushMsgType.unBindUser),
            new ToMsgCenterPushMsgTypeModel(Constants.PushMsgType.userActiveEvit),
            new ToMsgCenterPushMsgTypeModel(Constants.PushMsgType.repeatFile),
            new ToMsgCenterPushMsgTypeModel(Constants.PushMsgType.messageCenter),
            new ToMsgCenterPushMsgTypeModel(Constants.PushMsgType.backServer),
            new ToMsgCenterPushMsgTypeModel(Constants.PushMsgType.certificateRecovery)
    );

    /**
     * Example: a bindDevice push with code 2 or 3 opens the detail from the message centre, while
     * code 1 falls through to the switch and shows the apply list.
     */
    private static class ToMsgCenterPushMsgTypeModel {
        int pushMsgType;
        int code = -100;

        public ToMsgCenterPushMsgTypeModel(int pushMsgType) {
            this.pushMsgType = pushMsgType;
        }

        public ToMsgCenterPushMsgTypeModel(int pushMsgType, int code) {
            this.pushMsgType = pushMsgType;
            this.code = code;
        }
    }

    public UPushMsgHandler() {
    }

    private int pushCounter = 0;

    @Override
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        // super runs first. The badge and id are then recorded even when logged out, but the
        // actions in dealPushMsg need a login.
        super.dealWithNotificationMessage(context, msg);
        LogUtils.i(TAG, "getNotification:" + msg.getRaw());
        saveNotification(context, msg);
        if (CMDeviceUtils.isLoginNoToast()){
            dealPushMsg(context, msg.getRaw(),false);
        }
    }

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
        super.dealWithCustomMessage(context, msg);
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        return super.getNotification(context, msg);
    }

    private void saveNotification(Context context, UMessage msg) {
        boolean extra_isNull = msg.getRaw().isNull("extra");
        int badge = w.a().c();

        if (!extra_isNull) {
            String extraJson = msg.getRaw().optString("extra");
            Gson gson = new Gson();
            PushExtraResp extraFromJson = gson.fromJson(extraJson, PushExtraResp.class);

            int badgeTemp = extraFromJson.badge;

            // A badge of 0 or less in extra becomes 1: badge -3 gives 1, badge 5 gives 5. When
            // extra is null, the badge keeps the starting value.
            badge = badgeTemp > 0 ? badgeTemp : 1;
            ac notificationStatus = w.a().a(msg.msg_id);


            // The field a of a non-null lookup result is stored under the server msgId. Without
            // it, cancleNotification has nothing to cancel for that msgId.
            if (notificationStatus != null) {
                msgId_notificationId.put(extraFromJson.msgId, notificationStatus.a);
                LogUtils.i(TAG, "dealWithNotificationMessage: extraFromJson.msgId:" + extraFromJson.msgId
                        + "notificationId：" + notificationStatus.a);
            }
        }

        // The computed badge is applied only when getBadgeSet is negative and getBadgeAdd is 0.
        if (msg.getBadgeSet() >= 0) {
            // 设置角标为特定值
            return;
        }

        if (msg.getBadgeAdd() != 0) {
            // 设置角标在之前的基础上累加（或累减）
            return;
        }
        setBadge(context, badge);
    }

    /**
     * 取消通知
     */
    private static void cancleNotification(final Context context, final int msgId) {
        // Nothing is scheduled when WorkApp.getmFinalCount() is 0. Otherwise, one second later,
        // the notification is cancelled by tag "um" and the stored id, and a msgId with no stored
        // id is left alone.
        if (WorkApp.getmFinalCount() != 0) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (msgId_notificationId.containsKey(msgId))
                        mNotificationManager.cancel("um", msgId_notificationId.get(msgId));
                }
            }, 1000);
        }
    }

    public static boolean dealPushMsg(final Context context, final JSONObject extra, boolean fromMsgCneter) {

        // Posted before parsing, so subscribers hear of every push, including ones rejected below.
        EventBus.getDefault().postSticky(new PushEvent());

        CoreService.checkCoreService();

        LogUtils.i(TAG, extra.toString());

        // Index 0 holds the extra part and index 1 the body. Either is null when its key is
        // missing or null.
        Serializable[] serializables = prasePushMsg(extra);
        PushExtraResp extraInfo = (PushExtraResp) serializables[0];
        final PushBodyResp pushBodyResp = (PushBodyResp) serializables[1];

        if (extraInfo == null || pushBodyResp == null) {
            return false;
        } else {
            // checkMessageId runs first and records the id even on message-centre calls, but only
            // the other calls are rejected as repeats. Example: a push that arrives while logged
            // in is handled once with false, and tapping it later routes it again with true.
            if (UPushMsgHandler.checkMessageId(extraInfo.msgId) && !fromMsgCneter) {
                return false;
            }

            // 来自消息中心时，匹配的类型直接打开消息详情
            boolean isToMsgCenter = false;
            if (fromMsgCneter) {
                for (ToMsgCenterPushMsgTypeModel toMsgCenterPushMsgTypeModel : toMsgCenterMsg) {
                    if (toMsgCenterPushMsgTypeModel.pushMsgType == extraInfo.msgType
                            && (toMsgCenterPushMsgTypeModel.code == -100 || toMsgCenterPushMsgTypeModel.code == extraInfo.code)) {
                        toMessageDetail(extraInfo, pushBodyResp);
                        isToMsgCenter = true;
                        break;
                    }
                }
                if (isToMsgCenter) return true;
            }

            // Other types, and bindDevice codes other than 1 and 2, do nothing here beyond the
            // PushEvent, yet still return true.
            switch (extraInfo.msgType) {
                case Constants.PushMsgType.bindDevice:
                    // Code 1 shows or refreshes the apply list and clears its notification. Code 2
                    // only broadcasts a non-sticky success event.
                    if (extraInfo.code == 1) {
                        showbindDeviceDialog();
                        cancleNotification(context, extraInfo.msgId);
                    } else if (extraInfo.code == 2) {
                        UserBindDeviceSuccessEvent userBindDeviceSuccessEvent = new UserBindDeviceSuccessEvent();
                        EventBus.getDefault().post(userBindDeviceSuccessEvent);
                    }
                    break;
                case Constants.PushMsgType.becomeOwner:
                    beComeOwnerMsgType(extraInfo, pushBodyResp);
                    cancleNotification(context, extraInfo.msgId);
                    break;
                case Constants.PushMsgType.heterodoxlogin:

                    heterodoxloginMsgTye(extraInfo, pushBodyResp);
                    cancleNotification(context, extraInfo.msgId);
                    break;
                case Constants.PushMsgType.freeTaoCan:
                    List<Integer> msgIds = new ArrayList<>();
                    msgIds.add(extraInfo.msgId);
                    freeTaoCanMsgType(msgIds, pushBodyResp);
                    cancleNotification(context, extraInfo.msgId);
                    break;
            }

            return true;
        }
    }

    /**
     * Returns true for a repeat. The first call with a given id adds it and returns false, so
     * calling the check also records the id.
     */
    public static boolean checkMessageId(int msgId) {
        if (messageId.contains(msgId)) {
            LogUtils.i(TAG, "UPushMsgHandler.msgId =" + msgId + " isUsed");
            return true;
        }

        messageId.add(msgId);

        return false;
    }

    public static void showNormalDialog(final PushExtraResp extraFromJson, final PushBodyResp pushBodyResp) {

        // Posted to the xutils task runner. If there is no top activity at that moment, the
        // message is dropped without a dialog.
        x.task().post(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = AllActivity.getTopActivity();
                if(topActivity!=null){
                    new PushNormalDialog(topActivity, pushBodyResp.getText(), extraFromJson.msgId, extraFromJson.msgType).showPopupWindow();
                }
            }
        });
    }

    private static void heterodoxloginMsgTye(PushExtraResp extraFromJson, PushBodyResp pushBodyResp) {

        // A stored login time of 0 means no recorded login, so the push is acted on. Otherwise a
        // push dated before that time is ignored. Example: with a login time of 2000, a push dated
        // 1500 is ignored and one dated 2500 posts the logout event.
        long isLoginActionTime = WorkApp.getShare().getLong("is_Login_Action_Time");
        if(isLoginActionTime!=0&&extraFromJson.date<isLoginActionTime){
            LogUtils.i("extraFromJson--提示异端登录--但是时间是登录之前的--推送的时间："
                    +extraFromJson.date+" 登录的时间："+isLoginActionTime);
            return;
        }

        UmengLogoutEvent umengLogoutEvent = new UmengLogoutEvent(extraFromJson);
        // Posted sticky, so a subscriber that registers later still receives the logout.
        EventBus.getDefault().postSticky(umengLogoutEvent);
    }

    private static void beComeOwnerMsgType(PushExtraResp extraFromJson, PushBodyResp pushBodyResp) {

        String deviceAccessId = extraFromJson.deviceId;
        DeviceModel deviceModel = WorkApp.getDeviceModel();
        // Only a push for the cached current device updates it and its database row.
        if (deviceModel != null && TextUtils.equals(deviceAccessId, deviceModel.getDeviceId())) {
            WorkApp.hasOperateCode = false;
            //更新新的设备操作者名称，成为了管理员
            deviceModel.ownerName = WorkApp.getUserMe().getNickName();
            deviceModel.ownerImg = WorkApp.getUserMe().getHeadImg();
            deviceModel.setDevicePermission(1);
            //存起来
            WhereBuilder whereBuilder = WhereBuilder.b().and("deviceId", "=", deviceAccessId);
            KeyValue ownerName = new KeyValue("ownerName", deviceModel.ownerName);
            KeyValue ownerImg = new KeyValue("ownerImg", deviceModel.ownerImg);
            KeyValue devicePermission = new KeyValue("devicePermission", deviceModel.getDevicePermission());
            DeviceTableHelper.getInstance().update(whereBuilder, ownerName, ownerImg, devicePermission);
            WorkApp.setDeviceModel(deviceModel);
        }
        // The dialog is shown for every becomeOwner push, whether or not the device matched.
        showNormalDialog(extraFromJson, pushBodyResp);
    }

    /**
     * Builds a Message from the two push parts, with isRead set to -100 and the deviceId packed
     * into a JSON data string. Without a url it opens the native detail screen. With a url it
     * opens a web view on that url with cookies added. Both screens are started from the
     * application context through new-task launchers.
     */
    private static void toMessageDetail(PushExtraResp extraInfo, PushBodyResp pushBodyResp) {
        Bundle bundle = new Bundle();
        Message message = new Message();
        message.setId(extraInfo.msgId);
        message.setTitle(pushBodyResp.getTitle());
        message.setText(pushBodyResp.getText());
        message.setCreatedAt(extraInfo.date);
        message.setUrl(extraInfo.url);
        message.setIsRead(-100);
        // If building the data JSON fails, only data stays unset and the screen still opens.
        try {
            JSONObject data = new JSONObject();
            data.put("deviceId",extraInfo.deviceId);
            message.setData(data.toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (StringUtils.isEmptyOrNull(message.getUrl())) {
            bundle.putSerializable("message", message);
            NewMessageDetailActivity.startActivityMessageNewTask(WorkApp.getContext(), bundle);
        } else {
            bundle.putString("WEB_VIEW_URL", CMIntentUtils.urlAddCookies(message.getUrl()));
            bundle.putString("WEB_VIEW_TITLE", message.getTitle());
            BaseWebViewActivity.startActivityNewTask(WorkApp.getContext(), bundle);
        }
    }

    public static void freeTaoCanMsgType(final List<Integer> msgIds, final PushBodyResp pushBodyResp) {

        x.task().post(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = AllActivity.getTopActivity();
                if(topActivity!=null){
                    new FreePackageUmengMsgTypeDialog(topActivity, pushBodyResp.getText(), msgIds).showPopupWindow();
                }
            }
        });
    }

    public static class OnShowMsgListEvent {

        public OnShowMsgListEvent() {
        }
    }

    /**
     * When this is non-null, showbindDeviceDialog reloads its data instead of creating a new
     * popup.
     */
    public static ApplyListPopWin applyListPopWin;

    public static void showbindDeviceDialog() {
        x.task().post(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = AllActivity.getTopActivity();
                if(topActivity!=null){
                    if(applyListPopWin!=null){
                        applyListPopWin.loadDatas();
                    }else {
                        new ApplyListPopWin(topActivity).showPopupWindow();
                    }
                }
            }
        });
    }

    /**
     * Each part is a JSON string decoded with Gson, and a missing part stays null. Malformed JSON
     * makes Gson throw, which reaches the caller.
     */
    private static Serializable[] prasePushMsg(JSONObject extra) {
        PushExtraResp extraFromJson = null;
        if (!extra.isNull("extra")) {
            String extraJson = extra.optString("extra");
            Gson gson = new Gson();
            extraFromJson = gson.fromJson(extraJson, PushExtraResp.class);
            LogUtils.i(TAG, "extraFromJson =" + extraFromJson);
        }


        PushBodyResp pushBodyResp = null;
        if (!extra.isNull("body")) {
            String bodyJson = extra.optString("body");
            Gson gson = new Gson();
            pushBodyResp = gson.fromJson(bodyJson, PushBodyResp.class);
            LogUtils.i(TAG, "pushBodyResp =" + pushBodyResp);
        }

        return new Serializable[]{extraFromJson, pushBodyResp};
    }

    /**
     * 检查打开APP的时候的要存储设备
     */

    public static void checkUPushDeviceModel(String json) {
        // Stores the extra part's device id for the current user. Any parse failure is printed and
        // ignored.
        try {
            Serializable[] serializables = prasePushMsg(new JSONObject(json));
            if (serializables[0] != null) {
                PushExtraResp extraFromJson = (PushExtraResp) serializables[0];
                setUPushDevice(extraFromJson.deviceId);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void setUPushDevice(String device) {
        // The key is "UPushDevice" followed by the user's access id, so each account keeps its own
        // value. With no current user, nothing is stored.
        if (WorkApp.getUserMe() != null)
            WorkApp.getShare().put("UPushDevice" + WorkApp.getUserMe().getAccessId(), device);
    }

    public static String getUPushDevice() {
        String s = null;
        // Reads the same per-user key that setUPushDevice writes, and returns null when there is
        // no current user.
        if (WorkApp.getUserMe() != null)
            s = WorkApp.getShare().getString("UPushDevice" + WorkApp.getUserMe().getAccessId());
        return s;
    }


    public static void setPushIsRead(List<Integer> msgId) {
        HashMap<String, Object> action = new HashMap<>();
        action.put("msgId", msgId);
        // Sends every id in one msgRead action. The callback ignores the result code.
        DeviceCmdAgent.getInstance().msgRead(action, WorkApp.accessId, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String action, String data) {

            }
        });
    }


    public static void setBadge(final Context context, final int badge) {
        try {
            // The badge is applied one second later on the task runner. The fallback to 0 only
            // covers a failure while posting, not one inside the runnable.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushAgent.getInstance(context).setBadgeNum(badge);
                }
            }, 1000);
        }catch (Throwable throwable){
            throwable.printStackTrace();
            PushAgent.getInstance(context).setBadgeNum(0);
        }
    }
}
