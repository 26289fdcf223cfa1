/*
 * Provides static helpers used throughout the app: relative date labels, resource lookups through
 * the WorkApp.workApp application object, extension and MIME resolution that feeds share and
 * media-play intents, bitmap conversion, service and network checks, and AES text encoding. Many
 * helpers catch exceptions and return an empty string, null, zero or the invalid_time text rather
 * than throwing. The shared static state is a lazily created three-thread pool behind newRequest,
 * a Timer that polls the device's de-duplication state, and a map holding the latest selection for
 * a move event. The Timer stops itself when the state reaches 1 or its request reports finished,
 * and release shuts down both the pool and the timer. File URIs come from FileProvider under
 * getAuthorities above Android 6.0 and are plain file URIs on 6.0 and below.
 */
package com.cm.sjy.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.backport.webp.WebPFactory;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.repeatfile.RepeatFileRecordModel;
import com.cm.sjy.config.MimeTypeMore;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.RepeatStateEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.wxj.GetFileListFromClassProtocolResponse;
import com.cm.sjy.ui.MainActivity;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.upload.CacheAlbumHepler;
import com.cm.weixiangji.R;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.rt.BASE64Decoder;
import com.rt.BASE64Encoder;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.cache.DiskCacheEntity;
import org.xutils.x;

/**
 * Every member is static except decode, which is an instance method. The shared static state is
 * the thread pool, the repeat-state Timer and its task, the selection map and the forEachCount
 * counter.
 */
public class MethodUtils {
    private static final String TAG = "MethodUtils";

    /**
     * Labels a timestamp with the today string when it falls on the current day, or the yesterday
     * string when it falls on the previous day of the current year. Otherwise it formats the time
     * as yyyy.MM.dd in the default time zone. Timestamps outside the range bounded by the two
     * constants are logged and return the invalid_time string. Both day checks require equal
     * years, so a time on the last day of the previous year is never labelled yesterday.
     */
    public static String formatTime(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }
        Time photoTime = new Time();
        photoTime.set(time);

        Time currentTime = new Time();
        currentTime.setToNow();
        if (photoTime.year == currentTime.year && (photoTime.yearDay == currentTime.yearDay)) {
            return getString(R.string.today);
        } else if (photoTime.year == currentTime.year && (currentTime.yearDay - photoTime.yearDay == 1)) {
            return getString(R.string.yesterday);
        }
        // SimpleDateFormat is not thread-safe, so each call builds its own instance instead of
        // sharing one between concurrent callers.
        String curDate = new SimpleDateFormat("yyyy.MM.dd").format(time);
        LogUtils.d(TAG, time + "");
        if (curDate != null && curDate.length() == 5) {
            if (curDate.substring(0, 1).equals("0")) {
                return curDate.substring(1);
            }
        }
        return curDate;
    }

    /**
     * Formats any in-range timestamp as yyyy.MM.dd HH:mm with no today or yesterday wording.
     * formatCurrentTime5, formatCurrentTime2 and the fallback paths of formatDiffCurTime2 delegate
     * here.
     */
    public static String formatCurrentTime(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }
        String curDate = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(time);
        return curDate;
    }

    /**
     * Applies the same range check as the other formatters, then produces a dash-separated
     * yyyy-MM-dd date.
     */
    public static String formatCurrentTime_yyyy_MM_dd(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }
        String curDate = new SimpleDateFormat("yyyy-MM-dd").format(time);
        return curDate;
    }

    /**
     * Produces a dash-separated date with hours and minutes; out-of-range values give the
     * invalid_time string instead of a date.
     */
    public static String formatCurrentTime_yyyy_MM_dd_HH_mm(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }
        String curDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
        return curDate;
    }

    /**
     * Picks the shortest label that still identifies the time. Today or yesterday get the word
     * plus HH:mm, other days of the current year get MM.dd HH:mm, and other years get the full
     * yyyy.MM.dd HH:mm from formatCurrentTime. The leading space in the " HH:mm" pattern separates
     * the day word from the clock time.
     */
    public static String formatCurrentTime5(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }

        Time photoTime = new Time();
        photoTime.set(time);

        Time currentTime = new Time();
        currentTime.setToNow();
        if (photoTime.year == currentTime.year && (photoTime.yearDay == currentTime.yearDay)) {
            String hour = new SimpleDateFormat(" HH:mm").format(time);
            return getString(R.string.today) + hour;
        } else if (photoTime.year == currentTime.year && (currentTime.yearDay - photoTime.yearDay == 1)) {
            String hour = new SimpleDateFormat(" HH:mm").format(time);
            return getString(R.string.yesterday) + hour;
        } else if (photoTime.year == currentTime.year) {
            String curDate = new SimpleDateFormat("MM.dd HH:mm").format(time);
            return curDate;
        } else {
            return formatCurrentTime(time);
        }
    }

    /**
     * Uses the same branch order as formatCurrentTime5 but always includes seconds. It builds the
     * other-year string itself, as yyyy.MM.dd HH:mm:ss, instead of delegating.
     */
    public static String format_yyyy_MM_dd_HH_mm_ss(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }
        Time photoTime = new Time();
        photoTime.set(time);

        Time currentTime = new Time();
        currentTime.setToNow();
        if (photoTime.year == currentTime.year && (photoTime.yearDay == currentTime.yearDay)) {
            String hour = new SimpleDateFormat(" HH:mm:ss").format(time);
            return getString(R.string.today) + hour;
        } else if (photoTime.year == currentTime.year && (currentTime.yearDay - photoTime.yearDay == 1)) {
            String hour = new SimpleDateFormat(" HH:mm:ss").format(time);
            return getString(R.string.yesterday) + hour;
        } else if (photoTime.year == currentTime.year) {
            String curDate = new SimpleDateFormat("MM.dd HH:mm:ss").format(time);
            return curDate;
        } else {
            String curDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(time);
            return curDate;
        }


    }

    /**
     * Date-only counterpart of formatCurrentTime5: today, yesterday, or MM.dd within the current
     * year. For other years it delegates to formatCurrentTime, whose result does include HH:mm.
     */
    public static String formatCurrentTime2(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }
        Time photoTime = new Time();
        photoTime.set(time);

        Time currentTime = new Time();
        currentTime.setToNow();
        if (photoTime.year == currentTime.year && (photoTime.yearDay == currentTime.yearDay)) {
            return getString(R.string.today);
        } else if (photoTime.year == currentTime.year && (currentTime.yearDay - photoTime.yearDay == 1)) {
            return getString(R.string.yesterday);
        } else if (photoTime.year == currentTime.year) {
            String curDate = new SimpleDateFormat("MM.dd").format(time);
            return curDate;
        } else {
            return formatCurrentTime(time);
        }

    }

    /**
     * Returns the clock time only; formatDiffCurTime2 appends it after the today or yesterday
     * word.
     */
    private static String formatCurrentTime3(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }
        String curTime = new SimpleDateFormat("HH:mm").format(time);
        return curTime;
    }


    /**
     * Runs year, month, day, hour, minute and second together as 14 digits with no separators;
     * out-of-range input yields the invalid_time text.
     */
    public static String format_yyyyMMddHHmmss(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }
        String curTime = new SimpleDateFormat("yyyyMMddHHmmss").format(time);
        return curTime;
    }

    /**
     * stopTimer resets forEachCount to 0 each time the polling timer is stopped.
     */
    private static int forEachMaxCount = 3, forEachCount;

    /**
     * Describes regTime relative to now, using the strings of the passed context. Same-day and
     * previous-day times return the time_today or time_yesterday word plus HH:mm before the
     * elapsed-time rule is consulted. Any exception falls back to formatCurrentTime(regTime).
     */
    public static String formatDiffCurTime2(long regTime, Context context) {
        String result = "";
        try {
            String strTime = context.getString(R.string.MsgCenterAdapter_just_now);
            String today = context.getString(R.string.time_today), yeterday = context.getString(R.string.time_yesterday);
            long diff = System.currentTimeMillis() - regTime;

            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff / (1000 * 60 * 60));
            // minutes is the remainder within the current hour: the total minutes, minus whole
            // days, minus the whole hours left over. For a 90-minute difference, diff is 5,400,000
            // ms, days is 0, hours is 1, and minutes is 90 - 0 - 60 = 30.
            long minutes = (diff / (1000 * 60)) - days * 60 * 24 - (hours - days * 24) * 60;

            Time photoTime = new Time();
            photoTime.set(regTime);

            Time currentTime = new Time();
            currentTime.setToNow();
            if (photoTime.year == currentTime.year && (photoTime.yearDay == currentTime.yearDay)) {
                String time = today + " " + formatCurrentTime3(regTime);
                return time;
            } else if (photoTime.year == currentTime.year && (currentTime.yearDay - photoTime.yearDay == 1)) {
                String time = yeterday + " " + formatCurrentTime3(regTime);
                return time;
            }
            // Reached only when regTime is neither today nor yesterday in the current year. A
            // difference under one hour and at most five minutes gives the
            // MsgCenterAdapter_just_now text; anything else gives the full date and time.
            if (hours == 0 && minutes <= 5) {
                result = strTime;
            } else {
                result = formatCurrentTime(regTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
            return formatCurrentTime(regTime);
        }
        return result;
    }


    /**
     * Converts dip to pixels using the window's display density, rounding up: 10 dip at density
     * 2.75 gives ceil(27.5) = 28. The context is cast to Activity, so an application or service
     * context throws ClassCastException.
     */
    public static int formatDipToPx(Context context, int dipValue) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pxValue = (int) Math.ceil((dipValue * dm.density));
        return pxValue;
    }

    /**
     * Reads the wlan0 interface address by running cat on the sysfs file and returns its first
     * line, trimmed. The result is null when the command prints nothing or an IOException occurs.
     */
    public static String getMac() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Stops at the first non-null line. A null first line ends the loop through its
            // condition, leaving macSerial null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

    /**
     * Scrambles the file in place by XOR-ing each of its first min(56, length) bytes with that
     * byte's index, through a read-write memory map. XOR with the same value undoes itself, so a
     * second call restores the original bytes; byte 0 never changes. Returns false when the file
     * is missing or any I/O error occurs. A zero-length file maps nothing and returns true.
     */
    public static boolean encrypt(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                LogUtils.e(TAG, "encrypt()- 遇到文件不存在");
                return false;
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            int lengthK = 56;
            long fileLen = raf.length();
            if (fileLen < lengthK)
                lengthK = (int) fileLen;


            FileChannel channel = raf.getChannel();
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, lengthK);
            for (int i = 0; i < lengthK; i++) {
                byte tmp = buffer.get(i);
                // For example, the byte 0x41 at index 3 becomes 0x41 ^ 0x03 = 0x42.
                buffer.put(i, (byte) (tmp ^ i));
            }
            // force writes the mapped changes through to the file before the channel and the
            // RandomAccessFile are closed.
            buffer.force();
            buffer.clear();
            channel.close();

            raf.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return false;
    }

    /**
     * 计算压缩比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 要求的短边
        int baseWidth = Math.min(reqWidth, reqHeight);
        // After this step reqWidth holds the longer requested side and baseWidth the shorter one,
        // whatever the orientation of the request.
        if (baseWidth == reqWidth)
            reqWidth = reqHeight;// reqWidth 取要求的长边

        // 原图的短边与长边
        int baseOrg = Math.min(options.outWidth, options.outHeight);
        int bmpWidth;
        if (baseOrg == options.outWidth)
            bmpWidth = options.outHeight;
        else
            bmpWidth = options.outWidth;
        // 压缩比例默认为不压缩
        int inSampleSize = 1;
        // 原图的短边和长边都大于要求时才会去压缩
        while (baseOrg > baseWidth && bmpWidth > reqWidth) {
            // Worked example: a 1000x3000 source with a 100x200 request halves to 500/1500,
            // 250/750, 125/375 and then 62/187. The loop stops because the short side, 62, is no
            // longer above 100, so inSampleSize ends at 8. If options lacks outWidth and
            // outHeight, both are 0 and the result is 1.
            baseOrg /= 2;
            bmpWidth /= 2;
            // 2的次方
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * These are the codes returned by getCurNetworkStatus, which only ever produces None_NetWork,
     * Wap_NetWork or Wifi_NetWork.
     */
    public static final int None_NetWork = 0; // 没网
    public static final int Wap_NetWork = 1; // GPRS
    public static final int Wifi_NetWork = 2; // WiFi
    public static final int Wifi_NetWork_LAN = 3; // 内网
    public static final int Wifi_NetWork_WAN = 4; // 外网
    public static final int ETH_NetWork = 1; // 以太网

    public static final int AP_NetWork = 3; // AP
    public static final int Unknown = -1;


    public static final String FOREWARD_SLASH = "/";

    public static final String ANDROID_RESOURCE = "android.resource://";


    /**
     * Measures the default display in pixels and also stores the size in WorkApp.mScreenWidth and
     * mScreenHeight, which setPaddingLeftRight reads later. Returns width*height, such as
     * 1080*1920, or the string_unkonw text if anything throws.
     */
    @SuppressWarnings("unused")
    public static String getMetre(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            display.getSize(outPoint);
            int width = outPoint.x;
            int height = outPoint.y;

            WorkApp.mScreenWidth = width;
            WorkApp.mScreenHeight = height;

            return width + "*" + height;
        } catch (Exception e) {
        }
        return getString(R.string.string_unkonw);
    }

    /**
     * Returns the last path component without its final extension. For /a/b/report.final.pdf it
     * gives report.final; a name with no dot is returned whole, and a leading-dot name such as
     * .nomedia becomes an empty string.
     */
    public static String getFileName(String filePath) {
        File file = new File(filePath);

        final int lastPeriodPos = file.getName().lastIndexOf(".");
        if (lastPeriodPos != -1)
            return file.getName().substring(0, lastPeriodPos);
        else
            return file.getName();
    }

    /**
     * Resolves the resource through the app-wide getString and passes it to showToast(Context,
     * String), so all of that method's suppression rules apply.
     */
    public static void showToast(Context context, int stringId) {
        String str = getString(stringId);
        showToast(context, str);
    }

    public static void showToastDataException(Context context) {
        String str = getString(R.string.string_data_is_exception);
        showToast(context, str);
    }

    public static void showToastOperationSuccess(Context context) {
        String str = getString(R.string.operation_success);
        showToast(context, str);
    }

    /**
     * Four guards each drop the toast silently: a null context, an empty message, a message
     * containing the package_no_p text, and WorkApp.getmFinalCount() at or below zero. The last
     * case is logged. Past the guards, the toast is shown through ToastUtils rather than through
     * the context.
     */
    @SuppressWarnings("deprecation")
    public static void showToast(Context context, String strToast) {
        if (context == null)
            return;

        if (StringUtils.isEmptyOrNull(strToast))
            return;

        if (strToast.contains(getString(R.string.package_no_p)))
            return;

        if (WorkApp.getmFinalCount() <= 0) {
            LogUtils.i("showToast==WorkApp.getmFinalCount()<=0=" + strToast);
            return;
        }

        // ToastUtils.setGravity is a static setting that later toasts also use, and
        // makeCustomSystemToast moves it to the top. It is therefore reset to centre on every call
        // here.
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.show(strToast);
    }


    /**
     * Finds the running process whose name equals this package and reports whether its importance
     * is IMPORTANCE_FOREGROUND. Returns false for a null or empty process list and when no process
     * matches.
     */
    public static boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        if (list == null || list.size() == 0) return false;

        for (ActivityManager.RunningAppProcessInfo procInfo : list) {
            if (procInfo.processName.equals(Utils.getApp().getPackageName())) {
                return procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }

        return false;
    }

    @SuppressWarnings("deprecation")
    private static void makeCustomSystemToast(Context context, String strToast) {
        // Places the toast at the top, offset downward by the toast_margin_top dimension read
        // through getDimension.
        ToastUtils.setGravity(Gravity.TOP | Gravity.TOP, 0, (int) getDimension(R.dimen.toast_margin_top));
        ToastUtils.show(strToast);
    }

    /**
     * Shows the top toast only while isAppForeground is true. Unlike showToast, it applies no
     * message or counter checks.
     */
    public static void showTopToast(Context context, String strToast) {
        if (isAppForeground()) {
            makeCustomSystemToast(context, strToast);
        }
    }

    public static void shareSingleFile(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (filePath != null && !filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                String mimeType = getMimeType(file);
                LogUtils.i("mimeType = " + mimeType);
                if (TextUtils.isEmpty(mimeType))
                    intent.setType("*/*");
                else
                    intent.setType(mimeType);
                Uri uri;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) { // 即 6.0及以下
                    uri = Uri.fromFile(file);
                } else { // 7.0及以上
                    uri = FileProvider.getUriForFile(context, getAuthorities(), file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            intent.setType("text/plain");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, getString(R.string.please_select)));
    }

    /**
     * 多文件分享
     */
    public static void shareSingleFileMult(Context context, List<String> filePaths) {
        // Collects one URI per path through FileUtils.getFileUri and derives a single MIME type
        // for the whole share from the types its callback reports.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        // A one-element array is used because the lambda below may only capture effectively final
        // locals, yet it must update the accumulated type.
        String[] shareContentType = new String[1];
        shareContentType[0] = null;
        for (String s : filePaths) {
            Uri temp = FileUtils.getFileUri(context, new File(s), (uri, _shareContentType) -> {
                LogUtils.i("---shareSingleFileMult--" + String.valueOf(uri) + " shareContentType:" + _shareContentType);
                if (StringUtils.isEmptyOrNull(shareContentType[0]))
                    shareContentType[0] = _shareContentType;
                else {
                    if (shareContentType[0] != _shareContentType && !shareContentType[0].equals("*/*"))
                        shareContentType[0] = "*/*";
                }
            });
            imageUris.add(temp);
        }
        Intent mutiShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        mutiShareIntent.setType(StringUtils.isEmptyOrNull(shareContentType[0]) ? "*/*" : shareContentType[0]);
        mutiShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        mutiShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The grant flags let the receiving app read and write the content URIs it receives.
        mutiShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(mutiShareIntent, getString(R.string.please_select)));
    }

    /**
     * Returns the extension of the file's name, or an empty string if the File is null or reading
     * its name fails.
     */
    private static String getExtension(File f) {
        try {
            String name = f.getName();
            return getExtension(name);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return "";
    }

    /**
     * 获取扩展名
     */
    public static String getExtension(String name) {
        String endFormat = "";
        try {
            // Takes everything after the last dot, keeping its case: photo.JPG gives JPG and
            // archive.tar.gz gives gz. A name with no dot gives an empty string, and so does a
            // null name, whose exception is caught.
            int lastIndexOfDot = name.lastIndexOf(".");
            if (lastIndexOfDot >= 0)
                endFormat = name.substring(lastIndexOfDot + 1);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return endFormat;
    }

    /**
     * Uses the same extraction as getExtension(String), then upper-cases it: photo.jpg gives JPG.
     */
    public static String getExtensionUpper(String name) {
        try {
            String endFormat = "";
            int lastIndexOfDot = name.lastIndexOf(".");
            if (lastIndexOfDot >= 0)
                endFormat = name.substring(lastIndexOfDot + 1);
            return endFormat.toUpperCase();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return "";
    }


    /**
     * Lower-cases the result of getExtension; any failure returns an empty string.
     */
    public static String getExtensionLower(String name) {
        try {
            return getExtension(name).toLowerCase();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return "";
    }

    /**
     * Works like getExtension but keeps the dot: archive.tar.gz gives .gz, and a name with no dot
     * gives an empty string.
     */
    public static String getDotExtension(String name) {
        String endFormat = "";
        try {
            int lastIndexOfDot = name.lastIndexOf(".");
            if (lastIndexOfDot >= 0)
                endFormat = name.substring(lastIndexOfDot);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return endFormat;
    }

    /**
     * Passes true, so the OS MIME table is used when the project table has no entry.
     */
    public static String getMimeType(File file) {
        return getMimeType(file, true);
    }

    /**
     * @param isOSMimeType:true则如果本地扩展名匹配失败则使用系统的;false则不使用系统的而用空字符串代替
     */
    public static String getMimeType(File file, boolean isOSMimeType) {
        // The extension is lower-cased before lookup, so PHOTO.JPG and photo.jpg resolve alike.
        // The MimeTypeMore table is consulted first. With isOSMimeType true, an empty result falls
        // back to MimeTypeMap, which can return null for unknown extensions; with false, an
        // unknown extension yields an empty string.
        String extension = getExtension(file).toLowerCase();
        String mime = MimeTypeMore.getMineType(extension);
        if (isOSMimeType) {
            if (!TextUtils.isEmpty(mime))
                return mime;
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
            return mimeType;
        } else {
            if (StringUtils.isEmptyOrNull(mime))
                return "";
            return mime;
        }
    }


    public static void shareMorePic(Context context, List<XPhoto> photoRecords) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        ArrayList<Uri> imageUris = getUriListForImages(photoRecords);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, getString(R.string.please_select)));
    }

    private static ArrayList<Uri> getUriListForImages(List<XPhoto> photoRecords) {
        ArrayList<Uri> arrayList = new ArrayList<Uri>();
        int size = photoRecords.size();
        for (int i = 0; i < size; ++i) {
            // The per-record try keeps one bad record, such as one with a null path, from aborting
            // the rest of the list.
            try {
                XPhoto photoFileRecord = photoRecords.get(i);
                String imgPath = photoFileRecord.getFile_path();
                File f = new File(imgPath);
                if (f.exists() && f.isFile()) {
                    Uri u;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) { // 即 6.0及以下
                        u = Uri.fromFile(f);
                    } else { // 7.0及以上
                        u = FileProvider.getUriForFile(Utils.getApp(), getAuthorities(), f);
                    }
                    arrayList.add(u);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * 照片缩略图存放的目录
     */
    private static final String PHOTO_THUMB_DIR = "photo_thumb";

    /**
     * Saves a thumbnail under the app's files/photo_thumb directory and returns its path, or an
     * empty string for a blank name. It first tries a WebP at quality 75 named name.webp. Only
     * when that yields no bytes or fails does it fall back to writing through CMImageUtils. The
     * bitmap is recycled only after that fallback write; on the WebP path, or when the fallback
     * file already exists, the caller still owns it.
     */
    public static String savePhotoThumb(Context context, Bitmap bitmap, String name) {
        String path = "";
        if (name == null || name.trim().equals(""))
            return path;

        String packageDir = context.getFilesDir().getAbsolutePath();
        File file = new File(packageDir + "/" + PHOTO_THUMB_DIR);

        if (!file.exists()) {
            boolean retbool = file.mkdirs();
            LogUtils.d("创建文件夹 = " + retbool);
        }

        boolean isWebpSuccess = false;
        try {
            byte[] bytes = WebPFactory.encodeBitmap(bitmap, 75);
            if (bytes.length != 0) {
                path = file.getAbsoluteFile() + "/" + name + ".webp";
                isWebpSuccess = saveWebpBitmap(bytes, path);
            }
        } catch (Throwable e) {//防止webp的异常导致功能不正常
            e.printStackTrace();
        }

        if (isWebpSuccess) {
            return path;
        }


        // Names already ending in jpg, png, bmp or jpeg are kept as they are; any other name gets
        // .jpg appended.
        if (!name.endsWith("jpg") && !name.endsWith("png") && !name.endsWith("bmp") && !name.endsWith("jpeg"))
            name += ".jpg";

        path = file.getAbsoluteFile() + "/" + name;
        File fe = new File(path);
        // An existing fallback file is returned as it is, so a changed bitmap is not rewritten
        // under the same name.
        if (fe.exists()) {
            return path;
        }
        CMImageUtils.saveBitmap(bitmap, path);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        return path;
    }

    /**
     * Writes the encoded bytes to filePath, replacing any existing file, and returns true. An
     * IOException returns false.
     */
    public static Boolean saveWebpBitmap(byte[] imageData, String filePath) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(imageData, 0, imageData.length);
            bos.flush();
            bos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    private static final int REVERSE_LENGTH = 56;


    /**
     * The pool is created lazily by initThreadPool and shut down and cleared by release; after
     * that, the next newRequest builds a fresh pool.
     */
    private static ExecutorService fixedThreadPool;

    /**
     * Runs the task on a fixed pool of three threads, so at most three tasks execute at once and
     * the rest wait in the pool's queue.
     */
    public static void newRequest(Runnable task) {
        initThreadPool();
        fixedThreadPool.execute(task);
    }

    private static void initThreadPool() {
        if (null == fixedThreadPool)
            fixedThreadPool = Executors.newFixedThreadPool(3);
    }

    /**
     * Blurs with RenderScript's ScriptIntrinsicBlur into a new ARGB_8888 bitmap of the same size.
     * The input bitmap is recycled before returning, so callers must not draw or reuse it
     * afterwards. The intrinsic accepts radii above 0 and up to 25; other values throw.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allocationIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation allocationOut = Allocation.createFromBitmap(rs, outBitmap);
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.setInput(allocationIn);
        scriptIntrinsicBlur.forEach(allocationOut);
        allocationOut.copyTo(outBitmap);
        bitmap.recycle();
        rs.destroy();
        return outBitmap;
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap, Context context) {
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return drawable;
    }

    /**
     * 当前时间与给定时间（yyyy.MM.dd HH:mm:ss）的差值，单位毫秒
     */
    public static long diffCurTime(String time) {
        // Returns 0 for an empty string or for text that does not parse, the same value as a time
        // equal to now. A time one hour in the past returns 3,600,000, and a future time gives a
        // negative result.
        try {
            if (TextUtils.isEmpty(time))
                return 0;
            long currentTime = System.currentTimeMillis();
            long targetTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(time).getTime();
            return currentTime - targetTime;
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return 0;
    }

    /**
     * Compresses to JPEG at quality 90 and Base64-encodes the bytes with the com.rt encoder, so
     * any transparency is lost. base64toBitmap turns the string back into a bitmap.
     */
    public static String bitmap2String(Bitmap bm) {
        // 将Bitmap转换成字符串
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bStream);
        byte[] bytes = bStream.toByteArray();
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encode(bytes);
    }

    /**
     * 将base64转换成bitmap图片
     *
     * @param string base64字符串
     * @return bitmap
     */
    @SuppressWarnings("unused")
    public static Bitmap base64toBitmap(String string) throws IOException {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        // Malformed Base64 raises IOException. BitmapFactory returns null when the decoded bytes
        // are not an image it can read.
        BASE64Decoder decoder = new BASE64Decoder();
        byte[] bitmapArray = decoder.decodeBuffer(string);
        bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                bitmapArray.length);
        return bitmap;
    }

    /**
     * 生成圆形图片
     *
     * @param source 图片
     * @return Bitmap
     */
    public static Bitmap createCircleImage(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The width is used for both sides, so the source is expected to be square. A taller
        // source is clipped at the bottom, and a shorter one leaves transparent rows.
        int wh = source.getWidth();
        final Bitmap target = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // Draws an opaque disc first; with SRC_IN, the bitmap drawn next keeps only the pixels
        // that fall inside that disc. For a 100-pixel source the disc is centred at (50, 50) with
        // radius 50.
        canvas.drawCircle(wh / 2, wh / 2, wh / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }

    public static String getAppVersionName() {
        return AppUtils.getAppVersionName();
    }

    public static int getVersionCode() {
        return AppUtils.getAppVersionCode();
    }

    /**
     * 发广播
     */
    public static void sendBroadcastReceiver(Context context, String strAction) {
        // Sends an implicit broadcast carrying only the action; a null context or action is logged
        // and ignored.
        if (context == null) {
            LogUtils.e(TAG, "context = null");
            return;
        }
        if (strAction == null) {
            LogUtils.e(TAG, "strAction = null");
            return;
        }

        Intent intent = new Intent(strAction);// 定义Intent为隐式Intent
        context.sendBroadcast(intent);
    }

    /**
     * Returns the connected network's SSID after passing it through CMOsUtils, or an empty string
     * when not on Wi-Fi or on any error. getCurNetworkStatus also reports Ethernet as
     * Wifi_NetWork, and in that case WifiManager is still queried.
     */
    @SuppressWarnings("deprecation")
    public static String getCurrentWiFi(Context context) {
        // 获取wifi服务
        try {
            int networkStatus = getCurNetworkStatus(context);
            if (networkStatus == MethodUtils.Wifi_NetWork) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    return CMOsUtils.whetherToRemoveTheDoubleQuotationMarks(wifiManager.getConnectionInfo().getSSID());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Probes Wi-Fi first, then mobile, then Ethernet, so a device with both Wi-Fi and mobile
     * connected reports Wifi_NetWork. Any exception, such as a missing service, gives
     * None_NetWork.
     */
    public static int getCurNetworkStatus(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobNetInfoActivity = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
                return Wifi_NetWork;
            } else if (mobNetInfoActivity != null && mobNetInfoActivity.isConnected()) {
                return Wap_NetWork;
            }

            NetworkInfo mEthernetNetworkInfo = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (mEthernetNetworkInfo != null && mEthernetNetworkInfo.isConnected()) {
                return Wifi_NetWork; // 以太网的特性和wifi类似
            }


        } catch (Exception e) {
        }

        return None_NetWork;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task forward and finishes the
     * activities above it. FLAG_ACTIVITY_NEW_TASK is not set, so the context should be an
     * Activity.
     */
    public static void startMainActivityV2(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Receivers read the flag from the extra named boolean.
     */
    public static void sendBroadcast(Context context, String action, boolean state) {
        Intent intent = new Intent(action);
        intent.putExtra("boolean", state);
        context.sendBroadcast(intent);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoft(Context context, View v) {
        // Failures, such as a null view, are logged instead of thrown.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Uses a default delay of 500 ms.
     */
    public static void delayShowSoft(EditText editText) {
        delayShowSoft(editText, 500);
    }

    /**
     * Posts the focus request and the keyboard show to the xUtils task handler to run after the
     * delay. The keyboard is shown through the application's InputMethodManager with
     * SHOW_IMPLICIT. A null EditText is ignored.
     */
    public static void delayShowSoft(EditText editText, int delay) {
        if (editText == null)
            return;
        try {
            x.task().postDelayed(() -> {
                try {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager) WorkApp.workApp
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }, delay);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 获取当前设备序列化名称
     */
    @SuppressLint("NewApi")
    private static String getSerialNumber() {
        String serialno = "";
        try {
            // Calls the hidden SystemProperties.get(key, default) by reflection; ro.serialno
            // yields unknown when the property is unset. Any reflection failure returns an empty
            // string.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serialno = "" + get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return "";
        }
        return serialno;
    }

    /**
     * IMEI 与序列号拼接成的标识
     */
    @SuppressLint("HardwareIds")
    public static String getUniqueIdForMessageService() {
        // Concatenates the IMEI from PhoneUtils with the serial from getSerialNumber. Only an
        // exception while collecting them yields #.
        String uniqueId = "";
        try {
            String deviceId = "";
            deviceId += com.blankj.utilcode.util.PhoneUtils.getIMEI();

            String serialId = "";
            serialId += getSerialNumber();
            uniqueId = deviceId + serialId;
            return uniqueId;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return "#";
    }

    /**
     * Matches an 11-character string made of 1, then one character from the bracketed class, then
     * nine digits: 13000000000 matches and 12000000000 does not. A null argument throws
     * NullPointerException from the matcher.
     */
    public static boolean isMobile(String mobile) {
        return Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$").matcher(mobile).matches();
    }

    /**
     * 1 图片, 2 视频, 3 普通文件, 4 音频, 5 可在线编辑的文档, 6 BT种子
     */
    public static int getFileType(AbsFileItem fileItem) {
        // Order matters. A name whose lower-cased extension ends in tif is type 3 even with an
        // image/ MIME type, because that test comes first. Image, video and audio MIME prefixes
        // follow. Torrent detection is tried only when the device supports BT, and online-editable
        // documents come after it; everything else, including a null item, is type 3.
        if (null == fileItem)
            return 3;
        String mimeType = fileItem.getMime_type();
        String name = fileItem.name == null ? "" : fileItem.name;
        String nameLower = MethodUtils.getExtensionLower(name);

        if (nameLower.endsWith("tif")) {
            return 3;
        } else if (mimeType.startsWith("image/")) {
            return 1;
        } else if (mimeType.startsWith("video/")) {
            return 2;
        } else if (mimeType.startsWith("audio/")) {
            return 4;
        } else if (CMDeviceUtils.isSupportBT() && CMExtensionUtils.getInstance().isTorrent(fileItem)) {
            return 6;

        } else if (CMExtensionUtils.getInstance().canOnlineEdit(fileItem.name)) {
            return 5;

        } else {
            return 3;
        }
    }

    /**
     * Every resource helper goes through WorkApp.workApp, so none needs a Context from the caller.
     * When the resource or the app object is unavailable, each logs and returns a fallback: an
     * empty string, null, 0 or 0f.
     */
    public static String getString(int rId) {
        String str = "";
        try {
            str = WorkApp.workApp.getResources().getString(rId);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return str;
    }

    /**
     * Fills the resource's format placeholders from the arguments, for example a %d from the first
     * one; returns an empty string on failure.
     */
    public static String getString(int rId, Object... object) {
        String str = "";
        try {
            str = WorkApp.workApp.getResources().getString(rId, object);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return str;
    }

    public static Drawable getDrawable(int rId) {
        Drawable drawable = null;
        try {
            drawable = WorkApp.workApp.getResources().getDrawable(rId);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return drawable;
    }

    public static float getDimension(int dId) {
        float height = 0f;
        try {
            height = WorkApp.workApp.getResources().getDimension(dId);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return height;
    }

    public static int getDimensionPixelSize(int dId) {
        int height = 0;
        try {
            height = WorkApp.workApp.getResources().getDimensionPixelSize(dId);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return height;
    }


    public static int getColor(int cId) {
        int color = 0;
        try {
            color = WorkApp.workApp.getResources().getColor(cId);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return color;
    }

    public static boolean isEmpty(String target) {
        return TextUtils.isEmpty(target);
    }

    /**
     * Simulates a tap on the view 500 ms later through the xUtils task handler.
     */
    public static void delayPerformClick(final View v) {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.performClick();
            }
        }, 500);
    }

    /**
     * Finds the local file that the xUtils HTTP cache holds for this entity. It tries the full
     * file URL, then the big thumbnail URL, then the small thumbnail URL, and returns the first
     * match. The path is read from DiskCacheEntity's private path field by reflection. The result
     * is null when no key matches and an empty string when any step throws, so callers must handle
     * both.
     */
    public static String getImgCachePath(GetFileListFromClassProtocolResponse.ListPathEntity listPathEntity) {
        String result = null;
        try {
            DiskCacheEntity entity = WorkApp.getXUtilsHttpCacheDb().selector(DiskCacheEntity.class)
                    .where("key", "=", listPathEntity.getFileUrl())
                    .findFirst();
            if (null != entity) {
                Field field = DiskCacheEntity.class.getDeclaredField("path");
                field.setAccessible(true);
                result = (String) field.get(entity);
            } else {
                entity = WorkApp.getXUtilsHttpCacheDb().selector(DiskCacheEntity.class)
                        .where("key", "=", listPathEntity.getImgBigThumbUrl())
                        .findFirst();

                if (null != entity) {
                    Field field = DiskCacheEntity.class.getDeclaredField("path");
                    field.setAccessible(true);
                    result = (String) field.get(entity);
                } else {
                    entity = WorkApp.getXUtilsHttpCacheDb().selector(DiskCacheEntity.class)
                            .where("key", "=", listPathEntity.getImgThumbUrl())
                            .findFirst();
                    if (null != entity) {
                        Field field = DiskCacheEntity.class.getDeclaredField("path");
                        field.setAccessible(true);
                        result = (String) field.get(entity);
                    }
                }

            }

        } catch (Exception e) {
            LogUtils.e(e.toString());
            return "";
        }
        return result;
    }

    /**
     * Stamps every entity in place with the same label id and name; a null list is logged rather
     * than thrown.
     */
    public static void setLabel(List<GetFileListFromClassProtocolResponse.ListPathEntity> listPathEntities, int labelId, String labelName) {
        try {
            for (GetFileListFromClassProtocolResponse.ListPathEntity listPathEntity : listPathEntities) {
                listPathEntity.setLabelId(labelId);
                listPathEntity.setLabelName(labelName);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Starts the service only when isServiceWork finds no running service with the same fully
     * qualified class name.
     */
    public static void checkServiceToStart(Class<?> clazz) {
        if (!MethodUtils.isServiceWork(WorkApp.getInstance(), clazz.getName())) {
            MethodUtils.startService(WorkApp.getInstance(), clazz);
        }
    }

    /**
     * Three services, matched by substrings of the class name, are bound with BIND_AUTO_CREATE on
     * the application instance through an empty ServiceConnection instead of being started. A
     * bound service stays alive while the binding lasts. All other services go through
     * startService. Any Throwable, such as a background-start restriction, is logged and
     * swallowed.
     */
    public static void startService(Context context, Class<?> clazz) {
        try {
            if (clazz.getName().contains("NettyP2PService") || clazz.getName().contains("CoreService") || clazz.getName().contains("CMMultiFileObserverService")) {
                Intent intent = new Intent(WorkApp.getInstance(), clazz);
                ServiceConnection conn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                };
                WorkApp.getInstance().bindService(intent, conn, Context.BIND_AUTO_CREATE);
            } else {
                context.startService(new Intent(context, clazz));
            }
        } catch (Throwable ignored) {
            LogUtils.d("启动后台服务失败!!!" + clazz.getName());
        }
    }

    /**
     * Stops the service with stopService on every API level; any failure is only logged.
     */
    public static void stopService(Context context, Class<?> clazz) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.stopService(new Intent(context, clazz));
            } else {
                context.stopService(new Intent(context, clazz));
            }
        } catch (Throwable ignored) {
            LogUtils.d("关闭后台服务失败!!!" + clazz.getName());
        }
    }

    /**
     * Scans the running services for an exact class-name match. Since Android 8.0,
     * getRunningServices reports only the calling app's own services.
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This variant uses the application object, asks for at most 300 running services, and logs
     * how many came back.
     */
    public static boolean isServiceWork(String serviceName) {
        ActivityManager myManager = (ActivityManager) WorkApp.workApp
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(300);
        if (runningService.size() <= 0) {
            return false;
        }
        LogUtils.d(TAG, runningService.size() + "");
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a count of seconds as HH:mm:ss with two-digit padding: 3725 becomes 01:02:05. Hours
     * are not capped, so 360000 seconds shows as 100:00:00.
     */
    public static String toTimeString(long sencod) {
        long hour = sencod / 3600;
        long minute = sencod % 3600 / 60;
        long seconds = sencod % 60;

        return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute + ":"
                + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * 用于播放媒体文件
     *
     * @param path     路径
     * @param isOnline 是否是在线
     */
    public static void playVideo(Context context, String path, boolean isOnline) {
        // Always passes video/mp4 as the MIME type, whatever the file's actual format.
        playSomething(context, path, "video/mp4", isOnline);
    }

    /**
     * 播放音频
     */
    public static void playAudio(Context context, String path, boolean isOnline) {
        // Always passes audio/mp3 as the MIME type, regardless of the file's extension.
        playSomething(context, path, "audio/mp3", isOnline);
    }

    public static void playSomething(Context context, String path, String mimeType, boolean isOnline) {
        path = path.trim();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (isOnline) {
            uri = Uri.parse(path);

        } else {
            File videoFile = new File(path);
            if (!videoFile.exists()) {
                showToast(context, getString(R.string.file_not_exist));
                return;
            }

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) { // 即 6.0及以下
                uri = Uri.fromFile(videoFile);
            } else { // 7.0及以上
                uri = FileProvider.getUriForFile(context, getAuthorities(), videoFile);
            }
        }

        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(context, getString(R.string.start_system_player_fail));
            LogUtils.e(e.toString());
        }
    }

    public static void playVideo(Context context, String path) {
        playVideo(context, path, false);
    }

    /**
     * Launches a fixed external app by its explicit launcher component in a new task. If that app
     * is missing, the resulting exception is caught and the do_not_wx toast is shown.
     */
    public static void startWX(Context context) {
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(context, MethodUtils.getString(R.string.do_not_wx));
            LogUtils.e(e.toString());
        }
    }

    /**
     * Passes the app_name string from the wspeer resources to SystemUtils.copy; failures are only
     * logged.
     */
    public static void copyWXJ2(Context context) {
        try {
            SystemUtils systemUtils = new SystemUtils();
            systemUtils.copy(context,
                    context.getResources().getString(wspeer.R.string.app_name));
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Reads the EXIF DateTime tag, whose date part is colon-separated, and reformats it as
     * yyyy.MM.dd. A missing tag, an unreadable file or an unparsable value gives an empty string.
     */
    public static String getExifCreateDate(String filePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            String createDate = exifInterface
                    .getAttribute(ExifInterface.TAG_DATETIME);
            if (null != createDate) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                Date tempData = sdf.parse(createDate);
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
                return sdf2.format(tempData);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return "";
    }

    public static void scanFile(Context context, String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scanner takes only a file URI, on every version.
        scanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * 判断是否能请求网络
     */
    public static boolean isCanRequestWXJ() {
        LogUtils.i("isCanRequestWXJ---CMDeviceUtils.isLoginNoToast():" + CMDeviceUtils.isLoginNoToast() +
                "  LocalLoginHelper.getInstance().isLocalLogin():" + LocalLoginHelper.getInstance().isLocalLogin() +
                " CMDeviceUtils.isOnline():" + CMDeviceUtils.isOnline()
        );
        // Only isAppLogin and isOnline decide the result; isLoginNoToast and isLocalLogin appear
        // in the log line but are not tested.
        return LocalLoginHelper.getInstance().isAppLogin()
                && CMDeviceUtils.isOnline();
    }

    /**
     * Ignores the context and always returns true.
     */
    public static boolean isNetSystemUsable(Context context) {
        return true;
    }

    /**
     * Splits the list into consecutive groups of count items, the last of which may be shorter.
     * Each group is copied into its own ArrayList, so the groups are not backed by resList. An
     * empty list gives no groups, and a count of 0 throws ArithmeticException.
     */
    public static <T> List<List<T>> split(List<T> resList, int count) {
        int size = resList.size();
        // 分组数，最后一组可能不足count个
        int pre = (size + count - 1) / count;
        List<List<T>> ret = new ArrayList<>(pre);
        for (int i = 0; i < pre; i++) {
            int start = i * count;
            // For 7 items and a count of 3, pre is (7 + 2) / 3 = 3, giving the ranges [0,3), [3,6)
            // and [6,7); the last group takes whatever remains up to size.
            int end = i < pre - 1 ? start + count : size;
            ret.add(new ArrayList<>(resList.subList(start, end)));
        }
        return ret;
    }

    /**
     * true shows the view and false removes it from layout with GONE; a null view is logged and
     * ignored.
     */
    public static void setVisible(View view, boolean visible) {
        try {
            if (null == view) {
                LogUtils.w(TAG, "null == view");
                return;
            }

            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * true hides the view but keeps its space (INVISIBLE), and false removes it from layout with
     * GONE.
     */
    public static void setInVisible(View view, boolean visible) {
        try {
            if (null == view) {
                LogUtils.w(TAG, "null == view");
                return;
            }

            view.setVisibility(visible ? View.INVISIBLE : View.GONE);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * true makes the view INVISIBLE and false makes it VISIBLE, the reverse sense of setVisible.
     */
    public static void setInVisibleVisible(View view, boolean visible) {
        try {
            if (null == view) {
                LogUtils.w(TAG, "null == view");
                return;
            }

            view.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    // 设置tablayout文字的左右间距
    public static void setPaddingLeftRight(LinearLayout tabLayout) {
        try {
            // Counts only children that are not GONE, since hidden tabs take no space.
            int wid = 0;
            int size = tabLayout.getChildCount();
            for (int i = 0; i < size; ++i) {
                View view = tabLayout.getChildAt(i);
                if (view.getVisibility() != View.GONE) {
                    wid++;
                }
            }

            if (wid == 1) { // 只有一个tab是无需设置
                return;
            }

            // Reserves 42 dp per visible tab, splits the leftover screen width into wid + 1 gaps,
            // and pads the container by half a gap on each side. With WorkApp.mScreenWidth at
            // 1080, 42 dp converting to 126 px and three tabs: 1080 - 378 = 702, and 702 / 4 gives
            // 175, so each side gets 87 px. mScreenWidth is set by getMetre.
            double allWidthDouble = WorkApp.mScreenWidth
                    - CMDimenUtils.dp2px(WorkApp.workApp, 42) * wid; // 屏幕宽度减去文字宽度即空间剩余
            // 然后除以总的空间数
            double everySpaceDouble = allWidthDouble * 1.0f / (wid + 1);
            int everySpace = (int) everySpaceDouble;

            // When the tabs already fill the screen, the gap is zero or negative and the existing
            // padding is left unchanged.
            if (everySpace > 0) {
                int paddingWid = everySpace / 2;
                tabLayout.setPadding(paddingWid, 0, paddingWid, 0);
                LogUtils.i(TAG, "setPaddingLeftRight success");
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Shows select_all while not everything is selected and unselect_all once all items are, so
     * the label always offers the opposite action.
     */
    public static void setSelectAll(TextView select_all_tv, boolean isAllSelected) {
        try {
            String text = !isAllSelected ? WorkApp.workApp.getResources()
                    .getString(R.string.select_all) : WorkApp.workApp.getResources()
                    .getString(R.string.unselect_all);

            select_all_tv.setText(text);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Appends smallText inside a small tag and parses the result with Html.fromHtml, so any markup
     * in either argument is interpreted too.
     */
    public static CharSequence getRichText(String text, String smallText) {
        String tip = text + "<small>"
                + smallText + "</small>";
        return Html.fromHtml(tip);
    }

    /***
     * 带个图标的文件路径选择
     */
    public static void showFileChooser(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            fragment.startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_other_file_upload)), 1);
        } catch (ActivityNotFoundException ex) {
            LogUtils.e(TAG, ex);
        }
    }

    public static void setMargins(View v, int l, int t, int r, int b) {
        // Margins are applied only when the view's layout params support them; otherwise nothing
        // happens. requestLayout makes the new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * A drawableId of -1 clears all compound drawables. Any other id is loaded from the app
     * resources and placed on the side named by drawableTag.
     */
    public static void setTextDrawable(TextView textView, int drawableId,
                                       int drawableTag) {
        try {
            if (drawableId == -1) {
                Drawable drawable = null;
                setTextDrawable(textView, drawable, Constants.TextDrawableOrientation.NULL);
            } else {
                Drawable drawable = WorkApp.workApp.getResources().getDrawable(
                        drawableId);
                setTextDrawable(textView, drawable, drawableTag);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /*
     * 按 position 把 drawable 设置到 TextView 的左、上、右、下，4 为清除全部
     */
    @TargetApi(9)
    public static void setTextDrawable(TextView textView, Drawable drawable,
                                       final int position) {
        try {
            // 必须要加上这行代码，否则drawable没有效果
            if (null != drawable)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight()); // 设置边界

            // Each case sets all four compound slots, so placing a drawable on one side clears the
            // other three. An unknown position leaves the TextView unchanged.
            switch (position) {
                case Constants.TextDrawableOrientation.LEFT:
                    textView.setCompoundDrawables(drawable, null, null, null);
                    break;
                case Constants.TextDrawableOrientation.TOP:
                    textView.setCompoundDrawables(null, drawable, null, null);
                    break;
                case Constants.TextDrawableOrientation.RIGHT:
                    textView.setCompoundDrawables(null, null, drawable, null);
                    break;
                case Constants.TextDrawableOrientation.BOTTOM:
                    textView.setCompoundDrawables(null, null, null, drawable);
                    break;
                case Constants.TextDrawableOrientation.NULL:
                    textView.setCompoundDrawables(null, null, null, null);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public static void clearDrawable(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Returns the trimmed text, or an empty string when the EditText or its text is null.
     */
    public static String getText(EditText et) {
        String ret = "";
        try {
            ret = et.getText().toString().trim();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return ret;
    }

    /**
     * 判断是否能修改头像
     */
    public static boolean isCanUpadteIcon(Context context) {
        // Checks the network first, then the login. The first check that fails shows its toast and
        // returns false; when both pass, the result is true.
        if (WorkApp.isNoNetWork()) {
            showToast(context, getString(R.string._network_status_unopen));
            return false;
        }

        if (!CMDeviceUtils.isLoginNoToast()) {
            showToast(context, getString(R.string._login_tip));
            return false;
        }
        return true;
    }

    /**
     * 返回大写的sha1
     */
    public static String string2Sha1AndUpper(String string) {
        // Upper-cases the hex digest; a null digest from stringToSha1 becomes an empty string.
        String sha1Str = stringToSha1(string);
        sha1Str = StringUtils.isEmptyOrNull(sha1Str) ? "" : sha1Str.toUpperCase();
        return sha1Str;
    }

    public static String stringToSha1(String string) {
        // getBytes without a charset uses the platform default encoding, which determines the
        // digest of non-ASCII text. The result is 40 lowercase hex characters, or null if SHA-1 is
        // unavailable.
        byte[] bytes = string.getBytes();
        try {
            MessageDigest disgest = MessageDigest.getInstance("SHA-1");
            disgest.update(bytes);
            byte[] array = disgest.digest();
            return bytes2Hex(array);
        } catch (NoSuchAlgorithmException e) {

        }
        return null;
    }

    /**
     * Renders each byte as two lowercase hex digits. Masking with 0xFF turns a negative byte such
     * as -1 into 255, which gives ff, and a one-digit result such as a gets a leading 0 to become
     * 0a.
     */
    public static String bytes2Hex(byte[] bytes) {
        String tem, str = "";
        for (int i = 0; i < bytes.length; i++) {
            tem = Integer.toHexString(bytes[i] & 0xFF);
            if (tem.length() == 1)
                str += '0';

            str += tem;
        }
        return str;
    }

    /**
     * 判断app是否安装(单个)
     */
    public static boolean isAvilible(Context context, String packageName) {
        // Scans every installed package for a case-insensitive name match.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断app是否安装（多个），返回第一个已安装的包名
     */
    public static String isAvilible(Context context, String[] packageNames) {
        // Checks the names in array order and returns the first one that is installed, or null
        // when none is.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int j = 0; j < packageNames.length; j++) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equalsIgnoreCase(packageNames[j])) {
                    return packageNames[j];
                }
            }
        }
        return null;
    }

    /**
     * 检查是否为支持的下载链接
     */
    public static boolean checkBtLink(String url) {
        boolean ret = false;
        if (null == url || url.length() == 0)
            return ret;

        String t = url.toLowerCase();
        if (t.length() == 0)
            return ret;

        if (t.startsWith("http:") || t.startsWith("https:") || t.startsWith("magnet:?xt=urn:btih:") || t.startsWith("ftp://") || t.startsWith("ed2k://") || t.startsWith("thunder://"))
            return true;

        return ret;
    }

    /**
     * This is the stricter variant for WebView links. It requires BT support and the personal-file
     * permission, and it accepts only magnet, ftp, ed2k and thunder links, so plain http and https
     * URLs return false.
     */
    public static boolean checkBtnLinkInWebView(String url) {
        boolean ret = false;
        if (null == url || url.length() == 0)
            return ret;

        if (!CMDeviceUtils.isSupportBT()) {
            return false;
        }

        if (!CMDeviceUtils.getDeviceInfo2().canUsedPersonalFilePermission()) {
            return false;
        }

        String t = url.toLowerCase();
        if (t.length() == 0)
            return ret;

        if (t.startsWith("magnet:?xt=urn:btih:") || t.startsWith("ftp://") || t.startsWith("ed2k://") || t.startsWith("thunder://"))
            return true;

        return ret;
    }

    /**
     * 设置menu选项状态
     *
     * @param visiblePersonal
     */
    public static void setMenuStatus(Menu menu, boolean visiblePersonal) {
        // Applies the same visible and enabled flag to every item in the menu.
        if (null != menu && menu.size() > 0) {
            int size = menu.size();
            for (int i = 0; i < size; ++i) {
                setMenuStatus(menu, i, visiblePersonal);
            }
        }
    }

    /**
     * Shows and enables, or hides and disables, the item at the given index; a null menu or an
     * out-of-range index is ignored.
     */
    public static void setMenuStatus(Menu menu, int item,
                                     boolean visiblePersonal) {
        if (null != menu && menu.size() > 0 && menu.size() > item) {
            menu.getItem(item).setVisible(visiblePersonal);
            menu.getItem(item).setEnabled(visiblePersonal);
        }
    }

    public static void wakeUpAndUnlock() {
        Context context = WorkApp.getContext();
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // 创建键盘锁
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
        // 获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Turns the screen on by acquiring a dim wake lock with ACQUIRE_CAUSES_WAKEUP and a
        // 10-second timeout, then releases it straight away.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        //点亮屏幕
        wl.acquire(10000);
        //释放
        wl.release();
    }

    /**
     * @param seed:     密钥；
     * @param cleartext 需要加密的明文
     * @return 密文
     */
    public static String encode(String seed, String cleartext) throws NullPointerException {
        if (seed.length() == 0 || seed == null) {
            throw new NullPointerException("Please give Password");
        }
        if (cleartext.length() == 0 || cleartext == null) {
            throw new NullPointerException("Please give text");
        }
        try {
            // Encrypts the UTF-8 bytes of the text with AES in CBC mode, using the 32-byte key
            // from getKey and the same fixed 16-byte IV that decode builds. The result is
            // Base64-encoded with DEFAULT flags, which insert line breaks into long output. Only
            // text encoded with the same seed decodes back. Any crypto or encoding failure returns
            // an empty string.
            SecretKeySpec skeySpec = getKey(seed);
            byte[] clearTextBytes = cleartext.getBytes("UTF8");

            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x00);
            IvParameterSpec paramSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, paramSpec);
            byte[] encryptedBytes = cipher.doFinal(clearTextBytes);
            String encrypedValue = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
            LogUtils.i("Encrypted -> " + encrypedValue);
            return encrypedValue;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * 需要解密经过encode的密文
     *
     * @param seed      密钥；
     * @param encrypted 加密后的密文
     */
    public String decode(String seed, String encrypted) throws NullPointerException {
        if (seed.length() == 0 || seed == null) {
            throw new NullPointerException("Please give Password");
        }
        if (encrypted.length() == 0 || encrypted == null) {
            throw new NullPointerException("Please give text");
        }
        try {
            // Reverses encode with the same key derivation and IV, and returns an empty string on
            // failure. decode is an instance method, so calling it requires a MethodUtils object.
            SecretKeySpec skeySpec = getKey(seed);

            byte[] iv = new byte[16];
            Arrays.fill(iv, (byte) 0x00);
            IvParameterSpec paramSpec = new IvParameterSpec(iv);

            // Base64.decode with DEFAULT accepts the line breaks that encode's DEFAULT flags
            // insert.
            byte[] encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, paramSpec);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            String decrypedValue = new String(decryptedBytes);
            LogUtils.d("Decrypted: " + encrypted);
            return decrypedValue;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a 256-bit AES key from the seed's UTF-8 bytes. The first 32 bytes are used and a
     * shorter seed is padded with zero bytes: a 3-byte seed gives its 3 bytes followed by 29
     * zeros. Seeds whose first 32 bytes are identical produce the same key.
     */
    private static SecretKeySpec getKey(String seed) throws UnsupportedEncodingException {
        int realkey_length = 32;
        int UnKeyLen = realkey_length * 8;//默认256位
        byte[] unFinalKey = new byte[UnKeyLen / 8];//初始化值0
        byte[] realkey = new byte[realkey_length];
        Arrays.fill(realkey, (byte) 0x00);
        Arrays.fill(unFinalKey, (byte) 0x00);
        byte[] SecretByte = seed.getBytes("UTF-8");
        int realkey_available_length = realkey_length;
        if (SecretByte.length < realkey_length) {
            realkey_available_length = SecretByte.length;
        }
        System.arraycopy(SecretByte, 0, realkey, 0, realkey_available_length);
        // unFinalKey is the same 32 bytes long as realkey, so this copies the whole key unchanged.
        System.arraycopy(realkey, 0, unFinalKey, 0, realkey.length);
        SecretKeySpec skeySpec = new SecretKeySpec(unFinalKey, "AES");

        return skeySpec;
    }

    /**
     * Returns yyyy-MM-dd followed by today or yesterday when one applies. Otherwise the date is
     * followed by a weekday string, from week_day_one for Monday to week_day_seven for Sunday.
     */
    public static String formatPhotoAndVideoTime(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }

        String date = StringUtils.longToString(time, "yyyy-MM-dd");
        Time photoTime = new Time();
        photoTime.set(time);

        Time currentTime = new Time();
        currentTime.setToNow();
        String strFinalDay = "";
        if (photoTime.year == currentTime.year && (photoTime.yearDay == currentTime.yearDay)) {
            strFinalDay = getString(R.string.today);
            return date + " " + strFinalDay;
        } else if (photoTime.year == currentTime.year && (currentTime.yearDay - photoTime.yearDay == 1)) {
            strFinalDay = getString(R.string.yesterday);
            return date + " " + strFinalDay;
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(time));
            String where = "";
            int day = c.get(Calendar.DAY_OF_WEEK);
            switch (day) {
                case Calendar.MONDAY:
                    where = getString(R.string.week_day_one);
                    break;
                case Calendar.TUESDAY:
                    where = getString(R.string.week_day_two);
                    break;
                case Calendar.WEDNESDAY:
                    where = getString(R.string.week_day_third);
                    break;
                case Calendar.THURSDAY:
                    where = getString(R.string.week_day_four);
                    break;
                case Calendar.FRIDAY:
                    where = getString(R.string.week_day_five);
                    break;
                case Calendar.SATURDAY:
                    where = getString(R.string.week_day_six);
                    break;
                case Calendar.SUNDAY:
                    where = getString(R.string.week_day_seven);
                    break;
                default:
                    break;
            }
            return date + " " + where;
        }

    }

    /**
     * Shows today or yesterday with HH:mm for the last two days, and a plain yyyy-MM-dd for
     * anything else.
     */
    public static String formatTodayAddTime(long time) {
        if (time < -2209017600000L || time > 16725196800000L) {
            LogUtils.d(TAG, time + "");
            return getString(R.string.invalid_time);
        }

        String date = StringUtils.longToString(time, "yyyy-MM-dd");
        Time photoTime = new Time();
        photoTime.set(time);

        Time currentTime = new Time();
        currentTime.setToNow();
        String strFinalDay = "";
        if (photoTime.year == currentTime.year && (photoTime.yearDay == currentTime.yearDay)) {
            strFinalDay = getString(R.string.today);
            return strFinalDay + " " + StringUtils.longToString(time, "HH:mm");
        } else if (photoTime.year == currentTime.year && (currentTime.yearDay - photoTime.yearDay == 1)) {
            strFinalDay = getString(R.string.yesterday);
            return strFinalDay + " " + StringUtils.longToString(time, "HH:mm");
        } else {
            return date;
        }

    }


    public static String getResourePath(int rId) {
        String path = ANDROID_RESOURCE + WorkApp.getContext().getPackageName()
                + FOREWARD_SLASH + rId;
        return path;
    }

    /**
     * Removes every space and newline; tabs and carriage returns stay, and null becomes an empty
     * string.
     */
    public static String catSpaceAndN(String target) {
        if (null != target) {
            return target.replace(" ", "").replace("\n", "");
        }
        return "";
    }

    /**
     * Compares the extension, unchanged in case, against the lower-case list. So song.MP3 gives
     * MP3 and returns false, while song.mp3 returns true; mp4 counts as playable audio.
     */
    public static boolean canPlayAudio(String path) {
        if (StringUtils.isEmptyOrNull(path))
            return false;
        return Arrays.asList("mpc,ape,au,rm,amr,m4r,m4b,mmf,mp2,wv,ogg,voc,mod,flac,snd,wav,vqf,aiff,mp4,wma,mid,tta,aac,mp3,m4a".split(","))
                .indexOf(MethodUtils.getExtension(path)) != -1;
    }

    /**
     * Passes the path to CacheAlbumHepler.addMediaScanFile; the context is not consulted.
     */
    public static void notifyMedia(Context context, String path) {
        CacheAlbumHepler.getInstance().addMediaScanFile(path);
    }

    /**
     * Colours every non-overlapping occurrence of partStr: for allString abab and partStr ab, the
     * spans are [0,2) and [2,4). An empty partStr is skipped because indexOf would keep finding it
     * at start, and start would never advance.
     */
    public static SpannableString getColorSpannableString(String allString, String partStr, int partFontColor) {
        SpannableString spannableString = new SpannableString(allString);
        if (!TextUtils.isEmpty(partStr)) {
            int start = 0;
            int quaryLen = partStr.length();
            while (true) {
                int index = allString.indexOf(partStr, start);
                if (index == -1)
                    break;
                start = index + quaryLen;
                spannableString.setSpan(new ForegroundColorSpan(partFontColor), index, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    public static Uri resourceIdToUri(Context context, int resourceId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + FOREWARD_SLASH
                + resourceId);
    }

    /**
     * Passes 0 as num, which only matters for texts that contain a placeholder.
     */
    public static void showConfirmDialog(final Context context, int textId, UpdateData updateData) {
        showConfirmDialog(context, textId, 0, updateData);
    }

    /**
     * Fills the text resource's format placeholder with num. If formatting throws or produces an
     * empty string, the generic confirm_tip text is used instead. The dialog is shown with an
     * empty title and the given UpdateData.
     */
    public static void showConfirmDialog(final Context context, int textId, int num, UpdateData updateData) {
        String value = null;
        try {
            value = String.format(context.getResources().getString(textId), num);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        value = TextUtils.isEmpty(value) ? MethodUtils.getString(R.string.confirm_tip) : value;
        new ConfirmDialog(context, "", value, updateData).show();
    }

    /**
     * Applies a single foreground colour span over the whole title, with span flags 0.
     */
    public static SpannableString menuTitle(String menuTitle, int color) {
        SpannableString spannableString = new SpannableString(menuTitle);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
        return spannableString;
    }

    public static SpannableString menuTitle(String menuTitle) {
        return menuTitle(menuTitle, getColor(R.color.bar_color_hint));
    }


    public static void menuIconColor(MenuItem menuItem) {
        if (null != menuItem) {
            Drawable drawable = menuItem.getIcon();
            menuIconColor(drawable);
        }
    }

    /**
     * mutate gives this drawable its own state, so the colour filter does not also tint other
     * drawables loaded from the same resource. SRC_ATOP paints bar_color_hint only over the icon's
     * non-transparent pixels. A null drawable is returned as it is.
     */
    public static Drawable menuIconColor(Drawable drawable) {
        if (null != drawable) {
            //过滤颜色
            drawable.mutate();
            drawable.setColorFilter(getColor(R.color.bar_color_hint), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /**
     * Holds at most one entry, because addSelectItemList clears the map before storing; only the
     * latest event's selection is kept. The list is stored by reference, so later changes made by
     * the caller show up here.
     */
    private static ConcurrentHashMap<Integer, List<BaseFileItem>> smoveEventSelectItemListMaps = new ConcurrentHashMap<>();

    public static void addSelectItemList(int eventId, List<BaseFileItem> selectFileList) {
        smoveEventSelectItemListMaps.clear();
        smoveEventSelectItemListMaps.put(eventId, selectFileList);
    }

    /**
     * Returns the stored list for this event id, or a new empty list when another event replaced
     * it or nothing was stored.
     */
    public static List<BaseFileItem> getSMoveEventSelectItems(int eventId) {
        if (smoveEventSelectItemListMaps.containsKey(eventId)) {
            return smoveEventSelectItemListMaps.get(eventId);
        }
        return new ArrayList<>();
    }

    /**
     * Authority for every FileProvider URI built in this class. It must equal the provider
     * authority declared for the app, or getUriForFile throws IllegalArgumentException.
     */
    public static String getAuthorities() {
        return AppUtils.getAppPackageName() + ".fileProvider";
    }

    /**
     * Shared by startTimer and stopTimer; the task's run method executes on the Timer's own
     * background thread.
     */
    private static Timer timer;
    private static TimerTask timerTask;

    /**
     * Polls the device's de-duplication state, first after delay ms and then every period ms. Any
     * existing timer is stopped first, so only the newest timer keeps scheduling runs.
     */
    public static void startTimer(long delay, long period) {
        if (timer != null) {
            stopTimer();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtils.d("轮训查询去重状态");
                DeviceCmdAgent.getInstance().getRepeateState(new WXJHttpBaseInter() {
                    @Override
                    public void onHttpBaseSuccess(int status, String statusMsg, String response) throws JSONException {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                RepeatFileRecordModel repeatFileRecordModel = new Gson().fromJson(response, RepeatFileRecordModel.class);
                                // When the state is 1, REPEAT_FILE_STATE is saved as true, a
                                // RepeatStateEvent(1) carrying the total repeat count is posted on
                                // EventBus, and polling stops. Parse errors are printed and
                                // swallowed.
                                if (repeatFileRecordModel != null && repeatFileRecordModel.getState() == 1) {
                                    LogUtils.d("去重任务执行完成 发送任务完成广播");
                                    WorkApp.getShare().put("REPEAT_FILE_STATE", true);
                                    RepeatStateEvent repeatStateEvent = new RepeatStateEvent(1);
                                    repeatStateEvent.setTotalRepeatCount(repeatFileRecordModel.getTotalRepeatCount());
                                    EventBus.getDefault().post(repeatStateEvent);
                                    // Timer allows cancelling from inside a running task: the
                                    // current run finishes and no further runs are scheduled.
                                    stopTimer();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(StateException stateException, String statusMsg) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    // Posts a RepeatStateEvent with the status and message, then stops polling.
                    @Override
                    public void onHttpBaseFinished(int status, String statusMsg, String response) {
                        super.onHttpBaseFinished(status, statusMsg, response);
                        EventBus.getDefault().post(new RepeatStateEvent(status, statusMsg));
                        stopTimer();
                    }
                });
            }
        };
        // schedule uses fixed-delay execution, so each run is timed from the actual start of the
        // previous one, and delays accumulate rather than being caught up.
        timer.schedule(timerTask, delay, period);
    }

    /**
     * Can be called repeatedly or with no timer running. It cancels the timer and task when
     * present, resets forEachCount, and clears both fields even if cancelling throws.
     */
    public static void stopTimer() {
        try {
            forEachCount = 0;
            LogUtils.d("关闭去重任务状态");
            if (null != timer) {
                timer.cancel();
            }
            if (null != timerTask) {
                timerTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer = null;
        timerTask = null;
    }


    /**
     * shutdown lets already submitted tasks finish but accepts no new ones. Clearing the field
     * makes the next newRequest create a fresh pool, and the repeat-state timer is stopped as
     * well.
     */
    public static void release() {
        if (null != fixedThreadPool)
            fixedThreadPool.shutdown();
        fixedThreadPool = null;
        stopTimer();
    }

    /**
     * Forwards the event to MobclickAgent and logs it, except for events whose name starts with
     * V2_, which are dropped.
     */
    public static void onUMengEvent(Context context, String event) {
        if (event != null && event.startsWith("V2_")) {
            return;
        }
        MobclickAgent.onEvent(context, event);
        LogUtils.d("onUMengEvent=====>" + event);
    }

    /**
     * Maps a localised operation label to an analytics event id by comparing it with the current
     * language's strings; the first match wins. Several labels, such as local_share or upload, map
     * to no event and send nothing. Some labels share an id: SB_list_move_in_content and
     * addToSafetyBox both give EVENT_351, and collect and tag both give EVENT_345. A null
     * operation throws NullPointerException.
     */
    public static void buryPoint(Context context, String operation) {
        String event = null;
        if (operation.equals(getString(R.string.download))) {
            event = "EVENT_342";
        } else if (operation.equals(getString(R.string.rename))) {
            event = "EVENT_350";
        } else if (operation.equals(getString(R.string.toolbar_move_out))) {
            event = "EVENT_352";
        } else if (operation.equals(getString(R.string.delete))) {
            event = "EVENT_349";
        } else if (operation.equals(getString(R.string.SB_list_move_in_content))) {
            event = "EVENT_351";
        } else if (operation.equals(getString(R.string.local_share))) {
        } else if (operation.equals(getString(R.string.export))) {
            event = "EVENT_353";
        } else if (operation.equals(getString(R.string.collect))) {
            event = "EVENT_345";
        } else if (operation.equals(getString(R.string.cancel_collect))) {
            event = "EVENT_346";
        } else if (operation.equals(getString(R.string.set_public_new))) {
            event = "EVENT_343";
        } else if (operation.equals(getString(R.string.set_private))) {
            event = "EVENT_344";
        } else if (operation.equals(getString(R.string.addToSafetyBox))) {
            event = "EVENT_351";
        } else if (operation.equals(getString(R.string.move))) {
            event = "EVENT_348";
        } else if (operation.equals(getString(R.string.remove_tag))) {
        } else if (operation.equals(getString(R.string.tag))) {
            event = "EVENT_345";
        } else if (operation.equals(getString(R.string.change_tag))) {
        } else if (operation.equals(getString(R.string.share_file_info))) {//分享文件信息,自己分享
        } else if (operation.equals(getString(R.string.share_more))) {
        } else if (operation.equals(getString(R.string.clear_record))) {
        } else if (operation.equals(getString(R.string.upload))) {
        } else if (operation.equals(getString(R.string.upload_file))) {
        } else if (operation.equals(getString(R.string.auth_manager_unbind))) {
        } else if (operation.equals(getString(R.string.copy_my_card_code))) {
        } else if (operation.equals(getString(R.string.delete_my_card))) {
        } else if (operation.equals(getString(R.string._yp_download))) {
        } else if (operation.equals(getString(R.string._yp_import))) {
        } else if (operation.equals(getString(R.string.changeFileType))) {
            event = "EVENT_358";
        }

        if (event != null) {
            MethodUtils.onUMengEvent(context, event);
        }
    }
}
