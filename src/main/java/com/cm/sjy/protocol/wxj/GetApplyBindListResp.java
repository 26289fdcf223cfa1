/*
 * Response holding a list of bind applications; each entry gives the applicant, the request time,
 * the device owner and device details in public fields.
 */
package com.cm.sjy.protocol.wxj;

import java.util.List;

/**
* 绑定申请单列表
*/

public class GetApplyBindListResp {
    public List<ApplyEntity> list;


    public static class ApplyEntity {
        public String accessId;

        public long reqDate;// 申请时间
        public String applyUserName;// 申请人名称
        public String applyHeadImg;// 申请人头像
        public String  deviceOwnerName; //设备所有者
        public String deviceId; //设备所有者ID
        public String appCode; // 上传app code
        public String deviceSN;// 设备编号

        /**
         * Two entries are equal when both reqDate and accessId match, and two null accessIds count
         * as equal. Every other field is ignored, so entries that differ only by name or device
         * still compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ApplyEntity that = (ApplyEntity) o;

            if (reqDate != that.reqDate) return false;
            return accessId != null ? accessId.equals(that.accessId) : that.accessId == null;

        }

        @Override
        public int hashCode() {
            int result = accessId != null ? accessId.hashCode() : 0;
            // Folds the 64-bit reqDate into 32 bits by XOR of its high and low halves, and uses
            // only the fields that equals compares.
            result = 31 * result + (int) (reqDate ^ (reqDate >>> 32));
            return result;
        }
    }
}
