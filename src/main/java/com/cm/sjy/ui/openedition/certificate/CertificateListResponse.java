package com.cm.sjy.ui.openedition.certificate;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of openpackage/license/list: the licences of the user's devices.
 */
public class CertificateListResponse {
    private List<CertificateBean> list;

    /**
     * Never null, so an answer without a list reads as an empty page.
     */
    public List<CertificateBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static class CertificateBean {
        private String deviceId;
        private String deviceName;
        private String serialNumber;
        private String license;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getLicense() {
            return license;
        }

        public void setLicense(String license) {
            this.license = license;
        }
    }
}
