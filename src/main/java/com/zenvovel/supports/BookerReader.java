/*
 * Wraps the FBReader library for the host app. The setup calls store the package name and
 * initialize the reader application, openReader checks the path before handing it to FBReader, and
 * isSupport filters paths by extension. cleanSpace writes a cached copy of a text file with blank
 * lines dropped and a space-only line after every kept line, and uses getFilecharset to guess the
 * source encoding. KillProcessName ends the reader's auxiliary processes, whose names are built
 * from the package set by initDefaultPackage, so initDefaultPackage must be called first.
 */
package com.zenvovel.supports;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.android.fbreader.api.FBReaderIntents;

public class BookerReader {

    /**
     * Regexes are matched against the whole path by String.matches and are case-sensitive, so
     * "book.EPUB" is rejected; the list is filled once in the static block.
     */
    private static final List<String> SUPPORT_FILE_PATTERN = new ArrayList<>();

    static {
        SUPPORT_FILE_PATTERN.add(".*\\.epub");
        SUPPORT_FILE_PATTERN.add(".*\\.mobi");
        SUPPORT_FILE_PATTERN.add(".*\\.txt");
    }

    public static void initDefaultPackage(String name) {
        // KillProcessName builds each process name from this value plus a suffix, so set it before
        // that method runs.
        FBReaderIntents.DEFAULT_PACKAGE = name;
    }

    public static void init(Application application){
        FBReaderApplication.init(application);
    }

    public static void openReader(final FragmentActivity activity, String filePath){
        File file=new File(filePath);
        // A missing file shows a long toast (its text says the file does not exist) and returns
        // without opening anything.
        if(!file.exists()){
            Toast.makeText(activity,"文件不存在",Toast.LENGTH_LONG).show();
            return;
        }
        FBReader.openBook(activity, filePath, null);
    }

    //过滤空行
    public static String cleanSpace(String path){
        File sFile = new File(path);
        try {
            long size = sFile.length();
            String fileName = sFile.getName();
            // The cache directory comes from the reader library and is keyed by the source file's
            // byte length and name.
            String dirPath = FBReaderApplication.library().cacheFileDir(size, fileName);
            File dFile = new File(dirPath);
            if (!dFile.exists()) {
                dFile.mkdirs();
            }
            String cachePath = dirPath + "/" + fileName;
            dFile = new File(cachePath);
            // An existing cached copy is reused without reading the source again. For this reason
            // the copy is first written under a .tmp name, so an interrupted run never leaves a
            // half-written file at cachePath.
            if (dFile.exists()) {
                return cachePath;
            }
            String charset = getFilecharset(sFile);
            InputStream inputStream = new BufferedInputStream(new FileInputStream(sFile));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset));
            String line;
            System.out.println("cachePath----" + cachePath);
            File tmpFile = new File(cachePath + ".tmp");
            // FileWriter encodes with the platform default charset, so the cached copy can differ
            // in encoding from the source charset detected above.
            FileWriter fileWriter = new FileWriter(tmpFile);
            while ((line = bufferedReader.readLine()) != null) {
                // Only exactly empty lines are dropped; a line of spaces is kept. Each kept line
                // is followed by a line holding one space, so "a", "", "b" becomes "a\n \nb\n \n".
                if (!line.equals("")) {
                    fileWriter.write(line);
                    fileWriter.write("\n");
                    fileWriter.write(" ");
                    fileWriter.write("\n");
                }
            }
            fileWriter.close();
            inputStream.close();
            // If the rename fails, the caller gets the original path instead of the cache path.
            if (!tmpFile.renameTo(dFile)) {
                return path;
            }
            return cachePath;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 判断txt格式
     */
    private static String getFilecharset(File sourceFile) {
        // GBK is the default answer. It is returned for an empty file and whenever no rule below
        // picks another charset.
        String charsetName = "GBK";
        byte[] first3Bytes = new byte[3];
        try {
            boolean checked = false;

            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(sourceFile));
            // mark and reset let the byte scan below start again from the first byte after the BOM
            // check.
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1)
                return charsetName; // 文件编码为 ANSI

            // Byte-order marks decide first: FF FE gives UTF-16LE, FE FF gives UTF-16BE, and EF BB
            // BF gives UTF-8.
            if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charsetName = "UTF-16LE"; // 文件编码为 Unicode
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE
                    && first3Bytes[1] == (byte) 0xFF) {
                charsetName = "UTF-16BE"; // 文件编码为 Unicode bigendian
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF
                    && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charsetName = "UTF-8"; // 文件编码为 UTF-8
                checked = true;
            }
            bis.reset();
            // Without a BOM, the scan walks the bytes until one decides. A byte at or above F0, or
            // a lone continuation byte 80–BF, stops it and keeps GBK. A C0–DF lead followed by a
            // continuation byte is accepted and scanning goes on. An E0–EF lead followed by two
            // continuation bytes sets UTF-8. For example, E4 B8 AD gives UTF-8, while a pure ASCII
            // file reaches end of stream and stays GBK.
            if (!checked) {
                while ((read = bis.read()) != -1) {
                    if (read >= 0xF0)
                        break;
                    // 单独出现BF以下的，也算是GBK
                    if (0x80 <= read && read <= 0xBF)
                        break;
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) // 双字节 (0xC0 - 0xDF)
                            // (0x80 -
                            // 0xBF),也可能在GB编码内
                            continue;
                        else
                            break;
                    } else if (0xE0 <= read && read <= 0xEF) {// 也有可能出错，但是几率较小
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charsetName = "UTF-8";
                                break;
                            } else
                                break;
                        } else
                            break;
                    }
                }
            }

            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return charsetName;
    }

    /**
     * Null or empty paths are unsupported; otherwise the first pattern that matches returns true.
     */
    public static boolean isSupport(String filePath){
        if(filePath==null||filePath.length()==0)return false;
        for (String pattern : SUPPORT_FILE_PATTERN) {
            if(filePath.matches(pattern)){
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the running processes visible to this app and kills each one whose name is the package
     * from initDefaultPackage followed by one of seven service suffixes, such as ":library". The
     * bare package name is not among them.
     */
    public static void KillProcessName(Context context){
        try {
            ActivityManager am =
                    (ActivityManager)context.
                            getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
            // getRunningAppProcesses can return null, in which case nothing is killed.
            if(infoList!=null){
                for (ActivityManager.RunningAppProcessInfo info : infoList) {
                    System.out.println("processName："+info.processName+" pid"+info.pid);
                    if(info.processName!=null){
                        if(
                                info.processName.equals(FBReaderIntents.DEFAULT_PACKAGE+":networkLibrary") ||
                                        info.processName.equals(FBReaderIntents.DEFAULT_PACKAGE+":dataService") ||
                                        info.processName.equals(FBReaderIntents.DEFAULT_PACKAGE+":preferences") ||
                                        info.processName.equals(FBReaderIntents.DEFAULT_PACKAGE+":library") ||
                                        info.processName.equals(FBReaderIntents.DEFAULT_PACKAGE+":synchroniser") ||
                                        info.processName.equals(FBReaderIntents.DEFAULT_PACKAGE+":libraryService") ||
                                        info.processName.equals(FBReaderIntents.DEFAULT_PACKAGE+":configService")
                        ){
                            // A failed kill is ignored so the loop still tries the remaining
                            // processes.
                            try {
                                android.os.Process.killProcess(info.pid);
                            }catch (Throwable t){

                            }
                        }
                    }

                }
            }

        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
