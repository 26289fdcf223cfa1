/*
 * Asks about a root update in a full-width dialog whose buttons depend on whether CMDeviceUtils
 * reports device-admin rights. With admin rights, OK reboots the device through HelperRebootDevice
 * and Cancel just closes the dialog. Without them, only an acknowledge button is shown. The Back
 * key is ignored, so a button is the only way out.
 */
package com.cm.sjy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cm.sjy.ui.device.manager.dm.HelperRebootDevice;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.weixiangji.R;

public class DeviceRootUpdateDialog extends Dialog {

	private Context context;

	public DeviceRootUpdateDialog(Context context) {
		super(context, R.style.FullScreenBaseDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_device_root_update);

		// The layout params are applied after setContentView, so the window spans the full width
		// and is only as tall as its content.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		getWindow().setAttributes(params);

		TextView mMessageView = (TextView) findViewById(R.id.txt_title);
		Button mSureView = (Button) findViewById(R.id.btn_ok);
		Button mCancelView = (Button) findViewById(R.id.btn_cancel);
		// The admin check runs in onCreate, so the text and buttons reflect the state at the
		// moment the dialog is created.
		if (CMDeviceUtils.isDeviceAdmin()) {
			mMessageView.setText(R.string.device_root_update_admin_tips);
			mSureView.setText(R.string.ok_string);
			mSureView.setOnClickListener(v -> {
				// The reboot is requested with the Context given to the constructor, before the
				// dialog closes.
				new HelperRebootDevice(context).reboot(false);
				dismiss();

			});
			mCancelView.setOnClickListener(v -> dismiss());
		} else {
			mMessageView.setText(R.string.device_root_update_tips);
			mSureView.setText(R.string.i_konw);
			// In the non-admin case the cancel button is removed, so OK is the only control left.
			mCancelView.setVisibility(View.GONE);
			mSureView.setOnClickListener(v -> dismiss());
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys fall through to the default Dialog handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
