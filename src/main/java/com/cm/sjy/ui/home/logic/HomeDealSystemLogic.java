/*
 * Turns push-notification payloads and the server's pending message list into dialogs on the home
 * screen. The constructor registers with EventBus, so a waiting sticky SystemEvent is delivered at
 * once; its JSON is stored in systemEvent, handled once by dealSystemEvent and passed to
 * UPushMsgHandler, whose result lands in dealPushMsg. An OnShowMsgListEvent schedules
 * loadShowMsgList 500 ms later. That method fetches the list, shows the bind-apply dialog while a
 * stored per-access-id flag is still unset, then shows dialogs for becomeOwner and type-12
 * messages. onFinish must be called to end the EventBus registration.
 */
package com.cm.sjy.ui.home.logic;

import com.cm.sjy.base.BaseSupportFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.event.SystemEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.wxj.PushBodyResp;
import com.cm.sjy.protocol.wxj.PushExtraResp;
import com.cm.sjy.push.UPushMsgHandler;
import com.cm.sjy.ui.message.MsgShowListBean;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xutils.x;

public class HomeDealSystemLogic {


    /**
     * Preference key for the bind-apply flag, stored per access id through WorkApp.getShare().
     */
    private static final String bindApplyListShow = "bindApplyListShow";
    protected BaseSupportFragment mFragment;
    /**
     * Raw JSON of the latest system event; dealSystemEvent sets it back to null so a repeated call
     * does not show the same push twice.
     */
    String systemEvent = null;
    /**
     * Result of the last UPushMsgHandler.dealPushMsg call; keeps its previous value when parsing
     * throws.
     */
    public boolean dealPushMsg = false;

    public HomeDealSystemLogic(BaseSupportFragment mFragment) {
        this.mFragment = mFragment;
        // EventBus rejects a second registration of the same subscriber, so this guard avoids an
        // exception if the object is registered elsewhere.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSystemEvent(SystemEvent systemEvent) {
        LogUtils.i("UmengNotify", "onSystemEvent----====" + systemEvent.content);
        // The sticky copy is removed before handling so a later registration, such as a new
        // fragment instance, does not receive the same push again.
        EventBus.getDefault().removeStickyEvent(SystemEvent.class);
        this.systemEvent = systemEvent.content;
        dealSystemEvent();
    }

    /**
     * Public so callers can re-run it; a null or empty systemEvent is skipped, but the field is
     * cleared either way.
     */
    public void dealSystemEvent() {
        if (!StringUtils.isEmptyOrNull(systemEvent)) {
            dealPushMsg(systemEvent);
        }
        systemEvent = null;
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShowMsgListEvent(UPushMsgHandler.OnShowMsgListEvent onShowMsgListEvent) {
        EventBus.getDefault().removeStickyEvent(UPushMsgHandler.OnShowMsgListEvent.class);
        // The list is loaded 500 ms later through the xUtils task controller, not inside the event
        // callback.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadShowMsgList();
            }
        }, 500);
    }


    /**
     * Any parse or handling exception is only logged, leaving the dealPushMsg field as it was.
     */
    private void dealPushMsg(String systemEvent) {
        try {
            JSONObject jsonObject = new JSONObject(systemEvent);
            dealPushMsg = UPushMsgHandler.dealPushMsg(mFragment.getContext(), jsonObject, true);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    /**
     * After this no further system or message-list events reach this object.
     */
    public void onFinish() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * Returns false when the flag was never stored for the current access id.
     */
    public static boolean isStartAppToShowBindApplyList() {
        return WorkApp.getShare().getBooleanWithAccessId(bindApplyListShow, false);
    }

    public static void setStartAppToShowBindApplyList(boolean bindApplyListShow1) {
        WorkApp.getShare().putWithAccessId(bindApplyListShow, bindApplyListShow1);
    }

    /**
     * 如果启动应用的时候没有弹框 ，就展示弹框信息，如果启动应用极品有弹框，就不再展示
     */
    public void loadShowMsgList() {
        // Nothing happens unless the callback reports success; failed requests are silently
        // dropped.
        DeviceCmdAgent.getInstance().msgShowMsgList(new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int httpCode, final String code, final String data) {
                if (isSuccess()) {
                    // Parsing and dialog work are posted through x.task() instead of running
                    // inside the HTTP callback.
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            MsgShowListBean msgShowListBean = GsonUtils.createGson().fromJson(data, MsgShowListBean.class);
                            // The flag is stored before the dialog is shown, so it appears only
                            // once per access id until the flag is reset.
                            if (msgShowListBean.isHasApply() && !isStartAppToShowBindApplyList()) {
                                setStartAppToShowBindApplyList(true);
                                UPushMsgHandler.showbindDeviceDialog();
                            }

                            MsgShowListBean.ListBean msgBean = null;
                            MsgShowListBean.ListBean tanoCanBean = null;
                            // Each loop keeps the last matching item of its type, e.g. two
                            // becomeOwner entries means only the second is used.
                            for (int i = 0; i < msgShowListBean.getList().size(); i++) {
                                MsgShowListBean.ListBean listBean = msgShowListBean.getList().get(i);
                                if (listBean.getMsgType() == Constants.PushMsgType.becomeOwner) {
                                    msgBean = listBean;
                                }
                                if (listBean.getMsgType() == 12) {
                                    tanoCanBean = listBean;
                                }
                            }

                            // Only the first id in the message's id list is checked and used, so
                            // the list must be non-empty; the dialog shows when checkMessageId
                            // returns false for it.
                            if (msgBean != null && !UPushMsgHandler.checkMessageId(msgBean.getMsgIdList().get(0))) {
                                PushBodyResp pushBodyResp = new PushBodyResp();
                                pushBodyResp.setText(msgBean.getMsg());
                                PushExtraResp pushExtraResp = new PushExtraResp();
                                pushExtraResp.msgType = msgBean.getMsgType();
                                pushExtraResp.msgId = msgBean.getMsgIdList().get(0);
                                UPushMsgHandler.showNormalDialog(pushExtraResp, pushBodyResp);
                            }

                            if (tanoCanBean != null) {
                                // The dialog shows if any id fails the check, e.g. ids [a, b]
                                // where a passes and b fails still shows it.
                                boolean isShowTaocanDialog = false;
                                for (int i = 0; i < tanoCanBean.getMsgIdList().size(); i++) {
                                    if (!UPushMsgHandler.checkMessageId(tanoCanBean.getMsgIdList().get(i))) {
                                        isShowTaocanDialog = true;
                                    }
                                }
                                if (isShowTaocanDialog) {
                                    PushBodyResp pushBodyResp = new PushBodyResp();
                                    pushBodyResp.setText(tanoCanBean.getMsg());
                                    PushExtraResp pushExtraResp = new PushExtraResp();
                                    pushExtraResp.msgType = tanoCanBean.getMsgType();
                                    pushExtraResp.msgId = tanoCanBean.getMsgIdList().get(0);
                                    UPushMsgHandler.freeTaoCanMsgType(tanoCanBean.getMsgIdList(), pushBodyResp);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

}
