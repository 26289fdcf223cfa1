/*
 * Request for leaving an account, carrying one flag fixed at construction.
 */
package com.cm.sjy.protocol.wxj;

public class UserActiviExitReq {

    public boolean isDelData; //  true 退出账号并删除数据  false 只退出账号
    public UserActiviExitReq(boolean isDelData) {
        this.isDelData = isDelData;
    }

}
