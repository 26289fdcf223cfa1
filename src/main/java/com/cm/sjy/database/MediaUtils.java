/*
 * Builds album and file lists for the app's pickers from two sources: the Android MediaStore and a
 * local database of WXJLocalMediaBean rows. A single instance reaches both through the application
 * context held by WorkApp. Album lists come from one MediaStore cursor that is read twice: first
 * to count items per bucket, then rewound so each bucket_id's first row can become a BucketBean.
 * bucketCheck then gives each BucketBean its enabled status and sorts the list. The file finders
 * for video, audio, documents, APKs and archives each query MediaStore once. When a row's file is
 * missing or repeated, they ask the media scanner to rescan that path.
 */
package com.cm.sjy.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import com.blankj.utilcode.util.FileUtils;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.WXJLocalMediaBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.db.Selector;

public class MediaUtils {
	private static final String BUCKET_PHOTO_NUM = "bucket_photo_num";
	private static final String TAG = "MediaUtils";
	private static MediaUtils instance = null;
	private final ContentResolver cr;
	private final Context context;
	List<XPhoto> allPhotos;

	/**
	 * Lazily creates the shared instance with double-checked locking. The constructor reads
	 * WorkApp.workApp, so that field must be set before the first call.
	 */
	public static MediaUtils getInstance() {
		if (instance == null) {
			synchronized (MediaUtils.class) {
				if (instance == null) {
					instance = new MediaUtils();
				}
			}
		}
		return instance;
	}

	private MediaUtils() {
		this.context = WorkApp.workApp;
		this.cr = this.context.getContentResolver();
	}

	/**
	 * Asks the media scanner to rescan one path, without blocking. The completion callback only
	 * logs, so callers never learn the result.
	 */
	private void updateGallery(String filename) {
		MediaScannerConnection.scanFile(this.context, new String[]{filename}, null, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				Log.i("ExternalStorage", "Scanned " + path + ": -> uri=" + uri);
			}
		});
	}

	/**
	 * Returns the thumbnail path of the first matching row in the local media database, sorted on
	 * img_time with the order flag set to true, or null when no row matches. The id "cumebox"
	 * means all buckets, so the bucket filter is skipped and the whole table is searched.
	 */
	private String findFirstByBucket(String bucket_id, String mimeType) throws Throwable {
		String path = null;
		Selector<WXJLocalMediaBean> selector = WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class);
		selector.where("mimeType", "=", mimeType);
		if ("cumebox".equals(bucket_id)) {
			selector.orderBy("img_time", true);
		} else {
			selector.and("bucket_id", "=", bucket_id).orderBy("img_time", true);
		}
		WXJLocalMediaBean localMediaBean = selector.findFirst();
		if (localMediaBean != null) {
			path = localMediaBean.getImg_thumb_path();
		}
		return path;
	}

	/**
	 * These are the columns read by CountMap and getBucketBean. Adding a read of any other column
	 * there requires adding it here as well.
	 */
	private static final String[] PROJECTION = {"bucket_id", "_data", "bucket_display_name", "mime_type"};

	/**
	 * Sorting newest-taken first makes the first row seen for each bucket its newest item, which
	 * becomes that bucket's default cover. The image DATE_TAKEN constant names the same datetaken
	 * column in the video table, so one sort string serves both URIs.
	 */
	private Cursor queryBucketIds(boolean isImage) {
		Cursor cursor;
		Uri uri;
		if (isImage) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else {
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		}
		cursor = this.cr.query(
				uri,
				PROJECTION,
				null,
				null,
				MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");
		return cursor;
	}

	/**
	 * Counts rows per bucket_id by walking the cursor to its end. For example, rows with ids A, B,
	 * A give {A=2, B=1}. Callers must call moveToFirst afterwards before reading rows again.
	 */
	Map<String, Long> CountMap(Cursor cursor) {
		String bucket_id;
		Map<String, Long> CountMap = new HashMap<>();
		while (cursor.moveToNext()) {
			bucket_id = cursor.getString(cursor.getColumnIndex("bucket_id"));
			Long count = CountMap.get(bucket_id);
			CountMap.put(bucket_id, (count == null) ? 1 : count + 1);
		}
		return CountMap;
	}

	/**
	 * Builds one album from the cursor's current row. The display name, a fallback cover (the
	 * row's own file) and the folder path (the parent of that file) all come from that row. If the
	 * local database holds an image for the bucket, its thumbnail replaces the fallback cover. A
	 * bucket missing from the map gets count 0.
	 */
	BucketBean getBucketBean(Cursor cursor, String bucket_id, Map<String, Long> map) throws Throwable {
		String tempPath;
		BucketBean bean = new BucketBean();
		bean.bucket_id = bucket_id;
		bean.display_name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
		bean.cover_path = cursor.getString(cursor.getColumnIndex("_data"));
		if (!StringUtils.isEmptyOrNull(bean.cover_path)) {
			bean.path = new File(bean.cover_path).getParent();
		}

		tempPath = findFirstByBucket(bean.bucket_id, "image/*");
		if (!StringUtils.isEmptyOrNull(tempPath)) {
			bean.cover_path = tempPath;
		}

		Long count = map.get(bucket_id);
		if (count == null) {
			bean.count = 0;
		} else {
			bean.count = count.intValue();
		}
		return bean;
	}

	/**
	 * Lists image albums only. When the first optional flag is true, a synthetic "cumebox" album
	 * named "全部" is placed in front of the list. Any Throwable is printed and the albums built so
	 * far are dropped, leaving an empty list, because result is filled only at the end.
	 */
	public List<BucketBean> findImgAlbum(boolean... isToatl) {
		LogUtils.i("findImgAlbum----start");
		List<BucketBean> result = new ArrayList<>();
		List<BucketBean> base = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = queryBucketIds(true);
			if (cursor != null) {
				// CountMap leaves the cursor past its last row. The moveToFirst below rewinds it
				// so the same rows can be walked again.
				Map<String, Long> map = CountMap(cursor);
				// The all-photos album takes its count as the sum of every bucket's count. Without
				// a database thumbnail, its cover falls back to the first bucket's cover, which is
				// the bucket of the newest image.
				BucketBean total = new BucketBean();
				total.bucket_id = "cumebox";
				total.display_name = "全部";
				String tempPath;
				if (isToatl.length != 0 && isToatl[0]) {
					tempPath = findFirstByBucket(total.bucket_id, "image/*");
					if (!StringUtils.isEmptyOrNull(tempPath)) {
						total.cover_path = tempPath;
					}
				}
				BucketBean bean;
				if (cursor.moveToFirst()) {
					// Only the first row of each bucket_id builds an album; later rows of the same
					// bucket are skipped by this set.
					Set<String> tempIdSet = new HashSet<>();
					String bucket_id;
					do {
						bucket_id = cursor.getString(cursor.getColumnIndex("bucket_id"));
						if (!tempIdSet.contains(bucket_id)) {
							bean = getBucketBean(cursor, bucket_id, map);
							if (total.cover_path == null) {
								total.cover_path = bean.cover_path;
							}
							total.count += bean.count;
							base.add(bean);
							tempIdSet.add(bucket_id);
						}
					} while (cursor.moveToNext());
				}
				LogUtils.i("findImgAlbum----mid");
				List<BucketBean> buckets = bucketCheck(base);
				if (isToatl.length != 0 && isToatl[0]) {
					result.add(total);
				}
				result.addAll(buckets);
			} else {
				LogUtils.e(TAG, "cursor为空");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Lists albums holding either images or videos. A video bucket equal to an image bucket adds
	 * its count to that image album instead of appearing twice. Errors are logged and whatever was
	 * collected is returned without the status pass.
	 */
	public List<BucketBean> findAlbum() {
		String bucket_id;
		Map<String, Long> CountMap;
		BucketBean b;
		List<BucketBean> buckets = new ArrayList<>();
		int initSize;
		Cursor cursor = null;
		try {
			cursor = queryBucketIds(true);
			if (cursor != null) {
				Set<String> tempIdSet;
				CountMap = CountMap(cursor);
				if (cursor.moveToFirst()) {
					tempIdSet = new HashSet<>();
					do {
						bucket_id = cursor.getString(cursor.getColumnIndex("bucket_id"));
						if (!tempIdSet.contains(bucket_id)) {
							b = getBucketBean(cursor, bucket_id, CountMap);
							buckets.add(b);
							tempIdSet.add(bucket_id);
						}
					} while (cursor.moveToNext());
				}
				// The image cursor is closed here because the variable is reassigned to the video
				// cursor next. The finally block only closes whichever cursor the variable holds
				// last.
				cursor.close();
			}
			cursor = queryBucketIds(false);
			// Only the first initSize entries are image albums. Video albums appended below are
			// never searched for merging, so each video bucket merges into at most one image
			// album.
			initSize = buckets.size();
			if (cursor != null) {
				Set<String> tempIdSet;
				BucketBean bucketBean;
				CountMap = CountMap(cursor);
				if (cursor.moveToFirst()) {
					tempIdSet = new HashSet<>();
					do {
						bucket_id = cursor.getString(cursor.getColumnIndex("bucket_id"));
						if (!tempIdSet.contains(bucket_id)) {
							b = getBucketBean(cursor, bucket_id, CountMap);
							// Matching uses BucketBean.equals. The inner loop finds the equal
							// image album again so its count can be updated in place. For example,
							// an image album of 10 and a video bucket of 3 become one album of 13.
							if (buckets.contains(b)) {
								for (int i = 0; i < initSize; i++) {
									bucketBean = buckets.get(i);
									if (bucketBean.equals(b)) {
										buckets.get(i).count += b.count;
										break;
									}
								}
							} else {
								buckets.add(b);
							}
							tempIdSet.add(bucket_id);
						}
					} while (cursor.moveToNext());
				}
			}
			buckets = bucketCheck(buckets);
		} catch (Throwable e) {
			LogUtils.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return buckets;
	}

	/**
	 * Sets each album's status and then sorts by BucketBean's natural order. If the helper already
	 * has saved albums, their status is copied onto every equal bucket, and buckets with no saved
	 * match keep their default status. On first use, with nothing saved, folders whose path ends
	 * in a camera, DCIM, pictures or screenshot name, or that contain the WXJ backup folder, are
	 * enabled with status 1.
	 */
	private List<BucketBean> bucketCheck(List<BucketBean> buckets) {
		List<BucketBean> albums = BucketBeanHelper.getInstance().findAll();
		BucketBean album;
		int size;
		if (albums.size() != 0) {
			size = albums.size();
			for (int i = 0; i < size; i++) {
				album = albums.get(i);
				for (int j = 0; j < buckets.size(); j++) {
					if (album.equals(buckets.get(j))) {
						//初始化状态
						buckets.get(j).status = album.status;
					}
				}
			}
		} else {
			int tempSize = buckets.size();
			for (int i = 0; i < tempSize; i++) {
				album = buckets.get(i);
				boolean autoenable = album.path != null && (album.path.endsWith("DCIM") || album.path.contains(Constants.BakDefault.WXJ) || album.path.endsWith("Camera") || album.path.endsWith("相机") || album.path.endsWith("Pictures") || album.path.endsWith("Screenshots") || album.path.endsWith("截屏"));
				if (autoenable) {
					album.status = 1;
				}
			}
		}
		Collections.sort(buckets);
		return buckets;
	}

	/**
	 * Loads image records from the local database for one bucket, or for all of them when the id
	 * is "cumebox". It returns three lists in a fixed order: index 0 not synced, index 1 synced,
	 * index 2 all. A null id throws inside the try, so the catch leaves three empty lists.
	 */
	public List<List<XPhoto>> findPhotoWithGroup(String customer_id) {
		List<List<XPhoto>> totalList = new ArrayList<>();
		// LinkedHashSet keeps the database order while dropping repeats by XPhoto equality. Each
		// repeat found in a set triggers a rescan of its file.
		Set<XPhoto> NO_sync = new LinkedHashSet<>();
		Set<XPhoto> sync = new LinkedHashSet<>();
		Set<XPhoto> total = new LinkedHashSet<>();
		XPhoto photo;
		WXJLocalMediaBean wxjModel;
		try {
			List<WXJLocalMediaBean> photoList = new ArrayList<>();
			if (customer_id.equals("cumebox")) {
				photoList.addAll(WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).where("mimeType", "=", "image/*").orderBy("img_time", true).findAll());
			} else {
				photoList.addAll(WorkApp.getWXJMediaDb().selector(WXJLocalMediaBean.class).where("mimeType", "=", "image/*").and("bucket_id", "=", customer_id).orderBy("img_time", true).findAll());
			}
			int i = 0;
			while (i < photoList.size()) {
				wxjModel = photoList.get(i);
				photo = new XPhoto();
				photo.setThumb_path(wxjModel.getImg_thumb_path());
				photo.setFile_path(wxjModel.getImg_path());
				photo.setMimeType(wxjModel.getMimeType());
				photo.setCreate_time(wxjModel.getImg_time());
				if (!total.contains(photo)) {
					total.add(photo);
				} else {
					updateGallery(photo.getFile_path());
				}
				// A photo counts as synced when its file path appears in the application's sync
				// list. Each photo goes into exactly one of the two partial sets, and also into
				// total.
				if (WorkApp.workApp.getSyncList().contains(photo.getFile_path())) {
					if (!sync.contains(photo)) {
						sync.add(photo);
					} else {
						updateGallery(photo.getFile_path());
					}
				} else if (!NO_sync.contains(photo)) {
					NO_sync.add(photo);
				} else {
					updateGallery(photo.getFile_path());
				}
				i++;
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
		totalList.add(new ArrayList<>(NO_sync));
		totalList.add(new ArrayList<>(sync));
		totalList.add(new ArrayList<>(total));
		return totalList;
	}

	/**
	 * Lists existing video files, newest taken first. Thumbnails come from a map keyed by the
	 * MediaStore _ID, so a video with no entry in that map gets a null thumb path. Rows whose file
	 * is missing, and repeats by XPhoto equality, are skipped and rescanned. The contains check is
	 * linear, so the cost grows with the square of the number of videos.
	 */
	public List<XPhoto> findAllVideo() {
		String path;
		XPhoto photo;
		List<XPhoto> videos = new ArrayList<>();
		SparseArray<String> queryVideoThumb = AlbumHelper.getHelper().queryVideoThumb();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.MIME_TYPE};
		Cursor cur = null;
		try {
			cur = this.cr.query(uri,
					projection,
					null,
					null,
					MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");
			if (cur != null) {
				while (cur.moveToNext()) {
					path = cur.getString(cur
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					if (!FileUtils.isFileExists(path)) {
						LogUtils.w(path + ": 文件不存在");
						updateGallery(path);
					} else {
						photo = new XPhoto();
						photo.setFile_path(path);

						int video_id = cur.getInt(cur
								.getColumnIndex(MediaStore.Video.Media._ID));
						String mimeType = cur
								.getString(cur
										.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
						photo.setMimeType(mimeType);

						String video_path = queryVideoThumb.get(video_id);
						photo.setThumb_path(video_path);
						LogUtils.i(TAG, "video_id =" + video_id + "thumbPath =" + photo.getThumb_path());
						if (!videos.contains(photo)) {
							videos.add(photo);
						} else {
							updateGallery(path);
						}
					}
				}
			} else {
				LogUtils.e(TAG, "cursor为空");
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return videos;
	}

	/**
	 * Lists existing audio files with their display name and MIME type, sorted by file path
	 * descending. Missing files are skipped and rescanned. Unlike videos, repeated entries are not
	 * filtered out.
	 */
	public List<XPhoto> findAllAudio() {
		String path;
		XPhoto photo;
		List<XPhoto> audios = new ArrayList<>();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[]{MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.MIME_TYPE, MediaStore.Audio.AudioColumns.DISPLAY_NAME};
		Cursor cur = null;
		try {
			cur = this.cr.query(uri,
					projection,
					null,
					null,
					MediaStore.Audio.Media.DATA + " desc");
			if (cur != null) {
				while (cur.moveToNext()) {
					path = cur.getString(cur
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					if (!FileUtils.isFileExists(path)) {
						LogUtils.w(path + ": 文件不存在");
						updateGallery(path);
					} else {
						photo = new XPhoto();
						photo.setFile_path(path);
						photo.setFile_name(cur.getString(cur.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
						photo.setMimeType(cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
						audios.add(photo);
					}
				}
			} else {
				LogUtils.e(TAG, "cursor为空");
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return audios;
	}

	/**
	 * Lists existing text and office documents. The selection needs exactly one placeholder per
	 * MIME type, here 14 for 14. Adding a type to the array without adding a "?" breaks the query,
	 * which the catch turns into an empty or partial list. The file name is taken from the last
	 * part of the path.
	 */
	public List<XPhoto> findAllDocument() {
		String path;
		XPhoto photo;
		List<XPhoto> documents = new ArrayList<>();
		Uri uri = MediaStore.Files.getContentUri("external");
		String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE};
		String[] docMimeTypes = new String[]{"text/plain", "text/html", "text/x-vcard", "text/rtf", "text/csv", "text/xml", "text/css", "application/pdf", "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};
		String selection = MediaStore.Files.FileColumns.MIME_TYPE + " in (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Cursor cur = null;
		try {
			cur = this.cr.query(uri,
					projection,
					selection,
					docMimeTypes,
					MediaStore.Files.FileColumns.DATA + " desc");
			if (cur != null) {
				while (cur.moveToNext()) {
					path = cur.getString(cur
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					if (!FileUtils.isFileExists(path)) {
						LogUtils.w(path + ": 文件不存在");
						updateGallery(path);
					} else {
						photo = new XPhoto();
						photo.setFile_path(path);
						photo.setFile_name(new File(path).getName());
						photo.setMimeType(cur.getString(cur.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
						documents.add(photo);
					}
				}
			} else {
				LogUtils.e(TAG, "cursor为空");
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return documents;
	}

	/**
	 * Lists existing APK files through the same files-table query, using a single placeholder for
	 * the one package MIME type.
	 */
	public List<XPhoto> findApk() {
		String path;
		XPhoto photo;
		List<XPhoto> findApk = new ArrayList<>();
		Uri uri = MediaStore.Files.getContentUri("external");
		String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE};
		String[] docMimeTypes = new String[]{"application/vnd.android.package-archive"};
		String selection = MediaStore.Files.FileColumns.MIME_TYPE + " in (?)";
		Cursor cur = null;
		try {
			cur = this.cr.query(uri,
					projection,
					selection,
					docMimeTypes,
					MediaStore.Files.FileColumns.DATA + " desc");
			if (cur != null) {
				while (cur.moveToNext()) {
					path = cur.getString(cur
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					if (!FileUtils.isFileExists(path)) {
						LogUtils.w(path + ": 文件不存在");
						updateGallery(path);
					} else {
						photo = new XPhoto();
						photo.setFile_path(path);
						photo.setFile_name(new File(path).getName());
						photo.setMimeType(cur.getString(cur.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
						findApk.add(photo);
					}
				}
			} else {
				LogUtils.e(TAG, "cursor为空");
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return findApk;
	}

	/**
	 * Lists existing archive files. The six MIME types must match the six placeholders in the
	 * selection below.
	 */
	public List<XPhoto> findZip() {
		String path;
		XPhoto photo;
		List<XPhoto> findZip = new ArrayList<>();

		Uri uri = MediaStore.Files.getContentUri("external");
		String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE};
		String[] docMimeTypes = new String[]{"application/zip",
				"application/rar",
				"application/x-gzip",
				"application/x-tar",
				"application/x-7z-compressed",
				"application/x-zip-compressed"};

		String selection = MediaStore.Files.FileColumns.MIME_TYPE + " in (?,?,?,?,?,?)";
		Cursor cur = null;

		try {
			cur = this.cr.query(uri,
					projection,
					selection,
					docMimeTypes,
					MediaStore.Files.FileColumns.DATA + " desc");
			if (cur != null) {
				while (cur.moveToNext()) {
					path = cur.getString(cur
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					if (!FileUtils.isFileExists(path)) {
						LogUtils.w(path + ": 文件不存在");
						updateGallery(path);
					} else {
						photo = new XPhoto();
						photo.setFile_path(path);
						photo.setFile_name(new File(path).getName());
						photo.setMimeType(cur.getString(cur.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
						findZip.add(photo);
					}
				}
			} else {
				LogUtils.e(TAG, "cursor为空");
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return findZip;
	}

	/**
	 * Builds a minimal XPhoto for a path without touching MediaStore. An empty or null path
	 * returns a blank XPhoto, and the MIME type is set only when detection from the file yields a
	 * non-empty value.
	 */
	public XPhoto getXphotByFilePath2(String filePath) {
		if (StringUtils.isEmptyOrNull(filePath)) {
			return new XPhoto();
		}
		String type = MethodUtils.getMimeType(new File(filePath));
		XPhoto xphoto = new XPhoto();
		if (!StringUtils.isEmptyOrNull(type)) {
			xphoto.setMimeType(type);
		}
		xphoto.setFile_path(filePath);
		return xphoto;
	}

	/**
	 * Orders photos by create time, oldest first. It returns -1, 0 or 1 from direct comparisons
	 * instead of a subtraction, so a large difference cannot overflow and flip the sign.
	 */
	class TimeComparator implements Comparator<XPhoto> {
		TimeComparator() {
		}

		@Override
		public int compare(XPhoto photo1, XPhoto photo2) {
			if (photo1.getCreate_time() > photo2.getCreate_time()) {
				return 1;
			}
			if (photo1.getCreate_time() < photo2.getCreate_time()) {
				return -1;
			}
			return 0;
		}
	}
}
