/*
 * Holds one latitude and longitude pair as doubles; the no-argument constructor leaves both at 0.
 */
package com.cm.sjy.bean;

/**
 * 经纬度坐标
 */
public class Point {
    private double lat;
    private double lng;

    public Point() {
    }

    public Point(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
