/*
 * Shows a detail list for one photo as label/value rows, built either from the remote file entity
 * passed in the intent or from a local file's EXIF data merged with that entity. initView reads
 * the intent extras and attaches an adapter to photoInfoList, and initData then fills that list
 * through one of the two builders. When the EXIF data holds GPS coordinates, gpsToAddress requests
 * an address asynchronously and appends it as a row later. Each row is a string joined with
 * divider, which the adapter splits apart, and a bare divider string is a blank spacer row.
 */
package com.cm.sjy.ui.album;

import android.media.ExifInterface;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.V3AppBackActivity;
import com.cm.sjy.bean.Point;
import com.cm.sjy.http.HttpConfig;
import com.cm.sjy.protocol.wxj.GPSAddressEntity;
import com.cm.sjy.protocol.wxj.GetFileListFromClassProtocolResponse;
import com.cm.sjy.utils.CMCoordinateConversionUtils;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PhotoInfoActivity extends V3AppBackActivity {
	private static final String TAG = "PhotoInfoActivity";
	private String mImgPath;
	private GetFileListFromClassProtocolResponse.ListPathEntity listPathEntity;
	@ViewInject(R.id.recyclerview_info)
	private RecyclerView recyclerview_info;
	private List<String> photoInfoList;
	/**
	 * Separator between label and value in every row string; the adapter splits on it, and a row
	 * equal to it alone renders as an empty spacer.
	 */
	public static final String divider = "::::divider::::";
	private PhotoInfoListAdapter photoInfoListAdapter;
	/**
	 * Localized row labels, loaded by initString before any row is built, so the builders must not
	 * run before initView.
	 */
	private String strExposureTime;
	private String strAperture;
	private String strFocalLength;
	private String strWhiteBalance;
	private String strWhiteBalanceAuto;
	private String strWhiteBalanceSelf;
	private String strFileName;
	private String strImgSize;
	private String strFileSize;
	private String strDateTime;
	private String strAddress;
	private String strUploadTime;
	private String strCreateTime;
	private String strCamera;
	@Override
	protected void initView() {
		super.initView();
		setV3TitleLeft(R.string.PhotoInfoActivity_title);
		initString();
		// Local image path; when present it takes priority in initData, and the entity then only
		// supplies the name, size and times.
		mImgPath = getIntent().getStringExtra("Intent_photo_url");
		listPathEntity = (GetFileListFromClassProtocolResponse.ListPathEntity) getIntent().getSerializableExtra("DATA");
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
		recyclerview_info.setLayoutManager(mLayoutManager);
		photoInfoList = new ArrayList<>();
		photoInfoListAdapter = new PhotoInfoListAdapter(context, photoInfoList);
		recyclerview_info.setAdapter(photoInfoListAdapter);
	}

	protected void initString() {
		strExposureTime = MethodUtils.getString(R.string.exposure_time);
		strAperture = MethodUtils.getString(R.string.aperture);
		strFocalLength = MethodUtils.getString(R.string.focal_length);
		strWhiteBalance = MethodUtils.getString(R.string.white_balance);
		strWhiteBalanceAuto = MethodUtils.getString(R.string.automaticity);
		strWhiteBalanceSelf = MethodUtils.getString(R.string.manual_operation);
		strFileName = MethodUtils.getString(R.string.file_name);
		strImgSize = MethodUtils.getString(R.string.pixel_size);
		strFileSize = MethodUtils.getString(R.string.file_size);
		strDateTime = MethodUtils.getString(R.string.photo_time);
		strAddress = MethodUtils.getString(R.string.photo_address);
		strUploadTime = MethodUtils.getString(R.string.upload_time);
		strCreateTime = MethodUtils.getString(R.string.create_time);
		strCamera = MethodUtils.getString(R.string.camera);
	}

	@Override
	protected void initData() {
		// With neither extra there is nothing to describe, so the screen closes at once.
		if (mImgPath==null && listPathEntity==null){
			MethodUtils.showToast(context, MethodUtils.getString(R.string.do_not_look_detail));
			finish();
			return;
		}
		if (mImgPath == null) {
			photoInfoList.addAll(getPhotoAttributeByEntity());
		}else{
			photoInfoList.addAll(getPhotoAttributeByPath(mImgPath));
		}
	}

	/**
	 * Builds rows only from entity fields; any exception is logged and leaves the list with the
	 * rows added before it.
	 */
	private ArrayList<String> getPhotoAttributeByEntity(){
		ArrayList<String> infoList = new ArrayList<>();
		try {
			if(listPathEntity==null){
				return  infoList ;
			}
			String fileName = listPathEntity.getName();
			String dotExtension = MethodUtils.getDotExtension(fileName);
			// Strips the extension from the shown name, e.g. "IMG_1.jpg" minus ".jpg" gives
			// "IMG_1".
			fileName = fileName.replace(dotExtension,"");
			infoList.add(strFileName + divider + fileName);
			String fileSize = listPathEntity.getSize();
			infoList.add(strFileSize + divider + fileSize);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Entity times are epoch milliseconds, rendered in the dash pattern above.
			String uploadTime = sdf.format(listPathEntity.getUploadTime());
			infoList.add(strUploadTime + divider + uploadTime);
			String createTime = sdf.format(listPathEntity.getLastModified());
			infoList.add(strCreateTime + divider + createTime);
			return  infoList ;
		}  catch (Exception e) {
			LogUtils.e(e.toString());
		}
		return infoList;
	}
	/**
	 * Rows come from the file's EXIF tags, with entity values taking precedence where both exist;
	 * any exception stops building and returns the rows gathered so far.
	 */
	private ArrayList<String> getPhotoAttributeByPath(String path){
		ArrayList<String> infoList = new ArrayList<>();
		boolean hasImgSize = false;
		try {

			String fileName = MethodUtils.getFileName(path);

			if(listPathEntity!=null) {
				fileName = listPathEntity.getName();
				String dotExtension = MethodUtils.getDotExtension(fileName);
				fileName = fileName.replace(dotExtension, "");

			}
			infoList.add(strFileName + divider + fileName);

			// If the file can't be opened for EXIF this throws, leaving only the file name row.
			ExifInterface exif = new ExifInterface(path);
			File file = new File(path);
			String Width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			String Height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			String formatFileSize = CMFileUtils.formatFileSize(file.length());
			if (listPathEntity!=null){
				infoList.add(strFileSize + divider + listPathEntity.getSize());
				// With an entity, pixel size is shown only when the local file's formatted size
				// equals the entity's size string, so dimensions are shown only when the sizes
				// agree.
				if (Width != null && Height != null && !Width.equals("0") && !Height.equals("0") && formatFileSize.equals(listPathEntity.getSize())) hasImgSize=true;
				formatFileSize = listPathEntity.getSize();
			}else{
				if (Width != null && Height != null && !Width.equals("0") && !Height.equals("0")) hasImgSize=true;
				infoList.add(strFileSize + divider + formatFileSize);
			}

			//拍摄时间
			//创建时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String DateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if(listPathEntity!=null){
				long uploadTime = listPathEntity.getUploadTime();
				// A zero or negative upload time is treated as absent and adds no row.
				if(uploadTime>0)
				infoList.add(strUploadTime + divider + sdf.format(uploadTime));

			}
			if (DateTime != null) {
				// EXIF DateTime uses colons in the date part; it is reparsed and rewritten in the
				// dash form the other rows use.
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				Date parse = sdf2.parse(DateTime);
				String format = sdf.format(parse);
				infoList.add(strCreateTime + divider + format);
			}else if(listPathEntity!=null){
				//如果没有取到这个属性的话，取文件的创建时间
				String format = sdf.format(listPathEntity.getLastModified());
				infoList.add(strCreateTime + divider + format);
			}
			//像素大小
			if (hasImgSize) infoList.add(divider);
			if (hasImgSize) infoList.add(strImgSize + divider + Width + " × " + Height);


			//拍摄设备

			String brand = exif.getAttribute(ExifInterface.TAG_MAKE);
			String model = exif.getAttribute(ExifInterface.TAG_MODEL);
			if (brand != null) {
				infoList.add(strCamera + divider + brand + " " + model);
			}

			//曝光时间
			String ExposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
			if (ExposureTime != null) {
				infoList.add(strExposureTime + divider + ExposureTime);
			}
			//光圈系数
			String ApertureValue = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
			if (ApertureValue != null) {
				infoList.add(strAperture + divider + ApertureValue);
			}
			//ISO
			//ISOSpeedRatings
			String ISO = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
			if (ISO != null) {
				infoList.add("ISO" + divider + ISO);
			}
			//焦距
			String FocalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
			if (FocalLength != null) {

				// The tag is a rational, read here as a double, e.g. "4500/1000" becomes 4.5 and
				// the row reads "4.5mm".
				double attributeDouble = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH,0);
				infoList.add(strFocalLength + divider + (attributeDouble) + "mm");
			}
			//白平衡
			String WhiteBalance = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
			if (WhiteBalance != null && FocalLength !=null) {
				// An EXIF white balance of 0 means auto; any other value is shown as manual.
				infoList.add(strWhiteBalance + divider + (WhiteBalance.equals("0") ? strWhiteBalanceAuto : strWhiteBalanceSelf));
			}

			String LatRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String LongRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			if (LatRef != null && LongRef != null) {
				float[] f = new float[2];
				// getLatLong writes decimal-degree latitude into f[0] and longitude into f[1]; the
				// address row arrives later, after this list has been returned.
				exif.getLatLong(f);
				gpsToAddress(f[0], f[1]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoList;
	}
	/**
	 * Converts the point with wgs_gcj_encrypts, requests an address for it from the
	 * HttpConfig.GOOGLE_MAP endpoint, and in onFinished appends an address row and refreshes the
	 * adapter.
	 */
	private void gpsToAddress(double latitude, double longitude) {
		LogUtils.d(TAG," gpsToAddress start ");

		Point src = new Point(latitude, longitude);
		src = CMCoordinateConversionUtils.wgs_gcj_encrypts(src.getLat(), src.getLng());
		LogUtils.d(TAG,src.getLat() + "," + src.getLng());
		RequestParams params = new RequestParams(HttpConfig.GOOGLE_MAP + src.getLat() + "," + src.getLng());
		// Responses can be served from the xUtils cache within this max age, in which case onCache
		// delivers the result instead of the network.
		params.setCacheMaxAge(1094004736L);
		x.http().get(params, new Callback.CacheCallback<String>() {


			private boolean hasError = false;
			private String result = null;

			@Override
			public boolean onCache(String result) {
				// 得到缓存数据, 缓存过期后不会进入这个方法.
				boolean success = true;
				// 自己验证数据有效性, 例如读取缓存的时间戳判断有效性
				// return true 信任缓存数据, 并回调onSuccess, 结束请求. return false 不信任缓存数据.
				if (success /*数据有效性验证*/) {
					this.result = result;
				}
				return success;
			}

			@Override
			public void onSuccess(String result) {
				// 注意:
				// 如果服务返回304或 onCache 选择了信任缓存, 这里将不会被调用,
				// 但是Callback接口的onFinished()一定会被调用.
				if (result != null) {
					this.result = result;
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				hasError = true;
				LogUtils.e(ex.toString());
				if (ex instanceof HttpException) { // 自服务端返回的非200的返回码, ex.getCode()为状态码
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
				}
			}

			@Override
			public void onFinished() {
				// onFinished runs after both the cache and network paths, so result holds
				// whichever one delivered data.
				if (!hasError && result!=null) {
					Gson gson = new Gson();
					addressEntity = gson.fromJson(result, GPSAddressEntity.class);
					LogUtils.d(TAG,addressEntity + "-addressEntity LINE 329");
					if(addressEntity !=null && addressEntity.getStatus().equals("OK")) {
						// Only the first result's address components are used.
						List<GPSAddressEntity.ResultsEntity. AddressComponentsEntity> results = addressEntity.getResults().get(0).getAddress_components();
						int size = results.size();
						String formattedAddress= "" ;
						// Walks components from last to first, skipping postal code and country;
						// e.g. [street, city, country] gives "city, street".
						for (int i = size-1; i >= 0; i--) {
							GPSAddressEntity.ResultsEntity. AddressComponentsEntity addressComponentsEntity = results.get(i);
							List<String> types = addressComponentsEntity.getTypes();
							if (types == null) continue;
							if (!types.contains("postal_code") && !types.contains("country")) {
								formattedAddress += addressComponentsEntity.getLong_name();
								if (i>0) {
									formattedAddress +=", ";
								}
							}
						}
						// Appended to the same list the adapter shows, so the address lands below
						// the EXIF rows.
						photoInfoList.add(strAddress + divider + formattedAddress);
						LogUtils.d(TAG,formattedAddress +"--formatted_address" );
					}else{
						LogUtils.d(TAG," null addressEntity Line:331");
					}
				}
				// Runs on every finish, including errors, so the list is redrawn either way.
				photoInfoListAdapter.notifyDataSetChanged();
				LogUtils.d(TAG,"gpsToAddress end ");
			}
		});

	}

	/**
	 * Last parsed address response; assigned only in onFinished.
	 */
	private GPSAddressEntity addressEntity ;
	@Override
	protected int getContentView() {
		return R.layout.activity_photo_info;
	}

}
