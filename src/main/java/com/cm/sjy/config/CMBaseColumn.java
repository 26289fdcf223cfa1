/*
 * String field names for stored records, grouped into common file and transfer fields, share-link
 * fields, device fields, a home-server flag and user backup settings, plus two nested groups of
 * int codes for upload network and upload data mode. Records are read and written under these
 * exact strings, so changing a value leaves data saved under the old name unreachable by this key.
 * Several constants in different groups resolve to the same string.
 */
package com.cm.sjy.config;

public interface CMBaseColumn {

	/*** collection ***/
	// common
	String	id					= "id";
	String	filename			= "filename";
	String	mimeType			= "mimeType";
	String	createdAt			= "createdAt";
	String	fileId				= "fileId";
	String	md5					= "md5";
	String	isExternal			= "isExternal";
	String	externalPath		= "externalPath";
	String	uuid				= "uuid";
	String	isFile				= "isFile";
	/**
	 * The value keeps the mixed casing "parentUUid", and string keys are case-sensitive, so every
	 * reader and writer must use this constant rather than retyping it.
	 */
	String	parentUUid			= "parentUUid";
	String	fileSavePath		= "fileSavePath";
	String	taskId				= "taskId";
	String	uploadPath			= "uploadPath";
	String	uploadType			= "uploadType";
	String	progress			= "progress";
	String	taskFrom			= "taskFrom";
	String	uploadDirId			= "uploadDirId";
	String	isCover				= "isCover";
	String	filePath			= "filePath";
	String	thumbUrl			= "thumbUrl";
	String	thumbPath			= "thumbPath";
	String	completeAt			= "completeAt";
	String	pubGroupId			= "pubGroupId";
	String	diskSerial			= "diskSerial";
	String	backUpFileNum		= "backUpFileNum";
	String	state				= "state";
	String	uploadDataStatus	= "uploadDataStatus";
	String	uploadNetStatus		= "uploadNetStatus";
	String	wifiWanAutoUpload	= "wifiWanAutoUpload";
	String	wifiLanAutoUpload	= "wifiLanAutoUpload";
	String	message				= "message";
	String	fileLength			= "fileLength";
	String	currentByte			= "currentByte";
	/**
	 * This is the same string as exLink_json, so both constants address one field name.
	 */
	String	json				= "json";
	String	urlDownload			= "urlDownload";

	// 分享链接
	String	exLink_access		= "access";
	String	exLink_link			= "link";
	String	exLink_code			= "code";
	String	exLink_deviceId		= "deviceId";
	String	exLink_createDate	= "createDate";
	String	exLink_shareId		= "shareId";
	String	exLink_userId		= "userId";
	String	exLink_userNickname	= "";
	String	exLink_reportCount	= "reportCount";
	String	exLink_extractedCode	= "extractedCode";
	String	exLink_model_time	= "modelTime";
	String	exLink_title		= "title";
	/**
	 * This has the same value as json in the common group.
	 */
	String	exLink_json			= "json";
	String	exLink_dcsCookie		= "dcsCookie";
	String	exLink_deviceToken		= "deviceToken";

	// Device
	String	deviceId			= "deviceId";
	String	urlWan				= "urlWan";
	String	urlLan				= "urlLan";
	String	accessId			= "accessId";

	String	transferOnlyWifi	= "transferOnlyWifi";
	// home server
	String	homeServerFunState			= "homeServerFun";
	
	
	/**
	 * user
	 **/
	String oneKeyBackUpTime="oneKeyBackUpTime";
	//联系人备份 
	String	contantBackUpTimeFreq	= "contantBackUpTimeFreq";
	String	contantBackUpTime= "contantBackUpTime";
	/**
	 * This is the same string as SPKeys.autoBakupContacts.
	 */
	String  autoBakupContacts="autoBakupContacts";
	//关闭通讯录备份提示的时间
	String	closeAutoBackTipsTime="closeAutoBackTipsTime";
	/**
	 * This is a separate key from closeAutoBackTipsTime, so each time is stored and read on its
	 * own.
	 */
	String	closeAutoBackShowTime="closeAutoBackShowTime";
	
	
	
	/**
	 * These int codes sit apart from the string names above and are compared by value.
	 */
	interface UPLOAD_NET {
		int NORMAL = 0;
		int ONLY_WIFI = 1;
	}

	interface UPLOAD_DATA {
		int NORMAL = 0;// 普通
		int SAFETYBOX = 1;// 保险箱
	}

}
