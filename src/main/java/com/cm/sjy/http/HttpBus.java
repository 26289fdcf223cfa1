package com.cm.sjy.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.source.remote.upload.BaseUploadTask;
import com.cm.sjy.log.core.Contants;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.p2p.P2PHttpTask;
import com.cm.sjy.p2p.httpserver.NettyP2PService;
import com.cm.sjy.protocol.request.UploadTaskReq;
import com.cm.sjy.protocol.wxj.WXJBaseReqProtocol;
import com.cm.sjy.ui.exlink.base.ExternalLinkDeviceCmdAgent;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.ui.newuser.localaccount.LocalLoginHelper;
import com.cm.sjy.utils.CMFileUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.utils.gson.JsonHelpUtil;
import com.cm.weixiangji.R;
import com.google.gson.JsonObject;

import io.mitaren.model.SecretReq;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

/**
 * 网络请求总线: every request of the app to its cloud server and to its device goes through here.
 * <p>
 * A request is the JSON of a {@link WXJBaseReqProtocol} posted with the session cookies
 * ({@link NetParams}); the reply is {code, info, data}: code 1 is success. Requests to the device
 * ("directTransfer") go straight to the device on the LAN or through UPnP when the device is near,
 * through the P2P channel when that is connected, and otherwise through the cloud, which relays
 * them to the device. All addresses come from {@link WXJDeviceHttpConfigs}.
 */
public class HttpBus {

	private static final String TAG = "HttpBus";
	/** 默认超时 */
	private static final int DEFAULT_TIMEOUT = 30 * 1000;
	/** 文件传输超时 */
	private static final int FILE_TIMEOUT = 60 * 1000;

	private static volatile HttpBus instance;

	private HttpBus() {
	}

	public static HttpBus getInstance() {
		if (instance == null) {
			synchronized (HttpBus.class) {
				if (instance == null) {
					instance = new HttpBus();
				}
			}
		}
		return instance;
	}

	// ------------------------------------------------------------------ addresses

	/**
	 * 替换地址的主机和端口: scheme and path stay; the configured device address (when set) takes the
	 * place of host and port.
	 */
	public static String replaceWXJUrlHost(String url, String host, String port) {
		String deviceUrl = WXJDeviceHttpConfigs.deviceUrl();
		Uri uri = Uri.parse(url);
		String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
		if (uri.getEncodedQuery() != null) {
			path += "?" + uri.getEncodedQuery();
		}
		if (deviceUrl != null) {
			return deviceUrl + path;
		}
		String authority = StringUtils.isEmptyOrNull(port) ? host : host + ":" + port;
		return uri.getScheme() + "://" + authority + path;
	}

	/**
	 * 设备直连地址 of the current device: its LAN (or UPnP) address with the https scheme when the
	 * device uses it.
	 */
	private String deviceDirectTransferUrl() {
		DeviceModel deviceModel = WorkApp.getDeviceModel();
		boolean isLan = !deviceModel.isUsedUpnpToConnectDevice();
		String url = replaceWXJUrlHost(WXJDeviceHttpConfigs.URL.BASE_DIRECT_TRANSFER_URL,
				deviceModel.getCheckConnectIp(isLan), deviceModel.getCheckConnectPort(isLan, false));
		if (WXJDeviceHttpConfigs.deviceUrl() == null && deviceModel.isUsedHttps()) {
			url = url.replaceFirst("http://", "https://");
		}
		return url;
	}

	/**
	 * 设备接口(文件上传等) on the upload port of the current device.
	 */
	private String deviceUploadUrl(String url) {
		DeviceModel deviceModel = WorkApp.getDeviceModel();
		boolean isLan = !deviceModel.isUsedUpnpToConnectDevice();
		String realUrl = replaceWXJUrlHost(url, deviceModel.getCheckConnectIp(isLan), deviceModel.getCheckConnectPort(isLan, true));
		if (WXJDeviceHttpConfigs.deviceUrl() == null && deviceModel.checkProtocolIsHttps(true)) {
			realUrl = realUrl.replaceFirst("http://", "https://");
		}
		return realUrl;
	}

	/**
	 * 是否是设备接口: a direct transfer (to the device or relayed by the cloud) or an address of the
	 * current device.
	 */
	public boolean deviceImp(String url) {
		if (StringUtils.isEmptyOrNull(url)) {
			return false;
		}
		if (url.contains("device/directTransfer.json")) {
			return true;
		}
		String host = Uri.parse(url).getHost();
		return host != null && HttpsUtil.isDeviceHost(WorkApp.getDeviceModel(), host);
	}

	/**
	 * 是否是请求我们的服务器: same host, and same port where both name one (a device may share the
	 * server's host on another port)
	 */
	public boolean isToSjyNetUrl(String url) {
		if (StringUtils.isEmptyOrNull(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		if (uri.getHost() == null) {
			return false;
		}
		return sameServer(uri, Uri.parse(WXJDeviceHttpConfigs.URL.SERVER)) || sameServer(uri, Uri.parse(Contants.HOST));
	}

	private static boolean sameServer(Uri uri, Uri server) {
		return uri.getHost().equals(server.getHost())
				&& (uri.getPort() == -1 || server.getPort() == -1 || uri.getPort() == server.getPort());
	}

	// ------------------------------------------------------------------ cloud

	/**
	 * 请求服务器
	 */
	public void startHttpWAN(String url, WXJBaseReqProtocol req, WXJHttpBaseInter callback) {
		post(url, toJson(req), DEFAULT_TIMEOUT, false, callback);
	}

	public void startHttp(String url, WXJBaseReqProtocol req, WXJHttpBaseInter callback) {
		post(url, toJson(req), DEFAULT_TIMEOUT, false, callback);
	}

	public void startHttp(String url, String json, WXJHttpBaseInter callback) {
		post(url, json, DEFAULT_TIMEOUT, false, callback);
	}

	/**
	 * 不区分登录状态的服务器请求
	 */
	public void startHttpNormalReq(String url, WXJBaseReqProtocol req, WXJHttpBaseInter callback) {
		post(url, toJson(req), DEFAULT_TIMEOUT, false, callback);
	}

	public void startHttpNormalReq(String url, JSONObject json, HttpBaseInter callback) {
		post(url, json == null ? "{}" : json.toString(), DEFAULT_TIMEOUT, false, callback);
	}

	/**
	 * 版本信息: the body is the given JSON as it is.
	 */
	public void startGetVersionInfo(String url, JSONObject json, HttpBaseInter callback) {
		post(url, json == null ? "{}" : json.toString(), DEFAULT_TIMEOUT, false, callback);
	}

	/**
	 * GET 请求: the entries of a map payload become query parameters.
	 */
	public void startHttpByGet(String url, WXJBaseReqProtocol req, HttpBaseInter callback) {
		if (!checkCanRequest(url, callback)) {
			return;
		}
		NetParams params = new NetParams(url);
		params.setConnectTimeout(DEFAULT_TIMEOUT);
		params.setReadTimeout(DEFAULT_TIMEOUT);
		addQuery(params, req);
		x.http().get(params, new ResponseCallback(params, "", callback, false));
	}

	public void startHttpByGetWan(String url, WXJBaseReqProtocol req, WXJHttpBaseInter callback) {
		startHttpByGet(url, req, callback);
	}

	/**
	 * 同步请求服务器 (not on the main thread)
	 */
	public HttpSyncModel startHttpBySync(String url, WXJBaseReqProtocol req) {
		return postSync(url, toJson(req), DEFAULT_TIMEOUT, false);
	}

	public HttpSyncModel startHttpBySyncWan(String url, WXJBaseReqProtocol req) {
		return postSync(url, toJson(req), DEFAULT_TIMEOUT, false);
	}

	// ------------------------------------------------------------------ device

	/**
	 * 请求设备
	 */
	public void startHttpDirectTransfer(WXJBaseReqProtocol req, WXJHttpBaseInter callback) {
		startHttpDirectTransfer(req, DEFAULT_TIMEOUT, callback);
	}

	/**
	 * 请求设备 with a timeout in milliseconds: near → the device's own address, P2P → the peer
	 * channel, otherwise relayed by the cloud.
	 */
	public void startHttpDirectTransfer(WXJBaseReqProtocol req, int timeout, WXJHttpBaseInter callback) {
		InfoTransLogic logic = InfoTransLogic.getInstance();
		if (req.isExternalLink() || logic.isP2P()) {
			postP2P(req, timeout, callback);
		} else if (logic.isNear() || LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {
			post(deviceDirectTransferUrl(), toJson(req), timeout, true, callback);
		} else {
			post(WXJDeviceHttpConfigs.URL.WAN_DIRECT_TRANSFER_URL, toJson(req), timeout, false, callback);
		}
	}

	/**
	 * 同步请求设备 (not on the main thread); the optional value is the timeout in milliseconds.
	 */
	public HttpSyncModel startHttpDirectTransferBySync(WXJBaseReqProtocol req, int... timeOut) {
		int timeout = timeOut.length > 0 ? timeOut[0] : DEFAULT_TIMEOUT;
		InfoTransLogic logic = InfoTransLogic.getInstance();
		if (req.isExternalLink() || logic.isP2P()) {
			return postP2PSync(req, timeout);
		} else if (logic.isNear() || LocalLoginHelper.getInstance().isLocalLoginNoWebLogin()) {
			return postSync(deviceDirectTransferUrl(), toJson(req), timeout, true);
		}
		return postSync(WXJDeviceHttpConfigs.URL.WAN_DIRECT_TRANSFER_URL, toJson(req), timeout, false);
	}

	/**
	 * 经服务器转发到设备
	 */
	public void startWanHttpDirectTransfer(WXJBaseReqProtocol req, WXJHttpBaseInter callback) {
		post(WXJDeviceHttpConfigs.URL.WAN_DIRECT_TRANSFER_URL, toJson(req), DEFAULT_TIMEOUT, false, callback);
	}

	/**
	 * 登录设备(本地账号)
	 */
	public void loginDev(WXJBaseReqProtocol req, int timeout, WXJHttpBaseInter callback) {
		startHttpDirectTransfer(req, timeout, callback);
	}

	/**
	 * 检测设备是否可以连通: a single try within the timeout; isUpnp checks the UPnP address, whose
	 * scheme follows the device's protocol.
	 */
	public void startToHttpCheckConnect(String url, String json, boolean isUpnp, int timeOut, WXJHttpBaseInter callback) {
		DeviceModel deviceModel = WorkApp.getDeviceModel();
		boolean https = isUpnp ? deviceModel.checkProtocolIsHttps(true) : deviceModel.isUsedHttps();
		if (WXJDeviceHttpConfigs.deviceUrl() == null && https) {
			url = url.replaceFirst("http://", "https://");
		}
		NetParams params = jsonParams(url, json, timeOut, true);
		params.setMaxRetryCount(0);
		x.http().post(params, new ResponseCallback(params, json, callback, true));
	}

	/**
	 * 直接请求设备地址 (a device found on the spot), a single try within the timeout.
	 */
	public void executeHttpRequest(String url, JSONObject json, int timeout, WXJHttpBaseInter callback, boolean isHttps) {
		String body = json == null ? "{}" : json.toString();
		NetParams params = jsonParams(url, body, timeout, isHttps);
		params.setMaxRetryCount(0);
		x.http().post(params, new ResponseCallback(params, body, callback, true));
	}

	// ------------------------------------------------------------------ files

	/**
	 * 整个文件上传到设备: a multipart form of the map (files as file parts).
	 */
	public Callback.Cancelable uploadFile(String url, HashMap<String, Object> map, UpfileProgressCallback callback) {
		NetParams params = new NetParams(deviceUploadUrl(url));
		HttpsUtil.getInstance().initSslSocketFactory(params, true);
		params.addDevCookie();
		params.setMultipart(true);
		params.setConnectTimeout(FILE_TIMEOUT);
		params.setReadTimeout(FILE_TIMEOUT);
		params.setMaxRetryCount(0);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof File) {
				params.addBodyParameter(entry.getKey(), (File) value);
			} else {
				params.addBodyParameter(entry.getKey(), String.valueOf(value));
			}
		}
		return x.http().post(params, callback);
	}

	/**
	 * 分块上传到设备: the bytes start..end of the task's file with the task and range fields.
	 */
	public Callback.Cancelable uploadFileV2(BaseUploadTask task, UploadTaskReq req, File file, UpfileProgressCallback callback) {
		NetParams params = new NetParams(deviceUploadUrl(WXJDeviceHttpConfigs.URL.uploadFileV2));
		HttpsUtil.getInstance().initSslSocketFactory(params, true);
		params.addDevCookie();
		params.setMultipart(true);
		params.setConnectTimeout(FILE_TIMEOUT);
		params.setReadTimeout(FILE_TIMEOUT);
		params.setMaxRetryCount(0);
		params.addBodyParameter("taskId", req.taskId);
		params.addBodyParameter("start", String.valueOf(req.start));
		params.addBodyParameter("end", String.valueOf(req.end));
		params.addBodyParameter("fileStart", String.valueOf(req.fileStart));
		params.addBodyParameter("chunks_start", String.valueOf(req.chunks_start));
		params.addBodyParameter("chunks_end", String.valueOf(req.chunks_end));
		params.addBodyParameter("fileName", req.fileName);
		params.addBodyParameter("fileMd5", req.fileMd5);
		try {
			byte[] chunk = readChunk(req.in != null ? req.in : null, file, req.start, req.end);
			params.addBodyParameter("file", new ByteArrayInputStream(chunk), "application/octet-stream", file.getName());
		} catch (IOException e) {
			LogUtils.e(TAG, "uploadFileV2 read " + file + ": " + e);
			callback.onError(e, false);
			callback.onFinished();
			return null;
		}
		LogUtils.d(TAG, "uploadFileV2 " + task + " " + req.start + "-" + req.end);
		return x.http().post(params, callback);
	}

	/**
	 * The bytes from start (inclusive) to end (exclusive) of the stream, or of the file when there
	 * is no stream; the stream is read from its beginning.
	 */
	private static byte[] readChunk(InputStream in, File file, long start, long end) throws IOException {
		InputStream stream = in != null ? in : new java.io.FileInputStream(file);
		try {
			long skipped = 0;
			while (skipped < start) {
				long n = stream.skip(start - skipped);
				if (n <= 0) {
					break;
				}
				skipped += n;
			}
			int length = (int) Math.max(0, end - start);
			byte[] buffer = new byte[length];
			int read = 0;
			while (read < length) {
				int n = stream.read(buffer, read, length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			if (read < length) {
				byte[] part = new byte[read];
				System.arraycopy(buffer, 0, part, 0, read);
				return part;
			}
			return buffer;
		} finally {
			if (in == null) {
				stream.close();
			}
		}
	}

	public Callback.Cancelable downLoadFile(RequestParams params, String savePath, Callback.ProgressCallback<File> callback) {
		return downLoadFile(params, savePath, callback, null);
	}

	/**
	 * 下载文件到 savePath, resuming a partial file.
	 */
	public Callback.Cancelable downLoadFile(RequestParams params, String savePath, Callback.ProgressCallback<File> callback, Executor executor) {
		prepareDownload(params, savePath, true);
		if (executor != null) {
			params.setExecutor(executor);
		}
		return x.http().get(params, callback);
	}

	/**
	 * 预览文件下载 into the preview cache under the given name; a file already cached is handed over
	 * at once (and null is returned).
	 */
	public Callback.Cancelable downLoadPreviewFile(BaseFileItem fileItem, String name, Callback.ProgressCallback<File> callback, boolean autoResume) {
		String url = NettyP2PService.checkVideoAndMusicUrlInBaseFileItem(fileItem);
		if (url != null && !url.toLowerCase().startsWith("http")) {
			File file = new File(url);
			if (file.exists()) {
				callback.onSuccess(file);
				callback.onFinished();
				return null;
			}
		}
		url = NettyP2PService.loadRealRequestUrl(url);
		File dir = new File(CMFileUtils.SDPATH_CACHE_PREVIEW);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		NetParams params = new NetParams(url);
		prepareDownload(params, new File(dir, name).getAbsolutePath(), autoResume);
		return x.http().get(params, callback);
	}

	private void prepareDownload(RequestParams params, String savePath, boolean autoResume) {
		params.setUri(HttpsUtil.getInstance().checkRequestUrl(params.getUri(), true));
		HttpsUtil.getInstance().initSslSocketFactory(params, true);
		if (params instanceof NetParams && (deviceImp(params.getUri()) || LocalLoginHelper.getInstance().isLocalLoginNoWebLogin())) {
			((NetParams) params).addDevCookie();
		}
		params.setSaveFilePath(savePath);
		params.setAutoResume(autoResume);
		params.setAutoRename(false);
		params.setConnectTimeout(FILE_TIMEOUT);
		params.setReadTimeout(FILE_TIMEOUT);
		params.setCancelFast(true);
	}

	// ------------------------------------------------------------------ core

	private static String toJson(WXJBaseReqProtocol req) {
		return JsonHelpUtil.formatGson().create().toJson(req);
	}

	private static void addQuery(RequestParams params, WXJBaseReqProtocol req) {
		if (req != null && req.getData() instanceof Map) {
			for (Object entry : ((Map) req.getData()).entrySet()) {
				Map.Entry e = (Map.Entry) entry;
				params.addQueryStringParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
	}

	private NetParams jsonParams(String url, String json, int timeout, boolean toDevice) {
		NetParams params = new NetParams(url);
		if (toDevice) {
			HttpsUtil.getInstance().initSslSocketFactory(params, true);
			params.addDevCookie();
		}
		params.setAsJsonContent(true);
		params.setBodyContent(json);
		params.setConnectTimeout(timeout);
		params.setReadTimeout(timeout);
		return params;
	}

	/**
	 * A request that the current login may not make (a cloud request in a LAN-only login) gets
	 * onFailure with the tip and never goes out.
	 */
	private boolean checkCanRequest(String url, HttpBaseInter callback) {
		if (LocalLoginHelper.getInstance().checkNetQequestCanDo(url)) {
			return true;
		}
		LogUtils.i(TAG, "本地登录不能请求:" + url);
		if (callback != null) {
			callback.onFailure(new StateException(), MethodUtils.getString(R.string.local_login_to_request_net_tips));
			if (callback instanceof WXJHttpBaseInter) {
				((WXJHttpBaseInter) callback).onFinish();
			}
		}
		return false;
	}

	private void post(String url, String json, int timeout, boolean toDevice, HttpBaseInter callback) {
		if (!checkCanRequest(url, callback)) {
			return;
		}
		NetParams params = jsonParams(url, json, timeout, toDevice);
		LogUtils.d(TAG, "post " + url);
		x.http().post(params, new ResponseCallback(params, json, callback, toDevice));
	}

	private HttpSyncModel postSync(String url, String json, int timeout, boolean toDevice) {
		if (!LocalLoginHelper.getInstance().checkNetQequestCanDo(url)) {
			return new HttpSyncModel(-1, MethodUtils.getString(R.string.local_login_to_request_net_tips), null);
		}
		NetParams params = jsonParams(url, json, timeout, toDevice);
		try {
			String result = x.http().postSync(params, String.class);
			saveLoginCookies(params);
			return parse(result);
		} catch (Throwable e) {
			LogUtils.e(TAG, url + " " + e);
			if (deviceImp(url)) {
				DeviceManager.getInstance().checkCurrentDevice(url, json);
			}
			return new HttpSyncModel(-1, errorText(e), null);
		}
	}

	/**
	 * The reply text as a model; text that is not a reply gives code -1.
	 */
	private static HttpSyncModel parse(String result) {
		HttpSyncModel model = new HttpSyncModel();
		try {
			JSONObject obj = new JSONObject(result);
			model.code = obj.optInt("code", -1);
			model.info = obj.optString("info");
			model.data = dataString(obj.opt("data"));
		} catch (Throwable e) {
			model.code = -1;
			model.info = MethodUtils.getString(R.string.server_exception);
		}
		return model;
	}

	private static String dataString(Object data) {
		if (data == null || data == JSONObject.NULL) {
			return "";
		}
		return data.toString();
	}

	private static String errorText(Throwable ex) {
		if (ex instanceof HttpException || ex instanceof SocketTimeoutException) {
			return MethodUtils.getString(R.string.timeout);
		}
		return MethodUtils.getString(R.string._exception_unknown);
	}

	/**
	 * Hands a reply to the callback: onHttpBaseInfo with the request, then onHttpBaseSuccess for
	 * code 1 or onHttpBaseFinished; text that is not a reply goes to onFailure.
	 */
	private static void deliver(HttpSyncModel model, String result, RequestParams params, HttpBaseInter callback) {
		if (callback == null) {
			return;
		}
		if (result == null) {
			callback.onFailure(new StateException(1005), MethodUtils.getString(R.string.timeout));
			return;
		}
		if (model.code == -1 && !result.contains("\"code\"")) {
			callback.onFailure(new StateException(1002), model.info);
			return;
		}
		callback.onHttpBaseInfo(model.code, model.info, params);
		if (model.code == ExceptionCom.EXCEPTION_SUCCESS) {
			try {
				callback.onHttpBaseSuccess(model.code, model.info, model.data);
			} catch (JSONException e) {
				LogUtils.e(TAG, e.toString());
				callback.onFailure(new StateException(1002, e), MethodUtils.getString(R.string.server_exception));
			}
		} else {
			callback.onHttpBaseFinished(model.code, model.info, model.data);
		}
	}

	/**
	 * After a login-type request (or the first image-code token) the session cookies the server
	 * set are kept in "cookie_share" for the following requests.
	 */
	private static void saveLoginCookies(RequestParams params) {
		if (!params.isUseCookie() || !getInstance().isToSjyNetUrl(params.getUri())) {
			return;
		}
		try {
			List<HttpCookie> cookies = DbCookieStore.INSTANCE.get(new URI(params.getUri()));
			if (cookies == null || cookies.isEmpty()) {
				return;
			}
			SharedPreferences.Editor editor = WorkApp.getContext().getSharedPreferences("cookie_share", Context.MODE_PRIVATE).edit();
			editor.clear();
			int i = 0;
			for (HttpCookie cookie : cookies) {
				i++;
				editor.putString("cookie_key" + i, cookie.getName() + "=" + cookie.getValue());
			}
			editor.putInt("cookie_size", i);
			editor.apply();
		} catch (Throwable e) {
			LogUtils.e(TAG, "saveLoginCookies " + e);
		}
	}

	private class ResponseCallback implements Callback.CommonCallback<String> {
		private final RequestParams params;
		private final String body;
		private final HttpBaseInter callback;
		private final boolean toDevice;
		private final String url;

		ResponseCallback(RequestParams params, String body, HttpBaseInter callback, boolean toDevice) {
			this.params = params;
			this.body = body;
			this.callback = callback;
			this.toDevice = toDevice;
			this.url = params.getUri();
		}

		@Override
		public void onSuccess(String result) {
			saveLoginCookies(params);
			deliver(parse(result), result, params, callback);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			LogUtils.e(TAG, url + " onError:" + ex);
			if (toDevice || deviceImp(url)) {
				DeviceManager.getInstance().checkCurrentDevice(url, body);
			}
			if (callback != null) {
				if (ex instanceof HttpException) {
					callback.onFailure(new StateException(((HttpException) ex).getCode(), ex), errorText(ex));
				} else {
					callback.onFailure(new StateException(ex), errorText(ex));
				}
			}
		}

		@Override
		public void onCancelled(CancelledException cex) {
			if (callback != null) {
				callback.onFailure(new StateException(cex), MethodUtils.getString(R.string._exception_unknown));
			}
		}

		@Override
		public void onFinished() {
			if (callback instanceof WXJHttpBaseInter) {
				((WXJHttpBaseInter) callback).onFinish();
			}
		}
	}

	// ------------------------------------------------------------------ p2p

	/**
	 * The request as the P2P envelope's content; P2PHttpTask encodes and signs it (once).
	 */
	private static SecretReq toSecretReq(WXJBaseReqProtocol req) {
		return SecretReq.toSecretReq(toJson(req));
	}

	private static String commId(WXJBaseReqProtocol req) {
		try {
			return ExternalLinkDeviceCmdAgent.instance().getCommIdByExternalLink(new JSONObject(toJson(req)));
		} catch (JSONException e) {
			return WorkApp.getCommId();
		}
	}

	private static HttpSyncModel fromPeer(JsonObject json) {
		HttpSyncModel model = new HttpSyncModel();
		if (json == null) {
			model.info = MethodUtils.getString(R.string.timeout);
			return model;
		}
		model.code = json.has("code") ? json.get("code").getAsInt() : -1;
		model.info = json.has("info") && !json.get("info").isJsonNull() ? json.get("info").getAsString() : "";
		model.data = json.has("data") && !json.get("data").isJsonNull()
				? (json.get("data").isJsonPrimitive() ? json.get("data").getAsString() : json.get("data").toString()) : "";
		return model;
	}

	/**
	 * 通过P2P通道请求设备; the reply is handed over on the main thread.
	 */
	private void postP2P(WXJBaseReqProtocol req, int timeout, WXJHttpBaseInter callback) {
		final SecretReq secretReq = toSecretReq(req);
		final String commId = commId(req);
		P2PHttpTask.newRequest(() -> new P2PHttpTask(commId, secretReq, timeout, json -> x.task().post(() -> {
			HttpSyncModel model = fromPeer(json);
			if (callback != null) {
				if (model.code == -1 || json == null) {
					callback.onFailure(new StateException(model.code), model.info);
				} else {
					deliver(model, json.toString(), null, callback);
				}
				callback.onFinish();
			}
		})).connect());
	}

	private HttpSyncModel postP2PSync(WXJBaseReqProtocol req, int timeout) {
		final HttpSyncModel[] result = new HttpSyncModel[1];
		final CountDownLatch latch = new CountDownLatch(1);
		final SecretReq secretReq = toSecretReq(req);
		final String commId = commId(req);
		P2PHttpTask.newRequest(() -> new P2PHttpTask(commId, secretReq, timeout, json -> {
			result[0] = fromPeer(json);
			latch.countDown();
		}).connect());
		try {
			latch.await(timeout + 5000L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result[0] != null ? result[0] : new HttpSyncModel(-1, MethodUtils.getString(R.string.timeout), null);
	}
}
