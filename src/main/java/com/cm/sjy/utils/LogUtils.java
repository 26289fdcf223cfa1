/*
 * Logging facade: each level method may print to logcat and then hands the same text to setLog,
 * which appends it to a per-day file. DEBUG gates console output. File output needs isWrite, a
 * non-null logPath and a storage permission that is cached once granted, so all three static
 * settings must be in place before anything reaches disk. The overloads without a tag build one
 * from the stack element CMOtherUtils returns. createLogCollector separately starts a logcat
 * process that writes filtered output to its own file. changeAppBaseDir renames the old
 * external-storage base folder when only the old one exists.
 */
package com.cm.sjy.utils;

import android.os.Environment;
import android.util.Log;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.service.LocalAlbumCheckService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import utils.CMOtherUtils;

public class LogUtils
{

    /**
     * Gates only the logcat output; file writing depends on isWrite, so the two switch
     * independently.
     */
    public static Boolean DEBUG = false;
    public static boolean isWyxj = false;

    public static Boolean isWrite = false;

    public static Boolean FORCE_WAN = false;
    /**
     * Chunk length used by i() when printing to logcat. At most 100 chunks are printed, so console
     * text past 200,000 characters is not shown, though the file still receives the whole message.
     */
    private static int LOG_MAXLENGTH = 2000;
    private static SimpleDateFormat logSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");// 日志文件格式
    private static SimpleDateFormat logFileDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Must be set, with a trailing separator, before anything is written, because file names are
     * appended directly (logPath + "yyyy-MM-dd_client.txt"). A null value makes writeLog and
     * writeErrorLog return without writing.
     */
    public static String logPath;
    private static File file = null;
    private static File errorFile = null;

    public static SimpleDateFormat sdf = new SimpleDateFormat("[yyyy年MM月dd日 HH:mm:ss.SSS]");


    private static String TAG = "";

    public static void d(String tag, String msg)
    {
        if (DEBUG)
        {
            // msg is reassigned, so with DEBUG on, the file line carries this timestamp and thread
            // name on top of writeLog's own timestamp.
            msg = sdf.format(new Date()) + "---" + Thread.currentThread().getName() + "---" + msg;
            Log.d(tag, msg);
        }
        setLog("DEBUG", tag, msg);
    }


    public static void i(String tag, String msg)
    {
        if (DEBUG)
        {
            // With DEBUG on, a null message prints an empty line and returns before setLog, so
            // nothing reaches the file. With DEBUG off, null reaches writeLog and is written as
            // "null".
            if (msg == null)
            {
                Log.i(tag, "");
                return;
            }
            else
            {
                msg = sdf.format(new Date()) + "---" + Thread.currentThread().getName() + "---" + msg;
                int strLength = msg.length();
                int start = 0;
                int end = LOG_MAXLENGTH;
                // A 4500-character message prints as tag0 (0..2000), tag1 (2000..4000) and tag2
                // (4000..4500); the chunk index is appended to the tag each time.
                for (int i = 0; i < 100; i++)
                {
                    //剩下的文字还是大于规定长度则继续重复截取并输出
                    if (strLength > end)
                    {
                        Log.i(tag + i, msg.substring(start, end));
                        start = end;
                        end = end + LOG_MAXLENGTH;
                    }
                    else
                    {
                        Log.i(tag + i, msg.substring(start, strLength));
                        break;
                    }
                }
            }
        }
        setLog("INFO", tag, msg);
    }

    public static void w(String tag, String msg)
    {
        if (DEBUG)
        {
            msg = sdf.format(new Date()) + "---" + Thread.currentThread().getName() + "---" + msg;
            Log.w(tag, msg);
        }
        setLog("WARN", tag, msg);
    }

    public static void e(String tag, String msg)
    {
        // Error text goes through i(), so it is chunked like INFO output and written to the file
        // with type INFO.
        i(tag, msg);
    }

    public static void e(String tag, Throwable throwable)
    {
        // The stack trace text built by getStackElement is logged at DEBUG level.
        d(tag, getStackElement(throwable));
    }

    /***************************************下方是根据调用他的类路径方法行(鼠标点击可以跳转到源码处)******************************************/

    /****************************************下方直接使用可以直接在控制台输出以及写入日志******************************************/
    public static void i(String msg)
    {
        // The tag comes from the stack element that CMOtherUtils.getCallerStackTraceElement()
        // returns, formatted by generateTag.
        i(generateTag(CMOtherUtils.getCallerStackTraceElement()), msg);
    }

    public static void w(String msg)
    {
        w(generateTag(CMOtherUtils.getCallerStackTraceElement()), msg);
    }

    public static void d(String msg)
    {
        d(generateTag(CMOtherUtils.getCallerStackTraceElement()), msg);
    }

    public static void e(String msg)
    {
        e(generateTag(CMOtherUtils.getCallerStackTraceElement()), msg);
    }

    private static String generateTag(StackTraceElement caller)
    {
        String callerClazzName = caller.getClassName(); // 获取到类名
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        String tag = "%s.%s(L:%d)"; // 占位符
        tag = String.format(tag, callerClazzName, caller.getMethodName(), caller.getLineNumber()); // 替换
        return tag;
    }
    /******************************************以下是日志相关***************************************************/


    /**
     * 写入日志
     *
     * @param type   日志类型
     * @param tagStr 类或TAG
     * @param msg    日志详细信息
     */
    private static void setLog(String type, String tagStr, String msg)
    {
        // XXPermissionsHelper is asked only while hasPermissionsStorage is false. Once it returns
        // true the result is cached and not checked again for the rest of the process.
        if (isWrite)
        {
            if (hasPermissionsStorage)
            {
                writeLog(type, tagStr, msg);
            }
            else
            {
                hasPermissionsStorage = XXPermissionsHelper.hasPermissionStorage();
                if (hasPermissionsStorage)
                {
                    writeLog(type, tagStr, msg);
                }
            }
        }
    }


    private static void setErrorLog(String tagStr, String msg)
    {
        if (isWrite)
        {
            if (hasPermissionsStorage)
            {
                writeErrorLog(tagStr, msg);
            }
            else
            {
                hasPermissionsStorage = XXPermissionsHelper.hasPermissionStorage();
                if (hasPermissionsStorage)
                {
                    writeErrorLog(tagStr, msg);
                }
            }
        }
    }

    /**
     * Shared by setLog and setErrorLog; it only ever changes from false to true.
     */
    private static boolean hasPermissionsStorage = false;

    private static File creatSDFile(String fileName, String logText) throws Exception
    {

        // Plain string concatenation, so the first part needs a trailing separator.
        // changeAppBaseDir may create the parent folders and the file, and it returns this same
        // File.
        File file = new File(fileName + logText);

        file = changeAppBaseDir(file);
        return file;
    }

    private static void writeLog(String type, String tagStr, String logText)
    {
        try
        {
            if (logPath == null)
            {
                return;
            }


            Calendar currentCalendar = Calendar.getInstance();
            // One file per calendar day. Every call reopens today's file in append mode and writes
            // "timestamp  TYPE  tag  text" ending in CRLF. Exceptions are printed and swallowed.
            String filePre = logFileDate.format(currentCalendar.getTime());

            file = creatSDFile(logPath, filePre + "_client.txt");
            FileOutputStream out = new FileOutputStream(file, true);

            String logTmpStr = logSDF.format(currentCalendar.getTime());
            logTmpStr += "  " + type;
            logTmpStr += "  " + tagStr;
            logTmpStr += "  " + logText + "\r\n";
            out.write(logTmpStr.getBytes());
            out.flush();
            out.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void delFile(Calendar calendar)
    {
        // Only the date part of calendar matters, so any time on a given day selects that day's
        // file.
        String filePre = logFileDate.format(calendar.getTime());
        try
        {
            // Name pattern matches the "_client.txt" files written by writeLog.
            File file = creatSDFile(logPath, filePre + "_client.txt");

            if (file.exists())
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    //记录错误日志
    private static void writeErrorLog(String tagStr, String logText)
    {
        try
        {

            if (logPath == null)
            {
                return;
            }

            Calendar currentCalendar = Calendar.getInstance();
            String filePre = logFileDate.format(currentCalendar.getTime());

            // Error lines go to an Error subfolder of logPath, one "_error_log.txt" file per day,
            // without a type column.
            errorFile = creatSDFile(logPath + "/Error/", filePre + "_error_log.txt");
            FileOutputStream out = new FileOutputStream(errorFile, true);

            String temp = logSDF.format(Calendar.getInstance().getTime());
            temp += "  " + tagStr;
            temp += "  " + logText + "\r\n";
            byte[] bytes = temp.getBytes();
            out.write(bytes);
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static String getStackElement(Throwable throwable)
    {
        int len;
        StackTraceElement[] stack = throwable.getStackTrace();
        StringBuffer sb = new StringBuffer();
        // Produces " message = ..." followed by one frame per line, separated by CRLF; frames of
        // the throwable's causes are not included.
        sb.append(" message = " + throwable.getMessage());
        sb.append("\r\n");
        len = stack.length;
        for (int i = 0; i < len; i++)
        {
            sb.append(stack[i]);
            sb.append("\r\n");
        }
        return sb.toString();
    }

    public static void createLogCollector(String path)
    {
        // TAG defaults to WorkApp.APP_FULL_NAME and serves both as the tag of this method's own
        // console messages and in the logcat filter below.
        if (StringUtils.isEmptyOrNull(TAG))
        {
            TAG = WorkApp.APP_FULL_NAME;
        }
        if (path == null)
        {
            Log.d("LogUtils", "未设置path");
        }
        else
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    super.run();
                    try
                    {
                        // The output file is path + yyyy-MM-dd + ".txt", so path needs a trailing
                        // separator.
                        String filePath = path + logFileDate.format(Calendar.getInstance().getTime()) + ".txt";
                        if (!new File(filePath).exists())
                        {
                            new File(filePath).getParentFile().mkdirs();
                        }
                        try
                        {
                            // Runs logcat -f with time-stamped lines. TAG, System.err, System.out
                            // and AndroidRuntime pass at the listed levels, and *:S silences every
                            // other tag.
                            List<String> logcatArgumentsList = new ArrayList<String>();
                            logcatArgumentsList.add("logcat");
                            logcatArgumentsList.add("-f");
                            logcatArgumentsList.add(filePath);
                            logcatArgumentsList.add("-v");
                            logcatArgumentsList.add("time");
                            logcatArgumentsList.add(TAG + ":I");
                            logcatArgumentsList.add("System.err:W");
                            logcatArgumentsList.add("System.out:I");
                            logcatArgumentsList.add("AndroidRuntime:E");
                            logcatArgumentsList.add(TAG + ":V");
                            logcatArgumentsList.add(TAG + ":D");
                            logcatArgumentsList.add("*:S");
                            try
                            {

                                // The returned Process is not kept, so this class has no handle on
                                // the logcat child. The thread sleeps one second before reporting
                                // that collection started.
                                Runtime.getRuntime().exec(logcatArgumentsList.toArray(new String[logcatArgumentsList.size()]));

                                Thread.sleep(1000);

                            }
                            catch (Exception e)
                            {
                                Log.e(TAG, "CollectorThread == >" + e.getMessage(), e);
                            }
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                Thread.sleep(100);
                            }
                            catch (InterruptedException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d(TAG, e.getMessage());
                    }

                    Log.d(TAG, "收集日志循环已完全启动!!! + " + path);
                }
            }.start();
        }

    }



    /**
     * Both paths are computed once, at class load, from the external storage directory.
     */
    public static String pathOld = Environment.getExternalStorageDirectory().getAbsolutePath() + "/weixiangji/";
    public static String pathNew = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cumebox/";

    public static File changeAppBaseDir(File oldFileNew) throws Exception
    {

        try
        {
            File newBaseDir = new File(pathNew);

            if (newBaseDir.exists())
            {
                //新目录存在，直接返回新的目录；

                if (oldFileNew != null && !oldFileNew.exists())
                {
                    //旧文件不存在，返回之前保证目录存在；
                    if (oldFileNew.getParentFile().mkdirs())
                    {
                        // createNewFile runs only when mkdirs returns true. If the parent folder
                        // already existed, mkdirs returns false, and the file is left for
                        // FileOutputStream to create.
                        oldFileNew.createNewFile();
                    }
                }
            }
            else
            {
                //新目录不存在，判断旧目录是否存在， 改为新的目录名；
                File oldBaseDir = new File(pathOld);
                if (oldBaseDir.exists())
                {
                    // When the new folder is missing and the old one exists, the old folder is
                    // renamed to the new name. On success LocalAlbumCheckService is started
                    // through MethodUtils, and in this branch the target file is not created.
                    if (oldBaseDir.renameTo(newBaseDir))
                    {
                        //修改成功，检测是否加载相册等其他，应用载入任务； 可以检测到其他Service 启动，然后，在自己启动；
                        try
                        {
                            MethodUtils.checkServiceToStart(LocalAlbumCheckService.class);
                        }
                        catch (Throwable throwable)
                        {
                            throwable.printStackTrace();
                        }

                    }
                }
                else
                {
                    if (oldFileNew != null && !oldFileNew.exists())
                    {
                        //旧文件不存在，返回之前保证目录存在；
                        if (oldFileNew.getParentFile().mkdirs())
                        {
                            oldFileNew.createNewFile();
                        }
                    }
                }

            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        // Failures are printed rather than thrown, and every branch returns the File that was
        // passed in.
        return oldFileNew;

    }

}
