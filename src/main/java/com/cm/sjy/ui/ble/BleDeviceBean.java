/*
 * Serializable holder that pairs a BluetoothDevice with its ParsedAd and an isMebind flag. It only
 * stores these values, returns them through getters and setters, and prints them in toString.
 */
package com.cm.sjy.ui.ble;

import android.bluetooth.BluetoothDevice;

import com.cm.sjy.bean.ParsedAd;

import java.io.Serializable;

//AD广播内包
public class BleDeviceBean implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances still be read after the class is
     * recompiled, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 8265596866856590202L;
    private BluetoothDevice device;
    private ParsedAd parsedAd;
    /**
     * Starts false with either constructor; only setMebind changes it.
     */
    private boolean isMebind = false;

    public BleDeviceBean() {

    }

    public BleDeviceBean(BluetoothDevice device, ParsedAd parsedAd) {
        this.device = device;
        this.parsedAd = parsedAd;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public ParsedAd getParsedAd() {
        return parsedAd;
    }

    public void setParsedAd(ParsedAd parsedAd) {
        this.parsedAd = parsedAd;
    }

    public boolean isMebind() {
        return isMebind;
    }

    public void setMebind(boolean mebind) {
        isMebind = mebind;
    }

    @Override
    public String toString() {
        return "BleDeviceBean{" +
                "device=" + device +
                ", parsedAd=" + parsedAd +
                ", isMebind=" + isMebind +
                '}';
    }
}
