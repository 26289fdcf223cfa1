/*
 * Describes one photo or file in the upload and browse flow, keyed by file_path, which also serves
 * as the small, big and full URL for the AbsFileItem views. Mime type and file length are filled
 * lazily from that path on first read and then cached in their fields. Upload state lives in
 * public status fields and in the attached task and network strategy, which callers read and write
 * directly. Equality rests only on the random uuid each instance receives when it is created.
 */
package com.cm.sjy.bean;

import android.text.TextUtils;

import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.data.source.remote.upload.BaseUploadTask;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

public class XPhoto extends AbsFileItem implements Serializable {

    /**
     * Fixed version number for Java serialization; changing it makes previously serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 6943346106682571690L;
    private int photo_id = 0;
    private String file_path = ""; // 缩略图路径，网络地址或本地地址
    private String file_name = "";
    private String thumb_path = "";
    private long create_time;
    /**
     * Null until it is set, or until getMimeType first computes it.
     */
    private String mimeType;
    private String fileMd5;
    private String diskSerial;
    private String externalPath;
    
    
    /**
     * Public and read or written directly by callers; no method in this class updates these three
     * values.
     */
    public long currentByte;
    public long speed;
    public int progress;

    /*
     * 上传专有字段: 该图片的父目录
     */
    private Integer uploadDirId = -1;
    private int isCover  = -1; // 1- cover, 0- not cover, -1 not decide.

	private boolean isFile = true;//是否文件为图片

    private int fileType = 0;//xplan uploadblock分块上传时的分块的类型(xplan,xnote,xalbum etc.0-unknown,1-album,2-note,3-plan)

    /**
     * 是否是外接设备的图片
     */
    private boolean isExternal = false;

	/**
	 * Public references set by callers, like taskId below; of the three, only networkStrategy is
	 * also exposed through accessors.
	 */
	public BaseUploadTask baseUploadTask;

    public String taskId;

    public NetworkStrategy networkStrategy;

    /**
     * 上传依赖那个目录的唯一标识，为了直到上传是依赖哪个目录
     */
    public String uuid = UUID.randomUUID().toString();

    /**
     * 依赖的父目录的uuid
     */
    public String parentUUid = "";

    /**
     * 是否是默认创建的图片（不是用户添加）
     */
    public boolean isShowInAutoView = false;

    /**
     * 上传图片放置在那个支持上传的虚拟分组中
     */
    public int pubGroupId = -1;

    /**
     * 图片当前上传的状态（0是准备上传没有进行云端目录查询，1查询过云端目录，-1上传失败，-2上传完成）
     */
    public int uploadType = 0;

    /**
     * 图片上传的状态（0上传准备中，1预上传中，2上传中，-1上传成功，-2上传失败） 对应uploadType == 1，2
     */
    public int uploadDataStatus = 0;
    /**
     * 网络上传图片的状态（0准备，1预上传中，2上传中，-1上传成功，-2上传失败）
     */
    public int uploadNetStatus = 0;

    /**
     * 图片所在的第一个目录路径，目录是一个层级目录
     */
    public String firstDirPath = "";
    /**
     * 图片所在的第一个目录名称
     */
    public String firstDirName = "";

    /**
     * 文件大小，-1 表示未知
     */
    private long fileLength = -1;

	/**
	 * 上传的时候当前图片出现同名文件，我们将等到文件上传完成合并以后再删除这个文件。
	 */
	public boolean isSameNameWaitToUplpad = false;
    /**
     * Field initializers, including the random uuid, run before this body, so it only re-applies
     * the same empty-string and zero defaults; create_time stays 0 and mimeType stays null.
     */
    public XPhoto() {
        photo_id = 0;
        file_path = "";
        thumb_path = "";
        file_name = "";
    }

    public int getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(int photo_id) {
        this.photo_id = photo_id;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getMimeType() {
        // An empty or null cached value triggers MethodUtils.getMimeType on file_path, so an empty
        // value stored through setMimeType is recomputed on the next read.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MethodUtils.getMimeType(new File(file_path));
        }
        // A null lookup result is stored as an empty string so callers never receive null; because
        // an empty cache fails the check above, the lookup runs again on every later call.
        if (mimeType == null) {
            mimeType = "";
        }
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileMd5() {
        return fileMd5;
    }
    
    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    @Override
    public String toString() {
        // Shows only the path, so two different photos with the same file_path print identically.
        return "XPhoto [file_path=" + file_path + "]";
    }

    public Integer getUploadDirId() {
        return uploadDirId;
    }

    public void setUploadDirId(Integer uploadDirId) {
        this.uploadDirId = uploadDirId;
    }

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public String getDiskSerial() {
        return diskSerial;
    }

    public void setDiskSerial(String diskSerial) {
        this.diskSerial = diskSerial;
    }

	public boolean isFile() {
		return isFile;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}

    public int getFileType(){
        return this.fileType;
    }

    public void setFileType(int fileType){
        this.fileType = fileType;
    }
    
    public boolean getIsExternal() {
        return isExternal;
    }
    
    public void setIsExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }
    
    public String getExternalPath() {
        return externalPath;
    }
    
    public void setExternalPath(String path) {
        this.externalPath = path;
    }

    public void setFileLength(long length) {
        // Zero and negative lengths are stored as -1 (unknown); for example, setFileLength(0)
        // leaves -1, so the next getFileLength call measures the file on disk instead of reporting
        // 0.
        this.fileLength = length > 0 ? length : -1;
    }

    public long getFileLength() {
        // Only an unknown length with a non-empty path is measured, and the result is cached, so
        // later changes to the file on disk are not picked up.
        if(fileLength == -1 && !StringUtils.isEmptyOrNull(file_path)){
            File file = new File(file_path);
            // A missing file leaves -1 in place, so the check repeats on each call; an existing
            // empty file caches 0 and is not measured again.
            if(file.exists()){
                fileLength = file.length();
            }
        }
        return fileLength;
    }

    public int getUploadDataStatus() {
        return uploadDataStatus;
    }

    public void setUploadDataStatus(int uploadDataStatus) {
        this.uploadDataStatus = uploadDataStatus;
    }

    public NetworkStrategy getNetworkStrategy() {
        return networkStrategy;
    }

    public void setNetworkStrategy(NetworkStrategy networkStrategy) {
        this.networkStrategy = networkStrategy;
    }

    @Override
    public int getFileId() {
        // Returns a fixed 0 rather than a stored id; photo_id is kept separately and is not
        // reported here.
        return 0;
    }

    @Override
    public String getOwnerId() {
        // Always null; this type tracks no owner.
        return null;
    }

    @Override
    public String getMime_type() {
        // Delegates to getMimeType, so both accessor names share the same lazy lookup and cache.
        return getMimeType();
    }

    @Override
    public String getThumbSmallUrl() {
        // Small, big and full URLs all return file_path, so the same local path or network address
        // serves every size.
        return this.file_path;
    }

    @Override
    public String getThumbBigUrl() {
        return this.file_path;
    }

    @Override
    public String getFileUrl() {
        return this.file_path;
    }

    public String uploadPath;

    public String getUploadPath(){
        return this.uploadPath;
    }

    public void setUploadPath(String uploadPath){
        this.uploadPath = uploadPath;
    }

    public int getPubGroupId() {
        return pubGroupId;
    }

    public void setPubGroupId(int pubGroupId) {
        this.pubGroupId = pubGroupId;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    @Override
    public boolean equals(Object o) {
        // 引用同一个对象，省去后续比较，直接返回true
        if (this == o)
            return true;
        // 类型判断
        if (o == null) {// 判断是否为空对象
            return false;
        } else if (this.getClass() != o.getClass()) {// 判断类型
            // Exact class comparison means an instance of a subclass never equals an XPhoto, even
            // with the same uuid.
            return false;
        }
        // Two photos are equal only when their uuid strings match, and file_path is ignored; each
        // new instance draws a random uuid, so two objects for the same file stay unequal unless
        // one's uuid is copied onto the other, while a serialized copy keeps its uuid.
        if(!((XPhoto)o).uuid.equals(uuid)){
            return false;
        }

        return true;
    }
}
