/*
 * Full-screen progress dialog for a face-to-face bind, holding loading, success and error panels
 * from a single layout. The caller shows it, then calls showSuccessView or showErrorView to swap
 * the panels. Each panel button is debounced, dismisses the dialog and then calls the matching
 * OnCancleListener method. The constructor casts its context to Activity, so it must be given one.
 */
package com.cm.sjy.ui.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

public class FFBindDeviceDialog extends Dialog {
	private Activity context;
	private View loadingView;
	private View successView;
	private View errorView;
	private OnCancleListener listener;
	LottieAnimationView mLottieAnimationView;

	public FFBindDeviceDialog(Context context, OnCancleListener listener) {
		super(context, R.style.Dialog_bocop);
		this.context = (Activity) context;
		this.listener = listener;
		init();
	}

	private void init() {
		View view = View.inflate(getContext(), R.layout.dialog_ffbinddevice_loding_layout, null);
		loadingView = view.findViewById(R.id.layout_load);
		successView = view.findViewById(R.id.layout_success);
		errorView = view.findViewById(R.id.layout_error);
		setContentView(view);
		mLottieAnimationView = findViewById(R.id.lottie_start);
		getWindow().setWindowAnimations(R.anim.alpha_in);
		setTranslucentStatus();
		// The back key cannot close the dialog, so the user leaves through its buttons.
		setCancelable(false);
		view.findViewById(R.id.dialog_cancle).setOnClickListener(v -> {
			if (ViewClickUtil.isFastDoubleClick(v.getId()))
				return;
			// Dismissal comes before the callback because the listener's handlers navigate the
			// host back.
			dismiss();
			listener.onCancle();
		});

		view.findViewById(R.id.dialog_success).setOnClickListener(v -> {
			if (ViewClickUtil.isFastDoubleClick(v.getId()))
				return;
			dismiss();
			listener.onSuccess();
		});
		view.findViewById(R.id.dialog_error).setOnClickListener(v -> {
			if (ViewClickUtil.isFastDoubleClick(v.getId()))
				return;
			dismiss();
			listener.onError();
		});
	}

	@Override
	public void show() {
		super.show();
	}

	public void showSuccessView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		successView.setVisibility(View.VISIBLE);
	}

	public void showErrorView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		successView.setVisibility(View.GONE);
	}

	private void setTranslucentStatus() {
		// On Lollipop and later, content is laid out under a transparent status bar; older
		// versions use the translucent-status flag instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			View decorView = window.getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void dismiss() {
		// The animation is always stopped, but super.dismiss is skipped when the owning activity
		// is null or finishing.
		if (mLottieAnimationView != null) {
			mLottieAnimationView.cancelAnimation();
		}
		if (context == null || context.isFinishing()) {
			return;
		}

		super.dismiss();
	}

	public interface OnCancleListener {
		public void onCancle();

		public void onSuccess();

		public void onError();
	}
}
