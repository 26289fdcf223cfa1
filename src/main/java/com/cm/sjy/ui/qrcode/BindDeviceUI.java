/*
 * Shows the device a scanned code points to and binds it to the signed-in user, by one of two
 * paths. Normally the "DATA" serial picks a model label and picture, and the bind button runs the
 * ordinary bind through DeviceAddResultFragment. When a face-to-face payload is passed, the button
 * is hidden and the payload JSON becomes a FaceToFaceBindReq. Half a second later requestAction
 * opens FFBindDeviceDialog and sends that request. Each response callback sets mFFBindType and
 * then calls showResultButton, which reads the field and switches the dialog, so the dialog must
 * exist before any callback arrives.
 */
package com.cm.sjy.ui.qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.sjy.base.AllActivity;
import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.data.source.local.device.DeviceTableHelper;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.StateException;
import com.cm.sjy.http.WXJHttpBaseInter;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.request.v3.FaceToFaceBindReq;
import com.cm.sjy.ui.device.add.DeviceAddResultFragment;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BindDeviceUI extends BackFragment {
	/**
	 * Read by showResultButton; stays 0 until a face-to-face response sets FF_BIND_SUCCESS (1) or
	 * FF_BIND_ERROR (2).
	 */
	protected int mFFBindType = 0;

	private String deviceSn;

	private static final int FF_BIND_SUCCESS = 1;
	private static final int FF_BIND_ERROR = FF_BIND_SUCCESS + 1;

	/**
	 * The argument keys match the intent extras that QRCodeResultActiviy reads; a null ff gives
	 * the ordinary bind screen.
	 */
	public static BindDeviceUI newInstance(String qrcode, String ff) {
		BindDeviceUI fragment = new BindDeviceUI();
		Bundle bundle = new Bundle();
		bundle.putString("DATA", qrcode);
		bundle.putString("FaceToFaceBind://", ff);
		fragment.setArguments(bundle);
		return fragment;
	}

	@ViewInject(R.id.bind_device_sn)
	protected TextView bind_device_sn;

	@ViewInject(R.id.bind_device_type)
	protected TextView bind_device_type;

	@ViewInject(R.id.bind_device_normal_img)
	ImageView bind_device_normal_img;
	@ViewInject(R.id.btn_bind)
	protected Button btn_bind;

	private FFBindDeviceDialog ffBindDeviceDialog;

	private String faceToFaceBind;

	@Override
	protected void initView() {
		setV3Title("");
	}

	@Override
	protected void initData() {
		try {
			deviceSn = getArguments().getString("DATA");
			faceToFaceBind = getArguments().getString("FaceToFaceBind://");
			// This path runs before the text is set because it overwrites deviceSn with the
			// payload's deviceSN, so the serial and model shown below come from the payload; if
			// the JSON fails to parse, deviceSn keeps the "DATA" value.
			if (faceToFaceBind != null) {
				btn_bind.setVisibility(View.GONE);
				toBindFaceToFaceDevice(faceToFaceBind);
			}

			bind_device_sn.setText(deviceSn);

			// The checks run in order and the first match wins; a serial that matches none of the
			// four gets the cm3 label and picture.
			if (CMDeviceUtils.isCM1(deviceSn)) {
				bind_device_type.setText(getStr(R.string._scan_bind_cm1));
				bind_device_normal_img.setImageResource(R.drawable.bind_device_normal_cm1);
			} else if (CMDeviceUtils.isCM2(deviceSn)) {
				bind_device_type.setText(getStr(R.string._scan_bind_cm2));
				bind_device_normal_img.setImageResource(R.drawable.bind_device_normal_cm2);
			} else if (CMDeviceUtils.isCMP(deviceSn)) {
				bind_device_type.setText(getStr(R.string._scan_bind_cme));
				bind_device_normal_img.setImageResource(R.drawable.bind_device_normal_cmp);
			} else if (CMDeviceUtils.isCMM(deviceSn)) {
				bind_device_type.setText(getStr(R.string._scan_bind_cmm));
				bind_device_normal_img.setImageResource(R.drawable.bind_device_normal_cmm);
			} else {
				bind_device_type.setText(getStr(R.string._scan_bind_cm3));
				bind_device_normal_img.setImageResource(R.drawable.bind_device_normal_cm3);
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Fields are read with optString, so a missing key becomes an empty string and only malformed
	 * JSON reaches the catch and its toast.
	 */
	private void toBindFaceToFaceDevice(String result) {
		try {

			JSONObject object = new JSONObject(result);

			String ip = object.optString("deviceId");
			String cur = object.optString("ownerId");
			String locationIp = object.optString("locationIp");
			String port = object.optString("port");
			String uuid = object.optString("uuid");
			String protocol = object.optString("protocol");
			deviceSn = object.optString("deviceSN");
			LogUtils.d(ip + " " + cur + " " + cur + " " + locationIp + " " + uuid);
			FaceToFaceBindReq req = new FaceToFaceBindReq();
			req.setAddUser(WorkApp.getUserMe().getAccessId());
			req.setUuid(uuid);
			req.setProtocol(protocol);
			req.setCurUser(cur);
			req.setAvatar(WorkApp.getUserMe().getHeadImg());
			req.setUserName(WorkApp.getUserMe().getUserName());
			req.setDeviceSn(deviceSn);
			String phone = WorkApp.getUserMe().getPhone();
			WorkApp.getUserMe().getUnionid();
			String email = WorkApp.getUserMe().getEmail();
			// The phone is used when present, then the email, else an empty string; for example,
			// an empty phone and a set email send the email.
			if (StringUtils.isEmptyOrNull(phone) && StringUtils.isEmptyOrNull(email)) {
				req.setAccount("");
			} else if (!StringUtils.isEmptyOrNull(phone)) {
				req.setAccount(phone);
			} else {
				req.setAccount(email);
			}
			// The deviceId value goes in as the last argument, with locationIp and port filling
			// requestAction's ip and port parameters.
			x.task().postDelayed(() -> {
				requestAction(req, locationIp, port, ip);
			}, 500);
		} catch (Exception e) {
			e.printStackTrace();
			MethodUtils.showToast(context, "解析二维码数据失败");
		}
	}

	/**
	 * With closeScan false, the capture screen is also finished through AllActivity before going
	 * back; with true, only the back press happens.
	 */
	private void finishActivity(boolean closeScan) {
		if (!closeScan)
			AllActivity.finishCaptrueActivity();
		_mActivity.onBackPressed();
	}

	protected void requestAction(FaceToFaceBindReq req, String ip, String port, String ipId) {
		// The dialog is built and shown before the request starts because showResultButton calls
		// into it; cancel and success close the capture screen too, while error does not.
		ffBindDeviceDialog = new FFBindDeviceDialog(context, new FFBindDeviceDialog.OnCancleListener() {

			@Override
			public void onCancle() {
				finishActivity(false);
			}

			@Override
			public void onSuccess() {
				finishActivity(false);
			}

			@Override
			public void onError() {
				finishActivity(true);
			}
		});
		ffBindDeviceDialog.show();
		DeviceCmdAgent.getInstance().faceToFaceBind(req, new WXJHttpBaseInter() {

			@Override
			public void onHttpBaseFinished(int state, String reason, String responseStr) {
				super.onHttpBaseFinished(state, reason, responseStr);
				// Responses that arrive after the host activity is gone or finishing are dropped.
				if (isActivityFinish()) {
					return;
				}

				// State 20200 gets a fixed invalid-code message; any other state shows the
				// server's reason text.
				if (state == 20200) {
					MethodUtils.showToast(context, getStr(R.string.share_device_face_to_face_code_invaild));
				} else {
					MethodUtils.showToast(context, reason);
				}
				PDialogUtil.stopProgress();
				mFFBindType = FF_BIND_ERROR;
				showResultButton();
			}

			@Override
			public void onHttpBaseSuccess(int state, String reason, String responseStr) throws JSONException {
				x.task().post(() -> {
					try {
						JSONObject object = new JSONObject(responseStr);
						// Nested portInfo and upnpPortinfo objects are replaced by their JSON
						// text, so Gson reads them as string values when it builds the
						// DeviceModel.
						JSONObject pInfo = object.optJSONObject("portInfo");
						if (pInfo != null) {
							object.put("portInfo", pInfo.toString());
						}
						JSONObject pUpnpInfo = object.optJSONObject("upnpPortinfo");
						if (pUpnpInfo != null) {
							object.put("upnpPortinfo", pUpnpInfo.toString());
						}

						String deviceInfo = object.toString();
						DeviceModel deviceModel = new Gson().fromJson(deviceInfo, DeviceModel.class);
						// A device whose deviceSN is already in WorkApp.deviceLists is not added
						// again; a new one is appended and saved to the local table with
						// serverIsUpdate false.
						boolean isAdd = true;
						for (int i = 0; i < WorkApp.deviceLists.size(); i++) {
							if (WorkApp.deviceLists.get(i).deviceSN.equals(deviceModel.deviceSN)) {
								isAdd = false;
								break;
							}
						}
						if (isAdd) {
							// Store the newly bound device locally right away
							deviceModel.serverIsUpdate = false;
							WorkApp.deviceLists.add(deviceModel);
							DeviceTableHelper.getInstance().saveOrUpdate(deviceModel);
						}
						x.task().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (context == null || ((BaseSupportActivity) context).isFinishing())
									return;
								mFFBindType = FF_BIND_SUCCESS;
								showResultButton();
							}
						}, 100);
					} catch (Throwable e) {
						// Any failure while parsing or storing, Gson errors included, ends in the
						// error view after the same 100 ms delay.
						e.printStackTrace();
						x.task().postDelayed(new Runnable() {
							@Override
							public void run() {
								mFFBindType = FF_BIND_ERROR;
								showResultButton();
							}
						}, 100);
					}
				});
			}

			@Override
			public void onFailure(StateException e, String result) {
				if (isActivityFinish()) {
					return;
				}
				// Transport failures show a generic face-to-face failure message and switch the
				// dialog to its error view.
				MethodUtils.showToast(context, getStr(R.string.share_device_face_to_face_fail));
				mFFBindType = FF_BIND_ERROR;
				showResultButton();
			}

			@Override
			public void onFinish() {

			}
		}, ip, port, ipId);
	}

	/**
	 * Casts context to BaseSupportActivity, so the host must be one.
	 */
	final boolean isActivityFinish() {
		if (context == null || ((BaseSupportActivity) context).isFinishing()) {
			return true;
		}
		return false;
	}

	protected void showResultButton() {
		// On success the capture activity is finished at once, before the user taps the dialog's
		// success button.
		if (this.mFFBindType == FF_BIND_SUCCESS) {
			AllActivity.finishCaptrueActivity();
			ffBindDeviceDialog.showSuccessView();
		} else {
			ffBindDeviceDialog.showErrorView();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.ui_bind_device;
	}

	@Event(value = R.id.btn_bind)
	private void onNewClick(View view) {
		// Repeated taps inside ViewClickUtil's debounce window are ignored, so only one bind
		// request starts.
		if (ViewClickUtil.isFastDoubleClick(view.getId()))
			return;
		bindDeviceV2();
	}

	private void bindDeviceV2() {
		PDialogUtil.startProgress(context, "");
		// The progress indicator stops on every result. A failed result shows nothing more. A
		// successful one shows msg as a toast when isShow is false, or else opens
		// DeviceAddResultFragment with the first-bind flag.
		DeviceAddResultFragment.bindDevice(context, "", deviceSn, new DeviceAddResultFragment.BindDeviceCallBack() {

			@Override
			public void onResult(boolean result, boolean isFirstBind, String msg, boolean isShow) {
				PDialogUtil.stopProgress();
				if (result) {
					if (!isShow) {
						MethodUtils.showToast(context, msg);
					} else {
						start(DeviceAddResultFragment.newInstance(deviceSn, isFirstBind));
					}
				}
			}
		});
	}

}
