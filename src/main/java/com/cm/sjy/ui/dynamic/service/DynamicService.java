/*
 * Collects the activity feature's device commands, the integer codes that classify records, and
 * EventBus events that ask screens to reload. Each request method posts a body under a CmdNames
 * command through DeviceCmdAgent and hands the reply to the given callback. getActionList and
 * getActionDetail send their request objects as they are, while setShowSelfAction and delAction
 * wrap a single value in a map. The list and tab reload events are sticky; the main-page event is
 * a plain post that carries the changed item.
 */
package com.cm.sjy.ui.dynamic.service;

import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.ui.dynamic.model.DynamicOneTabItem;
import com.cm.sjy.utils.CMDeviceUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class DynamicService {


    /**
     * 是否显示"我的动态"tab
     */
    public static boolean isShowMyDynamicTab() {
        // Reads the device info on every call; any nonzero showSelfAction, not just 1, shows the
        // tab.
        if (CMDeviceUtils.getDeviceInfo2().showSelfAction == 0) {
            return false;
        }
        return true;
    }


    /**
     * View types returned by DynamicOneTabItem.getItemType, which a multi-item adapter uses to
     * pick layouts, so the values must stay distinct. Codes 4 and 5 are the group variants with
     * and without images.
     */
    public interface DynamicAdapterType {
        /**
         * 图片视频类型
         */
        int DYNAMIC_PIC_VIDEO = 1;
        /**
         * 文件类型
         */
        int DYNAMIC_FILE = 2;
        /**
         * 图集
         */
        int DYNAMIC_ALBUMS = 3;
        /**
         * 群文件
         */
        int DYNAMIC_GROUP_FILE = 5;

        /**
         * 有图片
         */
        int DYNAMIC_GROUP_FILE_PIC_AND_VIDEO = 4;
    }

    /**
     * Values for DynamicOneTabItem's mix. ALL_HAS_FILE is the field's default, and getItemType
     * tests only for ALL_IMAGE.
     */
    public interface DynamicMixType {
        int ALL_IMAGE = 1;
        int ALL_HAS_FILE = 2;
    }


    /**
     * 动态的cmd类型
     */

    public interface DynamicType {
        /**
         * 集合展示所有的数据
         */
        int TYPE_ALL = 1;

        /**
         * 集合展示所有有上传服务器的文件
         */
        int TYPE_UPLOAD = 2;

        /**
         * 集合展示所有和家庭动态有关的文件
         */
        int TYPE_FAMILY_ALBUM = 3;
    }


    /**
     * Each string is the command name passed to DeviceCmdAgent.postDevice along with the request
     * body.
     */
    public interface CmdNames {
        //获取动态列表
        String getActionList = "getActionList";
        //获取具体节点 的文件
        String getActionDetail = "getActionDetail";

        //设置动态状态
        String setShowSelfAction = "setShowSelfAction";

        //删除节点
        String delAction = "delAction";
    }

    /**
     * 获取动态列表
     */

    public void getActionList(ActionListReq req, WXJHttpBaseInter action) {
        DeviceCmdAgent.postDevice(req, CmdNames.getActionList, action);
    }


    public void getActionDetail(ActionDetailReq req, WXJHttpBaseInter action) {
        DeviceCmdAgent.postDevice(req, CmdNames.getActionDetail, action);
    }


    public void setShowSelfAction(boolean isShow, WXJHttpBaseInter action) {
        HashMap<String, Object> map = new HashMap<>();
        // The flag is sent under the key isShow in a plain map rather than in a request class.
        map.put("isShow", isShow);
        DeviceCmdAgent.postDevice(map, CmdNames.setShowSelfAction, action);
    }

    /**
     * 删除首页的节点
     */

    public void delAction(int id, WXJHttpBaseInter action) {
        HashMap<String, Object> map = new HashMap<>();
        // Only the record id is sent, under the key id.
        map.put("id", id);
        DeviceCmdAgent.postDevice(map, CmdNames.delAction, action);
    }

    /*
     * 刷新动态数据
     * **/
    public static class ReloadDynamicDataEvent {
        public static void reload() {
            // Sticky post: EventBus keeps the last event, so a subscriber that registers after
            // this call still receives it.
            EventBus.getDefault().postSticky(new ReloadDynamicDataEvent());
        }
    }

    /*
     * 刷新动态 tab
     * **/
    public static class ReloadDynamicTabDataEvent {
        public static void reload() {
            EventBus.getDefault().postSticky(new ReloadDynamicTabDataEvent());
        }
    }


    /**
     * 发送的动态  更新 主页刷新数据
     */
    public static class ReloadMainDynamicDataEvent {

        public ReloadMainDynamicDataEvent(DynamicOneTabItem dynamicOneTabItem) {
            item = dynamicOneTabItem;
        }

        public static void reload(DynamicOneTabItem dynamicOneTabItem) {
            // Plain post, not sticky: only subscribers registered at this moment receive the item.
            EventBus.getDefault().post(new ReloadMainDynamicDataEvent(dynamicOneTabItem));
        }


        public DynamicOneTabItem item;
    }
}
