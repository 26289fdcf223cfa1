/*
 * Keeps one shared instance that loads the share list and sends community-disk commands to the
 * device. loadDatas saves the page, offset and callback in fields. On page 1 it first fetches the
 * share user list and caches the parsed reply and its status, and the share-file request is then
 * issued from that request's onFinish; later pages request files directly. The file request reads
 * the sort condition and direction that ShareFileListSortView persists. Every other method builds
 * a body, either a request model or a map, and posts it through DeviceCmdAgent under a named
 * command; the caller's callback receives the reply.
 */
package com.cm.sjy.ui.share.logic;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.http.ActionCallback;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.CreateDirReq;
import com.cm.sjy.protocol.request.GetShareFileReq;
import com.cm.sjy.protocol.request.Share.GetShareUserListReq;
import com.cm.sjy.protocol.response.GetShareUserListResp;
import com.cm.sjy.ui.share.request.PubGroupFileListReq;
import com.cm.sjy.ui.share.request.PubGroupListReq;
import com.cm.sjy.ui.share.request.PubGroupMemberListReq;
import com.cm.sjy.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ShareDatasHelper {

    /**
     * The holder class is loaded only when getInstance first touches it, so the instance is
     * created lazily and exactly once.
     */
    private static class ShareDatasHelperInstance {
        private static final ShareDatasHelper INSTANCE = new ShareDatasHelper();
    }

    public static ShareDatasHelper getInstance() {
        //    单例模式入口
        return ShareDatasHelperInstance.INSTANCE;
    }
    // 用户列表数据
    GetShareUserListResp resp;
    /**
     * Status code, message and raw payload of the latest user-list reply; they are stored even
     * when the payload is empty.
     */
    int code;
    String info;
    String data;

    /**
     * Paging state and callback from the latest loadDatas call. The user-list callback reads these
     * fields later, so calling loadDatas again before that reply arrives changes which page and
     * callback the deferred file request uses.
     */
    WXJHttpBaseInter wxjHttpBaseInter;
    int pageNo = 1;
    int offset = 0;

    public GetShareUserListResp getResp() {
        return resp;
    }
    public void setResp(GetShareUserListResp resp) {
        this.resp = resp;
    }
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }
    public String getData() {
        return data;
    }
    public void setData(String data) {
        this.data = data;
    }
    //   获取分享用户数量
    public int totalNum() {
        // Gives 0 until a user list has been parsed.
        return resp == null ? 0 : resp.totalNum;
    }
    // 获取分享用户列表
    public List<Member> getShareUserList() {
        // Before the first parse this returns a fresh empty list; after it, the cached response's
        // own list is returned rather than a copy.
        return resp == null ? new ArrayList<Member>() : resp.list;
    }


    /**
     * 获取分享列表数据
     */
    public void loadDatas(int i_pageNo, int i_offset, WXJHttpBaseInter wxjHttpBaseInter) {
        this.pageNo = i_pageNo;
        this.offset = i_offset;
        this.wxjHttpBaseInter = wxjHttpBaseInter;
        // Page 1 refreshes the user list and chains the file request from its callback; other
        // pages keep the cached users and fetch files at once.
        if (pageNo == 1) {
            getShareUsers();
        } else {
            loadShareFile(pageNo, wxjHttpBaseInter);
        }
    }

    private void loadShareFile(int page, WXJHttpBaseInter wxjHttpBaseInter) {
        GetShareFileReq m = new GetShareFileReq(page);
        // Page 1 always starts at offset 0, whatever offset was passed in; later pages use the
        // offset stored by loadDatas.
        m.offset = page == 1 ? 0 : offset;
        // type[0] is the condition and type[1] the direction flag; for example, a stored "5#1"
        // gives condition 5 and isSort true.
        int[] type = ShareFileListSortView.sortType();
        m.condition = type[0];
        m.isSort = (type[1] == 1);
        //获取分享列表的文件夹及图片数据
        DeviceCmdAgent.getInstance().getShareFile(m, wxjHttpBaseInter);
    }

    private void getShareUsers() {
        //获取全部分享的账户
        DeviceCmdAgent.getInstance().getShareUserList(new GetShareUserListReq(1), new ActionCallback() {
            @Override
            protected void onFinish(boolean success, String errorDesc) {
                // onFinish is given a success flag, but the file request ignores it, so the file
                // list is still requested when the user-list call fails.
                loadShareFile(pageNo, wxjHttpBaseInter);
            }

            @Override
            public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
                setCode(code);
                setData(data);
                setInfo(info);
                // Empty data leaves the previous resp untouched, so totalNum and getShareUserList
                // keep their last values.
                if (TextUtils.isEmpty(data)) return;
                resp = GsonUtils.createGson().fromJson(data, GetShareUserListResp.class);
            }
        });
    }
    /**
     *   对数据重新进行加载
     */
    public List<Member> reloadList(List<Member> mAdapterData) {
        // Returns at most ten entries. The last member with permission set goes first, followed by
        // members without permission in input order; those are capped at ten, or at nine when an
        // owner exists. For example, one owner and twelve others give the owner plus the first
        // nine others, while twelve members with no owner give the first ten.
        List<Member> result = new ArrayList<>();
        Member owner = null;
        List<Member> members = new ArrayList<>();
        for (Member member : mAdapterData) {
            if (member.permission) {
                owner = member;
            } else {
                if (members.size() < 10) {
                    members.add(member);  //members此集合获取前十个普通成员
                }
            }
        }
        if (owner != null) {
            result.add(owner);
            if (members.size() == 10) {
                members.remove(9);
            }
        }
        result.addAll(members);
        return result;
    }

    /**
     * 获取用户组的列表
     */
    public void getPubGroupList(PubGroupListReq model, WXJHttpBaseInter wxjHttpBaseInter) {
        DeviceCmdAgent.getInstance().postDevice(model, "getPubGroupList", wxjHttpBaseInter);
    }
    /**
     *  创建公共社区盘
     */
    public void createPubGroup(final String gName, String diskSn, WXJHttpBaseInter wxjHttpBaseInter) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", gName);
        map.put("diskSerial", diskSn);
        DeviceCmdAgent.getInstance().postDevice(map, "createPubGroup", wxjHttpBaseInter);
    }
    /**
     * 查询用户组的详细信息
     * 传入 groupId
     */
    public void getPubGroupDetail(int gId, WXJHttpBaseInter wxjHttpBaseInter) {
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", gId);
        DeviceCmdAgent.getInstance().postDevice(map, "getPubGroupDetail", wxjHttpBaseInter);
    }
    /**
     *  修改社区盘名字
     *  传入gId  ， gName
     */
    public void modifyPubGroupName(int gId, String groupName, WXJHttpBaseInter wxjHttpBaseInter) {
        Map<String, Object> map = new HashMap<>();
        // Member-level commands key the group as gId, whereas getPubGroupDetail sends groupId.
        map.put("gId", gId);
        map.put("gName", groupName);
        DeviceCmdAgent.getInstance().postDevice(map, "modifyPubGroupName", wxjHttpBaseInter);
    }
     /**
     *    删除社区
     *    传入gIds []
     */
    public void delPubGroup(int gId, WXJHttpBaseInter wxjHttpBaseInter) {
        Map<String, Object> map = new HashMap<>();
        // The command expects a list of ids, so the single id is wrapped in a one-element list.
        List<Integer> gIds = new ArrayList<>();
        gIds.add(gId);
        map.put("gIds", gIds);
        DeviceCmdAgent.getInstance().postDevice(map, "delPubGroup", wxjHttpBaseInter);
    }
    /**
     *   退出社区组
     *    传入 gId  ， accessId
     */
    public void exitPubGroup(int gId, WXJHttpBaseInter wxjHttpBaseInter) {
        Map<String, Object> map = new HashMap<>();
        map.put("gId", gId);
        // The account comes from WorkApp.accessId, not from a parameter, so this always removes
        // the current user.
        map.put("accessId", WorkApp.accessId);
        DeviceCmdAgent.getInstance().postDevice(map, "exitPubGroup", wxjHttpBaseInter);
    }
    /**
     * 获取公共群组的成员列表
     */
    public void getPubGroupMemList(PubGroupMemberListReq model, WXJHttpBaseInter wxjHttpBaseInter) {
        DeviceCmdAgent.getInstance().postDevice(model, "getPubGroupMemList", wxjHttpBaseInter);
    }
    /**
     * 删除公共群组的成员
     */
    public void delPubGroupMember(int gId, List<String> accessIds, WXJHttpBaseInter wxjHttpBaseInter) {
        Map<String, Object> map = new HashMap<>();
        map.put("gId", gId);
        map.put("accessIds", accessIds);
        DeviceCmdAgent.getInstance().postDevice(map, "delPubGroupMember", wxjHttpBaseInter);
    }
    /**
     * 转让社区创建者
     */
    public void changePubGroupOwner(int gId, String accessId, String toAccessId, WXJHttpBaseInter wxjHttpBaseInter) {
        Map<String, Object> map = new HashMap<>();
        map.put("gId", gId);
        map.put("fromUser", accessId);
        map.put("toUser", toAccessId);
        DeviceCmdAgent.getInstance().postDevice(map, "changePubGroupOwner", wxjHttpBaseInter);
    }
    /**
     * 修改社区盘成员权限
     *  gId,accessIds,memberAuth
     */
    public void editPubGroupMember(int gId, List<String> accessIds, int memberAuth, WXJHttpBaseInter wxjHttpBaseInter) {
        Map<String, Object> map = new HashMap<>();
        map.put("gId", gId);
        map.put("accessIds", accessIds);
        map.put("memberAuth", memberAuth);
        DeviceCmdAgent.getInstance().postDevice(map, "editPubGroupMember", wxjHttpBaseInter);
    }
    /**
     * 获取路径下的文件列表
     */
    public void getPubFileList(PubGroupFileListReq model, WXJHttpBaseInter wxjHttpBaseInter) {
        DeviceCmdAgent.getInstance().postDevice(model, "getPubFileList", wxjHttpBaseInter);
    }
    /**
     * 创建文件夹
     */
    public void createPubDir(CreateDirReq model, WXJHttpBaseInter wxjHttpBaseInter) {
        DeviceCmdAgent.getInstance().postDevice(model, "createPubDir", wxjHttpBaseInter);
    }
}
