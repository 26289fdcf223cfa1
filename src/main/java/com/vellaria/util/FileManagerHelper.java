/*
 * Gathers file listings and counts for a file-manager screen, from two sources: MediaStore queries
 * through the app's content resolver, and direct walks of the file system. Directory walks in
 * getChildFile feed the WeChat, folder and count methods. Those results are ordered by the shared
 * comparators, which put directories before files. The fileToXphoto overloads then turn plain File
 * lists into XPhoto items. The helper is used as one lazily created instance that holds the
 * application context and its resolver.
 */
package com.vellaria.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.FileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.vellaria.model.FileManagerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManagerHelper {

    /**
     * Application context from WorkApp, not an Activity, so the shared instance does not hold on
     * to a screen.
     */
    Context context;
    private final ContentResolver cr;
    private static FileManagerHelper fileManagerHelper;


    private FileManagerHelper() {
        context = WorkApp.getContext();
        cr = context.getContentResolver();
    }

    /**
     * Creates the instance on the first call where the field is still null; later calls return
     * that same object.
     */
    public static FileManagerHelper getInstance() {
        if (fileManagerHelper == null)
            synchronized (FileManagerHelper.class) {
                fileManagerHelper = new FileManagerHelper();
            }
        return fileManagerHelper;
    }

    /**
     * Builds the eight category tiles in a fixed order: photo, video, music, document, archive,
     * APK, WeChat, folder. Each tile pairs a view id with two drawables and a localized label, and
     * gets an empty string as its last argument.
     */
    public List<FileManagerItem> getFileType() {
        List<FileManagerItem> fileTypeList = new ArrayList<>();
        fileTypeList.add(new FileManagerItem(R.id.item_filemanager_photo, R.drawable.type_image, R.drawable.circle_pic, MethodUtils.getString(R.string.string_photo), ""));
        fileTypeList.add(new FileManagerItem(R.id.item_filemanager_video, R.drawable.type_video, R.drawable.circle_video, MethodUtils.getString(R.string.string_video), ""));
        fileTypeList.add(new FileManagerItem(R.id.item_filemanager_music, R.drawable.type_music, R.drawable.circle_music, MethodUtils.getString(R.string.string_music), ""));
        fileTypeList.add(new FileManagerItem(R.id.item_filemanager_doc, R.drawable.type_word, R.drawable.circle_txt, MethodUtils.getString(R.string.string_document), ""));
        fileTypeList.add(new FileManagerItem(R.id.item_filemanager_zip, R.drawable.type_compress, R.drawable.circle_compress, MethodUtils.getString(R.string.string_zip), ""));
        fileTypeList.add(new FileManagerItem(R.id.item_filemanager_apk, R.drawable.type_android, R.drawable.circle_apk, MethodUtils.getString(R.string.string_apk), ""));
        fileTypeList.add(new FileManagerItem(R.id.item_filemanager_weixin, R.drawable.type_wechat, R.drawable.circle_wechat, MethodUtils.getString(R.string.string_weixin), ""));
        fileTypeList.add(new FileManagerItem(R.id.item_filemanager_folder, R.drawable.type_folder, R.drawable.circle_dir, MethodUtils.getString(R.string.string_directory), ""));
        return fileTypeList;
    }

    /**
     * Counts come back in query order: images, videos, audio, documents, archives, APKs. A query
     * that yields a null cursor adds no entry, so later counts shift down one slot. An exception
     * stops the run and returns only the counts gathered so far.
     */
    public List<Integer> getAllFileCount() {
        List<Integer> allCount = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, null, null, null);
            if (cur != null) {
                allCount.add(cur.getCount());
                cur.close();
            }
            cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, null, null, null);
            if (cur != null) {
                allCount.add(cur.getCount());
                cur.close();
            }

            cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, null, null, null);
            if (cur != null) {
                allCount.add(cur.getCount());
                cur.close();
            }


            // The last three counts run against the generic files table and are filtered by MIME
            // type rather than by media collection.
            Uri filesUri = MediaStore.Files.getContentUri("external");

            String[] projection = new String[]{MediaStore.Files.FileColumns.DATA,};

            String[] selectionArgs1 = new String[]{"text/plain", "text/html", "text/x-vcard",
                    "text/rtf", "text/csv", "text/xml", "text/css", "application/pdf", "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            };

            String[] selectionArgs4 = new String[]{"application/zip", "application/rar", "application/x-gzip", "application/x-tar"};

            String[] selectionArgs5 = new String[]{"application/vnd.android.package-archive"};

            // The fourteen placeholders match the fourteen document types in selectionArgs1; the
            // list and the placeholder count must change together.
            String selection = MediaStore.Files.FileColumns.MIME_TYPE + " in (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";


            cur = cr.query(filesUri, projection, selection, selectionArgs1, null);
            if (cur != null) {
                allCount.add(cur.getCount());
                cur.close();
            }

            cur = cr.query(filesUri, projection, MediaStore.Files.FileColumns.MIME_TYPE + " in (?,?,?,?)", selectionArgs4, null);
            if (cur != null) {
                allCount.add(cur.getCount());
                cur.close();
            }
            // This cursor is left open here and is closed by the finally block, which also covers
            // a cursor left open when a query throws.
            cur = cr.query(filesUri, projection, MediaStore.Files.FileColumns.MIME_TYPE + " = ?", selectionArgs5, null);
            if (cur != null) {
                allCount.add(cur.getCount());
            }


        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return allCount;
    }

    /**
     * Counts every non-hidden regular file under the two WeChat folders, found by the recursive
     * walk in getWxFile.
     */
    public int getWxFileCount() {
        List<File> files = getWxFile();
        return files.size();
    }

    /**
     * With isAll true this counts the direct non-hidden children, folders included; with false it
     * counts the regular files found by recursing into every subfolder.
     */
    public int getChildFileCount(String path, boolean isAll) {
        List<File> files = getChildFile(path, isAll);
        return files.size();
    }

    /**
     * 微信文件
     **/
    public List<XPhoto> cumBoxGetWxFile() {
        return fileToXphoto(getWxFile(), 0);
    }

    /**
     * Both folders are walked with isAll false, so the list holds only regular files and never
     * folders. cmpDate therefore orders it newest first.
     */
    public List<File> getWxFile() {
        List<File> fileList = new ArrayList<>();
        fileList.addAll(getChildFile(CMFileUtils.WECHAT_DIR_MEDIA, false));
        fileList.addAll(getChildFile(CMFileUtils.WECHAT_DIR_FILE, false));
        //因为加入时是分别加入的，所以需要进行排序
        Collections.sort(fileList, cmpDate);
        return fileList;
    }


    /**
     * Array variant: also records the parent id on each item, which the List variant does not set.
     */
    public List<XPhoto> fileToXphoto(File[] files, String parent, int type) {
        List<XPhoto> photoList = new ArrayList<>();
        if (files != null && files.length > 0) {
            for (File file : files) {
                XPhoto xPhoto = new XPhoto();
                xPhoto.parentUUid = parent;
                xPhoto.setFile_path(file.getAbsolutePath());
                xPhoto.setFile_name(file.getName());
                // Only folders are marked explicitly; for regular files the flag is left at
                // whatever XPhoto starts with.
                if (file.isDirectory()) {
                    xPhoto.setFile(false);
                }
                xPhoto.setFileType(type);
                photoList.add(xPhoto);
            }
        }
        return photoList;
    }

    /**
     * Here the type is 0 for WeChat files and 1 for folder listings and search results.
     */
    public List<XPhoto> fileToXphoto(List<File> files, int type) {
        List<XPhoto> photoList = new ArrayList<>();
        if (files != null && files.size() > 0) {
            for (File file : files) {
                XPhoto xPhoto = new XPhoto();
                xPhoto.setFile_path(file.getAbsolutePath());
                xPhoto.setFile_name(file.getName());
                if (file.isDirectory()) {
                    xPhoto.setFile(false);
                }
                xPhoto.setFileType(type);
                photoList.add(xPhoto);
            }
        }
        return photoList;
    }


    /**
     * 指定的文件夹下所有文件,如果填null，默认返回专属的命名空间下的文件夹
     **/
    public List<File> getChildFile(String path, boolean isAll) {
        // A null or empty path falls back to the app's own root folder, listed one level deep; if
        // that folder is missing, the result is empty.
        List<File> list = new ArrayList<>();
        if (path == null || path.length() == 0) {
            File nsFile = new File(FileUtils.getInRootPath());
            if (nsFile.exists()) {
                list.addAll(getChildFile(nsFile.getAbsolutePath(), true));
            }
        } else {
            File file = new File(path);
            if (!file.exists()) {
                return list;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File childs : files) {
                        if (!childs.exists()) {
                            continue;
                        }
                        // A child whose name starts with a dot is skipped; for a folder this also
                        // skips everything beneath it.
                        if (!FileManagerHelper.hasName(childs.getName()))//不合格的文件名
                        {
                            continue;
                        }
                        // Direct-listing mode keeps folders as entries and does not descend into
                        // them.
                        if (isAll) {
                            list.add(childs);
                            continue;
                        }
                        if (childs.isDirectory()) {
                            // Recursive mode flattens the tree, so only regular files reach the
                            // result. For example, a/x.txt and a/b/y.jpg both come back and a/b
                            // does not.
                            list.addAll(getChildFile(childs.getAbsolutePath(), false));
                        } else {
                            list.add(childs);
                        }
                    }
                }
            } else {
                // A path that names a single file returns that file alone, if its name passes
                // hasName.
                if (FileManagerHelper.hasName(file.getName()))
                    list.add(file);
            }
        }
        return list;
    }

    /**
     * 判断文件名是否有效：非空且不以"."开头
     */
    public static boolean hasName(String fname) {
        // For example, "photo.jpg" passes, while ".nomedia", "" and null are all rejected.
        return fname != null && fname.length() > 0 && !fname.startsWith(".");
    }


    public List<XPhoto> cumboxGetAllFile(String path) {
        return fileToXphoto(getAllFile(path), 1);
    }

    /**
     * Lists only the direct children, then sorts them with folders first and names ordered
     * case-insensitively.
     */
    public List<File> getAllFile(String path) {
        List<File> list = getChildFile(path, true);
        Collections.sort(list, cmpName);
        return list;
    }


    /**
     * Matches the search text anywhere in DISPLAY_NAME and returns results in the order the
     * provider gives, unsorted.
     */
    private List<File> queryInPhoneDb(Activity conetxt, String str) {
        List<File> mSearchResultFile = new ArrayList<File>();//查询到的文件的集合
        Cursor cursor = null;
        try {
            // 创建文件的查询的URI
            Uri uri = MediaStore.Files.getContentUri("external");
            // 查询的列
            String[] columns = new String[]{MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.DATA
            };
            // 创建查询条件
            String conditions = "(" + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?"
                    + " escape '/')";
            // A null str is concatenated as the text "null", so the pattern becomes "%null%".
            String[] conditionArgs = new String[]{"%" + str + "%"};

            // 查询数据
            cursor = conetxt.getContentResolver().query(uri, columns, conditions, conditionArgs, null);  // 根据uri查询
            // The DATA column index is resolved once, before the loop, and reused for every row.
            int data = 0;
            if (cursor != null) {
                data = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A row whose DATA value is null makes the File constructor throw. The
                    // Throwable handler then ends the loop and returns the paths read so far.
                    String dataValue = cursor.getString(data);
                    mSearchResultFile.add(new File(dataValue)); // 将所有找到的文件放到集合中
                    Log.e("搜索内容", dataValue);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mSearchResultFile; // 返回结果
    }

    //--------------------------------------加载所有文件、名字----------------------------------
    public List<XPhoto> cumboxGetAllFileInSearch(Activity context, String str) {
        return fileToXphoto(queryInPhoneDb(context, str), 1);
    }

    /**
     * 根据名称，大小，日期排序，文件夹优先
     */
    private Comparator cmpName = new FileComparator() {
        @Override
        public int doCompare(File lhs, File rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    /**
     * Orders by length, smallest first, inside each folder or file group.
     */
    private Comparator cmpSize = new FileComparator() {
        @Override
        public int doCompare(File lhs, File rhs) {
            return longToCompareInt(lhs.length() - rhs.length());
        }
    };

    /**
     * Arguments are reversed so newer files come first. For example, lhs at 2000 and rhs at 1000
     * give -1000, which maps to -1, so lhs sorts earlier.
     */
    private Comparator cmpDate = new FileComparator() {
        @Override
        public int doCompare(File lhs, File rhs) {
            return longToCompareInt(rhs.lastModified() - lhs.lastModified());
        }
    };
    /**
     * False here, so FileComparator places folders ahead of regular files.
     */
    private boolean mFileFirst = false;

    /**
     * Applies the folder-versus-file grouping first and calls doCompare only when both entries are
     * folders or both are files.
     */
    private abstract class FileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs.isDirectory() == rhs.isDirectory()) {
                return doCompare(lhs, rhs);
            } else if (mFileFirst) {
                // When exactly one side is a folder, the sign depends only on mFileFirst and never
                // on the names, sizes or dates.
                return lhs.isDirectory() ? 1 : -1;
            } else {
                return lhs.isDirectory() ? -1 : 1;
            }
        }

        protected abstract int doCompare(File lhs, File rhs);
    }

    /**
     * Reduces a long difference to -1, 0 or 1, so a large gap such as 5,000,000,000 bytes cannot
     * overflow or flip sign the way an int cast would.
     */
    private int longToCompareInt(long result) {
        return result > 0 ? 1 : (result < 0 ? -1 : 0);
    }
}
