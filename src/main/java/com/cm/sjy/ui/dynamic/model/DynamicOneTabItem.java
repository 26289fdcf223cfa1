/*
 * Holds one activity record for a multi-type list: it maps the record's actionType and mix codes
 * onto adapter view types and builds the time-and-action caption shown under it. Callers fill it
 * through setters and attach files either as a whole list or one at a time. getItemType and
 * dynamicTimeDesc only read that state. actionType starts at -1, so a record whose type was never
 * set falls through to the file view type and gets a caption with no action text.
 */
package com.cm.sjy.ui.dynamic.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.TimeHelper;
import com.cm.weixiangji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicOneTabItem implements MultiItemEntity, Serializable {

    /**
     * Chooses the view type in a fixed order. actionType 2 wins regardless of mix. actionType 10
     * splits on mix into the two group variants. Every other code splits on mix alone. For
     * example, actionType 1 with mix ALL_IMAGE gives DYNAMIC_PIC_VIDEO (1), and actionType 10 with
     * mix ALL_HAS_FILE gives DYNAMIC_GROUP_FILE (5).
     */
    @Override
    public int getItemType() {
        // actionType 2: album
        if (this.actionType == 2) {
            return DynamicService.DynamicAdapterType.DYNAMIC_ALBUMS;
        }
        // actionType 10: files added to a share group
        if (this.actionType == 10) {
            if (mix == DynamicService.DynamicMixType.ALL_IMAGE) {
                return DynamicService.DynamicAdapterType.DYNAMIC_GROUP_FILE_PIC_AND_VIDEO;
            } else {
                return DynamicService.DynamicAdapterType.DYNAMIC_GROUP_FILE;
            }
        }
        // Any other code, including the unset -1, reaches this point.
        if (mix == DynamicService.DynamicMixType.ALL_IMAGE) {
            return DynamicService.DynamicAdapterType.DYNAMIC_PIC_VIDEO;
        }
        return DynamicService.DynamicAdapterType.DYNAMIC_FILE;
    }


    /**
     * 文件是否是共享文件
     */

    public boolean isShareFile() {

        // Only code 9 counts here; code 8 has its own share caption in dynamicTimeDesc but is not
        // treated as a shared file.
        return this.actionType == 9;
    }

    /**
     * Appends to the current list rather than replacing it. It expects fileItems to exist already,
     * from setFileItems or addFileItems, because it does not create the list.
     */
    public void setFileItem(BaseFileItem item) {
        fileItems.add(item);
    }

    /**
     * 显示的内容
     */
    private String displayFileName = "";

    /**
     * getItemType compares this only against ALL_IMAGE, so any other value selects the file
     * layouts.
     */
    public int getMix() {
        return mix;
    }

    /**
     * Not validated; a value outside DynamicMixType behaves like ALL_HAS_FILE.
     */
    public void setMix(int mix) {
        this.mix = mix;
    }

    /**
     * ALL_IMAGE, ALL_HAS_FILE
     */
    private int mix = DynamicService.DynamicMixType.ALL_HAS_FILE;


    /**
     * 创建人
     */

    private String owner;
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Action code that drives both the view type in getItemType and the action phrase in
     * dynamicTimeDesc.
     */
    private int actionType = -1;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * 创建时间
     */
    private long createTime;
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 记录相册的文件数量
     */
    private int num;


    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * 节点ID
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * refId为相册ID 或者共享组ID 和files中的fid等
     */
    private int refId;

    /**
     * LoadDynamicRefIdModeHelper sends this value as the album ID or share group ID when it loads
     * the referenced record.
     */
    public int getRefId() {
        return refId;
    }

    public void setRefId(int refId) {
        this.refId = refId;
    }


    /**
     * 名字显示
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 文件内容
     */

    private List<BaseFileItem> fileItems;

    /**
     * Returns the stored list itself, which is null until set or first added to, so changes made
     * by callers affect this item.
     */
    public List<BaseFileItem> getFileItems() {
        return fileItems;
    }

    /**
     * Keeps the caller's list reference, so later additions go into that same list.
     */
    public void setFileItems(List<BaseFileItem> fileItems) {
        this.fileItems = fileItems;
    }

    /**
     * Creates the list on first use, which makes this the way to attach files one at a time to a
     * fresh item.
     */
    public void addFileItems(BaseFileItem baseFileItem) {
        if (fileItems == null) {
            fileItems = new ArrayList<>();
        }
        this.fileItems.add(baseFileItem);
    }

    private int dtype;

    public int getDtype() {
        return dtype;
    }

    public void setDtype(int dtype) {
        this.dtype = dtype;
    }

    /**
     * 设备类型名称
     */
    private String deviceTypeName = "";


    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public String getDisplayFileName() {
        return displayFileName;
    }

    public void setDisplayFileName(String displayFileName) {
        this.displayFileName = displayFileName;
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing. For example, position 4 on a
     * four-file list, a negative position, or a missing list all give null.
     */
    public BaseFileItem getFileItem(int position) {
        if (fileItems != null && position < fileItems.size() && position >= 0) {
            return fileItems.get(position);
        }
        return null;
    }


    /**
     * 显示的描述
     */

    public String dynamicTimeDesc(boolean isMy) {
        // The caption is the formatted createTime plus a space. For codes 1, 2, 3, 9 and 10 it
        // adds the device type name when isMy is true, then the localized action phrase. For
        // example, code 4 gives the time and the USB phrase whatever isMy is, while an unknown
        // code leaves only the time and a trailing space.
        StringBuffer timeDesc = new StringBuffer();
        timeDesc.append(TimeHelper.millis2StringYMDHM(getCreateTime()));
        timeDesc.append(" ");
        // Each branch tests one distinct code, so the order of the chain does not change the
        // result.
        if (getActionType() == 1) {
            if (isMy)
                timeDesc.append(getDeviceTypeName());
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_upload));
        } else if (getActionType() == 2) {
            if (isMy)
                timeDesc.append(getDeviceTypeName());
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_album));
        } else if (getActionType() == 3) {
            if (isMy)
                timeDesc.append(getDeviceTypeName());
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_backup));
        } else if (getActionType() == 4) {
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_usb));
        } else if (getActionType() == 5) {
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_samba));
        } else if (getActionType() == 6) {
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_bt));
        } else if (getActionType() == 7) {
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_otg));
        } else if (getActionType() == 8) {
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_share));
        } else if (getActionType() == 0) {
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_wechat));
        } else if (getActionType() == 9) {
            //有设备名称
            if (isMy)
                timeDesc.append(getDeviceTypeName());
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_share_file));
        } else if (getActionType() == 10) {
            if (isMy)
                timeDesc.append(getDeviceTypeName());
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_add_group_file));
        } else if (getActionType() == 11) {
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_group_copy_file));
        }else if (getActionType() == 12) {
            timeDesc.append(MethodUtils.getString(R.string.dynamic_adapter_action_webtopdf));
        }
        return timeDesc.toString();
    }


}
