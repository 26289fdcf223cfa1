/*
 * Static Android helpers for process lookup, window and system-bar control, resource and view
 * geometry, Wi-Fi state queries, settings, dialer and crop intents, and parsing raw BLE
 * advertising bytes. Most methods reach the system through WorkApp.workApp or through the Context
 * or Activity they are given. Many of them catch Exception, log it, and return a fallback such as
 * null, false, -1, an empty array or Point(0, 0). getBleName and getReadyBleName read the same
 * short and complete local names that parseData stores in a ParsedAd.
 */
package com.cm.sjy.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.ParsedAd;
import com.cm.sjy.ui.ble.BleDeviceBean;
import com.cm.sjy.widget.SystemBarTintManager;
import com.cm.weixiangji.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 系统工具类
 */
public class CMOsUtils {

    private static final String TAG = "CMOsUtils";


    /**
     * Scans the running-process list for the pid. It returns null both when the system gives no
     * list and when no process has that pid.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 设置屏幕常亮
     */
    public static void setScreenLight(Activity context, boolean isLight) {
        try {
            if (isLight) {
                // When this stored flag is true the keep-screen-on window flag is not added, and
                // only the log records the choice. Passing false always clears the flag, whatever
                // the preference says.
                if (!WorkApp.getShare().getBoolean("is_close_auto_syn_keep_screen_on")) {
                    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    LogUtils.i("备份时,屏幕常亮开关 = 打开");
                } else {
                    LogUtils.i("备份时,屏幕常亮开关 = 关闭");
                }
            } else {
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String whetherToRemoveTheDoubleQuotationMarks(String temp) {
        // Strips one pair of surrounding quotes, so "Home" becomes Home. Below API 17, or when
        // only one side is quoted, the string comes back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && temp.startsWith("\"") && temp.endsWith("\"")) {
            temp = temp.substring(1, temp.length() - 1);
        }
        return temp;
    }

    /**
     * 判断设备是否支持BLE
     *
     * @return true ：支持BLE
     */
    public static boolean isSupportBle() {
        try {
            // Returns false rather than throwing when the package manager cannot be queried.
            return WorkApp.workApp.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return false;
    }


    /**
     * 判断 定位开关是否开启状态
     */
    public static boolean isLocationEnabled() {
        boolean locationEnabled;
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            // Below API 23, location is assumed on without reading any setting. From 23 on, any
            // mode other than LOCATION_MODE_OFF counts as enabled, and a missing setting counts as
            // disabled.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                locationMode = Settings.Secure.getInt(WorkApp.workApp.getContentResolver(), Settings.Secure.LOCATION_MODE);
                locationEnabled = locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF;
            } else {
                locationEnabled = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            locationEnabled = false;
        }
        LogUtils.i("locationEnabled = " + locationEnabled);
        return locationEnabled;
    }

    /**
     * 判断定位开关 去打开开关 页面
     */
    public static void openLocationSetting(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Reached when no activity handles the location settings action; the
            // please_open_location text is shown as a toast instead.
            LogUtils.e(e.toString());
            MethodUtils.showToast(activity, MethodUtils.getString(R.string.please_open_location));
        }
    }


    /**
     * 隐藏状态栏和导航栏（沉浸式）
     */
    private static void hideSystemUI(View mainView) {
        // Hides both the status bar and the navigation bar and lays content out behind them.
        // SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden until the user swipes from an edge.
        int flag = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        mainView.setSystemUiVisibility(flag);
    }

    private static void showSystemUI(View mainView) {
        // Keeps the layout-behind-bars flags, so content does not jump when the bars come back. It
        // drops only the hide flags, which makes both bars visible again.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        mainView.setSystemUiVisibility(flag);
    }


    /**
     * 设置全屏
     */
    public static void setFulllScreen(boolean fullScreen, Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and above, the status bar tint is black in full-screen mode and
                // headcolor otherwise. The tint is set before the system UI flags change.
                SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(fullScreen ?
                        R.color.black : R.color.headcolor);
            }
            if (fullScreen) {
                hideSystemUI(activity.getWindow().getDecorView());
            } else {
                showSystemUI(activity.getWindow().getDecorView());
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }


    public static int getColor(int id) {
        // Uses the single-argument getColor on the application's resources, so no activity theme
        // takes part in resolving the colour.
        return WorkApp.workApp.getResources().getColor(id);
    }


    //获取资源数组
    public static int[] getResIds(int arrayResId) {
        try {
            // Entries that are not resource references come back as 0 from getResourceId. The
            // returned array therefore always has the same length as the XML array.
            TypedArray indexTypeArray = WorkApp.workApp.getResources().obtainTypedArray(arrayResId);
            int num = indexTypeArray.length();
            int[] indexes = new int[num];
            for (int i = 0; i < num; i++) {
                indexes[i] = indexTypeArray.getResourceId(i, 0);
            }
            // The TypedArray must be recycled after reading, so it is released here before
            // returning.
            indexTypeArray.recycle();
            return indexes;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        // Returned only when the array cannot be read, so callers get an empty array rather than
        // null.
        return new int[]{};
    }

    /**
     * 计算一个view的 中心位置
     */
    public static Point getCenterPoint(View view) {
        try {
            int[] postions = new int[2];
            // Adds half the width and half the height to the on-screen top-left corner. A view at
            // (100, 200) that is 50 by 30 px gives (125, 215). Integer division drops the half
            // pixel of odd sizes.
            view.getLocationOnScreen(postions);
            int x = postions[0];
            int y = postions[1];
            int width = view.getWidth(); //所在控件的宽
            int height = view.getHeight(); //所在控件的高
            int centerX = x + (width / 2);
            int centerY = y + (height / 2);
            LogUtils.i(TAG, "view =" + view.toString() + " x=" + centerX + "--y=" + centerY);
            return new Point(centerX, centerY);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return new Point(0, 0);
    }


    /**
     * 计算一个view的左下角位置
     */
    public static Point getTextPoint(TextView view) {
        try {
            int[] postions = new int[2];
            view.getLocationOnScreen(postions);
            int x = postions[0];
            int y = postions[1];
            int width = view.getWidth(); //所在控件的宽
            int height = view.getHeight(); //所在控件的高
            int centerX = x + 0;
            // Points 6 px below the bottom-left corner: a view at y 200 with height 40 gives y
            // 246.
            int centerY = y + height + 6;
            // Text of exactly two characters gets a point 14 px below the top instead, so a view
            // at y 200 gives y 214. This case also returns before the log line.
            if (view.getText().toString().length() == 2) {
                centerY = y + 14;
                return new Point(centerX, centerY);
            }
            LogUtils.i(TAG, "view =" + view.toString() + "---x =" + centerX + "centerY=" + centerY);
            return new Point(centerX, centerY);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return new Point(0, 0);
    }


    /**
     * 广播数据解析，过滤
     */
    public static ParsedAd parseData(byte[] rawData) {
        // The payload is a run of structures: a length byte that counts the type byte plus the
        // data, then the type, then the data. Multi-byte fields are read little-endian. For
        // example, bytes 02 01 06 give length 2, type 0x01 and flags 6.
        ParsedAd parsedAd = new ParsedAd();
        ByteBuffer buffer = ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN);
        byte[] nameBytes;
        // Needs at least three bytes left. A zero length ends parsing, and so does a length longer
        // than what remains, which stops the loop instead of reading past the end.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0) break;
            if (length > buffer.remaining()) break;
            byte type = buffer.get();
            // From here, length counts only this structure's data bytes. Each case subtracts what
            // it consumes, so the code after the switch can skip whatever is left.
            length -= 1;
            switch (type) {
                case 0x01:
                    if (length >= 1) {
                        parsedAd.setFlags(buffer.get());
                        length--;
                    }
                    break;
                case 0x02:
                case 0x03:
                    while (length >= 2) {
                        // A 16-bit UUID is widened with the Bluetooth base UUID: bytes 03 03 0D 18
                        // read as short 0x180D and become 0000180d-0000-1000-8000-00805f9b34fb. %x
                        // formats a negative Short as unsigned, so values above 0x7FFF stay four
                        // hex digits.
                        parsedAd.getUuids().add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;
                case 0x04:
                case 0x05:
                    while (length >= 4) {
                        // 32-bit UUIDs use the same base, with the whole int filling the first
                        // eight hex digits.
                        parsedAd.getUuids().add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getInt())));
                        length -= 4;
                    }
                    break;
                case 0x06:
                case 0x07:
                    while (length >= 16) {
                        // The 128-bit UUID is stored little-endian, so the first eight bytes form
                        // the low half and the next eight form the high half.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        parsedAd.getUuids().add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;
                // Types 0x14 and 0x15 reuse the 16-bit and 128-bit conversions and add their UUIDs
                // to the same list.
                case 0x14:
                    while (length >= 2) {
                        parsedAd.getUuids().add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;
                case 0x15:
                    while (length >= 16) {
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        parsedAd.getUuids().add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;
                case 0x08:
                    // The whole data part is the name, decoded with the platform default charset
                    // and trimmed. length is then zeroed, so nothing is skipped after the switch.
                    nameBytes = new byte[length];
                    buffer.get(nameBytes, 0, length);
                    parsedAd.setShortLocalName(new String(nameBytes).trim());
                    length = 0;
                    break;
                case 0x09:
                    nameBytes = new byte[length];
                    buffer.get(nameBytes, 0, length);
                    parsedAd.setCompleteLocalName( new String(nameBytes).trim());
                    length = 0;
                    break;
                // type is a signed byte, so 0xFF must be cast to match. Only the first two data
                // bytes are kept, as the manufacturer id; any further data is skipped below.
                case (byte) 0xFF:
                    if (length >= 2) {
                        parsedAd.setManufacturer(buffer.getShort());
                        length -= 2;
                    }
                    break;
                default: // skip
                    break;
            }
            // Skips this structure's unread data, including all data of unknown types, so the next
            // length byte is read from the right position.
            if (length > 0) {
                buffer.position(buffer.position() + length);
            }
        }
        return parsedAd;
    }


    /***
     * 获取蓝牙名字
     */
    public static String getBleName(BluetoothDevice device, BleDeviceBean bleDevice) {
        String deviceName = null;
        try {
            String localName = bleDevice.getParsedAd().getShortLocalName();
            String completeLocalName = bleDevice.getParsedAd().getCompleteLocalName();
            String name = device.getName();
            // Tries the system device name, then the complete local name, then the short local
            // name, and the first non-empty one wins. The result stays null if all three are empty
            // or an exception is caught.
            if (!TextUtils.isEmpty(name)) {
                deviceName = name;
            } else if (!TextUtils.isEmpty(completeLocalName)) { // deviceName == null
                deviceName = completeLocalName;
            } else if (!TextUtils.isEmpty(localName)) { // completeLocalName == null
                deviceName = localName;
            }
            Log.i("Ble", "deviceName:" + name + " -- localName:" + localName + " -- completeLocalName:" + completeLocalName + "------mac:" + device.getAddress());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        if(!TextUtils.isEmpty(deviceName)) {
            // A name that begins with the _ble_scan_device_key2 text first gets the
            // _ble_scan_device_key text put in front. Then every occurrence of
            // _ble_scan_device_key is replaced by _ble_scan_device_key3, so such names end up
            // starting with the key3 text.
            deviceName = deviceName.startsWith(MethodUtils.getString(R.string._ble_scan_device_key2)) ?
                    MethodUtils.getString(R.string._ble_scan_device_key) + deviceName : deviceName;
            deviceName = deviceName.replace(MethodUtils.getString(R.string._ble_scan_device_key),
                    MethodUtils.getString(R.string._ble_scan_device_key3));
        }
        return deviceName;

    }

    /**
     * Uses the same name priority as getBleName, but returns the chosen name without the
     * resource-string rewrite.
     */
    public static String getReadyBleName(BluetoothDevice device, BleDeviceBean bleDevice) {
        String deviceName = null;
        try {
            String localName = bleDevice.getParsedAd().getShortLocalName();
            String completeLocalName = bleDevice.getParsedAd().getCompleteLocalName();
            String name = device.getName();
            if (!TextUtils.isEmpty(name)) {
                deviceName = name;
            } else if (!TextUtils.isEmpty(completeLocalName)) { // deviceName == null
                deviceName = completeLocalName;
            } else if (!TextUtils.isEmpty(localName)) { // completeLocalName == null
                deviceName = localName;
            }
            Log.i("Ble", "deviceName:" + name + " -- localName:" + localName
                    + " -- completeLocalName:" + completeLocalName
                    + "------mac:" + device.getAddress());
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return deviceName;

    }


    //检查当前连接的wifi是不是有密码
    public static boolean checkIsCurrentWifiHasPassword(String wifiSsid) {
        try {
            final WifiManager wifiManager = (WifiManager) WorkApp.workApp.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            final List<WifiConfiguration> configuredWifis = wifiManager.getConfiguredNetworks();
            // getSSID may return the name in quotes, so the quotes are removed before comparing.
            // SSIDs of two characters or fewer skip the whole check and fall through to true.
            String ssid = wifiInfo.getSSID();
            if (ssid != null && ssid.length() > 2) {
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                if (configuredWifis != null && configuredWifis.size() > 0) {
                    for (WifiConfiguration config : configuredWifis) {
                        // Only the configuration that the system marks as CURRENT is considered.
                        if (config == null || config.status != WifiConfiguration.Status.CURRENT)
                            continue;
                        String configSSid = null;
                        if (!TextUtils.isEmpty(config.SSID)) {
                            configSSid = config.SSID;
                            if (config.SSID.startsWith("\"") && config.SSID.endsWith("\"")) {
                                configSSid = config.SSID.substring(1, config.SSID.length() - 1);
                            }
                        }
                        if (!TextUtils.isEmpty(ssid) && !ssid.equalsIgnoreCase(configSSid)) {
                            continue;
                        }
                        // Bit 0 of allowedKeyManagement is KeyMgmt.NONE. A network saved with no
                        // key management therefore reports false, and any other reports true.
                        return !config.allowedKeyManagement.get(0);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when no configuration matches or an exception is caught, so the default answer
        // is that a password exists.
        return true;
    }


    /**
     * 获取当前连接的wifi的信道，找不到时返回 -1
     */
    public static int getCurrentChannel(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo currentWifi = wifiManager.getConnectionInfo();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // A scan result counts only when both its BSSID and its SSID match the connection. The
        // connection SSID loses its first and last characters to drop its quotes. For example, a
        // match at 2437 MHz gives channel 6.
        for (ScanResult results : scanResults) {
            if (results.BSSID.equalsIgnoreCase(currentWifi.getBSSID())) {
                if (results.SSID.equalsIgnoreCase(currentWifi.getSSID().substring(1, currentWifi.getSSID().length() - 1))) {
                    return getChannelByFrequency(results.frequency);
                }
            }
        }
        return -1;
    }


    //判断当前是否连接2400M的wifi
    public static boolean is2400MWifi() {
        try {
            WifiManager wifiManager = (WifiManager) WorkApp.workApp.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // 2400 is kept when no frequency is found, so an unmatched network on old versions
            // counts as 2.4 GHz.
            int frequency = 2400; //默认是2400频宽
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                frequency = wifiInfo.getFrequency(); //这里需要sdk21才有的方法
            } else {
                // Before API 21, WifiInfo has no getFrequency, so the first scan result with the
                // same SSID supplies the frequency.
                String ssid = wifiInfo.getSSID();
                if (ssid != null) {
                    ssid = whetherToRemoveTheDoubleQuotationMarks(ssid);
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    for (ScanResult results : scanResults) {
                        if (results.SSID.equals(ssid)) {
                            frequency = results.frequency;
                            break;
                        }
                    }
                }
            }
            // Checks only the first decimal digit: 2437 gives true and 5180 gives false. If an
            // exception is caught, the method returns false.
            return (frequency + "").startsWith("2");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return false;
    }

    /**
     * 打开 Wifi 设置
     */
    public static void openWifiSetting(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            MethodUtils.showToast(activity, MethodUtils.getString(R.string.can_not_wifi_setting));
        }
    }

    /*进入动画*/
    public static void pushIn(Activity activity) {
        // Uses datepicker_bottom_in for the entering activity and activity_hold for the leaving
        // one. overridePendingTransition takes effect only when called right after startActivity
        // or finish.
        activity.overridePendingTransition(R.anim.datepicker_bottom_in, R.anim.activity_hold);
    }

    /*退出动画*/
    public static void pushOut(Activity activity) {
        // 0 means no animation for the entering activity, while the leaving one plays
        // datepicker_bottom_out.
        activity.overridePendingTransition(0, R.anim.datepicker_bottom_out);
    }

    /*裁剪图片*/
    public static void cropPhoto(Activity activity, Uri uri, int requestCode) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // requestCode doubles as the output width and height in pixels, with a 1:1 aspect
            // ratio, and the cropped bitmap is requested back as inline data. The result arrives
            // with request code 3011, not requestCode.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", requestCode);
            intent.putExtra("outputY", requestCode);
            intent.putExtra("return-data", true);
            activity.startActivityForResult(intent, 3011);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

    }

    //根据名字获取资源id
    public static int getAndroidId(View view, String name) {
        // With null type and package, getIdentifier needs a fully qualified name such as
        // package:id/entry. It returns 0 when nothing matches.
        return view.getContext().getResources().getIdentifier(name, null, null);
    }

    //根据名字获取View
    public static View getAndroidView(View parent, String name) {
        try {
            int Id = getAndroidId(parent, name);
            return parent.findViewById(Id);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;
    }


    /**
     * 打电话
     */
    public static void call(Activity activity) {
        try {
            // Opens the dialer with a fixed number string.
            call(activity, "00000000000");
        } catch (Exception e) {
            LogUtils.e(e.toString());
            MethodUtils.showToast(activity,MethodUtils.getString(R.string.call_fail));
        }
    }


    /**
     * 当前是否是正确的ip?
     */
    public static boolean isCorrentIp(String ip) {
        try {
            if (TextUtils.isEmpty(ip)) {
                return false;
            }
            String num = "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])";
            Pattern pattern = Pattern.compile("^" + num + "\\." + num + "\\." + num + "\\." + num);
            Matcher matcher = pattern.matcher(ip);
            if (matcher.matches()) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return false;
    }

    public static void call(Activity activity, String call_number) {
        try {
            // ACTION_DIAL only fills the number into the dialer, and the user still has to place
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + call_number);
            intent.setData(data);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            MethodUtils.showToast(activity,MethodUtils.getString(R.string.call_fail));
        }
    }


    //获取wifi 安全性
    private static int getSecurity(WifiConfiguration config) {
        // Checks in this order: 3 for WPA or WPA2 pre-shared key, 4 for EAP or 802.1X, 2 when a
        // first WEP key is set, and otherwise 1 for an open network. Every branch assigns, so -1
        // is never returned.
        int security = -1;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK)) {  //WPA加密
            security = 3;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {   //WPA-EAP加密
            security = 4;
        } else {
            if (config.wepKeys[0] != null) { //WEP加密
                security = 2;
            } else { //OPEN 无密码
                security = 1;
            }
        }
        return security;
    }


    /**
     * 获取当前连接的wifi的安全性
     */
    public static int getSecurity() {
        // 3 is returned when no configured network matches or an exception is caught.
        int result = 3;
        try {
            WifiManager wifiManager = (WifiManager) WorkApp.workApp.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            final List<WifiConfiguration> configuredWifis = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : configuredWifis) {
                String configSSid = config.SSID.replace("\"", "");
                String currentSSid = info.getSSID().replace("\"", "");
                // Both the quote-stripped SSID and the network id must match, so two saved
                // networks with the same name are told apart.
                if (currentSSid.equals(configSSid) && info.getNetworkId() == config.networkId) {
                    result = getSecurity(config);
                    Log.e(TAG, "当前网络安全性：" + result);
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return result;
    }


    /**
     * 根据频率获取信道，未知频率返回 -1
     * 2412 -> channel 1
     * 2417-> channel 2
     * 2422-> channel 3
     * 2427-> channel 4
     * 2432-> channel 5
     * 2437-> channel 6
     * 2442-> channel 7
     * 2447-> channel 8
     * 2452-> channel 9
     * 2457-> channel 10
     * 2462-> channel 11
     * 2467-> channel 12
     * 2472-> channel 13
     * 2484-> channel 14
     */
    public static int getChannelByFrequency(int frequency) {
        // Only the listed 2.4 GHz and 5 GHz centre frequencies map to a channel; any other value,
        // for example 5260, falls through. Channel 14 sits at 2484 MHz, 12 MHz above channel 13
        // instead of the usual 5.
        switch (frequency) {
            //2.4G
            case 2412:
                return 1;
            case 2417:
                return 2;
            case 2422:
                return 3;
            case 2427:
                return 4;
            case 2432:
                return 5;
            case 2437:
                return 6;
            case 2442:
                return 7;
            case 2447:
                return 8;
            case 2452:
                return 9;
            case 2457:
                return 10;
            case 2462:
                return 11;
            case 2467:
                return 12;
            case 2472:
                return 13;
            case 2484:
                return 14;
            //5G
            case 5180:
                return 36;
            case 5200:
                return 40;
            case 5220:
                return 44;
            case 5240:
                return 48;
            case 5745:
                return 149;
            case 5765:
                return 153;
            case 5785:
                return 157;
            case 5805:
                return 161;
            case 5825:
                return 165;
        }
        return -1;
    }
}
