/*
 * Mutable, serializable parameter bundle for one category or listing. It holds a type, name,
 * icons, size and count, plus many public flags and ids about where the listing was opened and
 * what it searches. Each constructor fills a different subset, and fields it skips keep their
 * declared initializers or Java defaults. Only the four-argument label constructor reads the saved
 * sort column from SortTypeUtil. clone copies shallowly, so the model and search beans stay shared
 * between copies.
 */
package com.cm.sjy.bean;

import com.cm.sjy.config.ListType;
import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;
import com.cm.sjy.ui.remote.search.SearchBean;
import com.cm.sjy.ui.share.model.PubGroupListModel;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.SortTypeUtil;

import java.io.Serializable;

public class ClassficationBean implements Serializable,Cloneable{

	private static final long serialVersionUID = 7532548721400245413L;

	/**
	 * 分类id
	 */
	private int classficationType;

    /**
     * 分类名
     */
	private String classficationName;


	public String accessId;

    /**
     * 分类图标id
     *
     */
	private int iconDrawableId;

    private int unableDrawable;

	private String size;
    private int count;
    public int bgDrawId;

	private String personId;

	private String className;

	private int labelId;

	private long date;
	
	private String pathName;

	public int condition = 0;

	private int sortId;

	private int sectionId;

	private boolean visible = true;

	/**
	 * Starts from ListType.column$1 and is replaced in the label constructor.
	 */
	public int column = ListType.column$1;

	public int dateType = 2;

	/**
	 * 类型  用来模糊查询
	 */
	public String mDocType = "全部";

	public boolean fakeBarVisible = false;

	public int  type = 0;

	public boolean isOtg = false;

	public String diskSerial;

	public boolean isDiskRoot = false;

	/**
	 * 是否隐藏 搜索界面
	 */
	public boolean hiddenSearch = false;

	public boolean isEnable = true;

	/**
	 * 是否是点击了加号上传文件按钮
	 */
	public boolean isPlusUpload = false;

	/**
	 * 是否是从分享界面进入文件选择界面
	 */
	public boolean formSharePage = false;

	/**
	 * 是否是从分享界面进入文件选择界面后 进入子文件夹
	 */
	public boolean formSharePageInDir = false;

	/**
	 * 是否是从分享界面进入文件选择界面中的搜索结果界面
	 */
	public boolean formShareSearchInDir = false;

	/**
	 * 是否是选择用户头像图片
	 */
	public boolean isChooseUserHeadImage = false;

	/**
	 * 是否是保险箱
	 */
	public boolean isSafeBox = false;

	/**
	 * 群组
	 */
	public boolean isGroupFile = false;

	/**
	 * 是否是分享
	 */
	public boolean isShare = false;

	public boolean isSearch;

	public boolean isSomeDay;

	/**
	 * 音频分类查询条件bean
	 */
	public MusicPlayListModel playListModel;

	public PubGroupListModel groupFileModel;

	/**
	 * 搜索bean
	 */
	public SearchBean mSearchBean;

	/**
	 * 使用小的分类点选的条件进行查询
	 */
	public String classficationNamelist;

	public long mHabits = 0;

	public boolean isBtTaskInit = false;

	public boolean isExlinkAction = false;

	/**
	 * 分享id
	 */
	public String shareId = "";

	/**
	 * 群组id
	 */
	public int pubGroupId = -1;

	public int pubGroupDirId = -1;

	/** 目录id (0 is the root) */
	public int dirId;

	/**群组名称*/
	public String pubGroupName = "";

	/**
	 * size stays null here, so getSize returns null.
	 */
	public ClassficationBean(){
	}

	public ClassficationBean(int classficationType) {
		this.classficationType = classficationType;
	}

    /**
     * size stays null and count 0.
     */
    public ClassficationBean(int classficationType, int iconDrawableId,
                             String classficationName, int labelId) {
        this.classficationType = classficationType;
        this.iconDrawableId = iconDrawableId;
        this.classficationName = classficationName;
        this.labelId = labelId;
		this.column = SortTypeUtil.getSortType();
    }

	/**
	 * size starts at "0B", which getSize shows as "" until setSize replaces it.
	 */
	public ClassficationBean(int classficationType, int iconDrawableId,
							 String classficationName, int sortId, int sectionId, String className) {
		this.classficationType = classficationType;
		this.iconDrawableId = iconDrawableId;
		this.classficationName = classficationName;
		this.sortId = sortId;
		this.sectionId = sectionId;
		this.size = "0B";
		this.count = 0;
		this.className=className;
	}

	/**
	 * Same as the six-argument form, plus bgDrawId.
	 */
	public ClassficationBean(int classficationType, int iconDrawableId,
							 String classficationName, int sortId, int sectionId, String className, int backGround) {
		this.classficationType = classficationType;
		this.iconDrawableId = iconDrawableId;
		this.classficationName = classficationName;
		this.sortId = sortId;
		this.sectionId = sectionId;
		this.size = "0B";
		this.count = 0;
		this.className=className;
		this.bgDrawId = backGround;
	}

	/**
	 * size is "" rather than "0B", and sortId and sectionId stay 0.
	 */
	public ClassficationBean(int classficationType, int iconDrawableId,
			String classficationName, String personId) {
		this.classficationType = classficationType;
		this.iconDrawableId = iconDrawableId;
		this.classficationName = classficationName;
		this.size = "";
		this.personId = personId;
	}

	/**
	 * Delegates with an empty personId.
	 */
	public ClassficationBean(int classficationType, int iconDrawableId,
							 String classficationName) {
		this(classficationType, iconDrawableId, classficationName, "");
	}

	public int getBgDrawId() {
		return bgDrawId;
	}

	public void setBgDrawId(int bgDrawId) {
		this.bgDrawId = bgDrawId;
	}

	public int getClassficationType() {
		return classficationType;
	}

	public void setClassficationType(int classficationType) {
		this.classficationType = classficationType;
	}

	public int getIconDrawableId() {
		return iconDrawableId;
	}

	public void setIconDrawableId(int iconDrawableId) {
		this.iconDrawableId = iconDrawableId;
	}

	public String getClassficationName() {
		return classficationName;
	}

	public void setClassficationName(String classficationName) {
		this.classficationName = classficationName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSize() {
		// Only the exact string "0B" is hidden: setSize("0B") reads back as "", "12KB" comes back
		// unchanged, and null stays null.
		if (size!=null && ("0B").equals(size)){
			return "";
		}
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public ClassficationBean clone() throws CloneNotSupportedException {
		// Shallow copy, so playListModel, groupFileModel and mSearchBean are shared objects. The
		// class implements Cloneable, so the catch branch, which would return this instead of a
		// copy, is not reached.
		try{
			return (ClassficationBean) super.clone();
		}catch (CloneNotSupportedException e){
			LogUtils.e(e.toString());
			return this;
		}
	}

	public int getUnableDrawable() {
		return unableDrawable;
	}

	public void setUnableDrawable(int unableDrawable) {
		this.unableDrawable = unableDrawable;
	}

	public boolean isSafeBox() {
		return isSafeBox;
	}

	public void setSafeBox(boolean safeBox) {
		isSafeBox = safeBox;
	}

	/**
	 * Appends a slash-prefixed segment each time. Starting from null, adding "a" then "b" gives
	 * "/a/b", and a null item adds "/null".
	 */
	public void addClassFicationName (String  fileNameItem) {
		if (this.classficationNamelist == null) {
			this.classficationNamelist = "";
		}
		this.classficationNamelist += ("/" + fileNameItem);
	}

	/**
	 * Same name as the field, but returns "" instead of null.
	 */
	public String classficationNamelist () {
		return (this.classficationNamelist == null) ? "" : this.classficationNamelist;
	}
}
