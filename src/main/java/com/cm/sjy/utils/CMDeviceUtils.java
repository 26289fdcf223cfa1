/*
 * Answers questions about the current user's device by reading the shared `DeviceModel`, login
 * flags and device-info responses held by `WorkApp`, then turns the answers into booleans,
 * resource ids, titles or user prompts. The device model is told from the prefix of its
 * 20-character serial, and feature availability comes from comparing `getAppCode()` against
 * per-model thresholds or from `DeviceVersionFeaturesHelper`. Three device responses are cached in
 * static fields. They are filled by their setters, created empty on first read, and cleared by
 * `resetAllInfo`. It also looks up files in the xUtils HTTP disk cache, removes stored devices,
 * and shows the dialogs for disk state, Wi-Fi-only transfers and device reboot.
 */
package com.cm.sjy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.DeviceSearchBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.config.DeviceInfo;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.data.source.local.setting.DeviceSettingManager;
import com.cm.sjy.data.source.remote.download.NetworkStrategy;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.dialog.NonWiFiOperationDialog;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.GetDiskListWXJHttpBaseInter;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.protocol.response.GetDeviceInfo2Resp;
import com.cm.sjy.protocol.response.GetExternalDevice2Resp;
import com.cm.sjy.protocol.response.GetUDiskRootPathResp;
import com.cm.sjy.protocol.wxj.GetDeviceListResp;
import com.cm.sjy.ui.SplashActivity;
import com.cm.sjy.ui.home.v3.DeviceListActivity;
import com.cm.sjy.ui.home.views.ClickDiskTipsDialog;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.ui.remote.browser.utils.OriginaImageLoadUtils;
import com.cm.weixiangji.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import org.json.JSONException;
import org.xutils.cache.DiskCacheEntity;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * 总管理者 缓存 数据 等处理的类
 */
public class CMDeviceUtils {
	private static final String TAG = CMDeviceUtils.class.getSimpleName();
	/**
	 * Last device-info response set by the caller. The getter creates an empty instance on demand,
	 * so readers never see null.
	 */
	private static GetDeviceInfo2Resp deviceInfo2;
	/**
	 * Cached external-device response, lazily replaced by an empty instance in `getExternalDevice`
	 * and cleared by `resetAllInfo`.
	 */
	private static GetExternalDevice2Resp mExternalDevice;
	public static GetDeviceListResp.LastLauncherVersion lastLaunchVersion;
	/**
	 * Cached U-disk root path response. `checkDeviceDiskAndUDisk` treats a non-empty `listPath`
	 * here as usable storage.
	 */
	private static GetUDiskRootPathResp uDiskRootPathResp;

	/**
	 * True only when a device model is present, it has a non-empty id, and its access id matches
	 * the logged-in user's. The ownership check is what separates a device left over from another
	 * account.
	 */
	public static boolean isDeviceExist() {// 独立判断是否当前用户下已存在设备
		DeviceModel deviceModel = WorkApp.getDeviceModel();
		if (deviceModel == null)
			return false;
		String deviceId = deviceModel.getDeviceId();
		if (deviceId == null || TextUtils.isEmpty(deviceId))
			return false;
		if (isCurrentUserDevice()) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the device's access id with the current user's. A null device or a null device
	 * access id gives false rather than an exception.
	 */
	private static boolean isCurrentUserDevice() {
		DeviceModel deviceModel = WorkApp.getDeviceModel();
		if (deviceModel != null && deviceModel.getAccessId() != null) {
			return deviceModel.getAccessId().equals(WorkApp.getUserMe().getAccessId());
		}
		return false;
	}

	/**
	 * `isDeviceExist` runs first, so the device model is known to be non-null before `isOnline` is
	 * called on it.
	 */
	public static boolean isOnline() {
		if (!isDeviceExist()) {
			return false;
		}
		return WorkApp.getDeviceModel().isOnline();
	}

	/**
	 * Inverse of `isOnline`, with a side effect. It returns true and shows the offline toast when
	 * the device is missing or offline, so callers can write `if (isOfflinelineWithToast(ctx))
	 * return;`.
	 */
	public static boolean isOfflinelineWithToast(Context context) {
		if (CMDeviceUtils.isDeviceExist() && WorkApp.getDeviceModel().isOnline()) {
			return false;
		}
		MethodUtils.showToast(context, MethodUtils.getString(R.string._device_offline_toast));
		return true;
	}

	/**
	 * True only when both the incoming and the stored device have non-empty ids and the ids
	 * differ. Any missing piece is logged and reported as not new, so a null argument never
	 * triggers a device switch.
	 */
	public static boolean isNewDevice(DeviceModel deviceModel) {
		if (deviceModel == null) {
			LogUtils.e(TAG, "isNewDevice -- deviceModel 为空");
			return false;
		}
		DeviceModel localDevice = WorkApp.getDeviceModel();
		if (localDevice == null) {
			LogUtils.e(TAG, "isNewDevice -- localDevice 为空");
			return false;
		}
		String localDeviceId = localDevice.getDeviceId();
		if (localDeviceId == null || TextUtils.isEmpty(localDeviceId)) {
			LogUtils.e(TAG, "isNewDevice -- localDeviceId 为空");
			return false;
		}
		String newDeviceId = deviceModel.getDeviceId();
		if (newDeviceId == null || TextUtils.isEmpty(newDeviceId)) {
			LogUtils.e(TAG, "isNewDevice -- newDeviceId 为空");
			return false;
		}
		return !localDeviceId.equals(newDeviceId);
	}

	/**
	 * Any permission value other than 0 counts as admin. The same value 0 is what `isDeviceGuest`
	 * treats as guest, so for a released device exactly one of the two is true.
	 */
	public static boolean isDeviceAdmin() {

		if (!isReleaseDevice())
			return false;
		return WorkApp.getDeviceModel().getDevicePermission() != 0;
	}

	public static boolean isDeviceGuest() {

		if (!isReleaseDevice())
			return false;
		return WorkApp.getDeviceModel().getDevicePermission() == 0;
	}

	/**
	 * Requires an existing device for this user whose type is not 1. Both the admin and guest
	 * checks depend on this.
	 */
	public static boolean isReleaseDevice() {
		if (!isDeviceExist())
			return false;
		return WorkApp.getDeviceModel().getType() != 1;
	}

	/**
	 * Each condition short-circuits in order. The user must be logged in (by the shared-preference
	 * flag), the device must be online, and the user must be admin.
	 */
	public static boolean isCanSetDeviceName() {
		if (!isLoginNoToast())
			return false;
		if (!isOnline())
			return false;
		if (!isDeviceAdmin())
			return false;
		return true;
	}

	/**
	 * Wraps the two checks so that any exception thrown while reading preferences or the device
	 * model is logged and turned into false.
	 */
	public static boolean isLoginAndDeviceExist() {
		try {
			return isLoginNoToast() && isDeviceExist();
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
		return false;
	}

	public static boolean isLogin(Context context) {
		if (!isLoginNoToast()) {
			MethodUtils.showToast(context, MethodUtils.getString(R.string._login_tip));
			return false;
		}
		return true;
	}

	public static boolean isLoginNoToast() {
		// Logged in only once a login has cleared the "is_NoLogin" flag; a missing key (a fresh
		// install) reads as not logged in.
		return !WorkApp.getShare().getBoolean("is_NoLogin", true);
	}


	/**
	 * Values compared against `getUploadPermission()` in `checkCanUsedPersonalFilePermission`. Any
	 * value outside 0 and 1 falls to the "not allowed" dialog there.
	 */
	public interface Permission {
		int unlimited = 0; // 无限制
		int limited_capacity = 1;// 限制容量
		int Limit_uploads = 2; // 限制上传
	}

	/**
	 * Entry point for transfer actions. Action type 2 first requests storage permission through
	 * `SplashActivity` and continues only when it is granted. On denial nothing happens and the
	 * listener is never called. Other action types go straight to the network and device checks.
	 */
	public static void isCanUploadFileCheckTransferOnlyWifiInDialog(Context context, final int actionType,
			final int showType, final OnCheckClickListener listener, final boolean... isExlinkAction) {
		if (actionType == 2) {// 下载时开启读文件权限
			SplashActivity.checkStoragePermission(AllActivity.getTopActivity(), new SplashActivity.StoragePermissionBack() {
				@Override
				public void hasPermission() {
					isCanUploadFileCheckTransferOnlyWifiInDialog2(context, actionType, showType, listener, isExlinkAction);
				}

				@Override
				public void hasNoPermission() {

				}
			}, true);
		} else {
			isCanUploadFileCheckTransferOnlyWifiInDialog2(context, actionType, showType, listener);
		}
	}

	/**
	 * Delivers its result through the listener, not a return value. It never calls the listener
	 * when the device checks fail, because those checks show their own toast.
	 */
	private static void isCanUploadFileCheckTransferOnlyWifiInDialog2(Context context, final int actionType,
			final int showType, final OnCheckClickListener listener, final boolean... isExlinkAction) {
		// The ternary binds looser than `&&`. A first varargs flag of true skips the device
		// checks, and otherwise `checkDeviceCanUsed` (with its toasts) decides.
		if (isExlinkAction.length != 0 && isExlinkAction[0] ? true : isCanUploadFileNoCheckTransferOnlyWifi(context)) {
			// Refreshes the stored network status right before `isTransferOnlyWifi` reads it
			// through `WorkApp`, so the decision uses the current connection.
			WorkApp.setNetworkStatus(MethodUtils.getCurNetworkStatus(WorkApp.getInstance()));
			if (!isTransferOnlyWifi(context, false)) {
				// The current network is not allowed by the Wi-Fi-only setting. The user can
				// confirm to continue on any network (`onNext(true, ALL)`) or cancel.
				NonWiFiOperationDialog.show(context, actionType, showType, new NonWiFiOperationDialog.OnOKClickListener() {

					@Override
					public void onNext() {
						listener.onNext(true, NetworkStrategy.ALL);
					}

					@Override
					public void onCancle() {
						listener.onCancle();
					}
				});
			} else {
				// No conflict with the setting. The strategy passed on mirrors the saved
				// Wi-Fi-only flag.
				listener.onNext(false, DeviceSettingManager.getInstance().getConfig().transferOnlyWifi ? NetworkStrategy.ONLY_WIFI : NetworkStrategy.ALL);
			}
		}
	}

	/**
	 * Callback for the transfer checks above. `onNext` receives whether the user had to confirm a
	 * non-Wi-Fi transfer, plus the network strategy to use.
	 */
	public interface OnCheckClickListener {
		// isOnlyWifiTransfer 只允许使用Wifi操作
		void onNext(boolean isOnlyWifiTransfer, NetworkStrategy networkStrategy);

		void onCancle();
	}

	/**
	 * 是否可以上传文件 不用考虑是否流量传输
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCanUploadFileNoCheckTransferOnlyWifi(Context context) {
		return checkDeviceCanUsed(context);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast: network
	 * present, app logged in, user has an access id, device exists for this user, device online.
	 * For example, a logged-in user whose device is offline gets only the offline toast and false.
	 */
	public static boolean checkDeviceCanUsed(Context context) {
		if (WorkApp.isNoNetWork()) {
			MethodUtils.showToast(context, MethodUtils.getString(R.string._network_status_unopen));
			return false;
		}

		boolean isAppLogin = LocalLoginHelper.getInstance().isAppLogin();
		if (!isAppLogin) {
			MethodUtils.showToast(context, MethodUtils.getString(R.string._login_tip));
			return false;
		}

		String accessId = WorkApp.getUserMe().getAccessId();
		if (accessId == null || TextUtils.isEmpty(accessId)) {
			MethodUtils.showToast(context, MethodUtils.getString(R.string._no_device_buy_tip));
			return false;
		}
		if (!isDeviceExist()) {
			MethodUtils.showToast(context, MethodUtils.getString(R.string._no_device_buy_tip));
			return false;
		}
		if (!isOnline()) {
			MethodUtils.showToast(context,  WorkApp.workApp.getString(R.string._device_is_offline_tip));
			return false;
		}

		return true;
	}

	/**
	 * 用户最新逻辑是否只使用WiFi
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isTransferOnlyWifi(Context context, boolean isToast) {
		boolean iswifi = DeviceSettingManager.getInstance().getConfig().transferOnlyWifi;
		if (WorkApp.isWapNetWork() && iswifi) {
			if (isToast)
				MethodUtils.showToast(context, MethodUtils.getString(R.string.transfers_enable_tip));
			return false;
		}
		return true;
	}

	/**
	 * Same sequence as `checkDeviceCanUsed`, but without the network and online checks, so it can
	 * pass while the device is offline.
	 */
	public static boolean isCanOtgUploadFile(Context context) {
		boolean isAppLogin = LocalLoginHelper.getInstance().isAppLogin();
		if (!isAppLogin) {
			MethodUtils.showToast(context, MethodUtils.getString(R.string._login_tip));
			return false;
		}
		String accessId = WorkApp.getUserMe().getAccessId();
		if (accessId == null || TextUtils.isEmpty(accessId)) {
			MethodUtils.showToast(context, MethodUtils.getString(R.string._no_device_buy_tip));
			return false;
		}
		if (!isDeviceExist()) {
			MethodUtils.showToast(context, MethodUtils.getString(R.string._no_device_buy_tip));
			return false;
		}
		return true;
	}

	/**
	 * 是否属于自己的文件
	 * 
	 * @param ownerId
	 * @return 设备用户id为空时返回false
	 */
	public static boolean isOwnerFile(String ownerId) {
		String deviceUserId = WorkApp.getDeviceModel().getAccessId();
		if (StringUtils.isEmptyOrNull(deviceUserId))
			return false;
		return deviceUserId.equals(ownerId + "");
	}

	/**
	 * 是否支持CM2 或者CM3新的功能
	 *
	 * @return true或者false
	 */
	public static boolean isSupportFeature(String labelStr) {
		try {
			if (!LocalLoginHelper.getInstance().isAppLogin()) {
				return false;
			}
			if (!isReleaseDevice()) {
				return false;
			}
			boolean isSupport = DeviceVersionFeaturesHelper.getInstance().hasSystemFeature(getAppCode(), labelStr);
			if (!isSupport) {
				return false;
			}
		} catch (Exception e) {

			LogUtils.e(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * 是否支持CM2 或者CM3新的功能
	 *
	 * @return true或者false
	 */
	public static boolean isSupportFeatureAll(String labelStr) {
		try {
			if (!LocalLoginHelper.getInstance().isAppLogin()) {
				return false;
			}
			if (!isReleaseDevice()) {
				return false;
			}
			boolean isSupport = DeviceVersionFeaturesHelper.getInstance().hasSystemFeatureAll(getAppCode(), labelStr);
			if (!isSupport) {
				return false;
			}
		} catch (Exception e) {

			LogUtils.e(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * The return value is inverted relative to the name. True means the device lacks the "v2"
	 * feature and the update prompt has been shown. False means the device is missing or already
	 * supports it.
	 */
	public static boolean isSupportLaunchUpdate(final Activity context) {// 不支持更新
		if (!isDeviceExist()) {
			LogUtils.i("盒子不存在");
			return false;
		}
		if (!CMDeviceUtils.isSupportFeature("v2")) {// 不支持更新
			new ConfirmDialog(context, null, MethodUtils.getString(R.string.device_old_please_update), new UpdateData() {

				@Override
				public void update() {
					MethodUtils.showToast(context, MethodUtils.getString(R.string.launch_old_app_update_tip));
				}

				@Override
				public void cancel() {

				}
			}, false).show();
			return true;
		}
		return false;
	}

	/**
	 * CMP (which includes CMV) and CMM devices are excluded before the "bt" feature lookup.
	 */
	public static boolean isSupportBT() {
		if (!isDeviceExist()) {
			LogUtils.i("盒子不存在");
			return false;
		}
		if (isCMP())
			return false;
		if (isCMM())
			return false;
		if (!CMDeviceUtils.isSupportFeature("bt")) {
			return false;
		}
		return true;
	}

	/**
	 * CM3 and CM2 each need their own version label, and CMP is always supported. Any other model,
	 * CM1 for example, returns false.
	 */
	public static boolean isSupportChangeFileType() {// 切换文件类型
		if (!isDeviceExist()) {
			LogUtils.i("盒子不存在");
			return false;
		}
		if (CMDeviceUtils.isCM3()) {
			return isSupportFeatureAll("v2_5_3_cm3");
		}
		if (CMDeviceUtils.isCM2()) {
			return isSupportFeatureAll("v2_5_3_cm2");
		}
		if (isCMP()) {
			return true;
		}
		return false;
	}

	public static boolean isSupportImportFileFromUSB() {
		// Only the LAN Wi-Fi status returned by `MethodUtils` allows a USB import.
		if (WorkApp.getNetworkStatus() != MethodUtils.Wifi_NetWork_LAN) {
			MethodUtils.getString(R.string._import_file_from_usb_tip);
			return false;
		}
		return true;
	}

	/**
	 * Counts xUtils cache rows whose key matches exactly and logs how long the query took. A
	 * database error is logged and reported as not cached.
	 */
	public static boolean isExistsCache(String key) {
		try {
			LogUtil.i("key-->" + key);
			long start = System.currentTimeMillis();
			long count = WorkApp.getXUtilsHttpCacheDb().selector(DiskCacheEntity.class).where("key", "=", key).count();
			LogUtils.i(TAG, "count = " + count + "--time=" + (System.currentTimeMillis() - start));
			return count > 0;
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
		return false;
	}

	/**
	 * 获取缓存的文件
	 * 
	 * @param key
	 * @return 缓存文件的长度
	 */

	public static long getCacheFileLength(String key) {
		try {
			String path = getCacheFilePath(key);
			if (TextUtils.isEmpty(path))
				return 0;
			File temp=new File(path);
			if(!temp.exists()){
				return 0;
			}
			return temp.length();
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
		return 0;
	}

	/**
	 * Tries candidate cache keys from the largest image to the smallest and returns the first hit.
	 * The order is: the original-image path from `OriginaImageLoadUtils` if that file exists, the
	 * file URL, md5 plus the original suffix, the big thumbnail URL, md5 with the big-image height
	 * and width, the small thumbnail URL, then md5 with the thumbnail height and width. The last
	 * lookup is returned as is, so the result may be null.
	 */
	public static String getImgCachePath(BaseFileItem fileItem) {

		String originImgPath = OriginaImageLoadUtils.checkXutilCache(fileItem);
		File file = new File(originImgPath);
		if (file.exists()) {
			return originImgPath;
		}
		String cacheFilePath = getCacheFilePath(fileItem.getFileUrl());
		if (!TextUtils.isEmpty(cacheFilePath))
			return cacheFilePath;
		cacheFilePath = getCacheFilePath(fileItem.fileMd5 + FinalBitmap.getInstance().getSuffix(null, "oringnal"));
		if (!TextUtils.isEmpty(cacheFilePath))
			return cacheFilePath;
		cacheFilePath = getCacheFilePath(fileItem.getThumbBigUrl());
		if (!TextUtils.isEmpty(cacheFilePath))
			return cacheFilePath;

		// The key is built as md5, height and width joined by underscores. For example, md5 `abc`
		// with a 1080 by 720 big-image size gives `abc_1080_720`.
		cacheFilePath = getCacheFilePath(fileItem.fileMd5 + "_" + FinalBitmap.getInstance().getLoadBigImageOptions().getHeight() + "_"
				+ FinalBitmap.getInstance().getLoadBigImageOptions().getWidth());
		if (!TextUtils.isEmpty(cacheFilePath))
			return cacheFilePath;
		cacheFilePath = getCacheFilePath(fileItem.getThumbSmallUrl());
		if (!TextUtils.isEmpty(cacheFilePath))
			return cacheFilePath;
		cacheFilePath = getCacheFilePath(fileItem.fileMd5 + "_" + FinalBitmap.getInstance().getThumbOptions().getHeight() + "_"
				+ FinalBitmap.getInstance().getThumbOptions().getWidth());
		return cacheFilePath;
	}

	@SuppressWarnings("rawtypes")
	public static String getCacheFilePath(String key) {
		try {
			DiskCacheEntity entity = WorkApp.getXUtilsHttpCacheDb().selector(DiskCacheEntity.class).where("key", "=", key).findFirst();
			if (entity == null)
				return null;
			Class cc = DiskCacheEntity.class;
			Field field = cc.getDeclaredField("path");
			field.setAccessible(true);
			String path = (String) field.get(entity);
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}

		return null;
	}

	/**
	 * Starts from the owner name and wraps it in status format strings. While a WAN check is
	 * running, or while `InfoTransLogic` is checking, it shows the checking text. An offline
	 * device gets the offline text. When both apply, the offline format is applied to the already
	 * formatted checking text. Errors keep the text built so far, and null becomes "".
	 */
	public static String getDeviceNetWorkString(DeviceModel deviceModel) {
		String deviceName = deviceModel.getDeviceOwnerName();
		try {

			if (deviceModel.wanStatus != Constants.DeviceNetWorkStatus.CHECKING) {

				if (InfoTransLogic.getInstance().isChecking()) {
					deviceName = String.format(MethodUtils.getString(R.string._device_network_checking), deviceName);
				}

				if (!deviceModel.isOnline()) {
					deviceName = String.format(MethodUtils.getString(R.string._device_network_offline), deviceName);
				}
			} else {// wanStatus 为 1 时显示连接中
				deviceName = String.format(MethodUtils.getString(R.string._device_network_checking), deviceName);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
		if (TextUtils.isEmpty(deviceName))
			deviceName = "";
		return deviceName;
	}

	/**
	 * Near connection is tested before distal, and anything else counts as offline. Passing any
	 * argument, even `false`, selects the white icon, because only the length of the varargs is
	 * checked.
	 */
	public static int getDeviceNetWorkDrawableId(boolean... isInFileBrowser) {
		String name;
		int drawableid;
		if (InfoTransLogic.getInstance().isNear()) {
			drawableid = isInFileBrowser.length > 0 ? R.drawable.hint_nearfield_white : R.drawable.hint_nearfield;
			name = MethodUtils.getString(R.string._networks_status_lan);
		} else if (InfoTransLogic.getInstance().isDistal()) {
			drawableid = isInFileBrowser.length > 0 ? R.drawable.hint_farend_white : R.drawable.hint_farend;
			name = MethodUtils.getString(R.string._network_status_wan);
		} else {
			drawableid = isInFileBrowser.length > 0 ? R.drawable.hint_offline_white : R.drawable.hint_offline;
			name = MethodUtils.getString(R.string._network_status_offline);
		}

		if (InfoTransLogic.getInstance().isChecking()) {
			LogUtils.i("盒子与手机的连接状态:" + name + " 连接中...");
		} else {
			LogUtils.i("盒子与手机的连接状态:" + name);
		}
		return drawableid;
	}

	/**
	 * Falls back to the classification menu title unless the app is logged in, a device exists for
	 * this user, and it has a non-empty owner name.
	 */
	public static String getTitle() {
		DeviceModel deviceModel = WorkApp.getDeviceModel();
		boolean isDeviceExist = LocalLoginHelper.getInstance().isAppLogin() && CMDeviceUtils.isDeviceExist()
				&& !TextUtils.isEmpty(deviceModel.getDeviceOwnerName());
		if (!isDeviceExist) {
			return MethodUtils.getString(R.string.menu_classfication);
		} else {
			return getDeviceNetWorkString(deviceModel);
		}
	}

	/**
	 * Uses the set's `contains`, so `DeviceSearchBean` equality on IP and id decides whether the
	 * device answered the UDP search. A miss marks it offline and returns early. A hit marks it
	 * online and then copies the IP of the first search result with the same device id into
	 * `udpIp`.
	 */
	public static void changeDeviceInfoByUdp(DeviceModel deviceModel) {
		try {
			DeviceSearchBean temp = new DeviceSearchBean(deviceModel.getDeviceLocationIp(), deviceModel.getDeviceId());
			if (!WorkApp.deviceSearchSets.contains(temp)) {// UDP中没有搜索到ip
				deviceModel.udpStatus = Constants.DeviceNetWorkStatus.OFFLINE;
				return;
			} else {
				deviceModel.udpStatus = Constants.DeviceNetWorkStatus.ONLINE;
			}

			for (DeviceSearchBean deviceSearchBean : WorkApp.deviceSearchSets) {// UDP中搜索到ip
				if (StringUtils.isEmpty(deviceSearchBean.deviceId))
					continue;
				if (deviceSearchBean.deviceId.equals(deviceModel.getDeviceId())) {
					deviceModel.udpIp = deviceSearchBean.ip;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Uses the larger of the two codes, and also the device-info code when the model's code is 0.
	 * For example, model 4036 with info 4041 gives 4041, model 5014 with info 5000 gives 5014, and
	 * model 0 with info 3182 gives 3182.
	 */
	public static int getAppCode() {
		int deviceAppCode = WorkApp.getDeviceModel().getAppCode();
		int infoAppCode = WorkApp.getGetDeviceInfoResponse().appCode;
		if (deviceAppCode == 0 || (deviceAppCode < infoAppCode)) {
			return infoAppCode;
		} else {
			return deviceAppCode;
		}
	}

	/**
	 * 根据序列 获取设备颜色，CM型号，版本号
	 * 
	 * @param deviceSn
	 *            序列号
	 * @return
	 */
	public static DeviceInfo getDeviceInfoSN(String deviceSn) {
		DeviceInfo mDeviceInfo;
		if (TextUtils.isEmpty(deviceSn) || deviceSn.length() != 20) {
			LogUtils.i("序列号不对");
			mDeviceInfo = DeviceInfo.MY_COLOR;
			return mDeviceInfo;
		}
		if (isCM1(deviceSn)) {
			String ins = deviceSn.substring(3, 5);
			mDeviceInfo = DeviceInfo.getDeviceInfo(ins);
		} else if (isCM2(deviceSn)) {
			String ins = deviceSn.substring(3, 4);// 硬件版本
			mDeviceInfo = DeviceInfo.getDeviceInfo2(ins);
		} else if (isCM3(deviceSn)) {
			mDeviceInfo = DeviceInfo.getDeviceInfo3("");
		} else if (isCMP(deviceSn)) {
			mDeviceInfo = DeviceInfo.getDeviceInfoCmp("");
		} else {
			mDeviceInfo = DeviceInfo.getDeviceInfoMaYa(deviceSn);
		}

		return mDeviceInfo;
	}

	public static DeviceInfo getDeviceInfoSN() {
		return getDeviceInfoSN(WorkApp.getDeviceModel().deviceSN);
	}

	public static String getStorage() {
		return getStorage(WorkApp.getDeviceModel().deviceSN);
	}

	/**
	 * 根据SN码（序列码）推内存容量大小　以后根据设备类型（　CM1　2　3）自由扩展
	 * 
	 * @return
	 */
	public static String getStorage(String deviceSN) {
		if (TextUtils.isEmpty(deviceSN) || deviceSN.length() != 20) {
			LogUtils.i("序列号不对");
			return "1T";
		}
		String serialnumber = deviceSN.substring(5, 7);// 内存容量
		String storage = "1T";
		switch (serialnumber) {
			case "H1":
				storage = "1T";
				break;
			case "H2":
				storage = "2T";
				break;
			case "HC":// app内部商城特例内存为--
				storage = "--";
				break;
		}
		return storage;
	}

	public static boolean isLanOnline() {
		return WorkApp.getDeviceModel().isLanOnline();
	}

	public static String getOwnerImg() {
		return WorkApp.getDeviceModel().ownerImg;
	}

	public static String getDeviceName() {
		return WorkApp.getDeviceModel().getDeviceOwnerName();
	}

	/**
	 * Never returns null. After `setDeviceInfo2(null)` or `resetAllInfo`, the next read creates a
	 * fresh empty response, which the disk and permission checks then read with default field
	 * values.
	 */
	public static GetDeviceInfo2Resp getDeviceInfo2() {
		if (deviceInfo2 == null)
			deviceInfo2 = new GetDeviceInfo2Resp();
		return deviceInfo2;
	}

	public static void setDeviceInfo2(GetDeviceInfo2Resp deviceInfo2) {
		CMDeviceUtils.deviceInfo2 = deviceInfo2;
	}

	public static GetExternalDevice2Resp getExternalDevice() {
		if (mExternalDevice == null) {
			mExternalDevice = new GetExternalDevice2Resp();
		}
		return mExternalDevice;
	}

	public static void setExternalDevice(GetExternalDevice2Resp mExternalDevice) {
		CMDeviceUtils.mExternalDevice = mExternalDevice;
	}

	public static GetUDiskRootPathResp getUDiskRootPathResp() {
		if (uDiskRootPathResp == null) {
			uDiskRootPathResp = new GetUDiskRootPathResp();
		}
		return uDiskRootPathResp;
	}

	public static void setUDiskRootPathResp(GetUDiskRootPathResp uDiskRootPathResp) {
		CMDeviceUtils.uDiskRootPathResp = uDiskRootPathResp;
	}

	/**
	 * Deletes the matching rows from the media database, then the first matching entry from the
	 * in-memory list. Leaving the loop right after `remove` stops the for-each from advancing its
	 * iterator over the changed list. Any failure, including a null id, is only printed.
	 */
	public static void removeLocalDevice(String deviceId) {
		try {
			// ------ 进行删除私有云数据库
			WorkApp.getWXJMediaDb().delete(DeviceModel.class, WhereBuilder.b("deviceId", "=", deviceId));
			for (DeviceModel model : WorkApp.deviceLists) {
				if (deviceId.equals(model.getDeviceId())) {
					WorkApp.deviceLists.remove(model);
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same fallback rule as `getTitle`, but it returns the plain owner name without any
	 * network-status wording.
	 */
	public static String getHiddenTitle(DeviceModel deviceModel) {
		boolean isDeviceExist = LocalLoginHelper.getInstance().isAppLogin()
				&& CMDeviceUtils.isDeviceExist()
				&& !TextUtils.isEmpty(deviceModel.getDeviceOwnerName());
		if (!isDeviceExist) {
			return MethodUtils.getString(R.string.menu_classfication);
		} else {
			return deviceModel.getDeviceOwnerName();
		}
	}

	public static String getHiddenTitle() {
		return getHiddenTitle(WorkApp.getDeviceModel());
	}

	/**
	 * 是否新版上传使用v3接口
	 * 
	 * @return
	 */
	public static boolean canNewUploadV3() {
		if (isCM3())
			return true;
		if (isCMP())
			return true;
		if (isCM2())
			return true;
		return WorkApp.getGetDeviceInfoResponse().appCode >= 3100;
	}

	public static boolean isCMM() {
		return WorkApp.getDeviceModel() != null && isCMM(WorkApp.getDeviceModel().deviceSN);
	}

	/**
	 * All model checks share `checkDeviceCMType`. This overload always passes a serial, while the
	 * no-argument `isCMM()` guards against a missing device model first.
	 */
	public static boolean isCMM(String deviceSN) {
		return checkDeviceCMType("CMM", deviceSN);
	}

	public static boolean canUseBtDownload(String deviceSN) {
		return (isCM1(deviceSN) || isCM2(deviceSN) || isCM3(deviceSN));
	}

	public static boolean isCM1(String... deviceSN) {
		return checkDeviceCMType("CM1", deviceSN);
	}

	public static boolean isCM2(String... deviceSN) {
		return checkDeviceCMType("CM2", deviceSN);
	}

	public static boolean isCM3(String... deviceSN) {
		return checkDeviceCMType("CM3", deviceSN);
	}

	public static boolean isCMP(String... deviceSN) {
		// CMV serials are reported as CMP, so every CMP branch in this class also covers CMV
		// devices.
		return checkDeviceCMType("CMP", deviceSN) || isCMV(deviceSN);
	}

	public static boolean isCMV(String... deviceSN) {
		return checkDeviceCMType("CMV", deviceSN);
	}

	public static boolean isCM2_CM3() {
		return isCM3() || isCM2() || isCMP();
	}

	/**
	 * With no argument, it reads the current device's serial, which assumes a device model is set.
	 * The serial must be longer than 3 characters and start with the type. For example, `CM3`
	 * alone fails, while `CM3` followed by more characters passes.
	 */
	private static boolean checkDeviceCMType(String checkType, String... deviceSNS) {
		String deviceSN = deviceSNS.length == 0 ? WorkApp.getDeviceModel().deviceSN : deviceSNS[0];
		return !StringUtils.isEmptyOrNull(deviceSN) && deviceSN.length() > 3 && deviceSN.startsWith(checkType);
	}

	/**
	 * Only for the new-level device type. The first disk's serial is kept as a fallback, and the
	 * first disk that `isDefoutDisk` accepts replaces it and ends the loop. The result is null
	 * when there are no disks or the type check fails.
	 */
	public static String getNormalDiskSerialno() {
		String deviceVersion = null;
		if (WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE && CMDeviceUtils.getDeviceInfo2() != null) {
			List<DiskInfoBean> diskInfos = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
			if (diskInfos != null && diskInfos.size() > 0) {
				for (DiskInfoBean bean : diskInfos) {
					if (deviceVersion == null) {
						deviceVersion = bean.getSerialNo();
					}
					if (!StringUtils.isEmpty(bean.getSerialNo()) && GetDiskListWXJHttpBaseInter.isDefoutDisk(bean.getSerialNo())) {
						deviceVersion = bean.getSerialNo();
						break;
					}
				}
			}
		}
		return deviceVersion;
	}

	/**
	 * Must be called when switching devices, so that the lazy getters serve empty responses
	 * instead of data from the previous device.
	 */
	public static void resetAllInfo() {
		LogUtils.d("重置上一个设备信息");
		deviceInfo2 = null;
		uDiskRootPathResp = null;
		mExternalDevice = null;
	}

	/**
	 * 是否支持CM2 或者CM3新的功能
	 * 
	 * @return true或者false
	 */
	public static boolean isSupportV2_5() {

		try {
			if (!LocalLoginHelper.getInstance().isAppLogin()) {
				return false;
			}
			if (!isReleaseDevice()) {
				return false;
			}
			if (isCM1(WorkApp.getDeviceModel().deviceSN)) {
				return false;
			}
			if (isCM3()) {
				return true;
			}
			if (isCMP()) {
				return true;
			}
			boolean isSupport = DeviceVersionFeaturesHelper.getInstance().hasSystemFeature(getAppCode(), "v2_5");
			if (!isSupport) {
				return false;
			}
		} catch (Exception e) {

			LogUtils.e(e.toString());
			return false;
		}
		return true;
	}

	/**
	 * 判断设备状态
	 * 
	 * @param context
	 * @param isDiskTips
	 * @return
	 */
	public static boolean checkDeviceStatus(Context context, boolean isDiskTips, boolean isNeedTips) {
		GetDeviceInfo2Resp deviceInfo = getDeviceInfo2();
		if (!isCMM() && WorkApp.isNotFirstDevice() && isDiskTips && deviceInfo != null && deviceInfo.diskNum >= 0) {
			if (deviceInfo.mountStatus == -1) {// 未插入
				if (isNeedTips)
					new ClickDiskTipsDialog(2, isDeviceAdmin(), (SupportActivity) context).show();
				return false;
			} else if (deviceInfo.mountStatus != 2) {
				if (isNeedTips) {
					int type;
					if (deviceInfo.mountStatus == 1) {
						type = 0;
					} else if (deviceInfo.mountStatus == 3) {// 损坏
						type = 2;
					} else {
						type = 3;
					}
					new ClickDiskTipsDialog(type, isDeviceAdmin(), true, (SupportActivity) context).show();
				}
				return false;
			}
		}
		return true;
	}

	public static boolean checkDeviceStatus(Context context, boolean isDiskTips) {
		return checkDeviceStatus(context, isDiskTips, true);
	}

	public static boolean checkDeviceStatus(Context context) {
		return checkDeviceStatus(context, true);
	}

	/**
	 * Any listed U-disk root path is enough on its own. Without one, the internal disk status
	 * decides, with tips shown.
	 */
	public static boolean checkDeviceDiskAndUDisk(Context context) {
		GetUDiskRootPathResp resp = CMDeviceUtils.getUDiskRootPathResp();
		if (resp != null && resp.listPath != null && resp.listPath.size() > 0) {
			return true;
		}
		return checkDeviceStatus(context, true);
	}

	/**
	 * Admins get a restart prompt, and confirming it opens a second reboot confirmation. Other
	 * users see a notice with a single acknowledge button.
	 */
	public static void deviceNeedUpdate(final Context context) {
		if (isDeviceAdmin()) {
			new ConfirmDialog(context, null, MethodUtils.getString(R.string.update_device_tip), MethodUtils.getString(R.string.now_restart),
					MethodUtils.getString(R.string.no_now_start_device), new UpdateData() {

				@Override
				public void update() {
					LogUtils.d("重启设备");
					new ConfirmDialog(context, "", MethodUtils.getString(R.string.confirm_reboot), new UpdateData() {
						@Override
						public void update() {
							// Sends the `reboot` command. On success the current device is cleared
							// and the device list opens with the `LOGIN` extra. Failures and
							// finished responses are shown as toasts.
							DeviceCmdAgent.postDevice(new Object(), "reboot", new WXJHttpBaseInter() {

								@Override
								public void onHttpBaseSuccess(int serial, String result, String source) throws JSONException {
									// The device id is read before the model is cleared, so the
									// queued request cancels the connection to this device.
									String deviceId = WorkApp.getDeviceModel().getDeviceId();
									WorkApp.setDeviceModel(null);
									MethodUtils.newRequest(() -> {
										InfoTransLogic.getInstance().cancelConnect(deviceId);
									});
									Intent intent = new Intent(context, DeviceListActivity.class);
									intent.putExtra("LOGIN", true);
									context.startActivity(intent);
								}

								@Override
								public void onFailure(StateException stateException, String str) {
									MethodUtils.showToast(context, str);
								}

								@Override
								public void onFinish() {

								}

								@Override
								public void onHttpBaseFinished(int state, String resultJo, String result) {
									super.onHttpBaseFinished(state, resultJo, result);
									MethodUtils.showToast(context, resultJo);
								}

							});

						}

						@Override
						public void cancel() {

						}
					}).show();
				}

				@Override
				public void cancel() {
					LogUtils.d("稍后重启");
				}
			}).show();
		} else {
			new ConfirmDialog(context, null, MethodUtils.getString(R.string.update_device_tip_normal), null, true,
					MethodUtils.getString(R.string.i_konw)).show();
		}
	}

	/**
	 * Checks run in a fixed order, CMP before CMM. Any serial that matches none of the prefixes,
	 * including an empty one, gets the CM3 image.
	 */
	public static int deviceDrawableRes(String deviceSN) {
		if (isCM1(deviceSN)) {
			return R.drawable.bind_device_normal_cm1;
		} else if (isCM2(deviceSN)) {
			return R.drawable.bind_device_normal_cm2;
		} else if (isCMP(deviceSN)) {
			return R.drawable.bind_device_normal_cmp;
		} else if (isCMM(deviceSN)) {
			return R.drawable.bind_device_normal_cmm;
		}
		return R.drawable.bind_device_normal_cm3;
	}

	public static int deviceDrawableResSmall(String deviceSN) {
		if (isCM1(deviceSN)) {
			return R.drawable.device_list_cm1_small;
		} else if (isCM2(deviceSN)) {
			return R.drawable.device_list_cm2_small;
		} else if (isCMP(deviceSN)) {
			return R.drawable.device_list_cmp_small;
		} else if (isCMM(deviceSN)) {
			return R.drawable.device_list_cmm_small;
		}
		return R.drawable.device_list_cm3_small;
	}

	/**
	 * Returns a string resource id describing a disk problem, or -1 for no message. The overall
	 * `mountStatus` is checked first, with status 0 reported as not formatted only when capacity
	 * is not positive. After that each disk is classified as needing init, mounting, or OK. A
	 * non-admin with at least one OK disk gets -1. Otherwise needing init outranks mounting. For
	 * example, disks {needs init, OK} give -1 for a guest and the not-formatted message for an
	 * admin.
	 */
	public static int checkDisk() {
		if (!isCMM() && WorkApp.isNotFirstDevice()) {
			GetDeviceInfo2Resp deviceInfo = getDeviceInfo2();
			if (deviceInfo != null && deviceInfo.diskNum >= 0) {
				if (deviceInfo.mountStatus == -1) {// 未插入
					return R.string.no_insert_disk;
				} else if (deviceInfo.mountStatus == 0 && deviceInfo.capacity <= 0) {// 未初始化
					return R.string.disk_is_no_format;
				} else if (deviceInfo.mountStatus == 3) {
					return R.string.disk_is_not_properly;
				} else if (deviceInfo.mountStatus == 1) {
					return R.string.in_the_mount;
				}
				boolean isInit = false;
				boolean isMounting = false;
				boolean isOK = false;
				for (DiskInfoBean diskInfoBean : deviceInfo.getDiskInfo()) {
					if (diskInfoBean.isDiskMountNeedInit()) {
						isInit = true;
						continue;
					}
					if (diskInfoBean.isDiskMounting()) {
						isMounting = true;
						continue;
					}
					isOK = true;
				}

				int res = -1;
				if (!isDeviceAdmin() && isOK) {
					return res;// 非管理员且有正常磁盘时不提示
				}

				if (isInit)
					res = R.string.disk_is_no_format;
				else if (isMounting)
					res = R.string.in_the_mount;

				return res;
			}
		}
		return -1;
	}

	/**
	 * 是否是3.0新版本 区分CM2 CM3
	 * 
	 * @return
	 */
	public static boolean isNewDeviceVersion() {
		if (isCM2()) {
			return DeviceVersionFeaturesHelper.getInstance().hasSystemFeatureAll(CMDeviceUtils.getAppCode(), "v3_0_cm2");
		} else if (isCM3()) {
			return DeviceVersionFeaturesHelper.getInstance().hasSystemFeatureAll(CMDeviceUtils.getAppCode(), "v3_0_cm3");
		}else if(isCMP()){
			return true;
		}
		return false;
	}

	public static boolean isCM1NewVersion() {
		return isCM1() ? DeviceVersionFeaturesHelper.getInstance().hasSystemFeatureAll(CMDeviceUtils.getAppCode(), "v3_0_cm1") : false;
	}

	/**
	 * Unlike `isCM1NewVersion`, which asks the feature helper, this compares the app code directly
	 * against 3182.
	 */
	public static boolean isCM1NewVersion3182() {
		return isCM1() && CMDeviceUtils.getAppCode() >= 3182;
	}

	/**
	 * CM2 CM3 更新DeviceRoot 判断
	 * 
	 * @return
	 */
	public static boolean isNewDeviceVersionToUpdateDeviceRoot() {
		if (isCM2()) {
			return DeviceVersionFeaturesHelper.getInstance().hasSystemFeatureAll(CMDeviceUtils.getAppCode(), "cm2_new");
		} else if (isCM3()) {
			return DeviceVersionFeaturesHelper.getInstance().hasSystemFeatureAll(CMDeviceUtils.getAppCode(), "cm3_new");
		}else if(isCMP()){
			return true;
		}
		return false;
	}

	/**
	 * 盒子是否使用新的U盘拷贝逻辑
	 * 
	 * @return
	 */
	public static boolean userNewCopyUsbLogic() {
		if (isCM2()) {
			return CMDeviceUtils.getAppCode() >= 4036;
		} else if (isCM3()) {
			return CMDeviceUtils.getAppCode() >= 5013;
		} else if (isCM1()) {
			return CMDeviceUtils.getAppCode() >= 3184;
		} else if (isCMP()) {
			return true;
		}

		return false;
	}

	/**
	 * 盒子是否是使用 4041 5014 以后新版local逻辑
	 * 
	 * @return
	 */
	public static boolean deviceAppCode4041_5014(String deviceSn) {
		if (isCM2(deviceSn)) {
			return CMDeviceUtils.getAppCode() >= 4041;
		} else if (isCM3(deviceSn)) {
			return CMDeviceUtils.getAppCode() >= 5014;
		} else if (isCMP(deviceSn)) {
			return true;
		}

		return false;
	}

	/**
	 * 使用新标签逻辑
	 * 
	 * @return
	 */
	public static boolean userNewAddLabelLogic() {
		if (isCM1(WorkApp.getDeviceModel().deviceSN)) {
			return CMDeviceUtils.getAppCode() >= 3182;
		}
		return deviceAppCode4041_5014(WorkApp.getDeviceModel().deviceSN);
	}

	/**
	 * 判断获取相册的逻辑版本
	 * 
	 * @return
	 */
	public static boolean userNewAlbumLogic() {
		if (isCM1(WorkApp.getDeviceModel().deviceSN)) {
			return CMDeviceUtils.getAppCode() >= 3182;
		}
		return deviceAppCode4041_5014(WorkApp.getDeviceModel().deviceSN);
	}

	/**
	 * 盒子版本是否可使用UPnp逻辑
	 * 
	 * @param deviceSN
	 */
	public static boolean canUsedUPnpVersion(String deviceSN) {
		if (isCM1(deviceSN)) {
			return CMDeviceUtils.getAppCode() >= 3182;
		}
		return deviceAppCode4041_5014(deviceSN);
	}

	/**
	 * 是否使用盒子samba拷贝功能
	 * 
	 * @return
	 */
	public static boolean canCreateSambaUploadTask() {
		return deviceAppCode4041_5014(WorkApp.getDeviceModel().deviceSN);
	}

	/**
	 * 远距离首页收到2001错误时是否需要进入列表
	 * 
	 * @param deviceSN
	 * @return
	 */
	public static boolean canReceive2001ErrorToDeviceList(String deviceSN) {
		if (isCM1(deviceSN)) {
			return CMDeviceUtils.getAppCode() >= 3182;
		}
		return deviceAppCode4041_5014(deviceSN);
	}

	/**
	 * 是否使用盒子新的逻辑的共享文件拷贝功能
	 * 
	 * @return
	 */
	public static boolean deviceAppCodeNewShareCopy() {
		String deviceSN = WorkApp.getDeviceModel().deviceSN;
		if (isCM2(deviceSN)) {
			return CMDeviceUtils.getAppCode() >= 4047;
		} else if (isCM3(deviceSN)) {
			return CMDeviceUtils.getAppCode() >= 5017;
		} else if (isCM1(deviceSN)) {
			return CMDeviceUtils.getAppCode() >= 3184;
		} else if (isCMP(deviceSN)) {
			return true;
		}

		return false;
	}

	/**
	 * 新的上传任务是否使用缓存MD5 这里进行无md5处理
	 * 
	 * @return
	 */
	public static boolean uploadTaskHasUsedNoMD5() {
		if (isCM2()) {
			return CMDeviceUtils.getAppCode() > 4053;
		} else if (isCM3()) {
			return CMDeviceUtils.getAppCode() > 5022;
		}else if(isCMP()){
			return true;
		}

		return false;
	}

	/**
	 * 判断设备是否使用了可作为当前目录内容校验的功能
	 * 
	 * @return
	 */
	public static boolean canUsedUploadDTFun() {
		if (isCM2()) {
			return CMDeviceUtils.getAppCode() >= 4057;
		} else if (isCM3()) {
			return CMDeviceUtils.getAppCode() >= 5028;
		} else if(isCMP()){
			return CMDeviceUtils.getAppCode() >= 100102;
		}
		return false;
	}

	/** 判断是否是旧的私有云 */
	public static boolean isOldPortInfo(DeviceModel... deviceModels) {
		if (deviceModels.length == 0) {
			return !WorkApp.getDeviceModel().hasNewPortInfo();
		}
		return !deviceModels[0].hasNewPortInfo();
	}

	/**
	 * 是否使用 getFile接口返回的thumbnail字段作为缩略图
	 * 
	 * @return
	 */
	public static boolean usedThumbFromGetFile() {
		if (isCMP()) {
			return true;
		} else if (isCM3()) {
			return CMDeviceUtils.getAppCode() >= 5034;
		}
		return false;
	}

	/**
	 * 获取群空间权限和图片
	 * 
	 * @return
	 */
	public static boolean hasGroupFileFunction() {
		if (isCMP()) {
			return CMDeviceUtils.getAppCode() >= 100106;
		} else if (isCM3()) {
			return CMDeviceUtils.getAppCode() >= 5034;
		} else if (isCM2()) {
			return CMDeviceUtils.getAppCode() >= 4065;
		}
		return false;
	}

	/**
	 * 是否可以使用群分享的权限控制
	 * 
	 * @return
	 */
	public static boolean canControlPersonalFilePermission() {
		if (isCM3()) {
			return CMDeviceUtils.getAppCode() >= 5040;
		} else if (isCMP()) {
			return CMDeviceUtils.getAppCode() >= 100107;
		}
		return false;
	}

	/**
	 * Takes the app code as text. A null or non-numeric `appCode` makes `Integer.parseInt` throw
	 * `NumberFormatException`, but only for CM3 and CMP serials, because other models return false
	 * before parsing.
	 */
	public static boolean canControlPersonalFilePermission(String deviceSn, String appCode) {
		if (isCM3(deviceSn)) {
			return Integer.parseInt(appCode) >= 5040;
		} else if (isCMP(deviceSn)) {
			return Integer.parseInt(appCode) >= 100107;
		}
		return false;
	}

	/**
	 * 是否有创建外链功能
	 * 
	 * @return
	 */
	public static boolean deviceHasCreateExLink() {
		if (isCM3()) {
			return CMDeviceUtils.getAppCode() >= 5043;
		} else if (isCM2()) {
			return CMDeviceUtils.getAppCode() >= 4069;
		}else if(isCMP()){
			if(getDeviceInfo2().getOsType()==2){
				return CMDeviceUtils.getAppCode() >= 100112;
			}else if(getDeviceInfo2().getOsType()==1){
				return CMDeviceUtils.getAppCode() >= 100107;
			}
		}
		return false;
	}

	/**
	 * 是否有动态控制网盘功能
	 * 
	 * @return
	 */
	public static boolean deviceHasDynamicControl() {
		if (isCM3()) {
			return CMDeviceUtils.getAppCode() >= 5047;
		} else if (isCM2()) {
			return CMDeviceUtils.getAppCode() >= 4073;
		}else if(isCMP()){
			if(getDeviceInfo2().getOsType()==2){
				return CMDeviceUtils.getAppCode() >= 100116;
			}else if(getDeviceInfo2().getOsType()==1){
				return CMDeviceUtils.getAppCode() >= 100110;
			}
		}
		return false;
	}

	/**
	 * 是否有转换成PDF功能
	 * 
	 * @return
	 */
	public static boolean hasUrlToPDF() {
		if (isCMP()) {
			if(getDeviceInfo2().getOsType()==2){
				return CMDeviceUtils.getAppCode() >= 100117;
			}else if(getDeviceInfo2().getOsType()==1){
				return CMDeviceUtils.getAppCode() >= 100112;
			}else{
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测是否可以使用个人分享功能
	 * 
	 * @param isNeedTips
	 *            是否需要提示框
	 * @return
	 */
	public static boolean checkCanUsedPersonalFilePermission(boolean isNeedTips) {
		if (!isNeedTips) {
			return getDeviceInfo2().canUsedPersonalFilePermission();
		}
		if (CMDeviceUtils.getDeviceInfo2().getUploadPermission() == Permission.unlimited) {
			return true;
		} else if (CMDeviceUtils.getDeviceInfo2().getUploadPermission() == Permission.limited_capacity) {
			// The `1024L` factors make the product a long, so large limits do not overflow an int.
			// For example, a limit of 3 gives 3221225472, which passes when `userSize` is
			// 2000000000.
			if (CMDeviceUtils.getDeviceInfo2().getLimitCapacity() * 1024L * 1024L * 1024L > CMDeviceUtils.getDeviceInfo2().userSize) {
				return true;
			} else {
				new ConfirmDialog(AllActivity.getTopActivity(), MethodUtils.getString(R.string.string_wxtips), MethodUtils.getString(
						R.string.dialog_tips_space_permission1, CMDeviceUtils.getDeviceInfo2().getLimitCapacity()), null, true,
						MethodUtils.getString(R.string.i_konw)).show();
				return false;
			}
		} else {
			new ConfirmDialog(AllActivity.getTopActivity(), MethodUtils.getString(R.string.string_wxtips),
					MethodUtils.getString(R.string.dialog_tips_space_permission2), null, true, MethodUtils.getString(R.string.i_konw)).show();
			return false;
		}
	}

	/**
	 * 是否可以使用新的文件列表取缩略图
	 * @return
	 */
	public static boolean canUseNewPageReq() {
		return false;
	}

	public static boolean isNeedCheckHasFile(){
        return false;
	}
}
