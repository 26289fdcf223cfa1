/*
 * Turns a shared Uri into a file path, deletes files and folders, makes files and gives out
 * FileProvider addresses, all through static methods. getPath picks a route by scheme and document
 * authority. Its media, download and plain content routes all end in getDataColumn, which reads
 * the DATA column of the first row. deleteDirWihtFile and deleteFileByDirtory call each other to
 * empty a folder tree from the bottom up.
 */
package com.cm.sjy.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * 手机文件: paths of shared content and deleting files.
 */
public class FileUtils {

    /**
     * 手机存储根目录
     */
    public static String getInRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The file path of a shared file (file:, a media or download document, or a content row with a
     * data column); null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: Uri already carries the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris are routed by their authority; an authority not listed here gives null and
        // does not fall through to the content query below.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // A document id such as "primary:DCIM/a.jpg" becomes the storage root +
                // "/DCIM/a.jpg". Ids of other volumes, or ids with nothing after the colon, end at
                // the null below.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return getInRootPath() + File.separator + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Some download ids carry the path itself after "raw:", so "raw:/storage/x.pdf"
                // gives "/storage/x.pdf".
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                try {
                    // Any other download id must be a number, which is looked up as a row of the
                    // public downloads table; a non-numeric id gives null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // An id such as "image:42" picks the images table and queries the row whose _id is
                // 42. Kinds other than image, video and audio go to the general files table.
                String[] split = docId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
            }
            return null;
        }
        // Any other content Uri is asked for its DATA column directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Queries only the DATA column and returns its value in the first row. A null cursor, no rows,
     * a missing column or any exception (which is logged) all give null. The try block closes the
     * cursor in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return null;
    }

    /**
     * Deletes the file at path.
     */
    public static boolean deleteFile(String path) {
        // Only a regular file is deleted: a directory or a missing path returns false, and so does
        // a failed delete.
        if (StringUtils.isEmptyOrNull(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void deleteDirWihtFile(File dir) {
        // The contents go first because a folder must be empty before it can be deleted.
        if (dir == null || !dir.exists()) {
            return;
        }
        deleteFileByDirtory(dir);
        dir.delete();
    }

    /**
     * Deletes everything inside the folder, keeping the folder.
     */
    public static void deleteFileByDirtory(File dir) {
        // listFiles can return null, for example on an I/O error, and then nothing is deleted.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDirWihtFile(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Receives the content type of a shared file.
     */
    public interface OnFileUriListener {
        void onFileUri(Uri uri, String shareContentType);
    }

    /**
     * The address other apps may read the file by (through the app's file provider); the listener
     * gets it with the file's content type ("*\/*" when unknown).
     */
    public static Uri getFileUri(Context context, File file, OnFileUriListener listener) {
        // The authority must match a FileProvider declared by the app, and the file must lie under
        // one of its configured paths; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, MethodUtils.getAuthorities(), file);
        String type = MethodUtils.getMimeType(file);
        if (StringUtils.isEmptyOrNull(type)) {
            type = "*/*";
        }
        if (listener != null) {
            listener.onFileUri(uri, type);
        }
        return uri;
    }

    /**
     * The file name in the folder dir, created (with the folder) when missing; null when it cannot
     * be made.
     */
    public static File createFile(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        try {
            // An existing file is returned as it is, not emptied. A folder that could not be made
            // makes createNewFile throw IOException, which is logged and gives null.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            LogUtils.e(e.toString());
            return null;
        }
        return file;
    }
}
