/*
 * Gathers the app's shared constants in one interface and its nested interfaces, each holding one
 * family of values: key names, broadcast action strings, MIME types, request codes and numeric
 * codes for file types, storage kinds, task states, push messages and similar. There are no
 * methods and no mutable state; every field is implicitly public, static and final. Most fields
 * are compile-time constants that javac copies into each class that reads them, so a changed value
 * takes effect only in recompiled callers. The display-name groups differ: they call
 * MethodUtils.getString with resource ids when their interface is first initialized.
 */
package com.cm.sjy.utils;

import com.cm.weixiangji.R;

import java.io.File;

/**
 * Classes reach these values by qualified name, or by implementing the interface, which brings
 * every field and nested group into scope without a prefix.
 */
public interface Constants {

    int NORMAL_PHOTO_NUMBER = 16;

    /**
     * Each string from here down is a key name. Lookups compare the literal, not the field name,
     * so renaming a field changes nothing at run time, while editing a literal makes it a
     * different key that no longer finds what was recorded under the old one.
     */
    String isFirst = "isfirst";
    String isFirstIndex = "isFirstIndex";
    String last_login_email = "last_login_email";
    String last_login_head = "last_login_head";
    String last_login_phone = "last_login_phone";

    String is_NoLogin = "is_NoLogin";

    String login_alldata = "login_alldata";
    String user_alldata = "user_alldata";
    String login_commId = "login_commId";
    String Load_IMG = "load_img";
    String Load_IMGS = "load_imgs";

    String isLaunch = "isLaunch";


    String UPDATE_VERSION_CODE = "update_version_code";

    String DOWN_URL = "https://a.app.qq.com/o/simple.jsp?pkgname=com.cm.weixiangji";

    String ACTION_UPDATE_VERSION = "action.update.version";



    String Lately_Device = "Lately_Device";
    String WXJ_DEVICE ="WXJ_DEVICE";

    String WALLET_COOKIE = "wallet_cookie";
    String ACTION_NET_WORK_STATUS = "action_net_work_status";


    String is_notify = "is_notify";
    String is_Disturb = "is_Disturb";


    String is_close_auto_syn_wxj_wifi_wan = "is_close_auto_syn_wxj_wifi_wan";
    String is_close_auto_syn_wxj_wifi_lan = "is_close_auto_syn_wxj_wifi";
    String is_close_auto_syn_keep_screen_on = "is_close_auto_syn_keep_screen_on";

    String USER_SETTING_DATA = "user_setting_data";

    String RxPermissions_No_STORAGE = "RxPermissions_No_STORAGE";

    String is_Update = "is_Update";

    String v3First = "v3First";// 是否是v3版本


    String DEVICE_NORMAL_TYPE = "DEVICE_NORMAL_TYPE";

    String SAFE_ANSWER_FIRST = "safe_answer_first";


    String Pri_Album_GESTURE_PW = "pri_album_gesture_pw";

    String is_No_SetPri_Album = "is_No_SetPri_Album";

    String qr_codes = "qr_codes";

    String is_no_hint_bind_wx = "is_no_hint_bind_wx";
    String is_no_hint_bind_phone = "is_no_hint_bind_phone";
    String is_Login_Action_Time = "is_Login_Action_Time";

    /**
     * The literal carries a trailing 4 that the field name lacks, so a search by value must use
     * "isDeleteFirst4".
     */
    String isDeleteFirst = "isDeleteFirst4";

    String v30FirstInit = "v30FirstInit";// v30版本第一次启动云管数据初始化

    /**
     * All fifteen codes are distinct, so they can serve together as switch labels. Most sit in
     * 2001–2013, while URL and CMP_TAOCAN use the five-digit 20130 and 20131; a new code must
     * avoid every existing value, not only the next free number in the 2000s.
     */
    interface WebViewType {
        int ACTIVITY = 2009;
        int WEBSITE_CHOOSEME = 2002;
        int AD_URL = 2003;// 广告轮播链接
        int TICKET_URL = 2004;//云管门票
        int SHOP_DEVICE_JD = 2005;//云管选购
        int HELP = 2006;// 帮助中心
        int PC_AND_TV_GUIDE = 2007;//电脑/电视端指南
        int BENEFIT_PLAN_REMARK = 2008;//权益办法使用说明
        int USER_AGREEMENT = 2001;//用户使用协议
        int USER_AGT = 2010;// 安全保险箱用户协议
        int BIT_RICE_USER_AGT = 2011;// 比特大米用户协议
        int APP_PRIVACY = 2012;// app隐私政策
        int HELP_FEEDBACK = 2013;// 帮助与反馈
        int CMP_TAOCAN = 20131;// 云管理中心套餐
        int URL = 20130;// 外部链接
    }


    /**
     * Event ids are strings rather than ints and are not listed in numeric order (00025 comes
     * before 00022). No field here uses gaps such as 00003 to 00005, but a new id must still
     * differ from every listed one.
     */
    interface EventType {
        // 用户登录
        String LOG_IN = "EVENT_00001";
        // 用户退出
        String LOG_OUT = "EVENT_00002";
        String PRI_ALBUM = "EVENT_00006";
        // 设置页面
        String SETTING = "EVENT_00007";
        String FEED_BACK = "EVENT_00009";
        String SHARE_MORE = "EVENT_00010";
        //常见问题
        String COMMON_QUESTION = "EVENT_00011";
        //查看图片信息
        String PHOTO_INFO = "EVENT_00016";

        String PRI_RESET_PASSWORD = "EVENT_00025";// 重置私密相册密码

        String CLICK_SPLASH = "EVENT_00022";

    }

    /**
     * A three-way state in which 0 means no password is set, so an int left at its default of 0
     * reads as NO_PRI_ALBUM_GESTURE_PW.
     */
    interface GestureType {
        int NO_PRI_ALBUM_GESTURE_PW = 0;// 没有设置私密相册密码
        int PRI_ALBUM_GESTURE_PW = 1;// 已设置私密相册密码
        int CLOSE_ALBUM_GESTURE_PW = 2;// 已设置私密相册密码关闭访问权限
    }

    /**
     * IMAGE and VIDEO are wildcard types of the kind Android matches against intent types. The
     * *_KEY values are bare prefixes for prefix checks instead: "image/jpeg".startsWith(IMAGE_KEY)
     * is true, while comparing "image/jpeg" with IMAGE by equals is false.
     */
    interface MimeType {
        String IMAGE = "image/*";
        String VIDEO = "video/*";

        String IMAGE_KEY = "image/";
        String VIDEO_KEY = "video/";
        String AUDIO_KEY = "audio/";
        String htm = "text/html";
        String txt = "text/plain";
        String rtf = "text/rtf";
        String pdf = "application/pdf";
        String doc = "application/msword";
        String docx = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        String xls = "application/vnd.ms-excel";
        String xlsx = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        String ppt = "application/vnd.ms-powerpoint";
        String pptx = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        String xml = "text/xml";
        String csv = "text/csv";
        String css = "text/css";
        String _7z = "application/x-7z-compressed";
        String zip = "application/zip";
        /**
         * A second type string for zip archives, so a test that should match every zip here has to
         * compare against both zip and zip2.
         */
        String zip2 = "application/x-zip-compressed";
        String rar = "application/rar";
        String gz = "application/x-gzip";
        String tar = "application/x-tar";
        String apk = "application/vnd.android.package-archive";
        String vcf = "text/x-vcard";
    }


    /************************云管理Start **************************/
    interface RemoterCtrKeyValue {
        /**
         * All sixteen values are distinct, so one int identifies one remote action. The 300–305
         * block is listed ahead of the small codes from 1 to 82.
         */
        int HOME = 300;
        int SLIDE = 301;
        int VIDEO = 302;
        int PHOTO = 303;
        int MUSIC = 304;
        int DOC = 305;
        int INCREASE = 24;
        int DECREASE = 25;
        int MENU = 82;
        int RESTART = 1;
        int BACK = 4;
        int UP = 19;
        int DOWN = 20;
        int LEFT = 21;
        int RIGHT = 22;
        int CENTER = 23;
    }

    /**
     * The field value is the command text, and in two cases it differs from the field name: setKeY
     * holds "setKey" and handExportFile2 holds "selectExportFile".
     */
    interface RemoterCtrCmdName {
        String userLogin = "userLogin";
        String userLogout = "userLogout";
        String autoExportFile = "autoExportFile";
        String handExportFile = "handExportFile";//同步导出家开始导出文件
        String handExportFile2 = "selectExportFile";//下载中心导出文件
        String monitor = "monitor";
        String setVolume = "setVolume";
        String setKeY = "setKey";
        String clearOperateCode = "clearOperateCode";
        String restSafetyBoxCode = "restSafetyBoxCode";
    }

    /**
     * Numbered from 1, so 0 matches no import status.
     */
    interface ImportStatus {
        int unimported = 1;
        int importing = 2;
        int imported = 3;
    }

    /**
     * This numbering is separate from CFileType: USB is 2 and SDCARD 3 here, but 11 and 5 there,
     * so a value has to be read against the interface it came from. PERSON (10),
     * PUBLIC_FILE_BY_ACCESSID (7) and PERSON_PHOTO (8010) do equal CFileType.PERSON,
     * CFileType.PUBLIC_FILE_BY_ACCESSID and CFileType.PICTURE_PERSON.
     */
    interface StorageType {
        int DEFAULT_STORAGE = 0;// WiFi相册使用的那个盘，即Wifi相册
        int MY_STORAGE = 1;// 云盘此盘内所有操作都同 Wifi 家
        int USB = 2;// 挂载到云盘上的U盘
        int SDCARD = 3;// 挂载到云盘上的SD卡
        int PERSON = 10;//人物
        int PERSON_PHOTO = 8010;
        int PUBLIC_FILE_BY_ACCESSID = 7;//分享
    }

    interface SharedPrefrences {
        String cookie_share = "cookie_share";
        String cookie_key = "cookie_key";
        /**
         * The field name is plural, but the key literal is "cookie_size".
         */
        String cookies_size = "cookie_size";
    }

    interface WXJ {
        String AppId = "YOUR_APP_ID";

        String Appkey = "YOUR_APP_KEY";

        String deviceType = "android";

        String deviceId_debug = "vsDevice";

        int requetType = 4;// 1 请求web端口 2 请求tcp端口{包含选择设备} 3 停在选择设备{没有设备,登录界面} 4
        // {首页,设备详情}

        int newRequestType = 5;


    }

    interface DeviceType {
        int Release = 0;// 0:正式  1:调试
        int DEBUG = 1;// 0:正式  1:调试
    }

    interface DevicePermission {
        int GUEST = 0;//普通
        int ADMIN = 1;//绑定 管理员
    }

    interface WXJUPloadMsgData {
        String img_md5 = "img_md5";
        String img_path = "img_path";
    }

    interface WechatInfo {
        String unionid = "unionid";
        String openid = "openid";
    }


    /**
     * An action string reaches a receiver only when sender and receiver use exactly the same
     * literal. Each value here therefore has to stay unique, and a value must not change on one
     * side only.
     */
    interface BroadcastAction {
        String INIT_FIND = "init_find";
        String INIT_MORE = "init_more";
        String INIT_ALBUM = "init_album";
        String INIT_CLASSICATION = "init_classication";
        String REFRESH_FIND = "refresh_find";
        String REFRESH_MORE = "refresh_more";
        String REFRESH_CLASSFICATION = "refresh_classfication";
        String FINISH_GET_DEVICE_LIST = "finish_get_device_list";
        String FINISH_MORE_FRAGMENT = "finish_more_fragment";
        //微信认证登录
        String WX_LOGIN = "wx_login";
        // 设备备份状态
        String WXJ_AUTO_UPLOAD_STATUS = "wxj_auto_upload_status";
        // 选择设备
        String selectDevice = "selectDevice";
        //管理相册多选
        String WXJ_ALBUM_SELECT = "wxj_album_select";
        //相册分享
        String WXJ_ALBUM_SHARE_FILE = "wxj_album_share_file";
        //相册删除
        String WXJ_ALBUM_DELETE_FILE = "wxj_album_delete_file";
        //相册编辑状态
        String WXJ_ALBUM_EDIT_STATUS = "wxj_album_edit_status";
        //相册表格上传按钮标识
        String WXJ_ALBUM_UPLOAD_FILE_GRID = "wxj_album_upload_file_grid";
        //相册列表上传按钮标识
        String WXJ_ALBUM_UPLOAD_FILE_BROWSE = "wxj_album_upload_file_browse";
        //相册相册数据初始化标识
        String WXJ_INIT_ALBUM_DATA_FINISH = "wxj_init_album_data_finish";
        //微信分享最新广播接收
        String RefreshPageEvent = "RefreshPageEvent";
        //微信广播如果在编辑模式直接取消编辑状态
        String CleanEditModel = "CleanEditModel";

        //WEIXIANGJI退出状态
        String WXJ_LOGOUT = "wxj_logout";
        //停止上传文件
        String OnDeviceItemClickStopUploadFile = "OnDeviceItemClickStopUploadFile";
        String CLOASE_WIFI_LAN_UPLOAD = "cloase_wifi_lan_upload";

        //微相集登陆登陆到云管
        String WXJ_LOGIN_SUCCESS_2_CUME = "wxj_login_success_2_cume";


        String exportDisconnect = "exportDisconnect";//断开设备

        /* **********************下载中心设备监听*******************************/
        String GET_DEVICE_WIFI_STATUS_FINISH = "get_device_wifi_status_finish";

        String exportFileException = "exportFileException";

        //下载中心的媒体库扫描完成
        String queryLocalMediaFinish = "queryLocalMediaFinish";

        String userBindDeviceSuccess = "userBindDeviceSuccess";

        String stopExportService = "stopExportService";

        String wxj_sync_status = "wxj_sync_status";

        /**
         * This value is "AUTO_EXPORT_FILE", whereas RemoterCtrCmdName.autoExportFile is
         * "autoExportFile". The two constants share a name but are not interchangeable.
         */
        String autoExportFile = "AUTO_EXPORT_FILE";

    }


    interface LoginType {
        int QQ = 1;
        int Wechat = 2;
        int SinaWeibo = 3;
        int Phone = 4;
    }

    //已加密
    interface EncryptedStatus {
        /**
         * There is no 0 state: UNKNOWN is -1, so an int left at its default of 0 matches neither
         * value.
         */
        int UNKNOWN = -1; // 未知状态
        int ENCRYPTED = 1; // 已加密（云加密）
    }

    /**
     * The values run from 3005 to 3014 with no duplicates and stay clear of
     * StartActivityForResult.FILE_SELECT_CODE (1). Code that compares a returned request code can
     * therefore tell every one of them apart.
     */
    interface RequestCode {
        int CLEAR_WXJ_ALL_DATA = 3007; // 清除设备数据
        int CHANGE_DEVICE_OWNER = 3008;//更改管理员
        int UNBIND_USER = 3009;//解绑使用者
        int CLEAR_UNBIND_USER_DATA = 3010;//解绑使用者清除数据
        int CROP_PHOTO = 3011;//裁剪照片
        int SELECT_MOVE_LABEL = 3012;//选择移动的标签
        int SELECT_CONTACT_RESTORE_TIME = 3013;//选择的通讯录备份时间
        int PUSH_YP_SERVICE_FILE_DOWNLOAD_DEVICE = 3014;//云盘文件下载到设备（下载器）
        int SELECT_MERGE_PERSON = 3005; //合并人物
        int SELECT_MOVE_PERSON = 3006;// 移动人物
    }


    interface StartActivityForResult {
        int FILE_SELECT_CODE = 1;
    }

    /**
     * Values 0 to 3 follow the left, top, right, bottom order that Android's
     * TextView.getCompoundDrawables() uses for its four-element array. NULL (4) lies outside that
     * array's indexes.
     */
    interface TextDrawableOrientation {
        int LEFT = 0;
        int TOP = 1;
        int RIGHT = 2;
        int BOTTOM = 3;
        int NULL = 4;
    }

    interface FindFileType {
        int fileName = 1;
        int date = 2;
        int month = 3;
        int label = 4;
        int labelName = 5;
        int share = 6;
        int safetyBox = 7;
        int localFile = 8;
    }

    interface SearchViewIds {

        /**
         * These are fully qualified names in the android package, the form that
         * Resources.getIdentifier(name, null, null) accepts. Ids for the inner views of the
         * framework SearchView can therefore be looked up at run time.
         */
        String search_bar = "android:id/search_bar";
        String search_plate = "android:id/search_plate";
        String search_edit_frame = "android:id/search_edit_frame";
        String search_close_btn = "android:id/search_close_btn";
        String search_src_text = "android:id/search_src_text";
        String search_mag_icon = "android:id/search_mag_icon";
    }

    interface UpType {
        int setPrivate = 1;
        int setPublic = 2;
    }

    interface ScrollState {
        int SCROLL_STATE_IDLE = 0; // 屏幕静止
        int SCROLL_STATE_DRAGGING = 1; // 手指拖动屏幕时
        int SCROLL_STATE_SETTLING = 2; // 手指离开屏幕，惯性滚动
    }

    // 文件下载状态
    interface BtTaskState {
        // 等待下载中
        int STATUS_WAIT = 0;
        // 种子下载
        int STATUS_DOWN_BT_FILE = 1;
        // 下载中
        int STATUS_DOWNLOADING = 2;
        // 暂停
        int STATUS_PAUSE = 3;
        // 移动中
        int STATUS_MOVING = 4;
        // 下载失败
        int STATUS_FAIL = 5;
        // 下载成功
        int STATUS_SUCCESS = 6;
        // 状态异常
        int STATUS_ERROR = 7;
    }

    // 任务详细的下载状态
    interface BtTaskDetailState {
        // 正在连接
        int STATUS_CONNECTING = 0;
        // 下载中
        int STATUS_DOWNLOADING = 1;
        // 下载成功
        int STATUS_SUCCESS = 2;
        // 下载失败
        int STATUS_FAIL = 3;
        // 暂停
        int STATUS_PAUSE = 4;
        // 等待下载
        int STATUS_WAIT = 5;
    }

    /**
     * Exception codes 0 to 9 form a third numbering beside BtTaskState and BtTaskDetailState.
     * Those two give different values to states of the same name: STATUS_SUCCESS is 6 in
     * BtTaskState and 2 in BtTaskDetailState, and STATUS_WAIT is 0 and 5. A code means something
     * only within its own interface.
     */
    interface BtTaskException {

        // 未知(default)
        int EXCEPTION_NONE = 0;
        // 网络异常
        int EXCEPTION_NET = 1;
        // 下载种子失败
        int EXCEPTION_DOWN_TORRENT_FAIL = 2;
        // 目标空间不足
        int EXCEPTION_NO_SPACE = 3;
        // 未知异常
        int EXCEPTION_UNKNOWN = 4;
        // 移动文件失败
        int EXCEPTION_MOVE_FAIL = 5;
        // 不存在此链接,或是磁力链接已失效
        int EXCEPTION_PATH_ERROR = 6;

        // download_status 为 7 时，表示此bt文件没有版权
        int EXCEPTION_NO_COPYRIGHT = 7;

        // download_status 为 8 时，表示此bt文件找不到资源
        int EXCEPTION_NO_SOURCE = 8;
        // download_status 为 9 时，表示bt文件连接失败
        int EXCEPTION_CONNCTION_FAIL = 9;
    }


    interface BakDefault {
        /**
         * File.separator is not a compile-time constant, so WXJ is computed when BakDefault is
         * initialized. On Android the separator is "/", which makes the value "/cumebox": a
         * segment with its own leading slash, so appending it to a base directory needs no
         * separator in between.
         */
        String WXJ = File.separator + "cumebox";
        String DCIM = "DCIM";
        String Camera = "Camera";
        String Pictures = "Pictures";
        String Screenshots = "Screenshots";
    }

    interface BakName {
        /**
         * The .vcf extension matches MimeType.vcf ("text/x-vcard").
         */
        String Contact = "contacts.vcf";
    }

    interface BindDeviceResultType {
        /**
         * Each value equals its field name, so the same text works for comparing and for logging.
         */
        String APPLY_BIND_SUCCESS = "APPLY_BIND_SUCCESS";
        String BIND_OWNER_SUCCESS = "BIND_OWNER_SUCCESS";
    }

    interface DeviceNetWorkStatus {
        /**
         * Ordered from UNKNOWN (0) up to ONLINE (3), so an int left at its default reads as
         * UNKNOWN.
         */
        int UNKNOWN = 0;// 未知
        int CHECKING = 1;// 获取状态中
        int OFFLINE = 2;// 离线
        int ONLINE = 3;// 在线
    }


    /**
     * Values are listed out of numeric order, so finding a free code means checking the whole
     * interface. A new code should also stay clear of the 8000 block used by PICTURE_BASE, the
     * PICTURE_ codes and FAVORITE.
     */
    interface CFileType {
        int PICTURE = 0; // 图片
        int VIDEO = 1; // 视频
        int MUSIC = 2; // 音频
        int APK = 16;// 安装包
        int ZIP = 17;// 压缩包
        int PLUS_ALBUM = 36;// 加号相册
        int DOC = 3; // 文档
        int OTHER = 4; // 其他
        int DIR = 25;// 目录
        int FILEDIR = 23;//目录文件夹（排除其他文件 只有目录）
        /**
         * 8022 equals PICTURE_BASE (8000) plus ClassficationPhotoType.FAVORITE (22), the same
         * offset pattern as the PICTURE_ codes at the end of this interface.
         */
        int FAVORITE = 8022;// 收藏夹

        int ALL_TYPE = 9;// 我的存储（全部文件）
        int RECENT = 19;// 最近列表
        int CONTACT = 20;// 通讯录 （该文件夹内只有通讯录）
        int SAMBA_FILE = 26;// samba文件
        int SAFETYBOX_TYPE = 28;// 保险箱根目录
        int SAFETYBOX_TYPE_ADD = 29;// 保险箱添加

        int REPEAT_FILE = 30;//重复相册 （该文件夹内只有文件）


        int BITDISK = 31; //比特大米

        int REMOTER = 32; // 遥控器

        int PHONE_BAK = 33;//手机备份


        int FOLDER = 34;//文件夹



        int PLUS_SAFETY = 35;//加号保险箱
        int PLUS_SAFETY_MOVE = 37;//加号保险箱移动选择目录

        int TEMP_DIR = 40;//tmp文件夹(用于展示所有上传中，导出中的文件)


        int MIGRATION = 41;//迁移设备之间的模块

        int ADD_USER = 42;//添加使用者


        int HOME_ALBUM = 43;//家庭相册

        int CREATE_GROUP_FILE = 44;//准备创建家庭相册的照片

        int GROUP_FILE = 45;//家庭相册的照片


        int ADD_GROUP_FILE_FROM_BOX_FILE = 46;//从盒子导入家庭相册文件

        int ADD_GROUP_FILE_FROM_BOX_EXTERNAL = 47;//从盒子导入外接设备相册文件

        int HOME_ALBUM_ADD = 48;//家庭相册添加

        int EXTERNAL_LINK = 49;//从加号相册点击，外接设备界面（这个里面点击某一项选择文件夹）


        int EXTERNAL_LINK_FILE_ADD = 50;//从加号进去的外接设备，添加文件夹


        int VIDEO_SURVEILLANCE = 51;//云盘视频监控的文件

        int URL_TO_PDF = 52;//加号相册其他URL转PDF

        int MUSIC_LIST= 53;//音乐多选


        int SHARE = 27; // 文件分享

        int LABEL = 6;// 标签

        int PERSON = 10;

        int RB = 21;// 回收站


        int SDCARD = 5;// sd卡
        int USB = 11;// U盘

        int YP_SERVICE = 12;//云盘服务（公共）

        int YP_DEVICE_360 = 13;// 360云盘
        int YP_DOWNLOAD_TASK = 14;// 下载任务（公共）


        int MY_STORAGE = 15;///我的存储


        int YP_DEVICE_BAIDU = 18;// 百度云盘

        int WECHat = 24;// 微信

        int DOWNLOAD_PHONE = 22;// 电话迁移下载


        int BT = 24;

        int PUBLIC_FILE_BY_ACCESSID = 7;// 网盘通过权限分享查看
        int PUBLIC_FILE_FULL = 8;// 我的网盘客户端使用的分享协议

        int LOCAL_DOWNLOAD_PATH = 38;//本地下载目录

        int MOVE_COPY_FILE_ERROR = 39;//文件移动和拷贝的冲突标识

        // 照片分类
        int PICTURE_BASE = 8000; //相对PICTURE特殊类型的时候偏移(分类里不需要)
        /**
         * Each value is PICTURE_BASE plus the matching ClassficationPhotoType code: PERSON 10
         * gives 8010, BAD 20 gives 8020 and REPEAT 21 gives 8021. javac folds these sums, so the
         * fields remain compile-time constants.
         */
        int PICTURE_PERSON = PICTURE_BASE + 10;
        int PICTURE_GROUP_PHOTO = PICTURE_BASE + 11;
        int PICTURE_SCENERY = PICTURE_BASE + 12;
        int PICTURE_FOOD = PICTURE_BASE + 13;
        int PICTURE_SELFPIC = PICTURE_BASE + 14;
        int PICTURE_BAD = PICTURE_BASE + 20;// 不良文件
        int PICTURE_REPEAT = PICTURE_BASE + 21;// 重复文件

    }

    interface MoveEventDiskStatus {
        /**
         * NULL (-1) sits outside the 1–15 range of the copy and move operations, so it equals none
         * of them.
         */
        int NULL = -1;
        int COPY_FROM_SAMBA = 1;// 文件拷贝（samba->用户）
        int COPY_FROM_UDISK = 2;//文件拷贝（U盘->用户）
        int COPY_FROM_SHARE = 3;//文件拷贝（共享盘->用户）
        int COPY_FILE_TO_USER = 4;//文件拷贝（用户->用户）
        int COPY_FILE_TO_GROUP = 5;//文件拷贝（用户->群共享）

        int COPY_FILE_TO_EXTERNAL = 6;// 文件拷贝（用户->U盘）

        int MOVE_FILE_TO_USER = 7;//文件移动（用户->用户）
        int MOVE_FILE_TO_GROUP = 8;//文件移动（用户->群共享）

        int COPY_GROUP_FILE_TO_USER = 9;//文件复制（群共享->用户）
        int COPY_GROUP_FILE_TO_EXTERNAL = 10;// 文件拷贝（群共享->U盘）
        int COPY_EXTERNAL_FILE_TO_GROUP = 11;// 文件拷贝（U盘->群共享）
        int COPY_SAMBA_FILE_TO_GROUP = 12;// 文件拷贝（Samba->群共享）
        int MOVE_GROUP_FILE_TO_GROUP = 13;// 文件移动（群共享->群共享）
        int COPY_GROUP_FILE_TO_GROUP = 14;// 文件拷贝（群共享->群共享）

        int PLUS_UPLOAD_TO_GROUP = 15;// 加号相册上载到群共享
    }


    /**
     * Unlike most of the file, these fields are not compile-time constants. Each one calls
     * MethodUtils.getString when ClassName is initialized, which happens on the first read of any
     * of its fields, and then keeps that result. If the lookup throws during that initialization,
     * Java reports it as an ExceptionInInitializerError, and later reads fail with
     * NoClassDefFoundError.
     */
    interface ClassName {

        // 分类页
        String PHOTO = MethodUtils.getString(R.string.string_photo);
        String VIDEO = MethodUtils.getString(R.string.string_video);
        String MUSIC = MethodUtils.getString(R.string.string_music);
        String DOC = MethodUtils.getString(R.string.string_document);

        String OTHER = MethodUtils.getString(R.string.string_other);

        String FAVORITE = MethodUtils.getString(R.string.string_favorite);

        String SAFETYBOX = MethodUtils.getString(R.string.SB_page);


        // 分类页
        String SAFETYBOX_ADD = MethodUtils.getString(R.string.SB_page_add);


    }

    /**
     * Resolved the same way as ClassName, once, on the first access; several resource ids are the
     * same ones ClassName reads, but each interface makes its own call. The field names mirror
     * ClassficationServerName, so a shown name and its fixed literal can be paired by field, but
     * SAFETYBOX_TYPE and SAFETYBOX_TYPE_ADD have no counterpart there.
     */
    interface ClassficationShowName {

        // 分类页
        String person = MethodUtils.getString(R.string.string_person);
        String group = MethodUtils.getString(R.string.string_group_photo);
        String scenery = MethodUtils.getString(R.string.string_scenery);

        // 照片分类
        String label = MethodUtils.getString(R.string.string_tag);

        String public_file = MethodUtils.getString(R.string.string_share);

        String favorite = MethodUtils.getString(R.string.string_collect);

        String sdcard = MethodUtils.getString(R.string.string_sd);
        String usb = MethodUtils.getString(R.string.string_usb);

        String photo = MethodUtils.getString(R.string.string_photo);
        String video = MethodUtils.getString(R.string.string_video);
        String music = MethodUtils.getString(R.string.string_music);
        String doc = MethodUtils.getString(R.string.string_document);
        String other = MethodUtils.getString(R.string.string_other);
        String dir = MethodUtils.getString(R.string.string_directory);
        String file = MethodUtils.getString(R.string.string_file);


        String my_storage = MethodUtils.getString(R.string._wxj_default_storage);//私有存储

        String yp$360 = MethodUtils.getString(R.string._yunpan_name_qihu360);
        String yp$baidu = MethodUtils.getString(R.string._yunpan_name_baidu);

//*****************************************************************************************************************
        ///加号保险箱分类下的类型
        String apk = MethodUtils.getString(R.string.string_apk);
        String zip = MethodUtils.getString(R.string.string_zip);
        String wechat = MethodUtils.getString(R.string.string_zip);


        // 全部文件
        String ALL_TYPE = MethodUtils.getString(R.string.all);

        String RECENT = MethodUtils.getString(R.string.string_recent);

        String CONTACT = MethodUtils.getString(R.string.string_address);
        //添加文件

        String SAFETYBOX_TYPE = MethodUtils.getString(R.string.SB_page);
        String SAFETYBOX_TYPE_ADD = MethodUtils.getString(R.string.SB_page_add);


    }

    /**
     * Fixed literals that never pass through resources, so unlike ClassficationShowName they stay
     * the same whatever language resources are selected. Compare them only with each other, not
     * with the shown names.
     */
    interface ClassficationServerName {

        // 分类页
        String person = "人物";
        String group = "合影";
        String scenery = "景物";
        String label = "标签";
        String public_file = "分享";
        String favorite = "收藏";
        String sdcard = "SD卡";
        String usb = "USB存储";
        String photo = "图片";
        String video = "视频";
        String music = "音乐";
        String doc = "文档";
        String other = "其他";
        String dir = "目录";
        String file = "文件";


        String my_storage = "我的存储";//私有存储

        String yp$360 = "360云盘";
        String yp$baidu = "百度网盘";

//*****************************************************************************************************************
        ///加号保险箱分类下的类型
        String apk = "安装包";
        String zip = "压缩包";
        String wechat = "微信";


        // 全部文件
        String ALL_TYPE = "全部";

        String RECENT = "最近";

        String CONTACT = "通讯录";


    }


    interface ClassficationPhotoType {
        // 分类页
        // 照片分类
        int PERSON = 10;
        int GROUP_PHOTO = 11;
        int SCENERY = 12;
        int FOOD = 13;
        int SELFPIC = 14;
        int FAVORITE = 22;
        int BAD = 20;// 不良文件
        int REPEAT = 21;// 重复文件
    }


    /**
     * A numbering separate from ClassficationPhotoType: SCENERY is 1 here but 12 there, and
     * GROUP_PHOTO is 2 here but 11 there.
     */
    interface GetPicForType {
        int SCENERY = 1;// 景色
        int GROUP_PHOTO = 2;// 合影
        int FOOD = 3;// 美食
    }

    /**
     * BAD and REPEAT are 1 and 2 here, against 20 and 21 in ClassficationPhotoType.
     */
    interface GetPicBadandRepeat {
        int BAD = 1;// 不良照片
        int REPEAT = 2;// 重复照片
    }


    /**
     * Names allow from 1 to 20 characters and passwords from 6 to 20, so both ranges share an
     * upper limit of 20.
     */
    interface LengthLimit {
        //限制昵称字符长度（中英文符号都算）
        int NAME_MIN = 1;
        int NAME_MAX = 20;

        //限制密码长度
        int PWD_MIN = 6;
        int PWD_MAX = 20;


    }


    /**
     * Codes 1 and 2 differ from the CFileType codes for the same two services (13 and 18), so the
     * two kinds of value can't be swapped.
     */
    interface YPType {
        int qihu360 = 1;
        int baidu = 2;
    }

    interface WiFiSecurity {
        /**
         * Starts at 1, so 0 matches no security type.
         */
        int SECURITY_NONE = 1;
        int SECURITY_WEP = 2;
        int SECURITY_WPA_WPA2_PSK = 3;
        int SECURITY_EAP = 4;
    }

    /**
     * Codes run from 1 to 13 with none skipped or repeated, so each push type maps to exactly one
     * value.
     */
    interface PushMsgType {
        // 云盘任务获取认证更新
        int ypTask = 1;
        int bindDevice = 2;
        int unBindUser = 3;
        int userActiveEvit = 4;
        // 推送切换管理员
        int becomeOwner = 5;
        // 推送目录分享
        int shareFile = 6;
        // 设备授密
        int backServer = 7;
        // 推送消息中心
        int messageCenter = 8;
        // 挖矿授权
        int minerAuth = 9;
        // 重复文件删除
        int repeatFile = 10;
        // 异地登陆
        int heterodoxlogin = 11;
        // 新手免费套餐
        int freeTaoCan = 12;
        // 证书恢复
        int certificateRecovery = 13;
    }

    interface Dtype {
        int Android = 1;
        int IOS = 2;
        int Windows = 3;
        int Mac = 4;
        int HyYunGuanPad = 5;
    }


    interface StartAppOpenPage {
        /**
         * NULL (-1) means no page to open and stays apart from the page codes 1 and 2.
         */
        int NULL = -1;
        int BBS = 1;
        int EXLINK = 2;
    }


    interface MovePhotoDefaultPersonId {

        /**
         * OTHER is the string "-1", not an int, so it is compared as text rather than as the
         * number -1.
         */
        String OTHER = "-1";
    }
}
