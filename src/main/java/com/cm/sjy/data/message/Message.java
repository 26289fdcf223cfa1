/*
 * Message-centre record kept by xUtils in the "message" table, one object per row, with each field
 * mapped to the column of the same name. It also serves a multi-type list adapter: getItemType
 * turns the stored msgType into one of two row kinds, so the list can pick a layout for each
 * message.
 */
package com.cm.sjy.data.message;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cm.sjy.utils.Constants;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 消息中心的消息 (table "message"); a mining-authorisation message is shown as its own kind of row.
 */
@Table(name = "message")
public class Message implements MultiItemEntity, Serializable {

    private static final long serialVersionUID = 1L;

    /** 普通消息 / 挖矿授权消息 (the row types of the message list) */
    private static final int TYPE_MESSAGE = 1;
    /**
     * Row kind for a mining-authorisation message; TYPE_MESSAGE (1) and TYPE_MINER (2) are adapter
     * item types, not msgType values.
     */
    private static final int TYPE_MINER = 2;

    /**
     * Key of the row, generated by the database on insert (autoGen), so a new Message does not set
     * it before saving.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;
    @Column(name = "accessId")
    private String accessId;
    @Column(name = "title")
    private String title;
    @Column(name = "text")
    private String text;
    @Column(name = "data")
    private String data;
    @Column(name = "url")
    private String url;
    @Column(name = "msgType")
    private int msgType;
    @Column(name = "isRead")
    private int isRead;
    @Column(name = "createdAt")
    private long createdAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int getItemType() {
        // Only a msgType equal to Constants.PushMsgType.minerAuth gives TYPE_MINER (2); every
        // other value gives TYPE_MESSAGE (1), so a message type the list does not know still shows
        // as an ordinary row.
        return msgType == Constants.PushMsgType.minerAuth ? TYPE_MINER : TYPE_MESSAGE;
    }
}
