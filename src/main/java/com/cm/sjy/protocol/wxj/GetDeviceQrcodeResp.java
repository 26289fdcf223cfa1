/*
 * Serializable response carrying a QR code URL and a user name in public fields.
 */
package com.cm.sjy.protocol.wxj;

import java.io.Serializable;

/**
 * 绑定设备二维码
 */

public class GetDeviceQrcodeResp implements Serializable{

    private static final long serialVersionUID = 5757546870811474235L;
    public String qrcodeUrl;
    public String userName;

}
