/*
 * Key strings for saved settings and one-time flags: language, LED, LCD and AP settings, wallet
 * state, first-use markers, list show and sort preferences, app lock, privacy consent, backup
 * timing, disk info and transfer options. Values are stored under these exact strings, so renaming
 * a value makes earlier saved data unreachable by this key.
 */
package com.cm.sjy.config;

public interface SPKeys {

	String	language				= "language";
	String	ledSetting				= "ledSetting";
	String	wallet					= "wallet";
	String	walletInfo				= "walletInfo";
	String	walletState				= "walletState";
	String  isWalletFirst			= "isWalletFirst";
	String	isupdate				= "isupdate";
	String	btCheckAddressHistory	= "btCheckAddressHistory";
	String	IS_FIRST_OPEN			= "isFirstOpen";
	String	NO_SET_LOGIN_PWD		= "NO_SET_LOGIN_PWD";
	String	fileShowType			= "fileShowType";
	String  groupFileTimeSortType	= "groupFileTimeSortType";
	String	fileTabShowType			= "fileTabShowType";
	String  exLink_access_fun		= "exLink_access_fun";
	String  exLink_create_fun		= "exLink_create_fun";
	//我的分享 排序属性
	String ShareFileListSortType		= "ShareFileListSortType";
	String ShareFileListShowType		= "ShareFileListShowType";

	String fileSortType				= "fileSortType";
	String fileTabSortType			= "fileTabSortType";
	String externalSortType			= "externalSortType";
	String	pubGroupFileListShowType	= "pubGroupFileListShowType";
	String	pubGroupFileListSortType	= "pubGroupFileListSortType";

	String	sortType				= "sortType";

	String	IS_FIRST_PHONE_BACK		= "isFirstPhoneBack";
	String	IS_FIRST_BACKUP			= "isFirstBackup";
	String	CLIENT_UUID				= "clientUUID";

	String	appLockPwd				= "appLockPwd";
	String	IS_FIRST_USED_MORE		= "IS_FIRST_USED_MORE";
	String	IS_FIRST_USED_FILE_TEMP	= "IS_FIRST_USED_FILE_TEMP";

	String	appLockOpen				= "appLockOpen";
	String	appLockHideTrack		= "appLockHideTrack";

	/**
	 * There are five separate consent keys, so a flag saved under one of them does not set any of
	 * the others.
	 */
	String	IS_AGRESS_PRIACY		= "agressPrivacyPloicy";					// 是否同意了隐私协议
	String	IS_AGRESS_PRIACY_YD		= "agressPrivacyPloicy_YD";					// 是否同意了隐私协议
	String	IS_AGRESS_PRIACY_LT		= "agressPrivacyPloicy_LT";					// 是否同意了隐私协议
	String	IS_AGRESS_PRIACY_DX		= "agressPrivacyPloicy_DX";					// 是否同意了隐私协议
	String	IS_AGRESS_PRIACY_SJY	= "agressPrivacyPloicy_SJY";				// 是否同意了隐私协议
	String 	clearRbTime				="clearRbTime";
	String	IS_FIRST_REPEAT_FILE	= "isFirstRepeatFile";
	String	IS_FIRST_NEW_VERSION	= "isFirstNewVersion";
	String IS_FIRST_USED_ALBUM		="IS_FIRST_USED_ALBUM";
	String	isFirstOpenBenefitPlan	= "isFirstOpenBenefitPlan";
	/**
	 * This is the same string as CMBaseColumn.isCover.
	 */
	String isCover="isCover";
	//后台备份联系人
	String autoBakupContacts="autoBakupContacts";
	/**
	 * The value is "contactBackUpTime", which differs from CMBaseColumn's "contantBackUpTime", so
	 * the two never share a stored value.
	 */
	String contactBackUpTime="contactBackUpTime";
	String isDay="isDay";


	/**
	 * These three hold the same strings as the matching IntentKeys constants.
	 */
	String diskName = "diskName";
	String diskSerial = "diskSerial";
	String diskSn = "diskSn";
	String hasDisk = "hasDisk";//有硬盘
	String hasDiskNoFromatShow = "hasDiskNoFromatShow";//如果有盘但没有格式化是否显示（打开盘的一定可以显示）
	String lastDeviceDisk = "lastDeviceDisk";//登陆过得设备的信息 -- 硬盘信息状态等
	/**
	 * This is a separate key from lastDeviceDisk, so the two are stored independently.
	 */
	String lastDeviceDiskCache = "lastDeviceDiskCache";//登陆过得设备的信息 -- 硬盘信息状态等
	String lcdSetting="lcdSetting";
	String apWifiSetting="apWifiSetting" ;//AP设置状态
	String sambaProtocol="sambaProtocol";
	/**
	 * This differs from CMBaseColumn.transferOnlyWifi, so the two are separate keys.
	 */
	String transferOnlyWifiClosed="transferOnlyWifiClosed";//上传下载是否仅WiFi
	/**
	 * Both auto-upload keys hold the same strings as the matching CMBaseColumn constants.
	 */
	String wifiLanAutoUpload="wifiLanAutoUpload";
	String wifiWanAutoUpload="wifiWanAutoUpload";
	String pushMsgClosed="pushMsgClosed";//是否开启推送
	String screenDrawHeight="screenDrawHeight";


	String toOpenSafetyPlusAdd="toOpenSafetyPlusAdd";
	String downloadListInfo="downloadListInfo";


}
