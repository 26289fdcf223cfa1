package com.cm.sjy.http;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.protocol.response.GetUDiskRootPathResp;
import com.cm.sjy.protocol.wxj.GetDiskListInfoReq;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取磁盘列表的回调: every successful reply of getDiskListInfo is kept as the disk list of the
 * current device, which the static helpers read; the default disk (the one uploads go to) is kept
 * in the preferences "lastDeviceDisk" (device id), "diskSerial", "diskName" and "diskSn".
 */
public abstract class GetDiskListWXJHttpBaseInter extends WXJHttpBaseInter {

	private static final String TAG = GetDiskListWXJHttpBaseInter.class.getSimpleName();

	/**
	 * 存储路径的前缀: device paths of external storage start with it, paths shown in the app do not.
	 */
	private static final String FIRST_STORAGE = "/storage";

	private static final List<Model> diskList = new ArrayList<>();
	private static String diskListDeviceId;

	/**
	 * 磁盘
	 */
	public static class Model {
		public String diskSerial;
		public String name;
		public String sn;
		public int type;

		public Model() {
		}

		public Model(String diskSerial, String name, String sn) {
			this.diskSerial = diskSerial;
			this.name = name;
			this.sn = sn;
		}
	}

	@Override
	public void onHttpBaseSuccess(int code, String info, String data) throws JSONException {
		List<Model> models = new ArrayList<>();
		JSONObject jsonObject = new JSONObject(data);
		JSONArray list = jsonObject.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject disk = list.optJSONObject(i);
				if (disk == null) {
					continue;
				}
				Model model = new Model(disk.optString("serialNo"), disk.optString("name"), disk.optString("diskSn", disk.optString("serialNo")));
				model.type = disk.optInt("status");
				models.add(model);
			}
		}
		synchronized (diskList) {
			diskList.clear();
			diskList.addAll(models);
			diskListDeviceId = WorkApp.getDeviceModel().getDeviceId();
		}
	}

	@Override
	public void onFailure(StateException e, String info) {
		LogUtils.i(TAG, "getDiskListInfo onFailure:" + info);
	}

	@Override
	public void onFinish() {

	}

	private static List<Model> currentDisks() {
		synchronized (diskList) {
			String deviceId = WorkApp.getDeviceModel().getDeviceId();
			if (deviceId == null || !deviceId.equals(diskListDeviceId)) {
				return new ArrayList<>();
			}
			return new ArrayList<>(diskList);
		}
	}

	/**
	 * 查找一次此设备的磁盘: loads the disk list of the device into the cache.
	 */
	public static void loadDeviceDiskByShare(String deviceId) {
		if (StringUtils.isEmptyOrNull(deviceId) || !deviceId.equals(WorkApp.getDeviceModel().getDeviceId())) {
			return;
		}
		DeviceCmdAgent.getInstance().getDiskListInfo(new GetDiskListInfoReq(1), new GetDiskListWXJHttpBaseInter() {
		});
	}

	/**
	 * 设为默认盘
	 */
	public static void saveDeviceDisk(String deviceId, String diskSerial, String diskName, String diskSn) {
		WorkApp.getShare().put("lastDeviceDisk", deviceId);
		WorkApp.getShare().put("diskSerial", diskSerial);
		WorkApp.getShare().put("diskName", diskName);
		WorkApp.getShare().put("diskSn", diskSn);
	}

	public static void removDeviceDiskCache() {
		WorkApp.getShare().remove("lastDeviceDisk");
		WorkApp.getShare().remove("diskSerial");
		WorkApp.getShare().remove("diskName");
		WorkApp.getShare().remove("diskSn");
		synchronized (diskList) {
			diskList.clear();
			diskListDeviceId = null;
		}
	}

	/**
	 * 是否是当前设备的默认盘
	 */
	public static boolean isDefoutDisk(String diskSerial) {
		if (StringUtils.isEmptyOrNull(diskSerial)) {
			return false;
		}
		String deviceId = WorkApp.getDeviceModel().getDeviceId();
		return deviceId != null && deviceId.equals(WorkApp.getShare().getString("lastDeviceDisk"))
				&& diskSerial.equals(WorkApp.getShare().getString("diskSerial"));
	}

	/**
	 * 默认盘 (the stored one; empty values when none is stored for the current device)
	 */
	public static Model defoutDiskSerial() {
		String deviceId = WorkApp.getDeviceModel().getDeviceId();
		if (deviceId != null && deviceId.equals(WorkApp.getShare().getString("lastDeviceDisk"))) {
			return new Model(WorkApp.getShare().getString("diskSerial"), WorkApp.getShare().getString("diskName"), WorkApp.getShare().getString("diskSn"));
		}
		return new Model("", "", "");
	}

	/**
	 * 按序列号找磁盘; a disk not in the list comes back with the serial as its name.
	 */
	public static Model devicePan(String diskSerial) {
		for (Model model : currentDisks()) {
			if (model.diskSerial != null && model.diskSerial.equals(diskSerial)) {
				return model;
			}
		}
		if (isDefoutDisk(diskSerial)) {
			return defoutDiskSerial();
		}
		return new Model(diskSerial, diskSerial == null ? "" : diskSerial, diskSerial);
	}

	/**
	 * 只有一个磁盘时返回它, otherwise null.
	 */
	public static Model getOnlyOnePan() {
		List<Model> disks = currentDisks();
		if (disks.size() == 1) {
			return disks.get(0);
		}
		return null;
	}

	/**
	 * 唯一的外接存储(U盘/SD卡): its path is the sn, its kind the type; null when there is not
	 * exactly one.
	 */
	public static Model getOnlyOneUDiskPan() {
		GetUDiskRootPathResp resp = CMDeviceUtils.getUDiskRootPathResp();
		if (resp == null || resp.listPath == null || resp.listPath.size() != 1) {
			return null;
		}
		GetUDiskRootPathResp.UDiskEntity entity = resp.listPath.get(0);
		Model model = new Model("", entity.name, replaceFirstStorage(entity.filePath));
		model.type = entity.type;
		return model;
	}

	/**
	 * 去掉存储路径前缀: "/storage/usb1/a" gives "/usb1/a".
	 */
	public static String replaceFirstStorage(String path) {
		if (path != null && path.startsWith(FIRST_STORAGE + "/")) {
			return path.substring(FIRST_STORAGE.length());
		}
		return path;
	}

	/**
	 * 加上存储路径前缀: "/usb1/a" gives "/storage/usb1/a"; a path that has it stays.
	 */
	public static String pathAddFirstStorage(String path) {
		if (StringUtils.isEmptyOrNull(path) || path.startsWith(FIRST_STORAGE + "/")) {
			return path;
		}
		return FIRST_STORAGE + (path.startsWith("/") ? path : "/" + path);
	}
}
