package com.cm.sjy.config;

/**
 * 钱包创建结果页
 */
public interface WalletType {
    //SDK统一开头值
    //sdk初始化
    int SDK_INIT = 100 + 1;

    /**
     * 信托银行创建钱包
     */
    int SDK_TRUST = 100 + 2;

    /**
     * 石刻账户信息（转账信息）
     */
    int SDK_TRANSFER = 100 + 4;

    /**
     * 获取币种及余额
     */
    int SDK_BALANCE = 100 + 3;

    /**
     * BTR系统信息接口,获得矿工费
     */
    int SDK_FEE = 100 + 7;

    /**
     * 转账记录
     */
    int SDK_RECORD = 100 + 5;

    /**
     * 转账记录返回code
     */
    int SDK_RECORD_BACK = 100 + 8;

    /**
     * 系统信息接口
     */
    int SDK_SYSTEM = 100 + 6;

    //----------------------------------Sdk

    /**
     * 请点击下面创建您的BTR资产钱包
     */
    int CREATE = 0;

    /**
     * 您的钱包已生成,请务必保存好您的备份文件
     */
    int CREATE_SUCCESS = 1;

    /**
     * 请选择CME固定计划收益
     */
    int PLAN = 2;

    /**
     * 选择固定计划收益,
     * sdk中存放key
     */
    String balance = "balance";

    /**
     * 钱包转账
     */
    int ME = 3;

    /**
     * 点击我的,进行的跳
     */
    int RECORD = 4;

    /**
     * 记录到转账
     */
    int TRANSFER = 5;

    /**
     * 成功到转账记录
     */
    int TRANSFER_SUCCESS = 6;

    /**
     * 转账失败返回发起转账
     */
    int TRANSFER_FAILED = 7;

    /**
     * 点击我的,进行的跳转-替换RECORD
     */
    int DETAIL = 8;

    /**
     * 请选择要恢复的资产
     */
    int SELECT = 9;

    /**
     * 请选择恢复的方式
     */
    int SELECT_IMPORT_TYPE = 10;

    /**
     * 确认地址信息
     */
    int CHECK_ADDRESS =11;

    //------------------其它类型

    /**
     * 文件名后缀
     */
    String strWalletSuffix = ".btr";

    /**
     * 钱包名称
     */
    String name = "name";

    /**
     * 钱包地址
     */
    String walletAddr = "walletAddr";

    /**
     * 公钥
     */
    String publickey = "publicKey";

    /**
     * 私钥
     */
    String privatekey = "privateKey";

    /**
     * 存储文件头部
     */
    String strWalletPre = "CMBTR://";

    /**
     * 文件加密key
     */
    String enFileKey = "FILE_KEY_PLACEHOLDER";

}
