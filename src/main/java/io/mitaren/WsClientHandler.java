/*
 * Netty inbound handler for one WebSocket client connection. It first completes the handshake from
 * the HTTP upgrade response, reading an optional "Hugo" header whose JSON "Heart" value becomes
 * the connection-lost timeout, and then dispatches frames. Text frames are parsed on a worker pool
 * and routed in turn to peer signalling, incoming requests, responses, or server pushes. Responses
 * complete the SyncFuture or AsyncCall that a sender registered under the same UniqueID, so
 * registration must happen before the request is sent. Close frames, read idleness, errors and
 * handler removal report the Close state to the client unless release() was called first.
 */
package io.mitaren;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.WsPeerManager;
import io.mitaren.net.AsyncCall;
import io.mitaren.net.ResponseBean;
import io.mitaren.util.LogUtils;
import io.mitaren.util.SecretUtils;
import io.mitaren.util.StringUtils;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.CharsetUtil;
import io.rtc.PeerConnectHelper;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WsClientHandler extends SimpleChannelInboundHandler<Object> {

	int sendPingCount;

	WsClient wsClient;
	WebSocketClientHandshaker handshaker;

	/**
	 * Pending synchronous waiters keyed by message UniqueID; concurrent because setCallback
	 * removes entries on pool threads while other threads may add them.
	 */
	private ConcurrentHashMap<Long, SyncFuture> syncFutres = new ConcurrentHashMap<>();
	private ConcurrentHashMap<Long, AsyncCall> asyncCalls = new ConcurrentHashMap<>();

	/**
	 * Set only by release(); stops handlerRemoved from reporting Close after the handler has been
	 * detached on purpose.
	 */
	private boolean isRelease = false;

	WsClientHandler( WsClient wsClient) {
		this.wsClient = wsClient;
		this.handshaker = wsClient.handshaker;
	}

	/**
	 * Updated on every inbound message; only read by the idle log in userEventTriggered.
	 */
	private long checkTime = 0;
	/**
	 * Default timeout in seconds, replaced when the handshake response carries the "Hugo" header.
	 */
	private int heartTime = 90;
	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
		try{
			LogUtils.d("收到channelRead0信息：" + msg);
			Channel ch = ctx.channel();

			checkTime = System.currentTimeMillis();

			// Until the handshake completes, the only expected message is the HTTP upgrade
			// response; any other type fails the cast and the outer catch reports Close.
			if (!handshaker.isHandshakeComplete()) {
				try {
					LogUtils.d("收到登录返回信息：" + msg);
					FullHttpResponse response = (FullHttpResponse) msg;
					LogUtils.d("收到登录返回信息：" + response.headers());
					handshaker.finishHandshake(ch, response);
					wsClient.setState(WsClient.State.Connected,"连接成功");

					// For a header value of {"Heart":30}, heartTime becomes 30 and is passed to
					// the client. If "Heart" is absent, the resulting NullPointerException escapes
					// the inner catch and the outer catch reports Close.
					String strHeart = response.headers().get("Hugo");
					LogUtils.d("信令中心检测离线超时时间字段：" + strHeart);
					if(strHeart != null){
						JsonObject jsonObject= new Gson().fromJson(strHeart,JsonObject.class);
						heartTime = jsonObject.get("Heart").getAsInt();
						wsClient.setConnectionLostTimeout(heartTime);
					}
					LogUtils.d("信令中心检测离线超时时间：" + heartTime);

				} catch (WebSocketHandshakeException e) {
					// finishHandshake rejected the response; its status and body become the Close
					// reason.
					FullHttpResponse response = (FullHttpResponse) msg;
					String errorMsg = String.format("WebSocket Client failed to connect,status:%s,reason:%s", response.status(), response.content().toString(CharsetUtil.UTF_8));
					LogUtils.e(errorMsg);
					wsClient.setState(WsClient.State.Close,errorMsg);
				}
				// Returns so the upgrade response is never treated as a WebSocket frame.
				return;
			}

			if (msg instanceof FullHttpResponse) {
				FullHttpResponse response = (FullHttpResponse) msg;
				// An HTTP response after the handshake is a protocol error; the thrown exception
				// reaches the outer catch, which reports Close with this message.
				throw new IllegalStateException("Unexpected FullHttpResponse (getStatus=" + response.status() + ", content=" + response.content().toString(CharsetUtil.UTF_8) + ')');
			} else {
				WebSocketFrame frame = (WebSocketFrame) msg;
				if (frame instanceof TextWebSocketFrame) {
					TextWebSocketFrame textFrame = (TextWebSocketFrame) frame;
					// dealReceiveMsg only queues work, so this catch covers a failed submission;
					// it logs the error and leaves the connection open.
					try{
						dealReceiveMsg(ctx, textFrame.text());
					}catch(Throwable throwable){
						throwable.printStackTrace();
					}
				} else if (frame instanceof BinaryWebSocketFrame) {
					LogUtils.d("BinaryWebSocketFrame");
				} else if (frame instanceof PongWebSocketFrame) {
					LogUtils.d("WebSocket Client received pong");
				} else if (frame instanceof PingWebSocketFrame) {
					LogUtils.d("WebSocket Client received ping");
					// Answers every ping with a pong.
					ctx.channel().writeAndFlush(new PongWebSocketFrame());
				} else if (frame instanceof CloseWebSocketFrame) {
					LogUtils.d("receive close frame 关闭");
					ch.close();
					wsClient.setState(WsClient.State.Close,"关闭连接");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// wsClient is null after release(), so state can only be reported while attached.
			if(wsClient != null){
				wsClient.setState(WsClient.State.Close,e.getMessage());
			}
		}
	}

	/**
	 * 连接上server后自动调用，不需要登录
	 * @param ctx
	 * @throws Exception
	 */
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);

		LogUtils.d("channelActive");
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		LogUtils.d("channelInactive");
	}


	/**
	 * 超时心跳检测后，收到对应事件
	 * @param ctx
	 * @param evt
	 * @throws Exception
	 */
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		System.out.println("长时间未收到消息了！" + (System.currentTimeMillis()-checkTime));

		// Only READER_IDLE closes the channel and reports Close so the client can reconnect; other
		// idle states are ignored, and non-idle events pass down the pipeline.
		if (evt instanceof IdleStateEvent) {
            IdleState state = ((IdleStateEvent) evt).state();
            if (state == IdleState.READER_IDLE) {
                //表示读空闲状态到了
                System.out.println("关闭这个不活跃通道！");
                ctx.channel().close();
				if(wsClient != null){
					wsClient.setState(WsClient.State.Close,"userEventTriggered，重新连接！");
				}
            }
        } else {
            super.userEventTriggered(ctx, evt);
        }
	}

	@Override
	public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
		super.handlerRemoved(ctx);
		LogUtils.d(" handlerRemoved:" + isRelease+" "+(wsClient != null));
        try{
            // Close errors are swallowed so the state report below still runs.
            ctx.channel().close();
        }catch (Exception ignored){
        }

		if(isRelease)
			return;
		if(wsClient != null){
			wsClient.setState(WsClient.State.Close,"handlerRemoved断开，重新连接！");
		}
	}

	/**
	 * 接受到服务端返回的数据
	 * @param ctx 通道触发上下文
	 * @param text 接收到的字符串
	 */
	private void dealReceiveMsg(final ChannelHandlerContext ctx, final String text) {

		// Parsing and routing run on the blocking pool rather than the event loop thread.
		WsPeerManager.getInstance().blockingThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject receiveData = new JSONObject(text);

					Request.Method method =Request.Method.value(receiveData.optString("Method"));
					// Server errors are handled only when "To" matches this client's login ID; all
					// others are dropped.
					if(method == Request.Method.ERROR) {
						//服务器返回的错误，且返回角色刚好是client
						if(wsClient.loginHeader.getID().equals(receiveData.optString("To"))){
							responseServerErrorData(receiveData);
						}
						return;
					}else if(method == Request.Method.REQ){
						String from = receiveData.optString("From");
						String to = receiveData.optString("To");
						// The ack reuses the received object, swapping From and To, setting Method
						// to ACK, and emptying Content.
						receiveData.put("Method", Request.Method.ACK);
						receiveData.put("From",to);
						receiveData.put("To", from);
						receiveData.put("Content", new JsonObject());
						ctx.channel().writeAndFlush(new TextWebSocketFrame(receiveData.toString()));
					}

					// ACK messages carry nothing further to process.
					if(method == Request.Method.ACK) {
						return;
					}

					String receiveContent = receiveData.optString("Content");
					JSONObject receiveBody = new JSONObject(receiveContent);

					String strReceiveType = receiveBody.optString("ReceiveType");
					// Peer signalling goes to the non-blocking pool; if it cannot be queued, the
					// message is logged and dropped.
					if(Content.ReceiveType.value(strReceiveType)== Content.ReceiveType.Peer){

						try{
							WsPeerManager.getInstance().nonBlockingThreadPool.execute(new Runnable() {
								@Override
								public void run() {
									PeerConnectHelper.receive(receiveData);
								}
							});
						}catch(Throwable throwable){
							//处理不及时就放弃
							throwable.printStackTrace();
						}
						return;
					}

					String encryptionType = receiveBody.optString("EncryptionType");
					//不是明文传输，需要进行验签操作的
					if(Content.EncryptionType.value(encryptionType)== Content.EncryptionType.V26) {
						String body = receiveBody.optString("Body");
						if(!SecretUtils.isSinged(body)) {
							responseSignedErrorData(receiveData);
							return;
						}
					}

					// Routing order: a Request receive type wins, then a response by method or
					// receive type, then pushes, which need a non-empty cmdName.
					if(Content.ReceiveType.value(strReceiveType)== Content.ReceiveType.Request) {//被其它peer拜托
						requestData(ctx,receiveData);
					}else if(method == Request.Method.REQRPC_RESPONE || Content.ReceiveType.value(strReceiveType)== Content.ReceiveType.Response) { //自己主动拜托别人
						responseData(receiveData);
					} else{
						//推送的消息
						if(!StringUtils.isEmpty(receiveBody.optString("cmdName")))
							wsClient.getServerCmdListener().onReceiveData(receiveData);
						else
							LogUtils.e("非法接入!");
					}
				} catch (JSONException e) {
					// Malformed JSON, or a missing field read by responseData or
					// responseServerErrorData, drops the message, so no waiter is completed.
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 被拜托做某个事情
	 * @param ctx 此次提供响应通道的上下文
	 * @param receiveData 请求数据的json对象
	 */
	private void requestData(ChannelHandlerContext ctx, JSONObject receiveData) {
		// Without a listener the request is dropped and no reply is sent.
		if(wsClient.clientRequestLisener != null){
			wsClient.clientRequestLisener.callback(new ClientRequestImpl(ctx,receiveData));
		}
	}

	/**
	 * 解析请求响应
	 * @param data
	 * @throws JSONException
	 */
	private void responseData(JSONObject data) throws JSONException{

		ResponseBean responseInfo = new ResponseBean();
		responseInfo.setMethod(data.getString("Method"));
		responseInfo.setFrom(data.getString("From"));
		responseInfo.setTo(data.getString("To"));
		responseInfo.setVersion(data.getString("Version"));
		// getString and getLong throw JSONException when a field is missing; dealReceiveMsg
		// catches it.
		responseInfo.setUuid(data.getLong("UniqueID"));
		responseInfo.setContent(new Content.Builder(data.getString("Content")).build());

		setCallback(responseInfo);
	}

	/**
	 * 解析服务器请求错误
	 * @param data
	 * @throws JSONException
	 */
	private void responseServerErrorData(JSONObject data) throws JSONException{
		ResponseBean responseInfo = new ResponseBean();
		responseInfo.setMethod(data.getString("Method"));
		responseInfo.setFrom(data.getString("From"));
		responseInfo.setTo(data.getString("To"));
		responseInfo.setVersion(data.getString("Version"));
		responseInfo.setUuid(data.getLong("UniqueID"));

		//404-loginFailed
		try{
			// A Method such as "404-loginFailed" gives code 404 and info "loginFailed". A shorter
			// or non-numeric Method falls back to code 404 with the whole Method as info.
			String code = responseInfo.getMethod().substring(0,3);

			String responseInfoStr = responseInfo.getMethod();
			String info = responseInfoStr.substring(4);

			responseInfo.setCode(Integer.parseInt(code));
			responseInfo.setInfo(info);
		}catch (Exception e){
			LogUtils.e(e.getMessage());
			responseInfo.setCode(404);
			responseInfo.setInfo(responseInfo.getMethod());
		}

		setCallback(responseInfo);
	}

	private void responseSignedErrorData(JSONObject data) throws JSONException{
		LogUtils.e("签名错误！！");
	}

	//解析完毕后调用
	private void setCallback(ResponseBean responseInfo){
		// Both maps are checked, so a UniqueID registered in each completes both. Removal ensures
		// each ID resolves at most once, and responses with no registered waiter are ignored.
		SyncFuture future = removeSyncFuture(responseInfo.getUuid());
		if(future != null){
			future.setResponse(responseInfo);
		}

		AsyncCall call = removeAsyncCall(responseInfo.getUuid());
		if(call != null){
			call.setK(responseInfo);
		}
	}

	//每次发起对应操作都要新增，方便同步等待
	void addSyncFuture(long key,SyncFuture future){
		// A second registration with the same key replaces the first.
		syncFutres.put(key, future);
	}

	//每次收到消息都要移除，防止长时间积累
	SyncFuture removeSyncFuture(long key){
		return syncFutres.remove(key);
	}



	//每次发起对应操作都要新增，方便异步回调
	void addAsyncCall(long key,AsyncCall call){
		asyncCalls.put(key, call);
	}

	//每次收到消息都要移除，防止长时间积累
	AsyncCall removeAsyncCall(long key){
		return asyncCalls.remove(key);
	}


	/**
	 * Pending waiters are dropped from the maps, the client and handshaker references are cleared,
	 * and later handler removal no longer reports Close.
	 */
	public void release() {
		this.syncFutres.clear();
		this.asyncCalls.clear();
		this.wsClient = null;
		this.handshaker = null;
		this.isRelease = true;
	}
}
