/*
 * Converts map coordinates between the three systems named in the comments below. wgs_gcj_encrypts
 * and transform add the same offset: two fixed series evaluated at the point's distance from
 * longitude 105 and latitude 35, turned into degrees with ellipsoid radius a and eccentricity
 * squared ee. That offset is skipped for points outside a fixed box. google_bd_encrypt and
 * bd_google_encrypt move between the other two systems by a small tweak of radius and angle plus
 * constant shifts, applied in opposite order.
 */
package com.cm.sjy.utils;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import com.cm.sjy.bean.Point;

public class CMCoordinateConversionUtils {
    private static final double pi = 3.14159265358979324;
    /**
     * Scaled pi, used only by the two conversions that tweak radius and angle.
     */
    private static final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;


    // 火星转百度
    public static Point google_bd_encrypt(double lat, double lng) {
        Point point = new Point();
        double x = lng;
        double y = lat;
        // Treats (lng, lat) as a plane point, grows its radius by 0.00002*sin(lat*x_pi) and turns
        // its angle by 0.000003*cos(lng*x_pi), then shifts by 0.0065 in lng and 0.006 in lat.
        double z = sqrt(x * x + y * y) + 0.00002 * sin(y * x_pi);
        double theta = atan2(y, x) + 0.000003 * cos(x * x_pi);
        double bd_lng = z * cos(theta) + 0.0065;
        double bd_lat = z * sin(theta) + 0.006;
        point.setLat(bd_lat);
        point.setLng(bd_lng);
        return point;
    }

    // 百度转火星
    public static Point bd_google_encrypt(double bd_lat, double bd_lng) {
        Point point = new Point();
        // Undoes the shift first, then subtracts the tweaks evaluated at the shifted point, so a
        // round trip through both methods lands close to the start but not exactly on it.
        double x = bd_lng - 0.0065;
        double y = bd_lat - 0.006;
        double z = sqrt(x * x + y * y) - 0.00002 * sin(y * x_pi);
        double theta = atan2(y, x) - 0.000003 * cos(x * x_pi);
        double gg_lng = z * cos(theta);
        double gg_lat = z * sin(theta);
        point.setLat(gg_lat);
        point.setLng(gg_lng);
        return point;
    }


    /**
     * wgs转gcj:地球坐标系（WGS-84）：这是国际标准，从国际GPS设备中取出的数据的坐标系。国家测绘局加密后坐标系（GCJ-02）：就是俗称的“火星坐标系”。
     * <p>
     * 百度坐标系（bd-09）： 百度的加密算法更为复杂，是在国测局加密的基础上进行的二次加密。
     * <p>
     * wgs 转gcj
     **/
    public static Point wgs_gcj_encrypts(double  wgsLat,double wgsLng) {
        Point point = new Point();
        if (outOfChina(wgsLat, wgsLng))
        {
            point.setLat(wgsLat);
            point.setLng(wgsLng);
            return point;
        }
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double dLat = transformLat(wgsLng - 105.0, wgsLat - 35.0);
        double dLon = transformLon(wgsLng - 105.0, wgsLat - 35.0);
        double radLat = wgsLat / 180.0 * pi;
        double magic = sin(radLat);
        // magic is 1 - ee*sin²(lat); the two divisors below are the meridian radius
        // a(1-ee)/magic^1.5 and the parallel radius a/sqrt(magic)*cos(lat), which turn the offsets
        // into degrees.
        magic = 1 - ee * magic * magic;
        double sqrtMagic = sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * cos(radLat) * pi);
        double mgLat = wgsLat + dLat;
        double mgLng = wgsLng + dLon;
        point.setLat(mgLat);
        point.setLng(mgLng);
        return point;
    }


    /*
     * gps
     * 对wgs 进行加密
     */
    public static void transform(double wgsLat, double wgsLng, double[] out) {

        // Same computation as wgs_gcj_encrypts, writing latitude to out[0] and longitude to
        // out[1], so out needs room for two values.
        if (outOfChina(wgsLat, wgsLng)) {
            out[0] = wgsLat;
            out[1] = wgsLng;
            return;
        }
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double dLat = transformLat(wgsLng - 105.0, wgsLat - 35.0);
        double dLon = transformLon(wgsLng - 105.0, wgsLat - 35.0);
        double radLat = wgsLat / 180.0 * pi;
        double magic = sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * cos(radLat) * pi);
        double mgLat = wgsLat + dLat;
        double mgLng = wgsLng + dLon;
        out[0] = mgLat;
        out[1] = mgLng;


    }

    /**
     * Latitude offset before scaling: a quadratic in x and y plus sine terms in both; callers pass
     * lng - 105 as x and lat - 35 as y.
     */
    private static double transformLat(double x, double y) {

        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }


    /**
     * Longitude counterpart of transformLat with its own coefficients; its last two sine groups
     * depend on x only.
     */
    private static double transformLon(double x, double y) {

        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }


    /**
     * 判断是否在国内，不在国内则不做偏移
     */
    private static boolean outOfChina(double lat, double lng) {
        // A plain rectangle, lng 72.004 to 137.8347 and lat 0.8293 to 55.8271, with the edges
        // counted as inside.
        return (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271);
    }



}
