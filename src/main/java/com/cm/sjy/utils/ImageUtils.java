/*
 * Shrinks photos to a target size, saves them as JPEG, turns them upright from their EXIF
 * orientation and converts HEIC files to cached JPGs. compressPicAndSave and the compressPic
 * overloads first read the image bounds through calaWidthAndHeight. They pass that size to the
 * five-argument compressPic, which blocks while Glide decodes and center-crops to exactly that
 * size. compressPicAndSave then hands the bitmap to saveBitmap with maxSize as the JPEG quality.
 * Both saveBitmap methods and the Bitmap form of roatingImage recycle the bitmap they receive, so
 * a caller must not use it afterwards.
 */
package com.cm.sjy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cm.sjy.base.WorkApp;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils
{

    /**
     * Fallback target size, a 2:3 portrait box, used by the overloads without a width when
     * calaWidthAndHeight returns null; the fields are not final, so reassigning them changes every
     * later call.
     */
    static int DEFALU_WIDTH = 960;
    static int DEFALU_HEIGHT = 1440;


    /**
     * maxSize becomes the JPEG quality in saveBitmap, so it must lie in 0..100. A failed decode
     * throws "Compress Fail", but a failed write is only logged by saveBitmap and this method
     * returns normally.
     */
    public static void compressPicAndSave(String pathName, String targetPath, int maxSize) throws Exception
    {


        Bitmap result = null;

        int[] widthAndHeight = new int[2];
        widthAndHeight = calaWidthAndHeight(pathName, DEFALU_WIDTH);
        if (widthAndHeight == null)
        {
            result = compressPic(pathName, targetPath, maxSize, DEFALU_WIDTH, DEFALU_HEIGHT);
        }
        else
        {
            result = compressPic(pathName, targetPath, maxSize, widthAndHeight[0], widthAndHeight[1]);
        }

        if (result == null)
        {
            throw new Exception("Compress Fail");
        }
        saveBitmap(result, targetPath, maxSize);
    }


    /**
     * Same sizing as compressPicAndSave, but the bitmap is returned instead of written; the caller
     * owns it and must recycle it.
     */
    public static Bitmap compressPic(String pathName, String targetPath, int maxSize) throws Exception
    {

        Bitmap result = null;

        int[] widthAndHeight = new int[2];
        widthAndHeight = calaWidthAndHeight(pathName, DEFALU_WIDTH);
        if (widthAndHeight == null)
        {
            result = compressPic(pathName, targetPath, maxSize, DEFALU_WIDTH, DEFALU_HEIGHT);
        }
        else
        {
            result = compressPic(pathName, targetPath, maxSize, widthAndHeight[0], widthAndHeight[1]);
        }

        if (result == null)
        {
            throw new Exception("Compress Fail");
        }

        return result;
    }


    public static Bitmap compressPic(String pathName, String targetPath, int maxSize, int setWidth) throws Exception
    {
        Bitmap result = null;

        // pathName must name an existing file: for an empty or missing path calaWidthAndHeight
        // returns null, and indexing it throws NullPointerException.
        int[] widthAndHeight = calaWidthAndHeight(pathName, setWidth);
        result = compressPic(pathName, targetPath, maxSize, widthAndHeight[0], widthAndHeight[1]);

        if (result == null)
        {
            throw new Exception("Compress Fail");
        }

        return result;
    }

    public static int[] calaWidthAndHeight(String pathName, int setWidth)
    {
        int[] result = new int[2];

        if (StringUtils.isEmpty(pathName))
        {
            return null;
        }
        File file = new File(pathName);
        if (!file.exists())
        {
            return null;
        }


        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read into opts, so no pixel memory is allocated and decodeFile
        // returns null here.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, opts);

        int orginWidth = opts.outWidth;
        int originHeight = opts.outHeight;


        // Integer division picks a whole shrink factor. A 4000x3000 photo with setWidth 960 gives
        // 4000/960 = 4, so the result is 1000x750. An image narrower than setWidth gives 0 and
        // keeps its size. setWidth 0 throws ArithmeticException. A file BitmapFactory cannot read
        // reports -1, which passes through as -1x-1.
        int sampleNum = orginWidth / setWidth;

        result[0] = sampleNum != 0 ? orginWidth / sampleNum : orginWidth;
        result[1] = sampleNum != 0 ? originHeight / sampleNum : originHeight;


        LogUtils.d("Bitmap Width == " + opts.outWidth + ",Bitmap Height == " + opts.outHeight + "/n result.width == " + result[0] + ",result.height == " + result[1]);

        return result;
    }



    /**
     * 获得照片的拍摄方向
     */
    public static int getPictureDegree(String path)
    {
        // Any orientation other than the three rotate values, flips included, leaves the result at
        // 0, as does any failure to read the EXIF data.
        int degree = 0;
        try
        {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        catch (Exception e)
        {
            LogUtils.d(Log.getStackTraceString(e));
        }
        return degree;
    }

    /**
     * 旋转照片
     */
    public static Bitmap roatingImage(int angle, Bitmap bitmap)
    {
        // 矩阵
        Matrix matrix = new Matrix();
        // createBitmap builds a filtered, rotated copy, and the source is then recycled, so only
        // the returned bitmap may be used.
        matrix.postRotate(angle);
        // 得到新的图片
        Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (bitmap != null)
        {
            bitmap.recycle();
        }
        return newbitmap;
    }

    //旋转图片生成一张新图
    public static String roatingImage(String path)
    {
        // 读取照片中相机方向
        int degree = getPictureDegree(path);
        // A degree of 90 returns the original path untouched. 0, meaning no rotation tag or
        // unreadable data, is also turned into a 90° rotation, while 180 and 270 rotate by that
        // amount.
        if (degree == 90)
        {
            return path;
        }
        if (degree == 0)
        {
            degree = 90;
        }

        File file = new File(path);
        if (!file.exists())
        {
            return null;
        }

        String name = file.getName();

        StringBuffer sb = new StringBuffer(name);
        // The suffix goes before the last dot, so IMG_1.jpg becomes IMG_1_roat.jpg; a name with no
        // dot gives index -1, and insert throws StringIndexOutOfBoundsException.
        int index = sb.lastIndexOf(".");
        sb.insert(index, "_roat");
        String newName = sb.toString();

        Bitmap newBitmap = roatingImage(degree, BitmapFactory.decodeFile(path));
        // saveBitmap recycles newBitmap whatever the outcome. The source file is deleted only
        // after a successful write, and null is returned when the write fails.
        boolean saveSucess = saveBitmap(file.getParentFile().getAbsolutePath(), newName, newBitmap);

        String newPath = null;
        if (saveSucess)
        {
            newPath = file.getParentFile().getAbsolutePath() + "/" + newName;
            file.delete();
        }

        return newPath;
    }

    public static boolean saveBitmap(String filePath, String fileName, Bitmap bitmap)
    {
        // Writes JPEG at quality 100 and returns true only when compress, flush and close all
        // completed without an exception; the bitmap is recycled on both paths.
        File f = FileUtils.createFile(filePath, fileName);
        FileOutputStream fOut = null;
        boolean saveSucess = false;
        try
        {
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.flush();
            fOut.close();

            LogUtils.d("保存成功,文件路径:" + filePath + fileName);
            saveSucess = true;

            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }
        catch (Exception e)
        {
            LogUtils.d(Log.getStackTraceString(e));
            saveSucess = false;

            if (bitmap != null)
            {
                bitmap.recycle();
            }
        }

        return saveSucess;
    }


    public static Bitmap compressPic(String pathName, String targetPath, int maxSize, int setWidth, int setHeight)
    {
        try
        {
            File file = new File(pathName);
            // into(width, height).get() blocks the calling thread until Glide finishes. centerCrop
            // scales the image to cover the box and crops the overflow, so the bitmap is exactly
            // setWidth x setHeight. Any exception is logged and turned into null, which the
            // callers report as "Compress Fail".
            Bitmap bitmap = Glide.with(WorkApp.getContext())
                    .asBitmap()
                    .load(file).apply(new RequestOptions().centerCrop())
                    .into(setWidth, setHeight).get();
            return bitmap;
        }
        catch (Exception e)
        {
            LogUtils.d("compressPic.exception-->" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * quality must be in 0..100. For a missing path its parent directories are created first; an
     * existing file is replaced.
     */
    public static void saveBitmap(Bitmap result, String pictureName, int quality)
    {
        // Errors are logged, not rethrown, and result is recycled either way, so a caller cannot
        // tell whether the file was written.
        File f = new File(pictureName);
        if (f.exists())
        {
            f.delete();
        }
        else if (f.getParentFile() != null)
        {
            f.getParentFile().mkdirs();
        }
        try
        {
            f.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(f);
            result.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.flush();
            fOut.close();
            if (result != null)
            {
                result.recycle();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtils.d("saveBitmap.exception-->" + e.getMessage());
            if (result != null)
            {
                result.recycle();
            }
        }
    }


    public static File heicToJpg(File file) {
        // Acts only on API 28 and above, where ImageDecoder exists, and only on names ending in
        // .heic in any letter case; otherwise the input file is returned as is.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P&&file.getName().toUpperCase().endsWith(".HEIC")) {
            try {
                long s=System.currentTimeMillis();
                LogUtils.i("-----heicToJpg:start");
                String fileName = getFileNameNoEx(file.getName())+".jpg";
                // Cache layout is SDPATH_CACHE_HEICTOJPG, then the hex of the path's hashCode as a
                // folder, then the name without its extension plus .jpg, so photo.HEIC is stored
                // as photo.jpg.
                String cacheDir = CMFileUtils.SDPATH_CACHE_HEICTOJPG + Integer.toHexString(file.getAbsolutePath().hashCode()) + "/";
                File cache = new File(cacheDir+fileName);
                // A cached JPG that is not empty is reused, kept in a folder derived from the source
                // path, so HEIC files with the same name in different folders get separate entries.
                if (cache.exists()&&cache.length()!=0){
                    return cache;
                }

                // The whole image is decoded into memory, then written by saveBitmap as JPEG
                // quality 100 and recycled. Any Throwable, OutOfMemoryError included, is caught,
                // and the original HEIC file is returned, as it is when no cache file appears.
                Bitmap decodeBitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(file));
                new File(cacheDir).mkdirs();
                if (decodeBitmap!=null)
                    saveBitmap(cacheDir, fileName, decodeBitmap);

                LogUtils.i("-----heicToJpg:end："+(System.currentTimeMillis()-s));

                cache = new File(cacheDir+fileName);
                if (cache.exists()) return cache;
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return file;
    }


    /**
     * Cuts at the last dot, so "a.b.heic" gives "a.b"; a name without a dot, an empty string or
     * null is returned as given.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
