/*
 * Holds the photo-album command names, album type and subtype codes, lazily built display models
 * per subtype, and thin API methods. Each API method passes either a request object or a freshly
 * built parameter map, together with one CmdNames string and the caller's WXJHttpBaseInter, to
 * DeviceCmdAgent.postDevice, and returns nothing itself. The static caches are filled on first use
 * and then shared by every caller.
 */
package com.cm.sjy.ui.photoalbum.service;

import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.ui.dynamic.service.DynamicService;
import com.cm.sjy.ui.photoalbum.model.AlbumTypeModel;
import com.cm.weixiangji.R;

import java.util.HashMap;

public class PhotoService {

    /**
     * Cached model for the all subtype; null until type_all() first runs.
     */
    private static AlbumTypeModel type_all;

    /**
     * One cached model per remaining subtype, each created by its matching type_ method on first
     * call.
     */
    private static AlbumTypeModel type_lx;
    private static AlbumTypeModel type_bb;
    private static AlbumTypeModel type_jnr;
    private static AlbumTypeModel type_pt;
    private static AlbumTypeModel type_ms;
    private static AlbumTypeModel type_zp;
    private static AlbumTypeModel type_dzw;

    /**
     * Command names passed to postDevice exactly as written, including the capital E in
     * ExitFamilyAlbum and the spelling getAlbunInfo, so changing a string's value changes which
     * command is posted.
     */
    public interface CmdNames {
        String ExitFamilyAlbum = "ExitFamilyAlbum";
        String addImgToAlbum = "addImgToAlbum";
        String changePerToHome = "changePerToHome";
        String createPhotoAlbum = "createPhotoAlbum";
        String delRelateAlbum = "delRelateAlbum";
        String deleteAlbum = "deleteAlbum";
        String getAlbumFileList = "getAlbumFileList";
        String getAlbunInfo = "getAlbunInfo";
        String getDateOfPhotoFileList = "getDateOfPhotoFileList";
        String getHomeActionList = "getHomeActionList";
        String getHomeActionPhotoList = "getHomeActionPhotoList";
        String getPhotoAlbumList = "getPhotoAlbumList";

        String getPhotoFileList = "getPhotoFileList";
        String getSelectPhotoAlbumList = "getSelectPhotoAlbumList";
        String modifyAlbum = "modifyAlbum";
        String modifyAlbumSetting = "modifyAlbumSetting";
        String opeActionAttention = "opeActionAttention";

        String opeAlbumAttention = "opeAlbumAttention";
    }

    /**
     * Album type codes; every model built in this class uses TYPE_FAMILY.
     */
    public interface AlbumType {
        int TYPE_FAMILY = 1;
        int TYPE_PERSONAL = 2;
    }

    /**
     * Subtype codes, declared out of numeric order: ALL is 0 and the others run from 1 (BB) to 7
     * (DZW). They key album_info_top and set each cached model's subtype.
     */
    public interface AlbumSubType {
        int SUBTYPE_ALL = 0;
        int SUBTYPE_LX = 3;
        int SUBTYPE_BB = 1;
        int SUBTYPE_JNR = 2;
        int SUBTYPE_PT = 4;
        int SUBTYPE_MS = 6;
        int SUBTYPE_ZP = 5;
        int SUBTYPE_DZW = 7;
    }

    /**
     * Visibility codes with the same 1 and 2 values as CreatePhotoAlbumReq's opentype, whose
     * default is 1.
     */
    public interface AlbumOpenType {
        int OPEN_TYPE_ALL = 1;
        int OPEN_TYPE_PART = 2;
    }

    /**
     * Maps a subtype code to a header drawable; it stays empty until getAlbumInfoTopImage first
     * fills it.
     */
    static HashMap<Integer, Integer> album_info_top = new HashMap<>();

    /**
     * Returns the header drawable for a subtype code. For example, type 4 (SUBTYPE_PT) gives
     * album_info_top_rc, while 0, or an unmapped code such as 9, gives album_top_defult.
     */
    public static int getAlbumInfoTopImage(int type) {
        // Fills the map only while it is empty, so the eight entries are put once and later calls
        // only look up.
        if (album_info_top.isEmpty()) {
            album_info_top.put(AlbumSubType.SUBTYPE_ALL, R.drawable.album_top_defult);
            album_info_top.put(AlbumSubType.SUBTYPE_LX, R.drawable.album_info_top_lx);
            album_info_top.put(AlbumSubType.SUBTYPE_BB, R.drawable.album_info_top_bb);
            album_info_top.put(AlbumSubType.SUBTYPE_JNR, R.drawable.album_info_top_jnr);
            album_info_top.put(AlbumSubType.SUBTYPE_PT, R.drawable.album_info_top_rc);
            album_info_top.put(AlbumSubType.SUBTYPE_MS, R.drawable.album_info_top_ms);
            album_info_top.put(AlbumSubType.SUBTYPE_ZP, R.drawable.album_info_top_zp);
            album_info_top.put(AlbumSubType.SUBTYPE_DZW, R.drawable.album_info_top_dzw);
        }
        // containsKey is checked first because get on a missing key returns null, and unboxing
        // that into the int return would throw.
        if (album_info_top.containsKey(type))
            return album_info_top.get(type);
        return R.drawable.album_top_defult;
    }

    /**
     * Builds the all model once and returns that instance afterwards; it uses a transparent color
     * in place of a type drawable and, unlike the other subtype models, sets no empty-list images.
     */
    public static AlbumTypeModel type_all() {
        if (type_all == null) {
            type_all = new AlbumTypeModel(AlbumType.TYPE_FAMILY,
                    AlbumSubType.SUBTYPE_ALL, R.string.photoalbum_base_all,
                    R.color.transparent);
        }
        return type_all;
    }

    /**
     * This and each type_ method below create the model on first call with TYPE_FAMILY, its
     * subtype, label and icon, then set the small and big empty-list images. Later calls return
     * the cached instance, so changes a caller makes to it are seen everywhere.
     */
    public static AlbumTypeModel type_lx() {
        if (type_lx == null) {
            type_lx = new AlbumTypeModel(AlbumType.TYPE_FAMILY,
                    AlbumSubType.SUBTYPE_LX, R.string.photoalbum_base_lx,
                    R.drawable.album_type_lx);
            type_lx.setListDefoutImage(R.drawable.album_list_empty_lx,
                    R.drawable.album_list_empty_lx_big);
        }
        return type_lx;
    }

    public static AlbumTypeModel type_bb() {
        if (type_bb == null) {
            type_bb = new AlbumTypeModel(AlbumType.TYPE_FAMILY,
                    AlbumSubType.SUBTYPE_BB, R.string.photoalbum_base_bb,
                    R.drawable.album_type_bb);
            type_bb.setListDefoutImage(R.drawable.album_list_empty_bb,
                    R.drawable.album_list_empty_bb_big);
        }
        return type_bb;
    }

    public static AlbumTypeModel type_jnr() {
        if (type_jnr == null) {
            type_jnr = new AlbumTypeModel(AlbumType.TYPE_FAMILY,
                    AlbumSubType.SUBTYPE_JNR, R.string.photoalbum_base_jnr,
                    R.drawable.album_type_jnr);
            type_jnr.setListDefoutImage(R.drawable.album_list_empty_jnr,
                    R.drawable.album_list_empty_jnr_big);
        }
        return type_jnr;
    }

    public static AlbumTypeModel type_pt() {
        if (type_pt == null) {
            type_pt = new AlbumTypeModel(AlbumType.TYPE_FAMILY,
                    AlbumSubType.SUBTYPE_PT, R.string.photoalbum_base_pt,
                    R.drawable.album_type_pt);
            // The PT model pairs album_list_empty_rc with album_list_empty_normal_big, and its
            // header in album_info_top is album_info_top_rc.
            type_pt.setListDefoutImage(R.drawable.album_list_empty_rc,
                    R.drawable.album_list_empty_normal_big);
        }
        return type_pt;
    }

    public static AlbumTypeModel type_ms() {
        if (type_ms == null) {
            type_ms = new AlbumTypeModel(AlbumType.TYPE_FAMILY,
                    AlbumSubType.SUBTYPE_MS, R.string.photoalbum_base_ms,
                    R.drawable.album_type_ms);
            type_ms.setListDefoutImage(R.drawable.album_list_empty_ms,
                    R.drawable.album_list_empty_ms_big);
        }
        return type_ms;
    }

    public static AlbumTypeModel type_zp() {
        if (type_zp == null) {
            type_zp = new AlbumTypeModel(AlbumType.TYPE_FAMILY,
                    AlbumSubType.SUBTYPE_ZP, R.string.photoalbum_base_zp,
                    R.drawable.album_type_zp);
            type_zp.setListDefoutImage(R.drawable.album_list_empty_zp,
                    R.drawable.album_list_empty_zp_big);
        }
        return type_zp;
    }

    public static AlbumTypeModel type_dzw() {
        if (type_dzw == null) {
            type_dzw = new AlbumTypeModel(AlbumType.TYPE_FAMILY,
                    AlbumSubType.SUBTYPE_DZW, R.string.photoalbum_base_dzw,
                    R.drawable.album_type_dzw);
            type_dzw.setListDefoutImage(R.drawable.album_list_empty_dzw,
                    R.drawable.album_list_empty_dzw_big);
        }
        return type_dzw;
    }
    /************************* API *************************/

    /**
     * 获取相册详情页列表
     */
    public void getPhotoFileList(BasePhotoAlbumReq getPhotoFileListReq,
            WXJHttpBaseInter jinterface) {
        // No checks happen here: whatever request subclass the caller passes goes to postDevice
        // unchanged under getPhotoFileList, so matching the request class to the command is up to
        // the caller. The API methods below follow the same pattern.
        DeviceCmdAgent.postDevice(getPhotoFileListReq, CmdNames.getPhotoFileList, jinterface);
    }

    /**
     * 相册详情 批量获取相册时间
     */
    public void getDateOfPhotoFileList(BasePhotoAlbumReq getPhotoFileListReq,
            WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(getPhotoFileListReq, CmdNames.getDateOfPhotoFileList,
                jinterface);
    }

    /**
     * 云端相册列表
     */
    public void getHomeActionList(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        // The request goes over as is, including the pageNo and pageSize it inherits or its
        // subclass sets.
        DeviceCmdAgent.postDevice(req, CmdNames.getHomeActionList, jinterface);
    }

    /**
     * 创建相册
     */
    public void createPhotoAlbum(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.createPhotoAlbum, jinterface);
    }

    /**
     * 获取相册列表
     */
    public void getPhotoAlbumList(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.getPhotoAlbumList, jinterface);
    }

    /**
     * 删除云相册
     */
    public void deleteAlbum(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.deleteAlbum, jinterface);
    }

    /**
     * 把自己的图片加入相册
     */
    public void addImgToAlbum(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.addImgToAlbum, jinterface);
    }

    /**
     * 获取相册文件列表
     */
    public void getAlbumFileList(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.getAlbumFileList, jinterface);
    }

    /**
     * 修改相册名称
     */
    public void modifyAlbum(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.modifyAlbum, jinterface);
    }

    /**
     * 获取相册个人信息
     */
    public void getAlbunInfo(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.getAlbunInfo, jinterface);
    }

    /**
     * 移出相册关联
     */
    public void delRelateAlbum(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.delRelateAlbum, jinterface);
    }

    /**
     * 相册详情
     */
    public void getHomeActionPhotoList(BasePhotoAlbumReq req,
            WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.getHomeActionPhotoList, jinterface);
    }

    /**
     * 退出家庭相册
     */
    public void exitFamilyAlbum(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        // Uses the ExitFamilyAlbum constant, the only command name here that starts with a capital
        // letter.
        DeviceCmdAgent.postDevice(req, CmdNames.ExitFamilyAlbum, jinterface);
    }

    /**
     * 把相册提到家庭相册
     */
    public void changePerToHome(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.changePerToHome, jinterface);
    }

    /**
     * 相册设置
     */
    public void modifyAlbumSetting(BasePhotoAlbumReq req, WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.modifyAlbumSetting, jinterface);
    }

    /**
     * 获取想加入的相册列表
     */
    public void getSelectPhotoAlbumList(BasePhotoAlbumReq req,
            WXJHttpBaseInter jinterface) {
        DeviceCmdAgent.postDevice(req, CmdNames.getSelectPhotoAlbumList, jinterface);
    }

    /**
     * 相册关注取消
     */
    public void opeAlbumAttention(int recordId, boolean isCancle,
            WXJHttpBaseInter listener) {
        // A new map is built on each call, so no state is shared between calls; recordId is stored
        // under the key albumId.
        HashMap<String, Object> params = new HashMap<>();
        params.put("albumId", recordId);
        // The parameter is spelled isCancle, but the key put in the map is isCancel.
        params.put("isCancel", isCancle);
        DeviceCmdAgent.postDevice(params, CmdNames.opeAlbumAttention,
                listener);
    }

    /**
     * 云端相册点赞
     */
    public void opeActionAttention(int albumId, long addDataId, WXJHttpBaseInter listener) {
        // Boxing keeps albumId as an Integer and addDataId as a Long in the map.
        HashMap<String, Object> params = new HashMap<>();
        params.put("albumId", albumId);
        params.put("addDataId", addDataId);
        DeviceCmdAgent.postDevice(params, CmdNames.opeActionAttention, listener);
    }

    /**
     * Only type 1 calls DynamicService.ReloadDynamicDataEvent.reload(); callers must pass 1 for
     * the dynamic home page to reload.
     */
    public static void onAlbumChangeReloadDynamicDataEvent(int type) {
        switch (type) {
            case 1:
                //刷新动态首页
                DynamicService.ReloadDynamicDataEvent.reload();
                break;
            // Any other type value does nothing.
            default:
                break;
        }
    }
}
