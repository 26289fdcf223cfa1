/*
 * Turns protocol file records into list items and builds the display text for photo and video
 * capture times. Two copy paths feed the list items: createBaseFileItem and the three-argument
 * convert2LocalFileItem both go through the two-argument field copy, and the three-argument form
 * then lets a classification override label data. The two formatPhotoAndVideoTime overloads
 * produce the same day text, built from today, yesterday or a date with the current year removed,
 * plus a weekday from getWeek. The album overload appends a suffix from albumType, which uses the
 * shared DEFAULT_FORMAT to cut times down to whole calendar days.
 */
package com.cm.sjy.ui.photoalbum.utils;

import android.text.format.Time;

import com.blankj.utilcode.util.TimeUtils;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.ui.photoalbum.model.AlbumsBean;
import com.cm.sjy.ui.photoalbum.service.PhotoService;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.Constants;
import com.cm.weixiangji.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DataUtils {

    /**
     * Returns a new item filled only by the two-argument copy, so fields that copy does not set
     * keep BaseFileItem's defaults.
     */
    public static BaseFileItem createBaseFileItem(CMFile cmFile) {
        BaseFileItem fileItem = new BaseFileItem();
        convert2LocalFileItem(cmFile, fileItem);
        return fileItem;
    }

    /**
     * Overwrites the item's values field by field, so cmFile and item must both be non-null. The
     * ower field goes to owerId, and url goes through setFileUrl$Lan instead of a field.
     */
    public static void convert2LocalFileItem(CMFile cmFile, BaseFileItem item) {
        item.fileLen = cmFile.fileLen;
        item.fileMd5 = cmFile.fileMd5;
        item.id = cmFile.id;
        item.groupId = cmFile.groupId;
        item.fileCatetory = cmFile.fileCatetory;
        item.isCollect = cmFile.isCollect;
        item.isFile = cmFile.isFile;
        item.publicType = cmFile.publicType;
        item.lastModified = cmFile.lastModified;
        item.setMime_type(cmFile.mime_type);
        item.name = cmFile.name;
        item.owerId = cmFile.ower;
        item.createTime = cmFile.createTime;
        item.labelId = cmFile.labelId;
        item.labelName = cmFile.labelName;
        item.isSamba = cmFile.isSamba;
        item.isHidden = cmFile.isHidden;
        item.parent = cmFile.parent;
        item.filePath = cmFile.filePath;
        item.videoTime = cmFile.videoTime;
        item.shareTime = cmFile.shareTime;
        item.rid = cmFile.rid;
        //某些地方封装数据没法封装labelName
        if (cmFile.isOwnLabel && StringUtils.isEmptyOrNull(item.labelName)) {
            item.labelName = "标签";
            item.labelId = 10000;
        }
        item.setFileUrl$Lan(cmFile.url);
    }

    /**
     * Runs the plain copy first, then lets the classification override label data: LABEL forces
     * the classification's label id, type 8 clears label, collect and own-label flags.
     */
    public static void convert2LocalFileItem(CMFile cmFile, BaseFileItem item, ClassficationBean data) {
        convert2LocalFileItem(cmFile, item);
        if (data != null && data.getClassficationType() == Constants.CFileType.LABEL) {
            item.labelId = data.getLabelId();
        }
        if (data != null && data.getClassficationType() == 8) {
            //封面分类返回全部数据，默认取消标签
            item.labelId = -1;
            item.labelName = "";
            item.isCollect = false;
            item.isOwnLabel = false;
        }
    }

    /**
     * Takes a time in milliseconds. Out-of-range times give only the invalid_time text, with no
     * weekday. A time earlier today gives "today" plus the weekday. A time on the previous day of
     * the same year gives "yesterday" plus the weekday. Any other time gives the time_format text
     * with the current year stripped, plus the weekday.
     */
    public static String formatPhotoAndVideoTime(long time) {
        String longtime;
        // The bounds are fixed constants, and a time outside them is not formatted at all.
        if (time < -2209017600000L || time > 16725196800000L) {
            longtime = MethodUtils.getString(R.string.invalid_time);
        } else {
            longtime = StringUtils.longToString(time, MethodUtils.getString(R.string.time_format));
            Time dateTaken = new Time();
            dateTaken.set(time);
            Time currentTime = new Time();
            currentTime.setToNow();
            // Both Time objects use the default time zone, so "today" means the same year and the
            // same day-of-year number in local time.
            if (dateTaken.year == currentTime.year && dateTaken.yearDay == currentTime.yearDay) {
                longtime = MethodUtils.getString(R.string.today) + " " + getWeek(time);
            } else if (dateTaken.year == currentTime.year && currentTime.yearDay - dateTaken.yearDay == 1) {
                longtime = MethodUtils.getString(R.string.yesterday) + " " + getWeek(time);
            } else {
                // Both the year-plus-年 form and the year-plus-dash form of the current year are
                // removed, so either kind of time_format drops it. Dates from other years keep
                // their year.
                longtime = longtime.replace(currentTime.year + "年", "").replace(currentTime.year + "-", "") + " " + getWeek(time);
            }
        }
        return longtime;
    }

    /**
     * Shared day-precision formatter, used only by albumType to cut a time back to the start of
     * its local day.
     */
    private final static DateFormat DEFAULT_FORMAT;

    static {
        DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /**
     * Builds the same text as the one-argument overload and then appends albumType's suffix, even
     * after invalid_time. albumsBean must be non-null because albumType reads its subject first.
     */
    public static String formatPhotoAndVideoTime(long time, AlbumsBean albumsBean) {
        String longtime;
        if (time < -2209017600000L || time > 16725196800000L) {
            longtime = MethodUtils.getString(R.string.invalid_time);
        } else {
            longtime = StringUtils.longToString(time, MethodUtils.getString(R.string.time_format));
            Time dateTaken = new Time();
            dateTaken.set(time);
            Time currentTime = new Time();
            currentTime.setToNow();
            if (dateTaken.year == currentTime.year && dateTaken.yearDay == currentTime.yearDay) {
                longtime = MethodUtils.getString(R.string.today) + " " + getWeek(time);
            } else if (dateTaken.year == currentTime.year && currentTime.yearDay - dateTaken.yearDay == 1) {
                longtime = MethodUtils.getString(R.string.yesterday) + " " + getWeek(time);
            } else {
                longtime = longtime.replace(currentTime.year + "年", "").replace(currentTime.year + "-", "") + " " + getWeek(time);
            }
        }
        String albumType = albumType(time, albumsBean);
        longtime += albumType;
        return longtime;
    }

    /**
     * SUBTYPE_PT and unknown subjects add nothing. Both times are reduced to midnight of their day,
     * so days counts whole calendar days, e.g. album time on day 1 and photo on day 11 gives 10.
     */
    private static String albumType(long time, AlbumsBean albumsBean) {
        if (albumsBean.getSubject() == PhotoService.AlbumSubType.SUBTYPE_PT) {
            return "";
        }
        // Formatting to yyyy-MM-dd and parsing the result back drops the time of day from both the
        // photo time and the album time.
        Date dateSelect = TimeUtils.string2Date(TimeUtils.millis2String(time, DEFAULT_FORMAT), DEFAULT_FORMAT);
        Date dateStart = TimeUtils.string2Date(TimeUtils.millis2String(albumsBean.getAlbumtime(), DEFAULT_FORMAT), DEFAULT_FORMAT);
        long days = (dateSelect.getTime() - dateStart.getTime()) / 86400000L;
        // A photo dated before the album start gets no suffix.
        if (days < 0) {
            return "";
        }
        // For 730 days, the photoalbum_time_jnr text gets 2 (730 / 365). For 400 days, the
        // photoalbum_time_day text gets 400.
        if (albumsBean.getSubject() == PhotoService.AlbumSubType.SUBTYPE_JNR) {
            if (days == 0) {
                return "";
            }
            if (days % 365 == 0) {
                return String.format(MethodUtils.getString(R.string.photoalbum_time_jnr), days / 365);
            }
            return String.format(MethodUtils.getString(R.string.photoalbum_time_day), days);
        } else if (albumsBean.getSubject() == PhotoService.AlbumSubType.SUBTYPE_LX) {
            if (days == 0) {
                return MethodUtils.getString(R.string.photoalbum_time_lx_start);
            } else {
                return String.format(MethodUtils.getString(R.string.photoalbum_time_lx), days);
            }
        } else if (albumsBean.getSubject() == PhotoService.AlbumSubType.SUBTYPE_BB) {
            if (days == 0) {
                return MethodUtils.getString(R.string.photoalbum_time_bb_start);
            } else if (days % 365 == 0) {
                return String.format(MethodUtils.getString(R.string.photoalbum_time_bb_zs), days / 365);
            } else {
                return String.format(MethodUtils.getString(R.string.photoalbum_time_bb), days);
            }
        }
        return "";
    }

    /**
     * Reads the weekday of the time in the default Calendar. week stays empty only if no case
     * matches.
     */
    private static String getWeek(long time) {
        String week = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // Sunday maps to the seventh weekday string and Monday to Saturday map to the first to
        // sixth.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                week = MethodUtils.getString(R.string.week_day_seven);
                break;
            case Calendar.MONDAY:
                week = MethodUtils.getString(R.string.week_day_one);
                break;
            case Calendar.TUESDAY:
                week = MethodUtils.getString(R.string.week_day_two);
                break;
            case Calendar.WEDNESDAY:
                week = MethodUtils.getString(R.string.week_day_third);
                break;
            case Calendar.THURSDAY:
                week = MethodUtils.getString(R.string.week_day_four);
                break;
            case Calendar.FRIDAY:
                week = MethodUtils.getString(R.string.week_day_five);
                break;
            case Calendar.SATURDAY:
                week = MethodUtils.getString(R.string.week_day_six);
                break;
        }
        return week;
    }
}
