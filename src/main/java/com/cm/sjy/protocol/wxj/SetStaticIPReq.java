package com.cm.sjy.protocol.wxj;

/**
 * 设置设备网络: a static address (ip, mask, gateway, two DNS servers) or, with isDhcp, the address
 * the network gives.
 */
public class SetStaticIPReq {
    private String ip;
    private String netmask;
    private String gateway;
    private String dns1;
    private String dns2;
    private boolean isDhcp;

    public SetStaticIPReq(String ip, String netmask, String gateway, String dns1, String dns2, boolean isDhcp) {
        this.ip = ip;
        this.netmask = netmask;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
        this.isDhcp = isDhcp;
    }

    public SetStaticIPReq(boolean isDhcp) {
        this.isDhcp = isDhcp;
    }
}
