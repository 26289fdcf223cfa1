/*
 * Remote-control screen that drives a device over the shared NewSocketManager websocket
 * connection. initData sends a userLogin request on the existing connection. The reply arrives as
 * a RemoteLoginEvent; on success it sets isLogin and seeds the volume bar. Until then, every click
 * other than txt_back opens the reconnect dialog. After login, each button serializes a setKey
 * request carrying a key code, passes it through send(), which re-checks connection and login, and
 * vibrates briefly. The stored "isDay" preference picks one of two full sets of colours and
 * drawables, and finish sends userLogout before the screen closes.
 */
package com.cm.sjy.ui.device.control;

import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import codebutler.android_websockets.WebSocketClient;

import com.blankj.utilcode.util.SPUtils;
import com.cm.sjy.base.BaseSupportActivity;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.dao.NewSocketManager;
import com.cm.sjy.dao.UpdateData;
import com.cm.sjy.dialog.ConfirmDialog;
import com.cm.sjy.event.remote.RemoteLoginEvent;
import com.cm.sjy.http.ExceptionCom;
import com.cm.sjy.protocol.wxj.BaseRemoterRequest;
import com.cm.sjy.protocol.wxj.RemoterCtrKeyRequest;
import com.cm.sjy.protocol.wxj.RemoterCtrKeyRequest2;
import com.cm.sjy.protocol.wxj.RemoterCtrMonitorResponse;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.widget.MenuViewItem;
import com.cm.weixiangji.R;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WXJRemoterActivity extends BaseSupportActivity {
	@ViewInject(R.id.view_divider)
	private View view_divider;

	@ViewInject(R.id.layout_root)
	private ScrollView layout_root;

	@ViewInject(R.id.v_divider)
	private View v_divider;
	@ViewInject(R.id.tv_device)
	private TextView tv_device;



	private WebSocketClient client;
	/**
	 * Created in initView and used by every request and by the event parser, so initView must run
	 * before initData's initWebClient serializes the login request.
	 */
	private Gson gson;

	//音量
	@ViewInject(R.id.layout_volume)
	private LinearLayout layout_volume;
	@ViewInject(R.id.layout_volume_progress)
	private FrameLayout layout_volume_progress;
	@ViewInject(R.id.iv_volume_decrease)
	private ImageView iv_volume_decrease;
	@ViewInject(R.id.iv_volume_increase)
	private ImageView iv_volume_increase;
	@ViewInject(R.id.pb_volume)
	private ProgressBar pb_volume;
	private int maxVolume = 0;
	/**
	 * Local copy of the device volume, seeded from the userLogin reply and kept within 0..15 by
	 * dealVolume; the volume buttons move it one step per press.
	 */
	private int curVolume = 0;
	private int minVolume = 0;

	//遥控
	@ViewInject(R.id.btn_remoter_back)
	private Button btn_remoter_back;
	@ViewInject(R.id.btn_remoter_home)
	private Button btn_remoter_home;
	@ViewInject(R.id.layout_btn_restart)
	private FrameLayout layout_btn_restart;

	@ViewInject(R.id.img_left)
	private ImageButton img_left;

	@ViewInject(R.id.img_right2)
	private ImageButton img_right2;

	//功能键盘
	@ViewInject(R.id.layout_remoter_center)
	private RelativeLayout layout_remoter_center;
	@ViewInject(R.id.btn_remoter_up)
	private MenuViewItem btn_remoter_up;
	@ViewInject(R.id.btn_remoter_down)
	private MenuViewItem btn_remoter_down;
	@ViewInject(R.id.btn_remoter_left)
	private MenuViewItem btn_remoter_left;
	@ViewInject(R.id.btn_remoter_right)
	private MenuViewItem btn_remoter_right;
	@ViewInject(R.id.btn_remoter_center)
	private MenuViewItem btn_remoter_center;

	//其他按钮
	@ViewInject(R.id.iv_video)
	private ImageView iv_video;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	@ViewInject(R.id.iv_music)
	private ImageView iv_music;
	@ViewInject(R.id.iv_doc)
	private ImageView iv_doc;
	@ViewInject(R.id.iv_menu)
	private ImageView iv_menu;
	@ViewInject(R.id.iv_slide)
	private ImageView iv_slide;

	@ViewInject(R.id.head_layout)
	private RelativeLayout head_layout;
	@ViewInject(R.id.txt_title)
	private TextView txt_title;
	private ConfirmDialog mConfirmDialog;
	private Vibrator vibrator;
	/**
	 * Vibration length in milliseconds given as feedback after each key that is sent.
	 */
	private static final int SHOCK_TIME_MSEC = 50;
	@Override
	protected int getContentView() {
		return R.layout.activity_wxj_remoter;
	}

	@Override
	protected void initView() {
		img_left.setVisibility(View.VISIBLE);
		img_right2.setVisibility(View.VISIBLE);
		img_left.setImageResource(R.drawable.center_on);
		v_divider.setVisibility(View.INVISIBLE);
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(R.string.remote_title);
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

		// Fills the device label by formatting the remote_device string with the owner name of the
		// current device model.
		tv_device.setText(String.format(context.getString(R.string.remote_device),
				WorkApp.getDeviceModel().getDeviceOwnerName()));
		// Applies the stored theme, defaulting to day when the "isDay" preference has never been
		// written.
		changeStyle(SPUtils.getInstance().getBoolean("isDay", true));
		gson = new Gson();

		initVolume();
	}

	@Override
	protected void initData() {
		initWebClient();
	}

	/**
	 * Runs each time the activity becomes visible and reapplies the status bar, header and title
	 * colours for the current "isDay" value, matching the header part of changeStyle.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (SPUtils.getInstance().getBoolean("isDay", true)) {
			StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 1);
			head_layout.setBackgroundColor(getResources().getColor(R.color.white));
			txt_title.setTextColor(getResources().getColor(R.color.headcolor));
		}else{
			StatusBarUtil.setColor(this, getResources().getColor(R.color.remote_bg_night), 1);
			head_layout.setBackgroundColor(getResources().getColor(R.color.remote_bg_night));
			txt_title.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * 通过已有连接发送登录请求
	 *
	 */
	private void initWebClient() {
		// Reuses the connection already held by NewSocketManager rather than opening one, and
		// sends userLogin with the device's access id and device id. A false result opens the
		// reconnect dialog. isLogin stays false until onRemoteLoginEvent sees a successful reply.
		boolean send_result = NewSocketManager.getInstance().send(gson.toJson(new BaseRemoterRequest(WorkApp.getDeviceModel()
					.getAccessId(), "userLogin",WorkApp.getDeviceModel().getDeviceId())));
		if (!send_result) {
			showResetClientDialog();
		}
	}

	/**
	 * Gate for all key sending: set only by a successful userLogin reply and checked by onNewClick
	 * and send.
	 */
	boolean isLogin = false;
	private void showToastSafe(String info) {
		// Hands the toast to x.task().post so the helper can be called from any thread; an empty
		// or null message shows nothing.
		x.task().post(() -> {
			if(!TextUtils.isEmpty(info)) {
				MethodUtils.showToast(context, info);
			}
		});
	}

	@Event(value ={
			R.id.layout_volume_decrease,R.id.btn_remoter_restart,R.id.btn_remoter_home,R.id.btn_remoter_back,
			R.id.btn_remoter_up,R.id.btn_remoter_left,R.id.btn_remoter_center,R.id.btn_remoter_right,
			R.id.btn_remoter_down,R.id.layout_volume_increase,R.id.layout_video,R.id.layout_slide,R.id.layout_doc,
			R.id.layout_photo,R.id.layout_music,R.id.layout_menu,R.id.img_right2,R.id.img_left,
			R.id.txt_back},
			type = View.OnClickListener.class)
	private void onNewClick(View v) {
		try {
			// Before login, txt_back still closes the screen and every other listed view,
			// including img_left, only opens the reconnect dialog.
			if (!isLogin) {
				if (v.getId() == R.id.txt_back) {
					finish();
				} else {
					showResetClientDialog();
				}
				return;
			}

			switch (v.getId()) {
				case R.id.layout_volume_decrease:
					send(gson.toJson(new RemoterCtrKeyRequest(25, "setKey")));
					// The pre-decrement changes the field first and dealVolume then clamps it; at
					// 0 a press gives -1, dealVolume resets the field to 0, and the bar stays at 0
					// while the key request is still sent.
					pb_volume.setProgress(dealVolume(--curVolume));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.layout_volume_increase:
					send(gson.toJson(new RemoterCtrKeyRequest(24, "setKey")));
					pb_volume.setProgress(dealVolume(++curVolume));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.btn_remoter_left:
					send(gson.toJson(new RemoterCtrKeyRequest(21, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.btn_remoter_right:
					send(gson.toJson(new RemoterCtrKeyRequest(22, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.btn_remoter_down:
					send(gson.toJson(new RemoterCtrKeyRequest(20, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.btn_remoter_home:
					send(gson.toJson(new RemoterCtrKeyRequest(300, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.btn_remoter_up:
					send(gson.toJson(new RemoterCtrKeyRequest(19, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.btn_remoter_center:
					send(gson.toJson(new RemoterCtrKeyRequest(23, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.btn_remoter_back:
					send(gson.toJson(new RemoterCtrKeyRequest(4, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				// Restart is not sent directly; it first asks for confirmation through
				// showRestartDialog.
				case R.id.btn_remoter_restart:
					showRestartDialog();
					break;
				case R.id.layout_menu:
					send(gson.toJson(new RemoterCtrKeyRequest(82, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.layout_video:
					send(gson.toJson(new RemoterCtrKeyRequest(302, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.layout_slide:
					send(gson.toJson(new RemoterCtrKeyRequest(301, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.layout_doc:
					send(gson.toJson(new RemoterCtrKeyRequest(305, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.layout_photo:
					send(gson.toJson(new RemoterCtrKeyRequest(303, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.layout_music:
					send(gson.toJson(new RemoterCtrKeyRequest(304, "setKey")));
					vibrator.vibrate(SHOCK_TIME_MSEC);
					break;
				case R.id.img_right2:
					// Flips the stored theme flag, saves the negated value and restyles at once,
					// so the next launch and onStart use the new theme.
					boolean isDay = SPUtils.getInstance().getBoolean("isDay", true);
					SPUtils.getInstance().put("isDay",!isDay);
					changeStyle(!isDay);
					break;
				case R.id.img_left:
					finish();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Clamps the field, not just the argument, to the range 0..15 and returns the field. In range,
	 * the caller's ++ or -- has already updated the field, so it is returned as is. For example,
	 * curVolume 15 plus one press gives 16, which is reset to 15.
	 */
	private int dealVolume(int curVolume){
		if(curVolume <= 0){
			this.curVolume = 0;
		}else if(curVolume >= 15){
			this.curVolume = 15;
		}
		return this.curVolume;
	}

	/**
	 * Both branches set the same views, so a themed view added to the layout needs a line in each
	 * branch. Night mode removes the volume and centre-pad backgrounds by passing resource 0.
	 */
	private void changeStyle(boolean isDay){
		if (isDay) {
			view_divider.setVisibility(View.VISIBLE);
			StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 1);
			head_layout.setBackgroundColor(getResources().getColor(R.color.white));
			layout_root.setBackgroundResource(R.color.bg_color);
			txt_title.setTextColor(getResources().getColor(R.color.headcolor));
			img_left.setImageResource(R.drawable.center_on_day);
			img_right2.setImageResource(R.drawable.center_night);
			iv_menu.setImageResource(R.drawable.remoter_menu_selector);
			layout_volume.setBackgroundResource(R.drawable.remoter_volume_bg);
			iv_volume_decrease.setImageResource(R.drawable.remoter_volume_decrease_selector);
			iv_volume_increase.setImageResource(R.drawable.remoter_volume_increase_selector);
			layout_volume_progress.setBackgroundResource(R.color.transparent);
			pb_volume.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_remote));
			iv_slide.setImageResource(R.drawable.remoter_slide_selector);
			layout_remoter_center.setBackgroundResource(R.drawable.remoter_center_bg);
			btn_remoter_center.setBackgroundResource(R.drawable.remoter_btn_center);
			btn_remoter_left.setBackgroundResource(R.drawable.remoter_btn_left);
			btn_remoter_up.setBackgroundResource(R.drawable.remoter_btn_up);
			btn_remoter_right.setBackgroundResource(R.drawable.remoter_btn_right);
			btn_remoter_down.setBackgroundResource(R.drawable.remoter_btn_down);
			btn_remoter_back.setBackgroundResource(R.drawable.remoter_back);
			btn_remoter_home.setBackgroundResource(R.drawable.remoter_home);
			iv_video.setImageResource(R.drawable.remoter_video_selector);
			iv_photo.setImageResource(R.drawable.remoter_photo_selector);
			iv_music.setImageResource(R.drawable.remoter_music_selector);
			iv_doc.setImageResource(R.drawable.remoter_doc_selector);
			tv_device.setTextColor(getResources().getColor(R.color.remote_device));
		}else{
			view_divider.setVisibility(View.INVISIBLE);
			StatusBarUtil.setColor(this, getResources().getColor(R.color.remote_bg_night), 1);
			head_layout.setBackgroundColor(getResources().getColor(R.color.remote_bg_night));
			layout_root.setBackgroundResource(R.color.remote_bg_night);
			txt_title.setTextColor(getResources().getColor(R.color.white));
			img_left.setImageResource(R.drawable.center_on);
			img_right2.setImageResource(R.drawable.center_day);
			iv_menu.setImageResource(R.drawable.remoter_menu_night_selector);
			layout_volume.setBackgroundResource(0);
			iv_volume_decrease.setImageResource(R.drawable.remoter_volume_decrease_night_selector);
			iv_volume_increase.setImageResource(R.drawable.remoter_volume_increase_night_selector);
			layout_volume_progress.setBackgroundResource(R.color.remote_bg_in_night);
			pb_volume.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_remote_night));
			iv_slide.setImageResource(R.drawable.remoter_slide_night_selector);
			layout_remoter_center.setBackgroundResource(0);
			btn_remoter_center.setBackgroundResource(R.drawable.remoter_btn_center_night);
			btn_remoter_left.setBackgroundResource(R.drawable.remoter_btn_left_night);
			btn_remoter_up.setBackgroundResource(R.drawable.remoter_btn_up_night);
			btn_remoter_right.setBackgroundResource(R.drawable.remoter_btn_right_night);
			btn_remoter_down.setBackgroundResource(R.drawable.remoter_btn_down_night);
			btn_remoter_back.setBackgroundResource(R.drawable.remoter_back_night);
			btn_remoter_home.setBackgroundResource(R.drawable.remoter_home_night);
			iv_video.setImageResource(R.drawable.remoter_video_night_selector);
			iv_photo.setImageResource(R.drawable.remoter_photo_night_selector);
			iv_music.setImageResource(R.drawable.remoter_music_night_selector);
			iv_doc.setImageResource(R.drawable.remoter_doc_night_selector);
			tv_device.setTextColor(getResources().getColor(R.color.remote_device_night));
		}
	}

	/**
	 * 重启
	 */
	private void showRestartDialog() {
		// The confirm callback sends the restart request and then closes the screen; cancel does
		// nothing and leaves the remote open.
		try {
			ConfirmDialog warnDialog = new ConfirmDialog(context, "警告",
					getResources().getString(R.string._reset_device_twarn_tip), new UpdateData() {
				@Override
				public void update() {
					try {
						// Unlike the click keys, the restart request wraps a RemoterCtrKeyRequest2
						// in the data field of a BaseRemoterRequest carrying cmd "setKey" plus the
						// access id and device id.
						RemoterCtrKeyRequest2 data = new RemoterCtrKeyRequest2(1);
						BaseRemoterRequest<RemoterCtrKeyRequest2> request = new BaseRemoterRequest<>(WorkApp.getDeviceModel()
								.getAccessId(), "setKey",WorkApp.getDeviceModel().getDeviceId());
						request.data = data;
						// Goes straight to NewSocketManager, skipping send()'s connection and
						// login checks and its failure toast. The finish posted 300 ms later also
						// sends userLogout.
						NewSocketManager.getInstance().send(gson.toJson(request));
						//关闭当前页面
						x.task().postDelayed(WXJRemoterActivity.this::finish,300);
					} catch (Exception e) {
						LogUtils.e(e.toString());
					}
				}

				@Override
				public void cancel() {

				}
			});
			warnDialog.show();
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	private void send(String msg) {
		try {
			// Drops the message and shows the reconnect dialog when the socket is down or the
			// login reply has not yet succeeded; a send exception is logged and reported with a
			// failure toast.
			if (!NewSocketManager.getInstance().isConnect() || !isLogin){
				showResetClientDialog();
				LogUtils.i(TAG, "null == client || !client.isConnected()");
				return;
			}

			NewSocketManager.getInstance().send(msg);
		}catch (Exception e){
			LogUtils.e(e.toString());
			MethodUtils.showToast(context, getString(R.string._socket_send_message_failure));
		}
	}


	private void showResetClientDialog() {
		try {
			// The dialog is built once and then reused, so its message is fixed at first creation.
			// It is remoter_disconnect, or re_loigin when the socket is connected but login has
			// not succeeded.
			if (null == mConfirmDialog) {
				String msg = getString(R.string.remoter_disconnect);

				if (NewSocketManager.getInstance().isConnect() && !isLogin){
					msg = getString(R.string.re_loigin);
				}

				mConfirmDialog = new ConfirmDialog(context, "", msg,
						getString(R.string.remoter_connect_again), getString(R.string.remoter_close), new UpdateData() {
					@Override
					public void update() {
						// Confirming asks the manager to reset the websocket. isLogin is not
						// changed here, so keys stay blocked until another successful userLogin
						// reply arrives. Declining closes the screen.
						NewSocketManager.getInstance().resetWebSocket(true);
					}

					@Override
					public void cancel() {
						finish();
					}
				});
			}

			// Skips showing when the activity is already finishing.
			if (!isFinishing()){
				mConfirmDialog.show();
			}
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * 初始化 音量
	 */
	private void initVolume() {
		try {
			// Clamps curVolume through dealVolume and sets the bar on the UI thread. A reported
			// volume of 20 is stored and shown as 15, and -3 becomes 0.
			runOnUiThread(() -> pb_volume.setProgress(dealVolume(curVolume)));
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
	}
	private boolean isFinish = false;
	@Override
	public void finish() {
		try {
			// Set before logout is sent so that login events arriving while the screen closes are
			// ignored by onRemoteLoginEvent. A failing send is logged, and super.finish still
			// runs.
			isFinish = true;
			NewSocketManager.getInstance().send(gson.toJson(new BaseRemoterRequest(WorkApp.getDeviceModel().getAccessId(), "userLogout",
					WorkApp.getDeviceModel().getDeviceId())));
		}catch (Exception e){
			LogUtils.e(e.toString());
		}

        super.finish();
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteLoginEvent(RemoteLoginEvent event) {
		try {
			// Delivered on the main thread. Null or empty payloads and events arriving after
			// finish has started are ignored.
			if (event.data != null && !TextUtils.isEmpty(event.data) && !isFinish) {
				RemoterCtrMonitorResponse data = gson.fromJson(event.data, RemoterCtrMonitorResponse.class);
				if (data != null) {
					// Login succeeds only when the payload has data, cmdName is "userLogin" and
					// code equals ExceptionCom.EXCEPTION_SUCCESS. The volume fields are stored,
					// the bar is refreshed and keys are enabled.
					if(data.getData() != null && "userLogin".equals(data.getCmdName())  && data.getCode() == ExceptionCom.EXCEPTION_SUCCESS){
						//成功
						maxVolume = data.getData().getMaxVolume();
						minVolume = data.getData().getMinVolume();
						curVolume = data.getData().getCurVolume();
						initVolume();
						isLogin = true;
					}else if(data.getCode() == 2001){
						//校验失败
						ConfirmDialog confirmDialog = new ConfirmDialog(context, null,
								getString(R.string.remoter_login_fail), new UpdateData() {
							@Override
							public void update() {
								finish();
							}

							@Override
							public void cancel() {

							}
						},false);
						// For code 2001, a login-failure dialog is shown whose confirm closes the
						// screen; isLogin stays false.
						confirmDialog.show();
					}else{
						// Any other parsed reply, including replies whose cmdName is not
						// userLogin, shows its info text as a toast when that text is not empty.
						showToastSafe(data.getInfo());
					}
				}else {
					if (data != null) {
						showToastSafe(data.getInfo());
					}
				}
			}
		}catch (Exception e){
			LogUtils.e(e.toString());
		}
    }
}
