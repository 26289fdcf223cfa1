/*
 * Host activity for scan results that picks its root fragment from the PAGE extra. A value of 0,
 * which is also the default when the extra is missing, loads BindDeviceUI. Any other value loads
 * QRScanTipUI with the raw "DATA" text.
 */
package com.cm.sjy.ui.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cm.sjy.base.V3AppActivity;

public class QRCodeResultActiviy extends V3AppActivity {

	private final static String PAGE = "QRCodeResultActiviy_PAGE";

	public static void startBindDeviceUI(Context context, String qrcode, String face) {
		Intent intent = new Intent(context, QRCodeResultActiviy.class);
		intent.putExtra("DATA", qrcode);
		intent.putExtra("FaceToFaceBind://", face);
		intent.putExtra(PAGE, 0);
		context.startActivity(intent);
	}

	public static void startScanErrorUI(Context context, String qrcode) {
		Intent intent = new Intent(context, QRCodeResultActiviy.class);
		intent.putExtra("DATA", qrcode);
		intent.putExtra(PAGE, 1);
		context.startActivity(intent);
	}

	@Override
	protected void initFragments(Bundle savedInstanceState) {
		super.initFragments(savedInstanceState);
		int type = getIntent().getIntExtra(PAGE, 0);
		if (type == 0) {
			String qrcode = getIntent().getStringExtra("DATA");
			String ff = getIntent().getStringExtra("FaceToFaceBind://");
			// An empty face-to-face extra becomes null, so BindDeviceUI treats it as absent and
			// shows the ordinary bind screen.
			loadRootFragment(BindDeviceUI.newInstance(qrcode, TextUtils.isEmpty(ff) ? null : ff));
		} else {
			loadRootFragment(QRScanTipUI.newInstance(getIntent().getStringExtra("DATA")));
		}
	}

}
