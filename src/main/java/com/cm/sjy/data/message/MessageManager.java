/*
 * Keeps device messages in a local xUtils database and fetches message data through
 * DeviceCmdAgent. getMessageList marks stored messages read, downloads new ones, stores them with
 * saveData and answers with the list from getListLocal. getPushList and hasNewMessage parse the
 * server data and hand it straight to the caller. All calls share the single instance and its one
 * database handle.
 */
package com.cm.sjy.data.message;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.request.PagingeReq;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.x;

public class MessageManager {

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from building two managers.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    private static MessageManager instance;

    private MessageManager() {

    }

    /**
     * onSuccess receives a List of Message, a PushList or a Boolean depending on the call, and
     * onError receives the server info text.
     */
    public interface Callback {
        void onFinish();

        void onSuccess(Object data);

        void onError(String error);
    }

    private final DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("message_v2")
            .setDbVersion(2)
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    try {
                        LogUtils.i("MessageConfig", "oldVersion=" + oldVersion);
                        if (oldVersion >= newVersion) return;
                        if (oldVersion == 1) {
                            db.addColumn(Message.class, "url");
                        }
                        onUpgrade(db, oldVersion + 1, newVersion);
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage(), e);
                    }
                }
            }));

    public void getMessageList(final Callback cb) {
        // Prefers the session accessId and falls back to the device model's one when it is empty.
        final String accessId = TextUtils.isEmpty(WorkApp.accessId) ? WorkApp.getDeviceModel().getAccessId() : WorkApp.accessId;

        try {
            // Marks every stored message for this accessId as read before the fetch; a failure
            // here is logged and the fetch still runs.
            SqlInfo markRead = new SqlInfo("UPDATE message SET isRead = 1 WHERE accessId = ?");
            markRead.addBindArg(new KeyValue("accessId", accessId));
            db.executeUpdateDelete(markRead);
        } catch (Exception ex) {
            LogUtil.e("设置已读失败", ex);
        }

        DeviceCmdAgent.getInstance().getMessageList(accessId, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                cb.onFinish();
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) {
                try {
                    // New rows are stored first and the list is then read back, so the caller gets
                    // stored and new messages together, newest first.
                    saveData(data);
                    List<Message> list = getListLocal(accessId);
                    cb.onSuccess(list);
                } catch (Exception ex) {
                    LogUtil.e("处理消息发生异常-->", ex);
                    cb.onError(info);
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String info, String data) {
                super.onHttpBaseFinished(code, info, data);
            }

            @Override
            public void onFailure(StateException e, String info) {
                cb.onError(info);
            }
        });
    }

    public void getPushList(PagingeReq req, final Callback cb) {
        DeviceCmdAgent.getInstance().getPushList(req, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                cb.onFinish();
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) {
                try {
                    Gson g = new Gson();
                    // Gson maps the data JSON onto PushList by field name.
                    PushList pushList = g.fromJson(data, PushList.class);
                    cb.onSuccess(pushList);
                } catch (Exception ex) {
                    LogUtil.e("处理消息发生异常-->", ex);
                    cb.onError(info);
                }
            }

            @Override
            public void onHttpBaseFinished(int code, String info, String data) {
                super.onHttpBaseFinished(code, info, data);
            }

            @Override
            public void onFailure(StateException e, String info) {
                cb.onError(info);
            }
        });
    }

    public void hasNewMessage(final Callback cb) {
        final String accessId = TextUtils.isEmpty(WorkApp.accessId) ? WorkApp.getDeviceModel().getAccessId() : WorkApp.accessId;
        DeviceCmdAgent.getInstance().hasNewMessage(accessId, new WXJHttpBaseInter() {
            @Override
            public void onFinish() {
                cb.onFinish();
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) {
                try {
                    // optBoolean yields false when hasNew is absent, so a missing flag reads as no
                    // new messages.
                    boolean hasNew = new JSONObject(data).optBoolean("hasNew");
                    cb.onSuccess(hasNew);
                } catch (Exception ex) {
                    LogUtil.e("处理消息发生异常-->", ex);
                    cb.onError(info);
                }
            }

            @Override
            public void onFailure(StateException e, String info) {
                cb.onError(info);
            }

            // Left empty, so unlike the other two requests this one does not call the base
            // implementation.
            @Override
            public void onHttpBaseFinished(int code, String info, String data) {
            }
        });
    }

    /**
     * Each row of the list array gives userId, createDate and msgType, title and text from its msg
     * object, and the whole data object kept as a string. Every row is inserted as a new unread
     * Message.
     */
    public void saveData(String data) {
        try {
            LogUtil.i("获取消息列表成功");

            JSONObject jsonObject = new JSONObject(data);
            JSONArray rows = jsonObject.optJSONArray("list");
            // Without a list array rows is null, so this call throws and the outer catch logs it;
            // nothing is stored.
            LogUtil.i("list len-->" + rows.length());
            for (int i = 0; i < rows.length(); i++) {
                JSONObject json = (JSONObject) rows.get(i);
                JSONObject d = json.optJSONObject("data");
                JSONObject m = json.optJSONObject("msg");

                String title = m.optString("title");
                String text = m.optString("text");
                String userId = json.optString("userId");
                long createDate = json.optLong("createDate");
                Integer msgType = json.optInt("msgType");

                Message msg = new Message();

                msg.setAccessId(userId);
                msg.setCreatedAt(createDate);
                msg.setData(d.toString());
                msg.setIsRead(0);
                msg.setMsgType(msgType);
                msg.setText(text);
                msg.setTitle(title);

                // Only the minerAuth and backServer types take a url from the data object.
                if (msgType == Constants.PushMsgType.minerAuth || msgType == Constants.PushMsgType.backServer) {
                    msg.setUrl(d.optString("url"));
                }

                // Save errors are caught per row so the remaining rows are still tried; a parse
                // error in a row goes to the outer catch and ends the loop.
                try {
                    db.saveBindingId(msg);
                } catch (Throwable throwable) {
                    LogUtil.e("保存消息失败", throwable);
                }
            }

        } catch (Exception ex) {
            LogUtil.e("保存消息失败", ex);
        }
    }

    /**
     * An empty accessId returns all messages, and true sorts createdAt descending. No rows gives
     * an empty list, but a database error returns null, which getMessageList passes to onSuccess.
     */
    public List<Message> getListLocal(String accessId) {
        try {
            Selector selector = db.selector(Message.class);
            if (!TextUtils.isEmpty(accessId)) {
                selector.where("accessId", "=", accessId);
            }
            selector.orderBy("createdAt", true);//true倒序   false 正序
            List<Message> findAll = selector.findAll();
            if (findAll == null) {
                findAll = new ArrayList<>();
            }
            return findAll;
        } catch (Throwable throwable) {
            LogUtil.e("获取下载列表失败", throwable);
            return null;
        }
    }

    //删除选中
    public void removeAll(List<Long> list) {
        try {
            // The list's toString with the brackets stripped turns [3, 7, 9] into DELETE FROM
            // message WHERE id in (3, 7, 9).
            db.executeUpdateDelete("DELETE FROM message WHERE id in (" + list.toString().replace("[", "").replace("]", "") + ")");
        } catch (Exception ex) {
            LogUtil.e("删除失败", ex);
        }
    }

    public Message getMessage(long id) {
        try {
            return db.findById(Message.class, id);
        } catch (Throwable ex) {
            LogUtil.e("根据id查询出错", ex);
        }
        return null;
    }
}
