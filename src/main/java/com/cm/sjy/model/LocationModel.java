/*
 * Serializable snapshot of a device's location: latitude, longitude, address text, city name, city
 * id and device id. The fields are public, and the getters and setters read and write those same
 * fields. They start as 0 or empty strings, so a new instance holds no null until a setter stores
 * one.
 */
package com.cm.sjy.model;

import java.io.Serializable;

/**
 * 定位信息
 */
public class LocationModel implements Serializable {
    /**
     * A fixed value, so Java serialization does not derive one from the class shape, and
     * compatible field changes do not stop older stored instances from being read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 纬度
     */
    public double Latitude = 0;
    /**
     * 经度
     */
    public double Longitude = 0;

    /**
     * 地址信息
     */
    public String Address = "";

    public String CityName = "";
    /**
     * 城市ID
     */
    public String LocalCityID = "";

    public String DeviceId = "";

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getLocalCityID() {
        return LocalCityID;
    }

    public void setLocalCityID(String localCityID) {
        LocalCityID = localCityID;
    }

}
