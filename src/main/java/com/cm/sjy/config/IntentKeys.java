/*
 * Extra-name strings used to pass values between screens, one constant per value. The sender and
 * the receiver must use the same constant, because only the exact string links the two sides. The
 * groups cover file and photo selection, person merging, web views, albums, BLE, face-to-face
 * binding, labels, device and disk details, and wallet screens.
 */
package com.cm.sjy.config;

public interface IntentKeys {
	String	BOOLEAN				= "boolean";
	String	MERGE_PERSON		= "MERGE_PERSON";
	String	LEVEL				= "LEVEL";
	String	FIND_FILE_TYPE		= "FIND_FILE_TYPE";
	String	LIST_PATH_ENTITY	= "LIST_PATH_ENTITY";
	String	PERSON_ID			= "PERSON_ID";
	String	HAND_EXPORT_FILE	= "HAND_EXPORT_FILE";
	String	HAND_EXPORT_PATH	= "HAND_EXPORT_PATH";
	String	HAND_EXPORT_FILE_LENGTH	= "HAND_EXPORT_FILE_LENGTH";
	String	NUM					= "num";			//(用于查看相册图片列表)
	String	ADD_TO_SET_CODE		= "ADD_TO_SET_CODE";
	String	DISK_AUTO_FORMAT	= "DISK_AUTO_FORMAT";
	String	IS_SAFETY_BOX		= "IS_SAFETY_BOX";

	String	uuid				= "uuid";
	String	getFileListFromClassType = "getFileListFromClassType";//从fragment中获取类型并给到活动并请求相应文件列表
	String	filePath			= "filePath";

	String	isSelectImage		= "isSelectImage";
	// intent filter
	String	tabFolder			= "tabFolder";
	String	homeRoot			= "homeRoot";
	String	homeTab				= "homeTab";
	String	selectType			= "selectType";
	String	PHOTO_TYPE			= "PHOTO_TYPE";

	String	PAGE_FRAGMENT		= "PAGE_FRAGMENT";

	String	PHOTOS				= "PHOTOS";
	String	pageTag				= "pageTag";
	String	PHOTO				= "PHOTO";
	String	PIC_SHOW_POSITION	= "PIC_SHOW_POSITION";
	String	DIR_ID				= "dirId";
	String	PERSON_HEAD_BEAN	= "PERSON_HEAD_BEAN";
	String	AUTO_EXPORT_FILE	= "AUTO_EXPORT_FILE";
	String	LOGIN				= "LOGIN";
	String	port				= "port";
	String	ownerId				= "ownerId";
	/**
	 * The string differs from the constant name, and only the value "DEVIVE_ISOWER" is what gets
	 * stored and read.
	 */
	String	OWER				= "DEVIVE_ISOWER";
	String	uploadDirType		= "uploadDirType";

	String	WEB_VIEW			= "WEB_VIEW";
	String	WEB_VIEW_URL		= "WEB_VIEW_URL";
	String	WEB_VIEW_TITLE		= "WEB_VIEW_TITLE";
	// 相册
	String	ALBUM_MODEL			= "ALBUM_MODEL";
	String	ALBUM_PAGE			= "ALBUM_PAGE";

	// BLE
	String	BLE_DEVICE			= "BLE_DEVICE";

	String	REPEAT_FILE_STATE	= "REPEAT_FILE_STATE";

	/**
	 * The stored string is "Intent_photo_url", not the constant's name.
	 */
	String	PHOTO_URL			= "Intent_photo_url";

	String	dataFromFm			= "dataFromFm";// 从哪里去的数据请求
	// 详情界面传递的intent
	String	DATA				= "DATA";

	// 关闭页面
	String	CLOSE_PAGE			= "CLOSE_PAGE";

	// 面对面绑定
	String	CHOOSE_DEVICE_TO_MAIN	= "CHOOSE_DEVICE_TO_MAIN";	// 选择设备后跳转到主界面
	String	MERGE_PERSON_REQUEST	= "MERGE_PERSON_REQUEST";
	String	IS_CAN_SKIP_SET_WIFI	= "IS_CAN_SKIP_SET_WIFI";
	String	DONT_BIND_DEVICE		= "DONT_BIND_DEVICE";
	/**
	 * Unlike the plain keys, this value ends in "://", the shape of a URI scheme prefix.
	 */
	String	faceToFaceBind			= "FaceToFaceBind://";

	// 标签链接
	String	LABEL_ID			= "LABEL_ID";
	String	LABEL_EVENT			= "LABEL_EVENT";

	String	deviceId			= "deviceId";
	/**
	 * The value is "deviceSN" with a capital SN, so it must be matched exactly.
	 */
	String	deviceSn			= "deviceSN";
	String	url					= "url";
	String	status				= "status";

	/**
	 * This is a query-string fragment, not a bare key: it starts with '?' and ends with '=', so a
	 * value is appended after it when a URL is built.
	 */
	String	openPackageUrl		= "?openPackageUrl=";
	/**
	 * diskName, diskSerial and diskSn hold the same strings as the matching SPKeys constants.
	 */
	String	diskSn				= "diskSn";
	String	diskName			= "diskName";
	String	diskSerial			= "diskSerial";
	String	root				= "root";
	String	pwd					= "pwd";
	String	locationIp			= "locationIp";
	String	privatekey			= "privatekey";
	String	publickey			= "publickey";
	String	protocol			= "protocol";
	String	isOtg				= "isOtg";
	String	isFromFormat		= "isFromFormat";
	String	fromatCode			= "fromatCode";

	String	coinType			= "coinType";
	String	walletInfo			= "walletInfo";
	String	walletAddrCode		= "walletAddrCode";
	String	pickCreateWalletBtr	= "pickCreateWalletBtr";
	String	pickCreateWallet	= "pickCreateWallet";
	String	walletImport		= "walletImport";
	String	walletItemName		= "walletItemName";
	String	walletAddr			= "walletAddr";
	String	isWalletScanMe		= "isWalletScanMe";
	/**
	 * walletBalance and walletBalace below are two different strings, so putting a value under one
	 * and reading it with the other finds nothing.
	 */
	String	walletBalance		= "walletBalance";
	String	walletFreeze		= "walletFreeze";
	String	walletScanAddr		= "walletScanAddr";
	String	isWalletScanTransfer= "isWalletScanTransfer";
	String	title				= "title";
	String	isActivity			= "isActivity";
	String	walletBalace		= "walletBalace";
	/**
	 * The stored value starts with a capital T ("TotalInComInfo").
	 */
	String	totalInComInfo		= "TotalInComInfo";
	String	isWalletAgree			= "isWalletAgree";
	String	smoveEvemt			= "smoveEvemt";
	String	hideBottom			= "hideBottom";

}
