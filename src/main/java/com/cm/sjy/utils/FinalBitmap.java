/*
 * Centralises image loading through the xUtils image module. A lazily created singleton builds one
 * ImageOptions set per display style. Each set is wired to a params builder that adds retries, an
 * executor, the HTTPS socket factory, an optional cookie header and redirect following. Display
 * methods pick an options set and either bind directly or go through a private bind that first
 * resolves the URI with NettyP2PService and sets the NetParams cookie flag for the resolved host.
 * imageKey derives a per-file key from md5, ids, paths or parsed P2P URLs plus a size or original
 * suffix, and getCheckKey exposes it.
 */
package com.cm.sjy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.item.ExternalFileItem;
import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.database.WXJLocalMediaTableHelper;
import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpsUtil;
import com.cm.sjy.http.NetParams;
import com.cm.sjy.p2p.httpserver.NettyP2PService;
import com.cm.sjy.p2p.httpserver.ParserUrlOnP2P;
import com.cm.sjy.ui.remote.browser.utils.OriginaImageLoadUtils;
import com.cm.weixiangji.R;

import java.util.UUID;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RedirectHandler;
import org.xutils.http.request.UriRequest;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FinalBitmap {


	//原图的后缀
	public static final String ORINGNAL="oringnal";
	//middle图的后缀
	public static final String MIDDLE="middle";
	/**
	 * Thumbnail options, baseSize square with rounded corners; RGB_565 is used here and in most
	 * list options because it takes half the memory per pixel of ARGB_8888.
	 */
	private final ImageOptions thumbOptions;
	public final ImageOptions loadBigImageOptions;
	public final ImageOptions loadBigImageOptionslist; //仅针对列表项大图加载
	public final ImageOptions videoOptions;
	public final ImageOptions videoOptions_no_drawableId;
	public final ImageOptions imageOptions;
	private final ImageOptions imageOptionsWithoutDefault;
	private final ImageOptions circleImageOptions;
	private final ImageOptions photoListItemOptions;
	private final ImageOptions bannerImageOptions;
	private final ImageOptions splashImageOptions;
	private final ImageOptions musicImageOptions;
	private final ImageOptions imageOptions_browser_cache;
	private final ImageOptions videoOptions_browser_cache;
	private final ImageOptions goodsOptions;

	/**
	 * Square decode size in pixels for thumbnail-style options: one third of the screen width, but
	 * never below 240; e.g. 1080 wide gives 360, and 600 wide gives 200, which is raised to 240.
	 * The constructor sets it before building any options that read it.
	 */
	private int baseSize=240;


	/**
	 * Shared by thumbnail-sized options: two retries and the dedicated thumbnail pool, so
	 * thumbnails and big images download in separate pools of five threads.
	 */
	ImageOptions.ParamsBuilder paramsBuilder_thumbnail = new ImageOptions.ParamsBuilder() {
		@Override
		public RequestParams buildParams(RequestParams params, ImageOptions options) {
			params.setMaxRetryCount(2);
			params.setExecutor(EXECUTOR_THUMBNAIL);
			setRedirectHandler(params);
			LogUtils.i("buildParamsbuildParamsbuildParamsbuildParamsbuildParams:" + params.getUri());
			return params;
		}
	};
	/**
	 * Same as the thumbnail builder but on EXECUTOR, used by the big-image options.
	 */
	ImageOptions.ParamsBuilder paramsBuilder_big = new ImageOptions.ParamsBuilder() {
		@Override
		public RequestParams buildParams(RequestParams params, ImageOptions options) {
			params.setMaxRetryCount(2);
			params.setExecutor(EXECUTOR);
			setRedirectHandler(params);
			return params;
		}
	};
	/**
	 * Common request setup for every options set: the HTTPS socket factory from HttpsUtil, the
	 * current NetParams.imageCookie as a Cookie header when it is not null, and a redirect
	 * handler. It runs when each request's params are built, so a cookie changed later affects
	 * only later requests.
	 */
	private void setRedirectHandler(RequestParams params){
		HttpsUtil.getInstance().initSslSocketFactory(params,true);
		if (NetParams.imageCookie != null) params.addHeader("Cookie", NetParams.imageCookie);

		params.setRedirectHandler(new RedirectHandler() {
			@Override
			public RequestParams getRedirectParams(UriRequest request) {
				RequestParams params = request.getParams();
				// Follows a redirect by pointing the same params at the Location header, keeping
				// retry count, executor and headers; with no Location the params are returned
				// unchanged.
				String url=request.getResponseHeader("Location");
				if(!StringUtils.isEmptyOrNull(url))
					params.setUri(url);
				return params;
			}

		});
	}

	
	/**
	 * WorkApp.mScreenWidth and mScreenHeight must be set before the first getInstance call, since
	 * baseSize and the full-screen options read them only once, here.
	 */
	private FinalBitmap() {

		if((baseSize=WorkApp.mScreenWidth/3)<=240){
			baseSize=240;
		}

		// Cookie and redirect setup only, with no retry or executor change, for options outside
		// the thumbnail and big-image pools.
		ImageOptions.ParamsBuilder paramsBuilderCookie = new ImageOptions.ParamsBuilder() {
			@Override
			public RequestParams buildParams(RequestParams params, ImageOptions options) {
				setRedirectHandler(params);
				return params;
			}
		};
		imageOptionsWithoutDefault = new ImageOptions.Builder()
				.setConfig(Bitmap.Config.RGB_565)
				.setAutoRotate(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setFadeIn(false)
				.setParamsBuilder(paramsBuilderCookie)
				.build();

		thumbOptions = new ImageOptions.Builder()
				.setConfig(Bitmap.Config.RGB_565)
				.setSize(baseSize, baseSize)
				.setAutoRotate(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setFadeIn(true)
				.setLoadingDrawableId(R.drawable.load_image_nor_bg)
				.setFailureDrawableId(R.drawable.load_image_nor_bg)
				.setRadius(DensityUtil.dip2px(5))
				.setParamsBuilder(paramsBuilder_thumbnail)
				.build();

		circleImageOptions = new ImageOptions.Builder().setConfig(Bitmap.Config.RGB_565)
				.setCircular(true)
				.setSize(baseSize, baseSize)
				.setAutoRotate(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.moren)
				.setFadeIn(true)
				.setFailureDrawableId(R.drawable.moren)
				.setParamsBuilder(paramsBuilderCookie)
				.build();

		goodsOptions = new ImageOptions.Builder().setCircular(false)
				.setConfig(Bitmap.Config.ARGB_8888)
				.setAutoRotate(true)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setLoadingDrawableId(R.drawable.image_none)
				.setFadeIn(true)
				.setFailureDrawableId(R.drawable.image_none)
				.setParamsBuilder(paramsBuilderCookie)
				.build();

		splashImageOptions = new ImageOptions.Builder()
				.setAutoRotate(true)
				.setSize(WorkApp.mScreenWidth, WorkApp.mScreenHeight)
				.setFailureDrawableId(R.drawable.splash_bg)
				.setLoadingDrawableId(R.drawable.splash_bg)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setFadeIn(true)
				.setParamsBuilder(paramsBuilderCookie)
				.setIgnoreGif(false)
				.build();
		musicImageOptions = new ImageOptions.Builder()
				.setAutoRotate(true)
				.setSize(WorkApp.mScreenWidth, WorkApp.mScreenHeight)
				.setFailureDrawableId(R.drawable.music_main_bg)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setRadius(1000)
				.setFadeIn(true)
				.setParamsBuilder(paramsBuilderCookie)
				.setIgnoreGif(false)
				.build();
		bannerImageOptions = new ImageOptions.Builder()
				.setAutoRotate(true)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setFadeIn(false)
				.setParamsBuilder(paramsBuilderCookie)
				.build();

		videoOptions_no_drawableId = new ImageOptions.Builder()
				.setConfig(Bitmap.Config.RGB_565)
				.setSize(DensityUtil.dip2px(baseSize), DensityUtil.dip2px(baseSize))
				.setAutoRotate(true)
				.setFadeIn(false)
				.setParamsBuilder(paramsBuilder_thumbnail)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setForceLoadingDrawable(false) 
				.build();

		imageOptions = new ImageOptions.Builder()
				.setConfig(Bitmap.Config.RGB_565)
				.setSize(baseSize, baseSize)
				.setAutoRotate(true)
				.setFadeIn(true)
				.setParamsBuilder(paramsBuilder_thumbnail)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.load_image_nor_bg)
				.setFailureDrawableId(R.drawable.load_image_nor_bg)
				.build();
		photoListItemOptions = new ImageOptions.Builder()
				.setConfig(Bitmap.Config.RGB_565)
				.setSize(baseSize, baseSize)
				.setAutoRotate(true)
				.setFadeIn(true)
				.setParamsBuilder(paramsBuilder_thumbnail)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.load_image_nor_bg)
				.setFailureDrawableId(R.drawable.load_image_nor_bg)
				.build();

		// No loading or failure drawable (id 0) and FIT_CENTER instead of CENTER_CROP, so the
		// whole picture is shown and no placeholder is set.
		imageOptions_browser_cache = new ImageOptions.Builder()
				.setConfig(Bitmap.Config.RGB_565)
				.setSize(baseSize, baseSize)
				.setAutoRotate(true)
				.setFadeIn(true)
				.setParamsBuilder(paramsBuilder_thumbnail)
				.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
				.setLoadingDrawableId(0)
				.setFailureDrawableId(0)
				.build();
		// Full-quality ARGB_8888 with no decode size set and GIFs not ignored.
		loadBigImageOptions = new ImageOptions.Builder()
				.setConfig(Bitmap.Config.ARGB_8888)
				.setAutoRotate(true)
				.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
				.setFadeIn(false)
				.setParamsBuilder(paramsBuilder_big)
				.setIgnoreGif(false)
				.build();

		// Example: baseSize 360 gives 361 by 361, so this size never equals the baseSize square of
		// the thumbnail-style options.
		loadBigImageOptionslist = new ImageOptions.Builder()
				.setConfig(Bitmap.Config.RGB_565)
				.setAutoRotate(true)
				.setSize(baseSize+1, baseSize+1) //比baseSize大一个像素
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.load_image_nor_bg)
				.setFailureDrawableId(R.drawable.load_image_nor_bg)
				.setFadeIn(false)
				.setParamsBuilder(paramsBuilder_big)
				.setIgnoreGif(false)
				.build();

		// Screen-sized decode for video thumbnails; with only cookie setup, these requests do not
		// go through either pool defined here.
		videoOptions = new ImageOptions.Builder()
				.setConfig(Bitmap.Config.RGB_565)
				.setSize(WorkApp.mScreenWidth, WorkApp.mScreenHeight)
				.setAutoRotate(true)
				.setFadeIn(true)
				.setParamsBuilder(paramsBuilderCookie)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.load_image_nor_bg)
				.setFailureDrawableId(R.drawable.load_image_nor_bg)
				.build();
		videoOptions_browser_cache =new ImageOptions.Builder()
				.setConfig(Bitmap.Config.RGB_565)
				.setSize(WorkApp.mScreenWidth, WorkApp.mScreenHeight)
				.setAutoRotate(true)
				.setFadeIn(true)
				.setParamsBuilder(paramsBuilderCookie)
				.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
				.setLoadingDrawableId(R.drawable.load_image_nor_bg)
				.setFailureDrawableId(R.drawable.load_image_nor_bg)
				.build();
	}

	/**
	 * Two separate pools of five threads each, one for big images and one for thumbnails.
	 */
	private static final Executor EXECUTOR = new PriorityExecutor(5, false);
	private static final Executor EXECUTOR_THUMBNAIL = new PriorityExecutor(5, false);

	
	private static FinalBitmap mFinalBitmap;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls build only one.
	 */
	public static synchronized FinalBitmap getInstance() {
		if (mFinalBitmap == null) {
			mFinalBitmap = new FinalBitmap();
		}
		return mFinalBitmap;
	}

	public void displaySplash(ImageView imageView, String uri,Callback.CommonCallback<Drawable> callback){
		x.image().bind(imageView,uri,splashImageOptions,callback);
	}
	public void displayBanner(ImageView imageView, String uri) {
		x.image().bind(imageView, uri, bannerImageOptions);
	}
	/**
	 * GIF URIs get a fresh options object equal to loadBigImageOptions except that the memory
	 * cache is off. For example, a URI ending in .GIF matches because it is lower-cased first,
	 * while a null URI keeps the default options.
	 */
	public void displayRect(ImageView imageView, String uri,Callback.CommonCallback<Drawable> callback) {
		//检测到gif图片，就不缓存到memory中
		ImageOptions opts=loadBigImageOptions;
		if(uri!=null && uri.toLowerCase().endsWith(".gif")){
			opts = new ImageOptions.Builder().setConfig(Bitmap.Config.ARGB_8888).setAutoRotate(true).setImageScaleType(ImageView.ScaleType.FIT_CENTER).setFadeIn(false).setParamsBuilder(paramsBuilder_big).setIgnoreGif(false).setUseMemCache(false).build();
		}
		x.image().bind(imageView, uri, opts, callback);
	}
	public void displayCircle(ImageView imageView, String uri) {
		LogUtils.d("uri:"+uri);
		x.image().bind(imageView, uri, circleImageOptions);
	}
	public void display(ImageView imageView, String uri) {
		x.image().bind(imageView, uri, imageOptions);
	}
	public void displayMusicAblumImg(ImageView imageView, String uri,Callback.CommonCallback<Drawable> callback){
		x.image().bind(imageView, uri, musicImageOptions,callback);
	}
	public void displayWithoutDefault(ImageView imageView, String uri) {
		x.image().bind(imageView, uri, imageOptionsWithoutDefault);
		System.out.println("displayWithoutDefault:" + uri);
	}
	public void displayGoods(ImageView imageView, String uri) {
		x.image().bind(imageView, uri, goodsOptions);
	}


	/**获取到本地文件的路径
	 * @param isPreview 为true时，直接获取本地原始图片文件路径
	 * */
	public String getDisplayPath(XPhoto xPhoto, boolean...isPreview){
		// The mime type is joined to an empty string, so a null mime becomes the text null and is
		// treated as not a video.
		boolean isVideo=("" + xPhoto.getMimeType()).contains("video/");
		// Checked before the video lookup below, so it reflects the thumbnail path as stored on
		// entry.
		boolean isExistThumb=!TextUtils.isEmpty(xPhoto.getThumb_path());
		if(isVideo){
			try{
				String  thumbPath =  xPhoto.getThumb_path();
				if(TextUtils.isEmpty(thumbPath)) {
					LogUtils.i("findMediaThumbPath start");
					// A photo id of 0 makes the lookup go by file path instead of by id.
					if(xPhoto.getPhoto_id() == 0) {
						thumbPath = WXJLocalMediaTableHelper.getInstance().findMediaThumbPath(xPhoto.getFile_path());
					} else {
						thumbPath = WXJLocalMediaTableHelper.getInstance().findMediaThumbPath(xPhoto.getPhoto_id());
					}
					// A found path is stored on the XPhoto so later calls skip the table lookup.
					if(!StringUtils.isEmptyOrNull(thumbPath))
						xPhoto.setThumb_path(thumbPath);
					LogUtils.i("findMediaThumbPath end : thumb_path = " + thumbPath);
				}
				return thumbPath;
			}catch(Exception e){
				LogUtils.e(e.toString());
			}
		}
		// The varargs flag counts as false when omitted; preview returns the original file,
		// otherwise the thumbnail if one existed on entry.
		if(isPreview.length!=0 && isPreview[0]){
			return "file://" + xPhoto.getFile_path();
		}else{
			if(isExistThumb)return  "file://" + xPhoto.getThumb_path();
			else return "file://" + xPhoto.getFile_path();
		}
	}

	public void displayLocalXPhoto(ImageView imageView,XPhoto file) {
		if ("video/*".equals(file.getMimeType())) {
			WorkApp.finalBitmap.displayVideoThumbCorp(imageView,getDisplayPath(file),null,false);
		} else {
			WorkApp.finalBitmap.display(imageView, getDisplayPath(file));
		}
	}
	public void displayLocalXPhotoWithoutDefault(ImageView imageView,XPhoto file) {
		if (file == null){
			imageView.setImageResource(R.drawable.bg_transulucent); //文件为空时显示透明图
			return;
		}

		if ("video/*".equals(file.getMimeType())) {
			WorkApp.finalBitmap.displayVideoThumbCorp(imageView,getDisplayPath(file),null,false);
		} else {
			// A non-file entry gets the folder icon and no load is started.
			if(!file.isFile()){
				imageView.setImageResource(R.drawable.type_folder);
				return;
			}
			WorkApp.finalBitmap.displayWithoutDefault(imageView, getDisplayPath(file));
		}
	}

	/**
	 * Unlike getDisplayPath, this looks up the thumbnail by photo id only and does not store the
	 * result on the XPhoto.
	 */
	private void displayVideoThumb(ImageView imageView,XPhoto file){
		try {
			String  thumbPath =  file.getThumb_path();
			if(TextUtils.isEmpty(thumbPath)) {
				LogUtils.i("findMediaThumbPath start");
				thumbPath = WXJLocalMediaTableHelper.getInstance().findMediaThumbPath(file.getPhoto_id());
				LogUtils.i("findMediaThumbPath end : thumb_path = " + thumbPath);
			}
			WorkApp.finalBitmap.displayVideoThumbCorp(imageView,thumbPath,null,false);
		}catch(Exception e){
			LogUtils.e(e.toString());
		}
	}
	public void display(ImageView imageView, String uri, String flag) {

		if(flag==null||flag.length()==0) {
			x.image().bind(imageView, uri, imageOptions);
		}else{
			x.image().bind(imageView, uri, imageOptions);
		}
	}

	public ImageOptions getLoadBigImageOptions(){
		return loadBigImageOptions;
	}
	public ImageOptions getLoadBigImageListOptions(){
		return loadBigImageOptionslist;
	}
	public ImageOptions getThumbOptions() {
		return thumbOptions;
	}
	/**
	 * Builds the key suffix as height then width from the options, or the given text when io is
	 * null; e.g. 360 by 360 options give _360_360, and null with ORINGNAL gives _oringnal.
	 */
	public String getSuffix(ImageOptions io,String suffix){
		return "_"+(io!=null?(io.getHeight()+"_"+io.getWidth()):suffix);

	}


	/**
	 * Builds a key only when is_middle_source is true; otherwise it stays null and null is
	 * returned with no suffix. BaseFileItem uses its md5 or fileId_fileLen, and ExternalFileItem
	 * its filePath, or the path parsed from its WAN URL, followed directly by fileLen.
	 * LocalFileItem uses its md5, its local URL with length, its local small thumbnail URL or the
	 * MD5 parsed from the WAN URL.
	 */
	private String imageKey(AbsFileItem item,ImageOptions io,boolean is_middle_source,boolean isOringnal) {
		String imageKey=null;
		if(item!=null && item instanceof BaseFileItem && is_middle_source){
			BaseFileItem base_item=((BaseFileItem)item);
			imageKey=StringUtils.isEmptyOrNull(base_item.fileMd5)?base_item.getFileId()+"_"+base_item.getFileLen():base_item.fileMd5;
		}else if(item!=null && item instanceof ExternalFileItem && is_middle_source){//其他后端来源的文件
			String fileMd5=((ExternalFileItem)item).filePath;
			if (StringUtils.isEmptyOrNull(fileMd5)){
				fileMd5 = new ParserUrlOnP2P(item.getFileUrl$Wan()).getFilePath();
			}
			if (!StringUtils.isEmptyOrNull(fileMd5)){
				imageKey=fileMd5+item.fileLen;
			}
		} else if (item != null && item instanceof LocalFileItem && is_middle_source) {
			LocalFileItem baseItem = ((LocalFileItem) item);
			if (!StringUtils.isEmptyOrNull(baseItem.md5)) {
				imageKey = baseItem.md5;
			} else if (!StringUtils.isEmptyOrNull(baseItem.fileUrl$Local)) {
				imageKey = baseItem.fileUrl$Local + "_" + baseItem.fileLen;
			} else if (CMFileUtils.isLocal(item.getThumbSmallUrl())) {
				imageKey = item.getThumbSmallUrl();
			} else {
				imageKey = new ParserUrlOnP2P(item.getFileUrl$Wan()).getMD5();
			}
		}


		// Fallback for other item types, or when the branches above found nothing: the path, then
		// the MD5, parsed from the small thumbnail URL, and finally the item name.
		if(imageKey==null) {
			if(is_middle_source) {
				ParserUrlOnP2P parserUrlOnP2P = new ParserUrlOnP2P(item.getThumbSmallUrl());
				if (!parserUrlOnP2P.getFilePath().isEmpty())
					imageKey = parserUrlOnP2P.getFilePath();
				else if (!parserUrlOnP2P.getMD5().isEmpty())
					imageKey = parserUrlOnP2P.getMD5();
			}
			if(imageKey==null && is_middle_source) {
				imageKey = item.name;
			}
		}
		if(imageKey!=null){
			// An empty key becomes the current time plus a random UUID, so it matches no other
			// file. The suffix is then added; e.g. md5 abc with thumbOptions at baseSize 360 gives
			// abc_360_360, or abc_oringnal for the original.
			if(StringUtils.isEmptyOrNull(imageKey))imageKey=System.currentTimeMillis()+UUID.randomUUID().toString();
			if (isOringnal) imageKey=(imageKey+getSuffix(null,ORINGNAL));
			else imageKey=(imageKey+getSuffix(io,null));
		}
		return imageKey;
	}
	/**
	 * Computes the non-original key for these options and passes it on with them.
	 */
	private void bind(ImageView imageView, String uri, ImageOptions io, AbsFileItem item, boolean is_middle_source, Callback.CommonCallback<Drawable> listener) {

		String imageKey=imageKey(item,io,is_middle_source,false);
		bind(imageView,uri,io,item,imageKey,listener);
	}
	public void displayRect(ImageView imageView, String uri, AbsFileItem item,Callback.CommonCallback<Drawable> listener,boolean is_middle_source) {
		bind(imageView,uri,loadBigImageOptions,item,is_middle_source,listener);
	}
	public void displayRectList(ImageView imageView, String uri, AbsFileItem item,Callback.CommonCallback<Drawable> listener,boolean is_middle_source) {
		bind(imageView,uri,loadBigImageOptionslist,item,is_middle_source,listener);
	}
	public void displayThumb(ImageView imageView,String uri,AbsFileItem file,boolean is_middle_source){
		bind(imageView,uri,thumbOptions,file,is_middle_source,null);
	}
	public void displayForPhotoListItem(ImageView imageView,String uri){
		displayForPhotoListItem(imageView,uri,null,false);
	}

	/**显示缩略图*/
	public void displayForPhotoListItem(ImageView  imageView, String uri, AbsFileItem item, boolean
			is_middle_source) {
		bind(imageView,uri, photoListItemOptions,item,is_middle_source,null);
	}
	public void display(ImageView 	imageView, String uri,AbsFileItem item,boolean
			is_middle_source)
	{
		bind(imageView,uri, imageOptions,item,is_middle_source,null);
	}
	public void display_no_drawableId(ImageView 	imageView, String uri,AbsFileItem item,boolean is_middle_source)
	{
		bind(imageView,uri, videoOptions_no_drawableId,item,is_middle_source ,null);
	}

	/**
	 * Always a middle-source, non-original key with the imageOptions size suffix.
	 */
	public String getCheckKey(AbsFileItem item){
		return imageKey(item,imageOptions,true,false);
	}

	public  void displayForPhotoBrowserCache(ImageView imageView, String uri,AbsFileItem item,boolean
			is_middle_source,Callback.CommonCallback<Drawable> listener) {
		bind(imageView,uri, imageOptions_browser_cache,item,is_middle_source,listener);
	}
	public  void displayForPhotoBrowserCacheError(ImageView imageView, String uri,AbsFileItem item,boolean
			is_middle_source,Callback.CommonCallback<Drawable> listener) {
		bind(imageView,uri, imageOptions,item,is_middle_source,listener);
	}

	/**
	 *	大图显示
	 */
	public  void displayForPhotoBrowserCacheBig(ImageView imageView, String uri,AbsFileItem item,Callback.CommonCallback<Drawable> listener,boolean
			isOringnal) {
		// Passes is_middle_source as true so a key is built for any item, with the original suffix
		// when isOringnal is set.
		String imageKey=imageKey(item,loadBigImageOptions,true,isOringnal);
		bind(imageView,uri, loadBigImageOptions,item,imageKey,listener);
	}

	public  void displayForListCacheBig(ImageView imageView, String uri,AbsFileItem item,Callback.CommonCallback<Drawable> listener,boolean
			isOringnal) {
		String imageKey=imageKey(item,loadBigImageOptionslist,true,isOringnal);
		bind(imageView,uri, loadBigImageOptionslist,item,imageKey,listener);
	}

	public  void displayVideoThumbCorpRadius(ImageView imageView, String uri,AbsFileItem item,boolean  is_middle_source) {
		displayVideoThumbCorp(imageView,uri,item,is_middle_source);
	}
	public  void displayVideoThumbCorp(ImageView imageView, String uri,AbsFileItem item,boolean  is_middle_source) {
		bind(imageView,uri, videoOptions,item,is_middle_source,null);
	}
	public  void displayVideoThumbFixCenter(ImageView imageView, String uri,AbsFileItem item,Callback.CommonCallback<Drawable> listener,boolean  is_middle_source) {
		bind(imageView,uri, videoOptions_browser_cache ,item,is_middle_source,listener);
	}

	/**
	 * Resolves the URI through NettyP2PService first; a null or empty result returns early and
	 * leaves the view's current image untouched. The cookie flag comes from whether the resolved
	 * URL targets the HttpBus network. It is set before binding so the params builders see the
	 * NetParams state when the request is built.
	 */
	private void bind(ImageView imageView, String uri, ImageOptions io, AbsFileItem item, String imageKey, Callback.CommonCallback<Drawable> listener) {

		String realUrl = NettyP2PService.loadRealRequestUrl(uri,true);
		if(StringUtils.isEmptyOrNull(realUrl))return;

		NetParams.setImageOptionsCookies(!HttpBus.getInstance().isToSjyNetUrl(realUrl));

		x.image().bind(imageView, realUrl, io , listener);
	}

	/**
	 * Loads a drawable with loadBigImageOptions without an ImageView and returns a handle the
	 * caller can cancel; unlike bind, it does not stop on an empty resolved URL.
	 */
	public Callback.Cancelable displayRectLoad(String uri, Callback.CommonCallback<Drawable> listener,String parentKey,String suffix) {
		String realUrl=NettyP2PService.loadRealRequestUrl(uri,true);

		NetParams.setImageOptionsCookies(!HttpBus.getInstance().isToSjyNetUrl(realUrl));
		return x.image().loadDrawable(realUrl, loadBigImageOptions,listener);
	}

	/**支持显示heic图片的sdk*/
	public static boolean isSupportToShowHeicImage(AbsFileItem fileItem){

		// Returns false only when the name's extension ends with heic on SDKs below Android P; a
		// null item counts as supported, and a null name is checked as an empty one.
		return fileItem==null ? true:!(MethodUtils.getExtensionLower(fileItem.name==null ?"":fileItem.name).endsWith("heic") && Build.VERSION.SDK_INT<Build.VERSION_CODES.P);

	}

	/**
	 * Needs a non-null item with a non-null mime type and big thumbnail URL. For images, when the
	 * cache check returns the big thumbnail URL itself, the small thumbnail is shown. A
	 * BaseFileItem with a small cache also has its list big image preloaded into a throwaway
	 * ImageView. Any other key is shown directly as the list big image, with the original suffix
	 * when it is the original path. Non-images show the small thumbnail.
	 */
	public static void showThumbAndThumbBigImage(ImageView 	imageView,AbsFileItem item,Context mContext){
		String thumbBigKey = OriginaImageLoadUtils.checkXutilThumbBigListCache(item);

		if(item.getMime_type().contains("image/")) {
			if (item.getThumbBigUrl().equals(thumbBigKey)) {
				WorkApp.finalBitmap.display(imageView, item.getThumbSmallUrl(), item, true);
				//预加载列表大图
				if( item instanceof  BaseFileItem && OriginaImageLoadUtils.hasSmallCache((BaseFileItem)item)){
					WorkApp.finalBitmap.displayForListCacheBig(new ImageView(mContext), thumbBigKey,item, null,false);
				}
			} else {
				//判断缓存是原图还是middle图
				boolean isMiddle= !OriginaImageLoadUtils.isOriginalPath(thumbBigKey,item);
				WorkApp.finalBitmap.displayForListCacheBig(imageView, thumbBigKey,item, null,!isMiddle);

			}

		}else{
			WorkApp.finalBitmap.display(imageView, item.getThumbSmallUrl(), item, true);
		}
	}

}
