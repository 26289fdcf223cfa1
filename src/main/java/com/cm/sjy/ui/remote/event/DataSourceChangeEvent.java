/*
 * Carries the ids of deleted or moved files, or changed file items, for one classification bean,
 * posted on the default EventBus, which matches subscribers by event type. Static helpers build an
 * event, fill one map, and post it after a 200 ms delay on the xUtils task scheduler. Receivers
 * check isDeleteEvent, isMoveEvent or isChangeEvent before reading the matching map.
 */
package com.cm.sjy.ui.remote.event;

import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

/**
 * EventBus会已类型来判断接收方
 */
public class DataSourceChangeEvent {
    /**
     * Delete and move maps use each file id as both key and value, so a repeated id is stored
     * once.
     */
    private HashMap<Integer, Integer> deleteSuccess = new HashMap<>();
    private HashMap<Integer, Integer> moveSuccess = new HashMap<>();
    /**
     * Changed items keyed by file id; a later item with the same id replaces the earlier one.
     */
    private HashMap<Integer, BaseFileItem> changeItems = new HashMap<>();
    private ClassficationBean classficationBean;

    public ClassficationBean getClassBean() {
        return classficationBean;
    }

    /**
     * Defaults to change, so an event with nothing added reports isChangeEvent. Each add call
     * overwrites the state with its own kind, and earlier maps keep their entries: addDeleteItems
     * then addMoveItems leaves isMoveEvent true with deleteSuccess still filled.
     */
    private int mEventState = STATE_CHANGE;

    public static final int STATE_DELETE = 0;
    public static final int STATE_CHANGE = 1;
    public static final int STATE_MOVE = 2;

    public DataSourceChangeEvent(ClassficationBean classBean) {
        this.classficationBean = classBean;
    }

    public boolean isDeleteEvent() {
        return mEventState == STATE_DELETE;
    }

    public void addDeleteItems(List<BaseFileItem> deleteItems) {
        mEventState = STATE_DELETE;
        // Example: items with file ids 5, 7, 5 leave deleteSuccess as {5=5, 7=7}.
        for (int i = 0; i < deleteItems.size(); i++) {
            int fileId = deleteItems.get(i).getFileId();
            deleteSuccess.put(fileId, fileId);
        }
    }

    public void addDeleteItems(HashMap<Integer, Integer> deleteMap) {
        mEventState = STATE_DELETE;
        deleteSuccess.putAll(deleteMap);
    }

    public boolean isMoveEvent() {
        return mEventState == STATE_MOVE;
    }

    public void addMoveItems(List<BaseFileItem> deleteItems) {
        mEventState = STATE_MOVE;
        for (int i = 0; i < deleteItems.size(); i++) {
            int fileId = deleteItems.get(i).getFileId();
            moveSuccess.put(fileId, fileId);
        }
    }

    public void addMoveItems(HashMap<Integer, Integer> moveMap) {
        mEventState = STATE_MOVE;
        moveSuccess.putAll(moveMap);
    }

    public boolean isChangeEvent() {
        return mEventState == STATE_CHANGE;
    }

    public void addChangeItems(List<BaseFileItem> changeItems) {
        mEventState = STATE_CHANGE;
        for (int i = 0; i < changeItems.size(); i++) {
            this.changeItems.put(changeItems.get(i).getFileId(), changeItems.get(i));
        }
    }

    public HashMap<Integer, BaseFileItem> getChangeItems() {
        // Returns a new map so callers can modify it without touching the event; the items
        // themselves are shared, not copied.
        return new HashMap<>(changeItems);
    }

    public HashMap<Integer, Integer> getDeleteSuccess() {
        return new HashMap<>(deleteSuccess);
    }

    public HashMap<Integer, Integer> getMoveSuccess() {
        return new HashMap<>(moveSuccess);
    }

    public static void postStickyDeleteEvent(List<BaseFileItem> deleteItems, ClassficationBean classBean) {
        DataSourceChangeEvent event = new DataSourceChangeEvent(classBean);
        event.addDeleteItems(deleteItems);
        // Posting is deferred by 200 ms, so this method returns before any subscriber runs.
        x.task().postDelayed(() -> EventBus.getDefault().post(event), 200);
    }

    public static void postStickyDeleteEvent(HashMap<Integer, Integer> deleteMap, ClassficationBean classBean) {
        DataSourceChangeEvent event = new DataSourceChangeEvent(classBean);
        event.addDeleteItems(deleteMap);
        x.task().postDelayed(() -> EventBus.getDefault().post(event), 200);
    }


    public static void postStickyMoveEvent(List<BaseFileItem> moveItems, ClassficationBean classBean) {
        DataSourceChangeEvent event = new DataSourceChangeEvent(classBean);
        event.addMoveItems(moveItems);
        x.task().postDelayed(() -> EventBus.getDefault().post(event), 200);
    }

    public static void postStickyMoveEvent(HashMap<Integer, Integer> moveMap, ClassficationBean classBean) {
        DataSourceChangeEvent event = new DataSourceChangeEvent(classBean);
        event.addMoveItems(moveMap);
        x.task().postDelayed(() -> EventBus.getDefault().post(event), 200);
    }

    public static void postStickyChangeEvent(List<BaseFileItem> changeItems, ClassficationBean classBean) {
        DataSourceChangeEvent event = new DataSourceChangeEvent(classBean);
        event.addChangeItems(changeItems);
        x.task().postDelayed(() -> EventBus.getDefault().post(event), 200);
    }

}
