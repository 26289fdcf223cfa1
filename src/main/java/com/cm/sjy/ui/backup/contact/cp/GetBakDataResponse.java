/*
 * Holds the total number of backups and one page of backup records, all read through getters only.
 * bakList starts as an empty list, so a reply that fills in no records still gives callers a list
 * to iterate.
 */
package com.cm.sjy.ui.backup.contact.cp;

import java.util.ArrayList;
import java.util.List;

/**
 * getBakData 的返回:备份总数和本页的备份记录
 */
public class GetBakDataResponse {

    /**
     * Total across all pages, so it can be larger than bakList.size() when the backups span
     * several pages.
     */
    private int bakNum;
    private List<BakListEntity> bakList = new ArrayList<>();

    public int getBakNum() {
        return bakNum;
    }

    public List<BakListEntity> getBakList() {
        return bakList;
    }

    /**
     * One backup record: the vcf file on the device, the address to download it over the LAN, when
     * it was made and how many contacts it holds.
     */
    public static class BakListEntity {
        private int id;
        private String fileName;//备份文件(vcf)名称
        private String filePath;//备份文件在设备上的路径
        private String url;//局域网下载地址
        private long createTime;
        private int bakdata_num;//本次备份的联系人个数

        public int getId() {
            return id;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getUrl() {
            return url;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getBakdata_num() {
            return bakdata_num;
        }
    }
}
