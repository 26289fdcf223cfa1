/*
 * Serializable record of one external link with its extraction code, URL, owner and creation time;
 * it starts accessible, with zero visit counts.
 */
package com.cm.sjy.ui.exlink.model;

import java.io.Serializable;

public class CMExLink implements Serializable {


    public int id;
    public String  name;
    public String  extracode;
    public String  exterurl;
    public String  owner;

    public long createTime;
    public boolean exLink_access=true;
    public int userVisitTime=0;
    public int resVisitTime=0;
    //这个是向 设备者 请求的时候给的 accessid
    public String shareId;


}
