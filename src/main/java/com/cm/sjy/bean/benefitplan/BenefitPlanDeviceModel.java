/*
 * Carries a device's name, serial number and header image id, and resolves the image id lazily
 * from the serial number.
 */
package com.cm.sjy.bean.benefitplan;

import com.cm.sjy.utils.CMDeviceUtils;

import java.io.Serializable;

/**
 * 分红计划的设备基本信息
 */

public class BenefitPlanDeviceModel implements Serializable{
    private String device_name;
    private String serial_number;
    private int device_header;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    @Override
    public String toString() {
        return "BenefitPlanDeviceModel{" +
                "device_name='" + device_name + '\'' +
                ", serial_number='" + serial_number + '\'' +
                ", device_header='" + device_header + '\'' +
                '}';
    }

    public int getDevice_header() {
        // A value of 0 means unresolved: the first read looks up the drawable id through
        // CMDeviceUtils by serial number and caches it, and if the lookup also yields 0 it repeats
        // on every call. toString reads the field directly, so it shows 0 until this getter has
        // run.
        if(device_header == 0){
            device_header = CMDeviceUtils.getDeviceInfoSN(getSerial_number()).drawableId;
        }
        return device_header;
    }

    public void setDevice_header(int device_header) {
        this.device_header = device_header;
    }
}
