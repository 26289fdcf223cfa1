/*
 * Holds integer result codes as interface constants, split into nested groups for general request
 * outcomes, server responses, device status, Bluetooth setup, cloud-drive replies and wallet
 * replies. Every field is implicitly public static final, with or without modifiers, so each is a
 * compile-time constant usable in switch labels. Several values repeat across groups, such as
 * 2013, 2014 and 2015 in DeviceStatusCode and BleResponseCode, and 212 in ServerResponseCode and
 * WalletCode, so a code only has a meaning together with the group it is checked against.
 */
package com.cm.sjy.http;

public interface ExceptionCom {
    /**
     * 成功
     */
    public static final int EXCEPTION_SUCCESS = 1;

    /**
     * 刷新token
     */
    public static final int EXCEPTION_USER_LACK = 20000;

    /**
     * These seven-digit codes, 9000001 for NO_FILE_IN_LOCAL and 9000002 for PHONE_STORAGE_FULL,
     * lie far from every other range here, so they cannot collide with server or device codes.
     */
    public static final int PHONE_STORAGE_FULL = 9000002;
    public static final int NO_FILE_IN_LOCAL = 9000001;

    // 请求出现错误
    public static final int EXCEPTION_SUPER = 1000;
    // 空指针
    public static final int EXCEPTION_SUPER_NULLPOINTER = EXCEPTION_SUPER + 1;
    // json错误
    public static final int EXCEPTION_SUPER_JSON = EXCEPTION_SUPER + 2;
    // 输入输出错误
    public static final int EXCEPTION_SUPER_IO = EXCEPTION_SUPER + 3;
    /**
     * Worked values of the EXCEPTION_SUPER offsets: NULLPOINTER is 1001, JSON 1002, IO 1003 and
     * this one 1004.
     */
    public static final int EXCEPTION_SUPER_ClientProtocolException = EXCEPTION_SUPER + 4;

    /**
     * Lacks modifiers but is still public static final; it evaluates to 1005, the last
     * EXCEPTION_SUPER offset.
     */
    int EXCEPTION_SUPER_NODATA = EXCEPTION_SUPER + 5;


    /**
     * * 服务器异常:
     */
    public interface ServerResponseCode {
        /**
         * Nested constants are reached as ExceptionCom.ServerResponseCode.NAME; the five-digit
         * values in this group are only 20014 and 20403.
         */
        public static final int CMP_NO_P2P_PERMISSION = 20014;//解绑或恢复出厂设置后，token没更新。
        public static final int DEVICE_LOCAL_LOGIN_TOKEN_TIME_OUT = 20403;//本地登录sntoken过期

        public static final int CAPTCHA_90S_LIMIT = 5012;//验证码发送太过频繁，请稍后再试

        /**
         * At -10000 this lies far below the -1000 to -1029 account range, so it cannot clash with
         * those codes.
         */
        int CUSTOM_SERVER_EXCEPTION = -10000;//此code值是日志手动添加的


        /**
         * 服务更新
         */
        public static final int SERVICE_IS_UPDATE = 2140;
        /**
         * 服务更新
         */
        public static final int SERVICE_UPDATE = 1901;
        /**
         * 新用户为绑定手机号
         */
        public static final int NEW_USER_NO_BIND_PHONE = -1002;
        /**
         * 微信和设备同时在线
         */
        public static final int OTHER_DEVICE_LOGIN = -1001;
        /**
         * 需要登录
         */
        public static final int REQUIRE_LOGIN = -1000;
        /**
         * 假如未注册的用户登录微信绑定失败，则会在说发现此错误码因为绑定手机号不存在
         */
        public static final int ACCOUNT_NO_EXIST = -1009;
        /**
         * 登陆密码错误
         */
        public static final int ERROR_PWD = -1005;
        /**
         * Negative codes taken in this group are -1000 to -1002, -1005 to -1019 and -1029; -1003,
         * -1004 and -1020 to -1028 are still free here.
         */
        public static final int CODE_IS_ERROR = -1006;
        public static final int WX_BIND_OTHER_PHONE = -1008;
        public static final int BIND_WX_PLEASE_UNBIND = -1010;
        public static final int NO_BIND_WX_PLEASE_BIND = -1011;
        public static final int QR_CODE_INVALID = -1007;
        public static final int QR_IS_USED = -1012;
        public static final int BIND_WX_FAIL = -1015;
        /**
         * The bind pair is declared as -1017 then -1016, and the unbind pair below as -1019 then
         * -1018, so declaration order is not numeric order.
         */
        public static final int HAS_BIND_EMAIL = -1017;
        public static final int HAS_BIND_PHONE = -1016;
        public static final int TIME_OUT = -1013;
        public static final int PHONE_NO_EXIST = -1014;
        public static final int HAS_UNBIND_EMAIL = -1019;
        public static final int HAS_UNBIND_PHONE = -1018;

        public static final int OLD_WXUSER_NO_BIND_PHONE = -1029;

        /**
         * The 5xxx values in this group are 5001, 5002, 5003, 5006, 5007, 5012, 5013 and 5014; a
         * new 5xxx code must avoid all of them.
         */
        public static final int SERVER_NO_CACHE_FILE = 5001;
        public static final int IMAGE_CODE_ERROR = 5006;
        public static final int IMAGE_CODE_OFTEN = 5007;

        public static final int SEND_CODE_FAIL = 5002;
        public static final int SEND_CODE_OFTEN = 5003;
        public static final int NO_USER = 3002;
        /**
         * Declared without modifiers, yet public static final like its neighbours, as is
         * DEVICE_NOT_BIND below.
         */
        int USER_FORBIDDEN = 5013;

        int DEVICE_NOT_BIND = 5014;

        /**
         * 钱包绑定已报存在
         */
        public static final int WALLET_BIND_IS_EXIST = 210;
        /**
         * 钱包提币数量不足
         */
        public static final int WALLET_BIND_IS_MORE = 209;
        /**
         * Wallet-side codes in this group are 208, 209, 210 and 212, which fill the gap that
         * WalletCode leaves between 207 and 211.
         */
        public static final int QUERY_FAIL = 208;
        /**
         * 粉圈wallet address过期，需要刷新地址
         */
        int WALLET_INVAILD = 212;

        /**
         * 设备休眠
         */
        int DEVICE_IS_SLEEP = 2150;
        /**
         * 设备迁移数据
         */
        int DEVICE_IS_MIGRATION_DATA = 2141;
        /**
         * 网盘升级
         */
        int CUMEBOX_IS_UPDATE = 2101;

    }

    /**
     * 设备异常
     */
    public interface DeviceStatusCode {
        /**
         * Besides STORAGE_NOT_IN at 20203, this is the only five-digit value in DeviceStatusCode;
         * every other code here has four digits.
         */
        int DIS_EXTANET_ACCESS_IS_OPEN = 20102;

        /**
         * 体验版释放设备-等待超时
         */
        int EXPERIENCE_RELEASE_DEVICE_TIME_OUT = 2100;
        /**
         * 掉线
         */
        public static final int DEVICE_OFFLINE = 1007;
        /**
         * 接口校验失败
         */
        public static final int FAILED_INTERFACE_VERIFICATION = 1008;
        /**
         * 服务器异常
         */
        public static final int SERVER_EXCEPTION = 1010;
        /**
         * 为连接设备
         */
        public static final int NO_CONNECT_DEVICE = 1002;
        /**
         * 此用户与设备没有访问权限
         */
        public static final int NO_ACCESS_DEVICE = 2001;
        /**
         * 此用户没有访问权限
         */
        public static final int NO_ACCESS_OPERATION = 2002;
        /**
         * 无文件
         */
        public static final int NO_FILE = 2003;
        /**
         * 重复的文件名称
         */
        public static final int REPEAT_FILE_NAME = 2004;
        /**
         * 已备份
         */
        public static final int HAVE_BACK_UP_DEVICE = 2005;
        /**
         * 备份空间不足
         */
        public static final int INSUFFICIENT_BACKUP_SPACE = 2006;
        /**
         * 文件名长度超出限制
         */
        public static final int FILE_LENGTH_EXCEEDED_LIMIT = 2007;
        /**
         * 文件夹名称长度超出限制
         */
        public static final int FILE_SIZE_EXCEEDED_LIMIT = 2008;
        /**
         * 无Samba或没有权限
         */
        public static final int NO_SAMBA_OR_NO_PERMISSION = 6002;
        /**
         * 没有权限
         */
        public static final int NO_PERMISSION = 7004;

        /**
         * Named in lower case, unlike its neighbours, so it must be referred to exactly as
         * dir_no_empty.
         */
        public static final int dir_no_empty = 2031;
        /**
         * 额外磁盘挂载失败
         */
        public static final int DISK_MOUNT_FAILED = 2108;
        /**
         * 磁盘格式化中
         */
        public static final int DISK_IS_FORMATING = 2113;

        /**
         * 云盘用户权限管理错误，没有外部访问权限
         */
        public static final int USER_NO_OUT_PERMISSION = 2102;
        /**
         * 操作码错误
         */
        public static final int OPERATE_CODE_WRONG = 2013;
        /**
         * 存储用户已满
         */
        public static final int STORAGE_FULL = 2014;
        /**
         * 合并人1fida数据异常
         */
        public static final int MERGE_PERSON_FAILURE = 2015;
        /**
         * Codes 2013 to 2018 form a run here; 2013, 2014 and 2015 also appear in BleResponseCode,
         * so callers must check against the right interface.
         */
        public static final int DEVICE_HAS_CLEAR_OPERATE_CODE = 2016;
        public static final int CLEAR_CODE_TIME_OUT = 2017;
        public static final int FIRST_DISK_MOUNT_FAILED = 2017;
        /**
         * 无额外磁盘
         */
        public static final int NO_EXTERAL_OR_NO_PERMISSION = 2018;

        /**
         * 磁盘
         */
        int STORAGE_NOT_IN = 20203;

        /**
         * 此用户没有操作权限
         */
        public static final int NO_OPER_PERMISSION = 2201;

        /**
         * 未知错误
         */
        int UNKONW_ERROR = 2121;
        /**
         * Codes 2121 through 2138 are consecutive, from UNKONW_ERROR at 2121 to
         * REST_SAFETYBOX_CODE_NET_ERROR at 2138; 2139 is not taken by any group in this file,
         * while 2140 and 2141 belong to ServerResponseCode.
         */
        int SAVEPATH_ERROR = 2122;
        int SAVEPATH_NO_EXISTS = 2123;
        int RESOURCES_ERROR = 2124;
        int FORMAT_NO_SUPPORT = 2125;
        int TASK_IS_EXISTS = 2126;
        int TASK_IS_FULL = 2127;
        int TASK_NO_EXISTS = 2128;
        int TASK_STATE_ERROR = 2129;
        int DOWN_ID_IS_NULL = 2130;
        int OTHER_USER_RESOURCES_IS_ADD = 2131;
        int ADD_PARAMS_ERROR = 2132;
        int DOWNLOAD_MANAGER_IS_BUSY = 2133;
        int DOWNLOAD_MANAGER_STARTING = 2134;
        int FILE_IS_MOVE_NO_OPER = 2135;
        int TASK_IS_COMPLETE_NO_OPER = 2136;

        /**
         * These two extend the consecutive run with 2137 and 2138.
         */
        int REST_SAFETYBOX_CODE_TIME_OUT = 2137;
        int REST_SAFETYBOX_CODE_NET_ERROR = 2138;
    }

    /**
     * 蓝牙的错误反馈
     */
    public interface BleResponseCode {
        /**
         * WiFi打开失败
         */
        public static final int BLE_WIFI_OPEN_FAILED = 2010;
        /**
         * 密码错误
         */
        public static final int BLE_WIFI_PWD_ERROR = 2011;
        /**
         * 此wifi名称未找到(似乎隐藏了)
         */
        public static final int BLE_WIFI_SSID_ERROR = 2012;
        /**
         * 有线设备设置有WiFi
         */
        public static final int BLE_HAS_WIFI = 2014;
        /**
         * 已插网线
         */
        public static final int CONNECTING_ETH = 2015;
        /**
         * 微信配网状态
         */
        public static final int BLE_AIRKISS = 2013;

        /**
         * 此设备已绑定，请拔电源重新绑定
         */
        public static final int IS_DEVICE_USE = 4008;

        /**
         * 有线绑定已被激活.
         */
        public static final int WAN_IS_DEVICE_OWNER = 4003;


        /**
         * 无线绑定已被激活
         */
        public static final int IS_DEVICE_OWNER = 2118;

    }

    /**
     * Cloud-drive codes are 2021, 2027, 2029 and 2099, and none of them appears in any other group
     * here.
     */
    public interface YunpanResponseCode {
        /**
         * 需要不断去反复获取token
         */
        public static final int logout = 2027;
        public static final int getTokenFailure = 2021;
        public static final int unknow = 2099;
        public static final int not_request_very = 2029;
    }

    /**
     * 钱包response_code
     */
    public interface WalletCode {
        /**
         * 提币序列已存在
         */
        int pickUpNoSuccess = 206;
        /**
         * 提币中
         */
        int pickUpIng = 213;
        /**
         * 提币异常
         */
        int pickUpFail = 211;
        /**
         * 激活钱包异常
         */
        int activateFail = 203;
        /**
         * 新用户，需要走第三方。
         */
        int newUserNeedThird = 205;
        /**
         * 交易流水查询失败
         */
        int visitLsitFail = 201;
        /**
         * 缺少钱包地址
         */
        int lackWalletAddress = 202;
        /**
         * 交易失败
         */
        int dealFail = 207;
        /**
         * CMC用户不存在
         */
        int userNoFound = 204;
        /**
         * WalletCode holds 201 to 207 and 211 to 213, with 299 standing apart from that run; 212
         * repeats ServerResponseCode.WALLET_INVAILD.
         */
        int normalCode = 299;
        /**
         * 钱包地址错误
         */
        int walletAddressInvaild = 212;
    }
}
