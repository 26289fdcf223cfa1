/*
 * Process-wide singleton that caches the member list returned by the V2 user-list request, both as
 * the response's list and as a map keyed by accessId. loadV2users sends the request through
 * DeviceCmdAgent. On success it parses the JSON into GetV2UserListResp and stores it with
 * setGetV2UserListResp. getMemberByOwerId reads the map, and on a miss it queues a reload on a
 * single-thread executor. While isRequestUserList is set, further misses return without starting
 * another request. The query methods work out from the cached list whether other authorized users
 * exist and whether the current user's permission changed.
 */
package com.cm.sjy.ui.users.v3;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.data.source.local.device.DeviceTableHelper;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.GetV2UserListReq;
import com.cm.sjy.protocol.response.GetV2UserListResp;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

public class V2UserListHelper {
    /**
     * A single thread makes queued lookups run one at a time, each checking the flag and the map
     * in order.
     */
    public ExecutorService singlePool = Executors.newSingleThreadExecutor();

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and class loading
     * makes that thread-safe.
     */
    private static class LoadV2UserListHelperInstance {
        private static final V2UserListHelper INSTANCE = new V2UserListHelper();
    }

    public static V2UserListHelper getInstance() {
        return LoadV2UserListHelperInstance.INSTANCE;
    }

    /**
     * setGetV2UserListResp only adds entries to the map, so this is the only place stale members
     * are dropped.
     */
    public void reSetV2List() {
        userListMap.clear();
        isRequestUserList = false;
        getV2UserListResp = null;
    }


    private GetV2UserListResp getV2UserListResp;


    /**
     * 检查userListMap是否为空
     *
     * @param isUpdateList 保证userListMap不为空
     */
    public void checkUserList(boolean isUpdateList) {
        // Passing true forces a reload even when the cache is filled; no callback is given.
        if (userListMap.isEmpty() || isUpdateList) {
            loadV2users(null);
        }
    }


    /**
     * Returns an empty list when nothing has loaded, so callers can iterate without a null check.
     */
    public List<Member> mUserListMember() {
        if (getV2UserListResp == null) {
            return new ArrayList<>();
        }
        return getV2UserListResp.list;
    }

    /**
     * 检查设备下是否存在其他已认证的用户，
     * return true 存在  ，false  不存在
     */
    public boolean hasOtherUserInThisDevices() {
        List<Member> bindList = mUserListMember();
        if (bindList.isEmpty()) {
            return false;
        }
        // Returns true at the first member with permission false, meaning an authorized user, and
        // isAuth true.
        for (Member member : bindList) {
            //是否绑定，0 为授权用户，1为绑定用户
            if (!member.permission && member.isAuth) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测是否自己的设备是否被操作过
     * return true 被操作过   false 没有
     */
    public boolean CheckMyDevicePermissionIsChange() {
        DeviceModel mDeviceModel = WorkApp.getDeviceModel();
        if (null == mDeviceModel) {
            return false;
        }
        // permissionNew starts at the stored value, so a user missing from the list never counts
        // as a change. Example: stored 0 and the list shows the user with permission true gives 1,
        // which differs.
        int permission = mDeviceModel.getDevicePermission();
        int permissionNew = permission;
        for (Member member : mUserListMember()) {
            //查到自己的权限,然后做比较
            if (WorkApp.getUserMe().getAccessId().equals(member.accessId)) {
                //是否绑定，0 为授权用户，1为绑定用户
                permissionNew = member.permission ? 1 : 0;
            }
        }
        // On any mismatch the model is reset to bound (1), whichever way it changed. The owner
        // name, owner image and permission are then written to the device row matching deviceId,
        // and the model is set back on WorkApp.
        if (permission != permissionNew) {
            if (null != mDeviceModel) {
                //自己的设备的拥有者名称为自己的简称和头像
                mDeviceModel.ownerName = WorkApp.getUserMe().getNickName();
                mDeviceModel.ownerImg = WorkApp.getUserMe().getHeadImg();
                //原密码失效性标记为无效
                WorkApp.hasOperateCode = false;
                //恢复成绑定用户
                mDeviceModel.setDevicePermission(1);
                //更新数据库
                WhereBuilder b = WhereBuilder.b();
                b.and("deviceId", "=", mDeviceModel.getDeviceId());
                KeyValue kvOwnerName = new KeyValue("ownerName", mDeviceModel.ownerName);
                KeyValue kvOwnerImg = new KeyValue("ownerImg", mDeviceModel.ownerImg);
                KeyValue kvDevicePermission = new KeyValue("devicePermission", mDeviceModel.getDevicePermission());
                DeviceTableHelper.getInstance().update(b, kvOwnerName, kvOwnerImg, kvDevicePermission);
                WorkApp.setDeviceModel(mDeviceModel);
            }
            return true;
        }
        return false;
    }

    private ConcurrentHashMap<String, Member> userListMap = new ConcurrentHashMap<>();

    private boolean isRequestUserList = false;

    /**
     * Returns null for an empty id and for a miss. A miss starts a background load, so a later
     * call may find the member.
     */
    public Member getMemberByOwerId(String owerId) {
        if (StringUtils.isEmptyOrNull(owerId)) {
            return null;
        }
        if (userListMap.containsKey(owerId)) {
            return userListMap.get(owerId);
        } else {
            loadV2ListInSingPool(owerId);
            return null;
        }
    }

    /**
     * A null response clears the list seen by mUserListMember but keeps the map entries. A later
     * member with the same accessId overwrites an earlier one.
     */
    public void setGetV2UserListResp(GetV2UserListResp resp) {
        this.getV2UserListResp = resp;
        if (resp != null) {
            for (Member member : resp.list) {
                userListMap.put(member.accessId, member);
            }
        }
    }

    public void loadV2users(V2UserListCallBack callback) {
        GetV2UserListReq req = new GetV2UserListReq();
        loadV2UserList(req, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String msg, String data) {
                // Failure keeps the previous cache, but the flag is still cleared and the callback
                // still runs, so callers get onBack either way.
                if (isSuccess()) {
                    GetV2UserListResp resp = GsonUtils.createGson().fromJson(data, GetV2UserListResp.class);
                    setGetV2UserListResp(resp);
                }
                isRequestUserList = false;
                if (callback != null) {
                    callback.onBack();
                }
            }
        });
    }

    /**
     * Sends any request with the caller's own callback; nothing here touches the cache.
     */
    public void loadV2UserList(GetV2UserListReq getV2UserListReq, WXJHttpBaseInter wxjHttpBaseInter) {
        DeviceCmdAgent.getInstance().getV2UserList(getV2UserListReq, wxjHttpBaseInter);
    }

    private void loadV2ListInSingPool(String owerId) {
        singlePool.execute(new Runnable() {
            @Override
            public void run() {
                // Both checks run on the pool thread, so a task queued behind a finished load
                // skips the request when that load already added the id.
                if (isRequestUserList) {
                    return;
                }
                if (userListMap.containsKey(owerId)) {
                    return;
                }
                isRequestUserList = true;
                loadV2users(null);
            }
        });
    }

    public interface V2UserListCallBack {
        void onBack();
    }
}
