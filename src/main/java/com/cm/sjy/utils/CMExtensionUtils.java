/*
 * Maps file extensions and MIME types to drawable resource ids for file-type icons, and decides
 * which file names count as online-editable. Two tables live in one lazily created singleton. The
 * first comes from an array resource and is keyed by upper-cased names, for getDrawableId. The
 * second is built from the comma-separated extension lists in this class, is keyed by the exact
 * tokens, and serves the V2 lookups, which lower-case the query. getDrawableIdV2 lets the MIME
 * prefix decide image, video and audio icons before falling back to the extension table.
 * canOnlineEdit builds its own list from six of the same extension strings on first use.
 */
package com.cm.sjy.utils;

import android.text.TextUtils;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CMExtensionUtils {

    private static CMExtensionUtils instance;
    /**
     * Keys are the upper-cased names derived from the resource array, and each value is the
     * drawable id at the same array index.
     */
    private HashMap<String, Integer> extenSionMap = null;
    /**
     * Each category field is a comma-separated token list that feeds both mapV2, through the types
     * array, and the onlinEdits list.
     */
    private String doc = "doc,docx,dot,dotx,wps,wpt";
    private String excel = "xls,xlt,xlsx,xltx,et,ett";
    private String ppt = "ppt,pptx,pot,potx,pps,dps,dpt";
    private String pdf = "pdf";
    private String ofd = "ofd";
    private String txt = "txt";

    private String ebook = "epub";
    private String zip = "rar,zip,rar5,cab,lzh,ace,tar,gz,uue,bz2,jar,iso,7z";
    private String apk = "apk";
    private String ipa = "dmg,ipa,pkg,app";
    private String exe = "exe,msi"; //安装包，程序
    private String code = "asp,bat,css,html,htm,java,js,php,json,jquery";
    private String ps = "psd,pdd,psdt,psb";
    private String vector = "ai,eps,cdr,wmf,svg,sketch"; //矢量图
    private String flash = "fla,swf";
    /**
     * Tokens are stored exactly as written, and the V2 lookup lower-cases its input, so a token
     * here can only match when it is written in lower case.
     */
    private String _3d = "dwg,dws,dwt,dxf,3ds,max,obj,3dm,prt,asm,drw,CATPart,stp,igs,x-t,x-b,slprt,sldasm,slddrw,stl,iges,ma,mb,fbx,lws,lwo"; //三维
    private String keynote = "key"; //文档类
    private String numbers = "numbers";
    private String pages = "pages";
    private String xmind = "xmap,xmind,xmt"; //思维导图类
    private String mindManager = "mmap,xmmap,mmp";
    private String font = "fon,pfm,ttf,otf,eot,woff"; //工具类
    private String torrent = "torrent";
    private String prototype = "rp,mp,fllinto,graffle,vsd,vss,vsw"; //原型
    private String btr = "btr";
    /**
     * wmf and svg also appear in vector; image comes later in types, so its put overwrites theirs
     * and ".svg" resolves to type_image.
     */
    private String image = "jbmp,jpg,jpeg,png,gif,pcx,tga,exif,fpx,pcd,ufo,raw,wmf,wbmp,webp,bmp,svg,tif,tiff,heic";

    /**
     * The array position is the case number in initFileTypeMap, for example index 5 (zip) maps to
     * type_compress; reordering or inserting entries shifts every icon assignment after that
     * point.
     */
    private String[] types = new String[]{
            doc,
            excel,
            ppt,
            pdf,
            txt,
            zip,
            apk,
            ipa,
            exe,
            code,
            ps,
            vector,
            flash,
            _3d,
            keynote,
            numbers,
            pages,
            xmind,
            mindManager,
            font,
            torrent,
            prototype,
            btr,
            image,
            ebook,
            ofd
    };


    private String other = "QTX";
    private String unknown = "";
    /**
     * Built lazily by canOnlineEdit on its first call with a non-empty extension, then reused for
     * every later call.
     */
    private List<String> onlinEdits;
    /**
     * Insertion order is kept, and a token that appears in two lists keeps the drawable from the
     * list processed last.
     */
    private Map<String, Integer> mapV2 = new LinkedHashMap<>();


    /**
     * Any exception here is only logged, so the instance can be left with a partly filled
     * extenSionMap; if the failure comes before initFileTypeMap, mapV2 stays empty and every V2
     * lookup returns type_unknown.
     */
    private CMExtensionUtils() {
        try {
            extenSionMap = new HashMap<>();
            // Both arrays are read from the same array resource, and the loop pairs name i with id
            // i; if drawableId is shorter, the index exception is caught by the constructor's
            // catch.
            String[] extentions = WorkApp.workApp.getResources().getStringArray(R.array.extention_drwable_config);//contains extention data.
            int[] drawableId = CMOsUtils.getResIds(R.array.extention_drwable_config);// Array of drawable resources.
            for (int i = 0; i < extentions.length; i++) {
                extenSionMap.put(MethodUtils.getFileName(extentions[i]).toUpperCase(), drawableId[i]);
            }
            initFileTypeMap();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**有锁
     * @return CMExtensionUtils
     */
    public static CMExtensionUtils getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second instance.
        if (instance == null) {
            synchronized (CMExtensionUtils.class) {
                if (instance == null) {
                    instance = new CMExtensionUtils();
                }
            }
        }
        return instance;
    }

    /**获取类型图片
     * @param extension
     * @return
     */
    public  int getDrawableId(String extension) {
        try {
            // Upper-casing makes the lookup case-insensitive against the upper-cased keys; a null
            // extension throws here and falls through to the unknown icon.
            extension = extension.toUpperCase();
            Integer in = extenSionMap.get(extension);
            if (in == null) {
                return R.drawable.unknown;
            }
            return in;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return R.drawable.unknown;
    }

    /**
     * Splits each types entry on commas and gives every token the drawable chosen by the entry's
     * index, e.g. types[0] "doc,docx,..." puts doc→type_word, docx→type_word and so on; an index
     * past 25 would hit default and add nothing.
     */
    private void initFileTypeMap() {
        for (int i = 0, types_length = types.length; i < types_length; i++) {
            String type = types[i];
            String[] split = type.split(",");
            for (String s : split) {
                switch (i) {
                    case 0:
                        mapV2.put(s, R.drawable.type_word);
                        break;
                    case 1:
                        mapV2.put(s, R.drawable.type_excel);
                        break;
                    case 2:
                        mapV2.put(s, R.drawable.type_ppt);
                        break;
                    case 3:
                        mapV2.put(s, R.drawable.type_pdf);
                        break;
                    case 4:
                        mapV2.put(s, R.drawable.type_txt);
                        break;
                    case 5:
                        mapV2.put(s, R.drawable.type_compress);
                        break;
                    case 6:
                        mapV2.put(s, R.drawable.type_android);
                        break;
                    case 7:
                        mapV2.put(s, R.drawable.type_apple);
                        break;
                    case 8:
                        mapV2.put(s, R.drawable.type_windows);
                        break;
                    case 9:
                        mapV2.put(s, R.drawable.type_code);
                        break;
                    case 10:
                        mapV2.put(s, R.drawable.type_ps);
                        break;
                    case 11:
                        mapV2.put(s, R.drawable.type_vector);
                        break;
                    case 12:
                        mapV2.put(s, R.drawable.type_flash);
                        break;
                    case 13:
                        mapV2.put(s, R.drawable.type_threed);
                        break;
                    case 14:
                        mapV2.put(s, R.drawable.type_keynote);
                        break;
                    case 15:
                        mapV2.put(s, R.drawable.type_numbers);
                        break;
                    case 16:
                        mapV2.put(s, R.drawable.type_pages);
                        break;
                    case 17:
                        mapV2.put(s, R.drawable.type_xmind);
                        break;
                    case 18:
                        mapV2.put(s, R.drawable.type_mmap);
                        break;
                    case 19:
                        mapV2.put(s, R.drawable.type_font);
                        break;
                    case 20:
                        mapV2.put(s, R.drawable.type_torrent);
                        break;
                    case 21:
                        mapV2.put(s, R.drawable.type_prototye);
                        break;
                    case 22:
                        mapV2.put(s, R.drawable.type_bitrice);
                        break;
                    case 23:
                        mapV2.put(s, R.drawable.type_image);
                        break;
                    case 24:
                        mapV2.put(s, R.drawable.type_ebooks);
                        break;
                    case 25:
                        mapV2.put(s, R.drawable.type_ofd);
                        break;

                    default:
                        break;
                }

            }
        }

    }

    //====================EXTENSIONS -ext
    public  int getDrawableIdV2ByExt(String extension) {
        try {
            // Null or empty extensions go straight to type_unknown without touching the map.
            if (TextUtils.isEmpty(extension)) {
                return R.drawable.type_unknown;
            }
            // For example "DOCX" becomes "docx", which was put under type_word; any token not in
            // the lists returns type_unknown.
            extension = extension.toLowerCase(); //转小写
            Integer in = mapV2.get(extension);
            if (in == null) {
                return R.drawable.type_unknown;
            }
            return in;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return R.drawable.type_unknown;
    }

    /**
     * The MIME check is a substring match, so "image/png" yields type_image whatever the extension
     * is. Only image, video and audio are decided by MIME, and the video and music icons are
     * reachable only this way because mapV2 has no entries for them. Any other MIME type, such as
     * "application/pdf", falls back to the extension table.
     */
    public int getDrawableIdV2(String mimType, String ext) {
        if (TextUtils.isEmpty(mimType)) {
            return getDrawableIdV2ByExt(ext);
        }



        if (mimType.contains("image/")) {
            return R.drawable.type_image;
        }
        if (mimType.contains("video/")) {
            return R.drawable.type_video;
        }

        if (mimType.contains("audio/")) {
            return R.drawable.type_music;
        }


        return getDrawableIdV2ByExt(ext);
    }

    public int getDrawableIdV2(String extension) {
        // An empty MIME string skips every prefix test, so this overload is a pure extension
        // lookup.
        return getDrawableIdV2("", extension);
    }

    public boolean isTorrent(AbsFileItem absFileItem) {
        // Concatenating with "" turns a null name into the text "null" instead of throwing.
        String extension = MethodUtils.getExtensionUpper("" + absFileItem.name);
        // The MIME type is checked first, so a torrent file reported as image, video or audio is
        // not recognised as a torrent.
        int drawableIdV2 = CMExtensionUtils.getInstance().getDrawableIdV2(absFileItem.getMime_type(), extension);
        return drawableIdV2 == R.drawable.type_torrent;
    }

    /**
     * 地址or文件名
     *
     * @param fileName
     * @return
     */
    public boolean canOnlineEdit(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        String extension = MethodUtils.getExtensionLower(fileName);
        if (StringUtils.isEmpty(extension)) {
            return false;
        }

        // The list is filled once from the doc, ppt, excel, txt, pdf and ebook strings; for
        // example, an extension of "docx" is in the list and gives true, while "xmind" gives
        // false.
        if (onlinEdits == null) {
            onlinEdits = new ArrayList<>();
            List<String> typeByString = getTypeByString(doc);
            if (typeByString != null) {
                onlinEdits.addAll(typeByString);
            }
            List<String> ppts = getTypeByString(ppt);
            if (ppts != null) {
                onlinEdits.addAll(ppts);
            }

            List<String> excels = getTypeByString(excel);
            if (excels != null) {
                onlinEdits.addAll(excels);
            }

            List<String> txts = getTypeByString(txt);
            if (txts != null) {
                onlinEdits.addAll(txts);
            }
            List<String> pds = getTypeByString(pdf);
            if (pds != null) {
                onlinEdits.addAll(pds);
            }

            List<String> ebos = getTypeByString(ebook);
            if (ebos != null) {
                onlinEdits.addAll(ebos);
            }

        }

        // List.contains compares exact strings, so only extensions in the same case as the tokens
        // above match.
        return onlinEdits.contains(extension);
    }

    private List<String> getTypeByString(String type) {
        if (StringUtils.isEmpty(type)) {
            return null;
        }
        // Arrays.asList gives a fixed-size view; it is only read here, since addAll copies its
        // elements into onlinEdits.
        return Arrays.asList(type.split(","));
    }

}
