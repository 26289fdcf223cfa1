/*
 * Shows a paged list of messages fetched from the device service, opens a tapped message as a web
 * page or in a detail screen, and offers a multi-select edit mode for deleting messages. getData
 * resolves the access id and calls getMessageList, whose callback parses the JSON reply with
 * fromateData into Message objects. MessageAdapter owns the edit flag and the selection list.
 * Taps, long presses, the select-all menu event and the bottom toolbar all read or change that
 * list and broadcast the selected count over EventBus. A delete sends the selected ids and reloads
 * on success, and a read-filter event changes the request's isRead and reloads.
 */
package com.cm.sjy.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cm.sjy.base.BaseWebViewActivity;
import com.cm.sjy.base.LoadMoreFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.config.RefreshType;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.data.message.Message;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.EditToolbarVisibleEvent;
import com.cm.sjy.event.SelectAllEvent;
import com.cm.sjy.event.SelectedNumChangeEvent;
import com.cm.sjy.event.action.MenuExitEditStatusEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.wxj.MsgDeleteReq;
import com.cm.sjy.protocol.wxj.MsgListReq;
import com.cm.sjy.protocol.wxj.MsgReadReq;
import com.cm.sjy.utils.CMIntentUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.widget.CMBottomBar;
import com.cm.weixiangji.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

public class NewMessageContentFragment extends LoadMoreFragment<NewMessageContentFragment.MessageAdapter> {
    /**
     * View-type keys that MessageAdapter maps to the normal and miner item layouts.
     */
    public static final int CUMBOX_MESSAGE = 1;
    public static final int MINER_MESSAGE = 2;
    @ViewInject(R.id.v2_bottom_toolbar)
    protected CMBottomBar mBottomBar;
    private String mAccessId;
    /**
     * One request object is reused for every page, so the isRead filter set by
     * onOnMsgListStateEvent persists across pages and refreshes; page and limit are rewritten
     * before each call.
     */
    private MsgListReq mListReq = new MsgListReq();
    private boolean isAllMessageList = true;

    public static NewMessageContentFragment newInstance() {
        Bundle args = new Bundle();
        NewMessageContentFragment fragment = new NewMessageContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        super.initView();
        mRefreshType = RefreshType.NONE;
        mAdapter.setOnItemClickListener((a, v, position) -> {
            try {
                if (mAdapter.getData().size() < position)
                    return;
                Message message = mAdapter.getData().get(position);
                // In edit mode a tap only toggles the item's selection and broadcasts the new
                // count; it never opens the message.
                if (mAdapter.getEditState()) {
                    mAdapter.setSelect(message);
                    EventBus.getDefault().post(new SelectedNumChangeEvent(mAdapter.getSelectCount()));
                } else {
                    LogUtil.i("点击item getUrl(): " + message.getUrl());
                    // A message with a non-empty url opens in the web view with cookies appended;
                    // otherwise the whole Message goes to the detail activity through
                    // startActivityMessage, which marks it as a message view.
                    if (!TextUtils.isEmpty(message.getUrl())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("WEB_VIEW_URL", CMIntentUtils.urlAddCookies(message.getUrl()));
                        bundle.putString("WEB_VIEW_TITLE", message.getTitle());
                        BaseWebViewActivity.startActivity(context, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", message.getId());
                        bundle.putSerializable("message", message);
                        NewMessageDetailActivity.startActivityMessage(context, bundle);
                    }
                    // An unread message is flagged read locally at once so the dot disappears,
                    // while tagRead reports it to the server.
                    if (message.getIsRead() == 0) {
                        tagRead(position, message);
                        mAdapter.getData().get(position).setIsRead(1);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Outside edit mode a long press selects the pressed item and then switches the
                // adapter to edit mode; starting from an empty selection the final count event
                // carries 1.
                if (!mAdapter.getEditState()) {
                    Message message = mAdapter.getData().get(position);
                    mAdapter.setSelect(message);
                    EventBus.getDefault().post(new EditToolbarVisibleEvent(true));
                    EventBus.getDefault().post(new SelectedNumChangeEvent(0));
                    MethodUtils.setVisible(mBottomBar, true);
                    mAdapter.setEditState(true);
                    EventBus.getDefault().post(new SelectedNumChangeEvent(mAdapter.getSelectCount()));
                    return true;
                }
                // While already editing, returning false leaves the long press unconsumed.
                return false;
            }
        });
        // The toolbar is built once with a single delete entry at index 0.
        initBottomToolbar(getBottomMenuBean(new ArrayList<>()));
    }

    @Override
    protected void getData() {
        super.getData();
        // The global access id wins when non-empty; otherwise the device model's id is used.
        mAccessId = TextUtils.isEmpty(WorkApp.accessId) ? WorkApp.getDeviceModel().getAccessId() : WorkApp.accessId;
        getMessageList();
    }

    @Override
    protected void loadFinish() {
        super.loadFinish();
        // The parent, when present, must be a NewMessageFragment or the cast throws.
        if (getParentFragment() != null) {
            ((NewMessageFragment) getParentFragment()).setMenuVisible();
        }
        // After a page loads in edit mode, the select-all state is re-sent because new rows can
        // turn a full selection into a partial one.
        if (mAdapter.getEditState()) {
            EventBus.getDefault().post(new SelectAllEvent(mAdapter.isSelectedAll()));
        }
    }

    @Override
    protected void calToalPage(int pageListSize) {
        // A full page hints that more may follow, so one more page is counted; with pageSize 20, a
        // reply of 20 adds one and a reply of 12 adds none.
        if (pageListSize >= pageSize)
            ++totalPage;
    }

    private void getMessageList() {
        mListReq.setPage(pageNo);
        mListReq.setLimit(pageSize);
        LogUtils.i("getMessageList->" + mListReq.toString());
        DeviceCmdAgent.getInstance().getMsgList(mListReq, mAccessId,
                this.HttpInter(new Back<Message>() {

                    @Override
                    public void onSuccess() {
                        // 不做处理
                    }

                    @Override
                    public List<Message> responseToListPathEntity(String result) {
                        List<Message> listPathEntity = new ArrayList<>();
                        try {
                            // parse once to reject responses that are not JSON
                            new JSONObject(result);
                            listPathEntity.addAll(fromateData(result));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return listPathEntity;
                    }

                }));
    }

    private void tagRead(final int position, Message message) {
        DeviceCmdAgent.getInstance().msgRead(new MsgReadReq(message.getId()), mAccessId, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String message, String data) {
                // The size check guards against the list having been reloaded or shortened before
                // the server replied; the flag is written by position, not by id.
                if (isSuccess() && mAdapter.getData().size() > position) {
                    mAdapter.getData().get(position).setIsRead(1);
                }
            }
        });
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // The adapter starts with no data; pages arrive later through the load flow.
        return new MessageAdapter(null);
    }

    public boolean hasData() {
        return mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() > 0;
    }

    public void enterEdit(boolean isEnter) {
        // Leaving edit mode clears the selection; entering keeps any selection already made, such
        // as the long-pressed item.
        if (!isEnter) {
            mAdapter.setSelectAll(false);
        }
        // The count is reset to 0 in both directions, and the bottom bar's visibility follows the
        // edit flag.
        EventBus.getDefault().post(new SelectedNumChangeEvent(0));
        MethodUtils.setVisible(mBottomBar, isEnter);
        mAdapter.setEditState(isEnter);
    }

    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> bottomMenuBeans) {
        bottomMenuBeans.add(new BottomMenuBean(R.drawable.cmtoolbar_delete_selector, MethodUtils.getString(R.string.delete)));
        // Delete starts disabled unless something is already selected; at first build the
        // selection is null, so the count is 0.
        mBottomBar.setItemEnable(mAdapter.getSelectCount() > 0);
        return bottomMenuBeans;
    }

    @Override
    protected void changeBottom(SelectedNumChangeEvent event) {
        // Delete is enabled only while at least one message is selected.
        mBottomBar.setItemEnable(event.selectedNum > 0);
    }

    private void initBottomToolbar(List<BottomMenuBean> bottomMenuBeans) {
        try {
            mBottomBar.initBottomToolbar(bottomMenuBeans, null);
            // Bottom bar clicks go to onBottomClick; if setup throws, the error is only logged and
            // no handler is attached.
            mBottomBar.mOnBottomBarClick = this::onBottomClick;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    protected void onBottomClick(View v, int position) {
        // This is the adapter's live selection list, not a copy, so the removal below empties the
        // selection itself.
        List<Message> selects = mAdapter.getSelect();
        if (selects == null || selects.size() == 0) {
            return;
        }
        // The confirmation text is formatted with the number of selected messages.
        new ConfirmDialog(context, ""
                , MethodUtils.getString(R.string.delete_message_item, selects.size())
                , new UpdateData() {
            @Override
            public void update() {
                List<Long> ids = new ArrayList<>();
                // Collecting each id also removes that message from the selection, so the
                // selection is already empty while the delete request is in flight.
                for (Iterator<Message> iterator = selects.iterator(); iterator.hasNext(); ) {
                    Message message = iterator.next();
                    ids.add(message.getId());
                    iterator.remove();
                }
                // This branch runs only if the selection emptied between opening the dialog and
                // confirming.
                if (ids.size() == 0) {
                    MethodUtils.showToast(context, getString(R.string.please_select_delete_message));
                    return;
                }
                // The delete runs asynchronously; the edit-exit events are posted right away,
                // whatever the server answers.
                deleteMsgs(ids);
                EventBus.getDefault().post(new EditToolbarVisibleEvent(false));
                EventBus.getDefault().post(new MenuExitEditStatusEvent());
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuSelectAll(MenuSelectAllEvent event) {
        try {
            // Only the visible instance reacts, so a hidden one keeps its selection.
            if (!isSupportVisible()) {
                LogUtils.i("不可见,不消费事件");
                return;
            }
            // Acts as a toggle: if every row is selected the selection is cleared, otherwise all
            // rows are selected; with 3 of 5 selected, all 5 become selected and 5 is posted.
            boolean beforeSlected = mAdapter.isSelectedAll();
            mAdapter.setSelectAll(!beforeSlected);
            EventBus.getDefault().post(new SelectedNumChangeEvent(beforeSlected ? 0 : mAdapter.getData().size()));
            EventBus.getDefault().post(new SelectAllEvent(!beforeSlected));
            LogUtils.i(event.toString());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected boolean isSupportRefresh() {
        return false;
    }

    /**
     * In edit mode rows hide their date and show a checkbox. selects stays null until the first
     * selection, holds the same Message objects as the data, and is matched with contains, so
     * equality follows Message.equals.
     */
    class MessageAdapter extends BaseMultiItemQuickAdapter<Message, BaseViewHolder> {
        private boolean editState = false;
        List<Message> selects;

        MessageAdapter(List<Message> data) {
            super(data);
            addItemType(CUMBOX_MESSAGE, R.layout.item_message);
            addItemType(MINER_MESSAGE, R.layout.item_miner_message);
        }

        void setEditState(boolean isEdit) {
            this.editState = isEdit;
            // A full redraw is needed because every row's date and checkbox visibility depends on
            // this flag.
            notifyDataSetChanged();
        }

        boolean getEditState() {
            return editState;
        }

        List<Message> getSelect() {
            return selects;
        }

        int getSelectCount() {
            return selects == null ? 0 : selects.size();
        }

        @Override
        public void setNewData(List<Message> data) {
            super.setNewData(data);
            // This calls the enclosing fragment's setMenuVisibility, so the options menu shows
            // only outside edit mode and when there is at least one message.
            setMenuVisibility(!editState && mData.size() != 0);
        }

        @Override
        protected void convert(BaseViewHolder holder, Message item) {
            try {
                holder.setText(R.id.txt_title, item.getTitle());
                holder.setText(R.id.txt_desc, item.getText());
                // createdAt is read as epoch milliseconds. A message from today shows HH:mm, an
                // earlier day of this year shows MM-dd HH:mm, and any other year shows yyyy-MM-dd.
                Date today = new Date(item.getCreatedAt());
                Date nowDate = Calendar.getInstance().getTime();
                SimpleDateFormat format;
                if (today.getYear() == nowDate.getYear()) {
                    if (today.getMonth() == nowDate.getMonth() && today.getDate() == nowDate.getDate()) {
                        format = new SimpleDateFormat("HH:mm");
                    } else {
                        format = new SimpleDateFormat("MM-dd HH:mm");
                    }
                } else {
                    format = new SimpleDateFormat("yyyy-MM-dd");
                }

                holder.setText(R.id.txt_date, format.format(today));
                // The dot marks unread rows, and the checkbox replaces the date while editing.
                holder.setVisible(R.id.view_read, item.getIsRead() == 0);
                holder.setVisible(R.id.txt_date, !editState);
                holder.setVisible(R.id.cb_selected, editState);
                holder.setChecked(R.id.cb_selected, selects != null && selects.contains(item));
                // The icon is chosen by msgType; unlisted types fall back to the system icon.
                switch (item.getMsgType()) {
                    case Constants.PushMsgType.ypTask:
                        holder.setImageResource(R.id.img_thumb, R.drawable.message_system);
                        break;
                    case Constants.PushMsgType.bindDevice:
                    case Constants.PushMsgType.unBindUser:
                    case Constants.PushMsgType.userActiveEvit:
                    case Constants.PushMsgType.becomeOwner:
                        holder.setImageResource(R.id.img_thumb, R.drawable.message_apply);
                        break;
                    case Constants.PushMsgType.shareFile:
                        holder.setImageResource(R.id.img_thumb, R.drawable.message_public);
                        break;
                    case Constants.PushMsgType.minerAuth:
                        holder.setImageResource(R.id.img_thumb, R.drawable.information_shouquan);
                        break;
                    default:
                        holder.setImageResource(R.id.img_thumb, R.drawable.message_system);
                        break;
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }

        boolean isSelectedAll() {
            // Compares sizes only, so an empty list with an empty non-null selection counts as all
            // selected.
            return selects != null && selects.size() == mData.size();
        }

        void setSelectAll(boolean isSelect) {
            // Leaves selects non-null in every case; selecting all copies the current rows, so
            // rows loaded later are not included.
            if (selects != null) {
                selects.clear();
            } else {
                selects = new ArrayList<>();
            }
            if (isSelect) {
                selects.addAll(mData);
            }
            notifyDataSetChanged();
        }

        void setSelect(Message item) {
            if (selects == null)
                selects = new ArrayList<>();
            // Toggles membership: a second tap on the same item unselects it.
            if (selects.contains(item)) {
                selects.remove(item);
            } else {
                selects.add(item);
            }
            notifyDataSetChanged();
        }
    }

    private void deleteMsgs(List<Long> ids) {
        PDialogUtil.startProgress(context);
        DeviceCmdAgent.getInstance().msgDelete(new MsgDeleteReq(ids), mAccessId, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String message, String data) {
                // The progress dialog closes on success or failure. Success reloads the list from
                // the first page via onRefresh; failure shows the server's message.
                PDialogUtil.stopProgress();
                if (isSuccess()) {
                    MethodUtils.showToast(context, getString(R.string.delete_success));
                    NewMessageContentFragment.this.onRefresh();
                } else {
                    MethodUtils.showToast(context, message);
                }
            }
        });
    }

    /**
     * Expects a top-level "list" array whose elements carry a "msg" object with title and text and
     * a "data" object. A missing "list" makes length() throw on null, and a missing "msg" or
     * "data" stops the loop; either way the exception is logged and the messages parsed so far are
     * returned.
     */
    private List<Message> fromateData(String result) {
        List<Message> messages = new ArrayList<>();
        try {
            LogUtil.i("获取消息列表成功");
            JSONObject mJsonObject = new JSONObject(result);
            JSONArray mJsArray = mJsonObject.optJSONArray("list");
            LogUtil.i("list len-->" + mJsArray.length());
            String title, text, userId;
            long createDate;
            int msgType, isRead;
            Long id;
            for (int i = 0; i < mJsArray.length(); i++) {
                JSONObject jo = (JSONObject) mJsArray.get(i);
                JSONObject m_datajo = jo.optJSONObject("data");
                JSONObject m_msgjo = jo.optJSONObject("msg");
                title = m_msgjo.optString("title");
                text = m_msgjo.optString("text");
                userId = jo.optString("userId");
                createDate = jo.optLong("createDate");
                msgType = jo.optInt("msgType");
                isRead = jo.optInt("isRead");
                // optLong gives 0 when the id is absent.
                id = jo.optLong("id");
                Message mMessage = new Message();
                mMessage.setAccessId(userId);
                mMessage.setCreatedAt(createDate);
                mMessage.setData(m_datajo.toString());
                mMessage.setIsRead(isRead);
                mMessage.setMsgType(msgType);
                mMessage.setText(text);
                mMessage.setTitle(title);
                mMessage.setId(id);
                // Only these two types read a url from the data object, so only they open in the
                // web view when tapped.
                if (msgType == Constants.PushMsgType.minerAuth || msgType == Constants.PushMsgType.backServer) {
                    mMessage.setUrl(m_datajo.optString("url"));
                }
                messages.add(mMessage);
            }
        } catch (Exception e) {
            LogUtil.e("保存消息失败", e);
        }
        return messages;
    }

    public static class OnMsgListStateEvent {
        /**
         * The value is copied into the list request's isRead filter; -1 is the default.
         */
        public int isRead = -1;

        public OnMsgListStateEvent(int isRead) {
            this.isRead = isRead;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnMsgListStateEvent(OnMsgListStateEvent event) {
        try {
            // The filter is updated only when it differs, but edit mode is left and the list
            // reloaded on every event.
            if (mListReq.getIsRead() != event.isRead) {
                mListReq.setIsRead(event.isRead);
            }
            enterEdit(false);
            onRefresh();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_message;
    }
}
