/*
 * Request to rename a disk. It holds the new alias and the disk serial number, set either through
 * the two-argument constructor or, after the empty constructor, through setters.
 */
package com.cm.sjy.protocol.wxj;

//盘修改名字
public class EditDiskNameReq {
    private String alias;//修改名字
    private String diskSN;//盘序列号

    public EditDiskNameReq() {
    }

    public EditDiskNameReq(String alias, String diskSN) {
        this.alias = alias;
        this.diskSN = diskSN;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDiskSN() {
        return diskSN;
    }

    public void setDiskSN(String diskSN) {
        this.diskSN = diskSN;
    }
}
