/*
 * Shows a full-height bottom sheet describing one file: a header with its name, size text and an
 * icon or thumbnail chosen by MIME type, and below it a list of detail rows. Each row is built as
 * a string of a label, the divider constant and a value, wrapped as a PhotoDetailItem, and split
 * apart again by the nested adapter when it is bound. When a local path is given, the rows come
 * from the file's EXIF data, and GPS tags start an asynchronous reverse-geocode that later appends
 * an address row. For files the device owns, a separate label query can append one tag row. The
 * constructor with arguments must be used before show(), since initView reads the fields it sets.
 */
package com.cm.sjy.base.v3;

import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.Point;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.config.MimeTypeMore;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.HttpConfig;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.protocol.CMLabel;
import com.cm.sjy.protocol.wxj.GPSAddressEntity;
import com.cm.sjy.protocol.wxj.GetFileListFromClassProtocolResponse;
import com.cm.sjy.utils.CMCoordinateConversionUtils;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CMExtensionUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.GsonUtils;
import com.cm.sjy.widget.WordWrapView;
import com.cm.weixiangji.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FileDetailDialog extends BaseFullBottomSheetFragment{
    static final String TAG = "FileDetailDialog";
    @ViewInject(R.id.image_icon)
    private ImageView image_icon;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_des)
    private TextView txt_des;
    @ViewInject(R.id.recyclerview_info)
    private RecyclerView recyclerview_info;
    @ViewInject(R.id.img_video_play)
    private ImageView img_video_play;
    private SupportActivity context;
    /**
     * Source of the name, size text, MIME type, owner and timestamps shown in the sheet.
     */
    private GetFileListFromClassProtocolResponse.ListPathEntity listPathEntity;
    /**
     * Backing list given to the adapter; gpsToAddress appends to it later and then asks the
     * adapter to redraw.
     */
    private List<PhotoDetailItem> photoInfoList;
    /**
     * Resolved in initView and read again by getPhotoAttributeByPath to decide whether a
     * pixel-size row applies.
     */
    String mime_type;
    private V3PhotoInfoListAdapter2 photoInfoListAdapter;
    /**
     * Local file path; when null the rows come from listPathEntity alone, otherwise EXIF is read
     * from this file.
     */
    private String mImgPath;
    /**
     * Shared by createExifInterface and the two getAttribute helpers; while it is null those
     * helpers return their defaults.
     */
    ExifInterface exifInterface = null;
    private GPSAddressEntity addressEntity;//地址

    /**
     * Needed so the framework can recreate the fragment; such an instance has no context and is
     * closed in onCreate.
     */
    public FileDetailDialog() {
    }

    /**
     * Stores everything initView needs on the instance itself; no Bundle arguments are set.
     */
    public FileDetailDialog(SupportActivity context,GetFileListFromClassProtocolResponse.ListPathEntity listPathEntity,String imgPath,AbsFileItem item) {
        this.context = context;
        this.listPathEntity = listPathEntity;
        this.mImgPath = imgPath;
        this.item = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a restore, the constructor's fields are gone, so the sheet closes.
        if (context == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_file_detail, null);
        // xUtils fills the @ViewInject fields from this view here, so it has to run before
        // initView touches any of them.
        x.view().inject(this,view);
        initView();
        return view;
    }

    private void initView() {
        // Labels must be loaded before any row string is built, since every row begins with one of
        // them.
        initString();
        String fileName = listPathEntity.getName();
        txt_name.setText(fileName);
        String s = listPathEntity.getSize();
        txt_des.setText(s);
        mime_type =listPathEntity.getMime_type();
        // The extension-based lookup wins over the server's MIME type whenever it yields a
        // non-empty value; the result picks one of the three header branches below.
        String mine = MimeTypeMore.getMineType(MethodUtils.getExtension(fileName));
        if (!TextUtils.isEmpty(mine)){
            mime_type = mine;
        }
        if (mime_type.contains("video/")){

            // Thumbnail source order: the local media table's thumb path when the item has a local
            // URL and a record with a non-empty thumb exists, otherwise the item's small thumbnail
            // URL.
            String url = item.getThumbSmallUrl();
            if (!StringUtils.isEmptyOrNull(item.fileUrl$Local)){
                XPhoto xPhoto = WXJLocalMediaTableHelper.getInstance().findVideo(item.fileUrl$Local);
                if (xPhoto!=null){
                    url = xPhoto.getThumb_path();
                    if (StringUtils.isEmptyOrNull(url)){
                        url = item.getThumbSmallUrl();
                    }
                }
            }
            WorkApp.finalBitmap.displayVideoThumbCorp(image_icon, url, item, true);
            img_video_play.setVisibility(View.VISIBLE);
        }else if (mime_type.contains("image/")){
            String thumbSmallUrl = item.getThumbSmallUrl();
            // For local items the full file URL replaces the thumbnail once isLocalDownDirInit is
            // set, and mImgPath is the last resort when the chosen URL is empty.
            if (item instanceof LocalFileItem){
                if (((LocalFileItem) item).isLocalDownDirInit){
                    thumbSmallUrl = item.getFileUrl();
                }
                if (StringUtils.isEmptyOrNull(thumbSmallUrl)){
                    thumbSmallUrl = mImgPath;
                }
            }
            WorkApp.finalBitmap.display(image_icon, thumbSmallUrl, item, true);
        }
        else{
            String ext = MethodUtils.getExtensionUpper(fileName+"");
            int imageResId = 0;
            // Names starting with a dot get the unknown-type icon; others map from the MIME type
            // plus the upper-case extension.
            if(fileName.startsWith(".")){
                imageResId = R.drawable.type_unknown;
            }else{
                imageResId = CMExtensionUtils.getInstance().getDrawableIdV2(mime_type,ext);
            }

            image_icon.setImageResource(imageResId);
        }
        photoInfoList = new ArrayList<PhotoDetailItem>();
        List<String> list = new ArrayList<String>();
        // Entity rows only carry upload and last-modified times; the path branch adds EXIF details
        // and may trigger a geocode.
        if (mImgPath == null) {
            list.addAll(getPhotoAttributeByEntity());
        } else {
            list.addAll(getPhotoAttributeByPath(mImgPath));
        }
        for(String re : list){
            PhotoDetailItem photoDetailItem = createNormalDatas(re);
            photoInfoList.add(photoDetailItem);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerview_info.setLayoutManager(linearLayoutManager);
        photoInfoListAdapter = new V3PhotoInfoListAdapter2(photoInfoList);
        recyclerview_info.setAdapter(photoInfoListAdapter);

        // The label query runs only when owner and access id are both set and equal, the item is a
        // BaseFileItem with a non-zero file id, and the new label logic flag is on.
        String owner = listPathEntity.getOwer();
        String accessId = WorkApp.getDeviceModel().getAccessId();
        if (!StringUtils.isEmptyOrNull(owner)&&!StringUtils.isEmptyOrNull(accessId)){
            if (item!=null&&item instanceof BaseFileItem){
                if (owner.equals(accessId)&&item.getFileId()!=0){
                    if (CMDeviceUtils.userNewAddLabelLogic()){
                        DeviceCmdAgent.getInstance().getLabelListForFileId(item.getFileId(), new WXJHttpBaseInter() {
                            // Collects parsed labels between the success and finish callbacks of
                            // this one request.
                            List<CMLabel> cmLabels = new ArrayList<>();
                            @Override
                            public void onFinish() {
                                // Adds the tag row only if labels were parsed by then; item type 1
                                // selects the tag layout, and the text after the divider is never
                                // displayed.
                                if (!cmLabels.isEmpty()){
                                    PhotoDetailItem photoDetailItem = new PhotoDetailItem();
                                    photoDetailItem.setItemType(1);
                                    photoDetailItem.setValue("标签"+divider+"cumeTag");
                                    photoDetailItem.setCmLabels(cmLabels);
                                    photoInfoListAdapter.addData(photoDetailItem);
                                }
                            }

                            @Override
                            public void onHttpBaseSuccess(int code, String desc, String info) throws JSONException {
                                // The info text is a JSON object; its Labels array is converted to
                                // CMLabel objects through Gson with a generic list type.
                                JSONObject jsonObject = new JSONObject(info);
                                if (jsonObject.has("Labels")){
                                    cmLabels.addAll(GsonUtils.createGson().fromJson(jsonObject.optJSONArray("Labels").toString(),new TypeToken<List<CMLabel>>() {}.getType()));
                                }
                            }

                            // Failures add no row.
                            @Override
                            public void onFailure(StateException exception, String info) {

                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * One row of the details list: type 0 is a label/value pair held in value, type 1 is a tag row
     * whose label list is shown as separate text views.
     */
    public class PhotoDetailItem implements MultiItemEntity{
        private int itemType;
        private String value;

        public List<CMLabel> getCmLabels() {
            return cmLabels;
        }

        public void setCmLabels(List<CMLabel> cmLabels) {
            this.cmLabels = cmLabels;
        }

        private List<CMLabel> cmLabels;
        @Override
        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType){
            this.itemType = itemType;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
    }
    /**
     * Wraps a label-divider-value string as a type 0 row.
     */
    private PhotoDetailItem createNormalDatas(String value) {
        PhotoDetailItem photoDetailItem = new PhotoDetailItem();
        photoDetailItem.setItemType(0);
        photoDetailItem.setValue(value);
        return photoDetailItem;
    }

    public class V3PhotoInfoListAdapter2 extends BaseMultiItemQuickAdapter<PhotoDetailItem, BaseViewHolder> {

        /**
         * Types 0 and 1 map to the plain row and tag row layouts; every PhotoDetailItem's item
         * type must be one of these two.
         */
        public V3PhotoInfoListAdapter2(List<PhotoDetailItem> data) {
            super(data);
            addItemType( 0, R.layout.item_photo_info_v3);
            addItemType( 1, R.layout.item_photo_info_v3_tag);
        }

        @Override
        protected void convert(BaseViewHolder helper, PhotoDetailItem item) {
            if (item.getItemType()==1){
                // For tag rows only the part before the divider is shown, as the title.
                helper.setText(R.id.txt_name,""+item.value.split(divider)[0]);
                WordWrapView viewById = helper.getView(R.id.wordWrapView);
                viewById.setVisibility(View.VISIBLE);
                viewById.setPadding_left(MethodUtils.getDimensionPixelSize(R.dimen.dp5));
                // Views are cleared first because a recycled holder may still contain the tags of
                // an earlier row.
                viewById.removeAllViews();

                for (int i=0;i<item.cmLabels.size();i++){
                    // Each label gets its own TextView inflated with the host activity's inflater.
                    TextView tagsView = (TextView)context.getLayoutInflater().inflate(R.layout.views_filedetail_dialog_tag_view_item, null, false);
                    tagsView.setText(item.cmLabels.get(i).name);
                    viewById.addView(tagsView);
                }
            }else {
                // Splitting on the divider turns "ISO" + divider + "200" into {"ISO", "200"}, the
                // name and the value; a string without the divider leaves the value text empty.
                String[] split = item.value.split(divider);
                String txt_name ="" +split[0];
                String txt_value ="" ;
                if (split.length>1){
                    txt_value = ""+split[1];
                }
                helper.setText(R.id.txt_name,txt_name).setText(R.id.txt_value,txt_value);
                LogUtils.i("mPhotoList",""+item.value);
            }
        }
    }

    /**
     * File item from the caller; supplies thumbnails, local flags, paths and the file id for the
     * label query.
     */
    AbsFileItem item;

    private ArrayList<String> getPhotoAttributeByEntity() {
        String fileName = null;
        ArrayList<String> photoInfoList = new ArrayList<String>();
        // Returns an empty list when there is no entity.
        if (listPathEntity == null) return photoInfoList;
        try {
            fileName = listPathEntity.getName();
            fileName = fileName.replace(MethodUtils.getDotExtension(fileName), "");
            String fileSize = listPathEntity.getSize();
            // format receives epoch milliseconds as a long, which SimpleDateFormat accepts as a
            // Number.
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            long a = listPathEntity.getUploadTime();
            photoInfoList.add(strUploadTime+divider+formatter.format(a));

            long b = listPathEntity.getLastModified();
            photoInfoList.add(strCreateTime+divider+formatter.format(b));
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return photoInfoList;
    }
    /**
     * Errors opening the file are swallowed, leaving exifInterface as it was.
     */
    private void createExifInterface(String path) {
        try {
            exifInterface = new ExifInterface(path);
        } catch (Throwable t) {
        }
    }
    /**
     * defaultValue is used only when there is no EXIF reader or the read throws; otherwise the
     * reader's own result is returned unchanged.
     */
    public String getAttribute(String tags,String defaultValue){
        if (exifInterface == null )
            return defaultValue;

        try{
            return exifInterface.getAttribute(tags);
        } catch (Throwable t){}
        return defaultValue;
    }
    /**
     * Same fallback rule as getAttribute, with defaultValue also passed through to the reader.
     */
    public double getAttributeDouble(String tags , double defaultValue){
        if (exifInterface == null )
            return defaultValue;

        try{
            return exifInterface.getAttributeDouble(tags , defaultValue);
        } catch (Throwable t){}
        return defaultValue;
    }
    private ArrayList<String> getPhotoAttributeByPath(String path) {
        String fileName = null;
        ArrayList<String> photoInfoList = new ArrayList<String>();
        try{
            // The name from the path is replaced by the entity's name without its extension
            // whenever an entity exists.
            fileName = MethodUtils.getFileName(path);
            if (listPathEntity != null) {
                fileName = listPathEntity.getName();
                fileName = fileName.replace(MethodUtils.getDotExtension(fileName), "");
            }

            long flength = new File(path).length();
            String fileSize =  CMFileUtils.formatFileSize(flength);
            createExifInterface(path);
            String imgHeight = getAttribute(ExifInterface.TAG_IMAGE_LENGTH, "0");
            String imgWidth = getAttribute(ExifInterface.TAG_IMAGE_WIDTH,  "0");
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            // Items restored from local backup (isLocalBakInit) get no upload or download time
            // row.
            boolean isFromDown =false;
            if (item!=null&&item instanceof LocalFileItem){
                isFromDown = ((LocalFileItem) item).isLocalBakInit;
            }
            if (!isFromDown){
                long uploadtime = listPathEntity.getUploadTime();
                // A time of zero or less counts as absent; isFormDownLoad picks the download label
                // instead of the upload label.
                if (uploadtime > 0) {
                    if (listPathEntity.isFormDownLoad()){
                        photoInfoList.add(strDownloadTime +divider + formatter.format(uploadtime));
                    }else {
                        photoInfoList.add(strUploadTime +divider + formatter.format(uploadtime));
                    }
                }
            }

            // EXIF stores the date with colons between year, month and day, so it is parsed with
            // that pattern and reformatted with dashes; with no EXIF date the entity's
            // last-modified time is used instead.
            String createtime = getAttribute(ExifInterface.TAG_DATETIME, null);
            if (createtime != null){
                SimpleDateFormat formatterCreate = new SimpleDateFormat ("yyyy:MM:dd HH:mm:ss");
                createtime = formatter.format(formatterCreate.parse(createtime));
                photoInfoList.add(strCreateTime + divider +createtime);
            }else if (listPathEntity != null){
                long lastModified = listPathEntity.getLastModified();
                createtime = formatter.format(lastModified);
                photoInfoList.add(strCreateTime + divider +createtime);
            }

            // A pixel-size row needs both EXIF dimensions to differ from "0" and the MIME type to
            // be an image; the row shows height before width.
            boolean isValidSize = false;
            if (listPathEntity != null){
                String size = listPathEntity.getSize();
                if (imgHeight.equals("0") || imgWidth.equals("0")
                        || !size.equals(listPathEntity.getSize())) {
                    isValidSize = false;
                } else {
                    isValidSize = true;
                }
            }else{
                if (imgHeight.equals("0") || imgWidth.equals("0")) {
                    isValidSize = false;
                } else {
                    isValidSize = true;
                }
            }
            if (isValidSize && mime_type != null && mime_type.contains("image/")) {
                photoInfoList.add(strImgSize+divider+imgHeight +" × "+imgWidth);
            }
            // The camera row appears when the make is present, with the model appended after a
            // space.
            String make = getAttribute(ExifInterface.TAG_MAKE, null);
            String model = getAttribute(ExifInterface.TAG_MODEL, null);
            if (make != null) {
                photoInfoList.add(strCamera+divider + make + " " + model);
            }
            String exposureTime = getAttribute(	ExifInterface.TAG_EXPOSURE_TIME, null);
            if (exposureTime != null) {
                photoInfoList.add(strExposureTime+divider + exposureTime);
            }

            String aperture = getAttribute(ExifInterface.TAG_F_NUMBER, null);
            if (aperture != null) {
                photoInfoList.add(strAperture+divider + aperture);
            }
            String iso = getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS,  null);
            if (iso != null) {
                photoInfoList.add("ISO"+divider + iso);
            }
            // The text form only tests presence; the double form turns a rational such as 50/1
            // into 50.0, shown as 50.0mm.
            String focalLength = getAttribute(ExifInterface.TAG_FOCAL_LENGTH,null);
            if (focalLength != null) {
                double focalLengthN = this.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0d);
                photoInfoList.add(strFocalLength+divider + focalLengthN + "mm");
            }
            String whiteBalance = this.getAttribute(ExifInterface.TAG_WHITE_BALANCE,  null);
            // White balance "0" maps to the automatic label and any other value to the manual one;
            // the row is added only when a focal length was found too.
            if (whiteBalance != null && focalLength != null) {
                photoInfoList.add(strWhiteBalance+divider + (whiteBalance.equals("0") ? strWhiteBalanceAuto :strWhiteBalanceSelf ));
            }
            String GPSLatitude = getAttribute(ExifInterface.TAG_GPS_LATITUDE,null);
            String GPSLongitude = getAttribute(ExifInterface.TAG_GPS_LONGITUDE,null);

            // getLatLong fills the array with latitude then longitude; the address row is added
            // later by gpsToAddress, not to this method's list.
            if (GPSLatitude != null && GPSLongitude != null){
                float[] latLong = new float[2];
                exifInterface.getLatLong(latLong);
                gpsToAddress(latLong[0],latLong[1]);
            }
            //取下载路径
            if (item instanceof LocalFileItem&&((LocalFileItem) item).isDownloadFile){
                // Shows the download path with the external storage root swapped for the app's
                // directory name string.
                String replace = mImgPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", MethodUtils.getString(R.string.cumbox_dir)+"/");
                photoInfoList.add(savePath+divider+replace);
            }
            //取上传路径
            if (item instanceof LocalFileItem&&((LocalFileItem) item).isUploadFile){
                if (!StringUtils.isEmptyOrNull(item.path)){
                    photoInfoList.add(uploadPath+divider+item.path);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return photoInfoList;
    }

    /**
     * a is latitude and b is longitude.
     */
    private void gpsToAddress(double a,double b){
        Point point = new Point(a,b);
        //wgs84--> gcj02
        Point gcjPoint = CMCoordinateConversionUtils.wgs_gcj_encrypts(point.getLat(),point.getLng());
        LogUtils.d(TAG,gcjPoint.getLat()+","+gcjPoint.getLng());
        // The converted coordinates are appended to the HttpConfig.GOOGLE_MAP base as "lat,lng",
        // and setCacheMaxAge lets xUtils answer from its cache.
        RequestParams params = new RequestParams(HttpConfig.GOOGLE_MAP+gcjPoint.getLat()+","+gcjPoint.getLng());
        params.setCacheMaxAge(1094004736L);
        x.http().get(params, new Callback.CacheCallback<String>() {
            private boolean hasError = false;
            private String result = null;

            @Override
            public boolean onCache(String result) {
                // 得到缓存数据
                this.result = result;
                // Returning true accepts the cached text as the result.
                return true;
            }

            @Override
            public void onSuccess(String res) {
                // A null response keeps any cached result.
                if (res!=null){
                    this.result = res;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Sets hasError so onFinished skips parsing, even if a cached result was stored
                // earlier.
                hasError = true;
                LogUtils.e(ex.toString());
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Parses only when there was no error and some text arrived; the redraw below runs
                // either way.
                if (!hasError && result != null) {
                    Gson gson = new Gson();
                    addressEntity = gson.fromJson(result, GPSAddressEntity.class);
                    LogUtils.d(TAG, String.valueOf(addressEntity) + "-addressEntity LINE 329");
                    // Only the first result's address components are used.
                    if (addressEntity != null&&addressEntity.getStatus().equals("OK")){
                        List<GPSAddressEntity.ResultsEntity.AddressComponentsEntity> results =
                                addressEntity.getResults().get(0).getAddress_components();
                        // Components are walked from last to first, skipping untyped, postal code
                        // and country entries, with ", " appended after every index above 0; for
                        // street(0), city(1), country(2) this yields "city, street".
                        int len=results.size()-1;
                        String formatted_address = "";
                        for(int i=len;i>=0;i--){//去除结尾的国家跟邮编
                            GPSAddressEntity.ResultsEntity.AddressComponentsEntity entity = results.get(i);
                            List<String> types = entity.getTypes();
                            if (types==null||types.contains("postal_code")||types.contains("country")) {
                                continue;
                            }
                            formatted_address = formatted_address + entity.getLong_name();
                            if (i>0){
                                formatted_address = formatted_address + ", ";
                            }
                        }

                        PhotoDetailItem photoDetailItem = createNormalDatas(strAddress+divider+formatted_address);
                        // Appended to the list handed to the adapter, so it shows after
                        // notifyDataSetChanged below.
                        photoInfoList.add(photoDetailItem);
                        LogUtils.d(TAG, formatted_address+"--formatted_address");
                    }else{
                        LogUtils.d(TAG, " null addressEntity Line:331");
                    }
                }
                photoInfoListAdapter.notifyDataSetChanged();
                LogUtils.d(TAG, "gpsToAddress end ");
            }
        });
    }
    private  String strExposureTime;//曝光时间
    private  String strAperture;//光圈值
    private  String strFocalLength;//焦距
    private   String strWhiteBalance;//白平衡
    private  String strFileName;//文件名称
    private  String strImgSize;//尺寸大小
    private  String strDateTime;//拍摄时间
    private  String strAddress;//地址
    private  String strFileSize;//文件大小
    private   String strWhiteBalanceAuto;//白平衡:自动
    private   String strWhiteBalanceSelf;//白平衡:手动
    private  String strUploadTime;//上传时间
    private  String strCreateTime;//创建时间
    private  String strCamera;//机型
    /**
     * Joins label and value in each row string; it holds no regex metacharacters, so String.split
     * matches it literally.
     */
    public static final String divider = "::::divider::::";
    private   String strDownloadTime;//下载时间
    private   String savePath;//下载路径:
    private   String uploadPath;//上传路径:

    /**
     * Reads each label from string resources; initView calls this before building any row.
     */
    protected void initString() {
        strExposureTime = MethodUtils.getString(R.string.exposure_time);
        strAperture = MethodUtils.getString(R.string.aperture);
        strFocalLength = MethodUtils.getString(R.string.focal_length);
        strWhiteBalance = MethodUtils.getString(R.string.white_balance);
        strWhiteBalanceAuto = MethodUtils.getString(R.string.automaticity);
        strWhiteBalanceSelf = MethodUtils.getString(R.string.manual_operation);
        strFileName  = MethodUtils.getString(R.string.file_name);
        strImgSize  = MethodUtils.getString(R.string.pixel_size);
        strFileSize  = MethodUtils.getString(R.string.file_size);
        strDateTime = MethodUtils.getString(R.string.photo_time);
        strAddress  = MethodUtils.getString(R.string.photo_address);
        strUploadTime = MethodUtils.getString(R.string.upload_time);
        strDownloadTime = MethodUtils.getString(R.string.download_time);
        strCreateTime = MethodUtils.getString(R.string.create_time);
        strCamera = MethodUtils.getString(R.string.camera);//机型
        savePath  =  MethodUtils.getString(R.string.photo_path);
        uploadPath  =  MethodUtils.getString(R.string.photo_cumebox_path);
    }

    /**
     * Uses the current time in milliseconds as the fragment tag, so each call gets a distinct tag;
     * context must have been set by the constructor with arguments.
     */
    public void show() {
        this.show(context.getSupportFragmentManager(), System.currentTimeMillis() + "");
    }
}
