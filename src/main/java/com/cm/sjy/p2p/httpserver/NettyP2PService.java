package com.cm.sjy.p2p.httpserver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cm.sjy.bean.item.AbsFileItem;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.data.source.remote.download.DownLoadNewManager;
import com.cm.sjy.data.source.remote.download.DownloadManager;
import com.cm.sjy.http.HttpsUtil;
import com.cm.sjy.http.WXJDeviceHttpConfigs;
import com.cm.sjy.p2p.InfoTransLogic;
import com.cm.sjy.ui.exlink.base.ExLinkInfoTransLogic;
import com.cm.sjy.ui.home.v3.DeviceManager;
import com.cm.sjy.utils.CMFileUrlUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.io.File;
import java.util.Locale;

/**
 * 内置http服务器
 * 1) 端口： 18000~19000
 */
public class NettyP2PService extends Service {

    //内置http服务器端口
    private static volatile int mPort = -1;
    private final String TAG = NettyP2PService.class.getName();
    /**
     * Written by the server thread in startHttp and cleared by stop, which both that thread and
     * onDestroy call.
     */
    private Channel channel;
    /**
     * Read by the port loop after each attempt so that it stops once the service is destroyed.
     */
    private boolean onDestroy = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a new binder that exposes this service instance.
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        System.out.println(TAG + ":onCreate");
        new Thread(() -> {
            // A port is left behind either when its bind throws or when its server closes; the
            // loop then tries the next one unless the service is being destroyed.
            for (int i = 18000; i < 19000; i++) {
                try {
                    System.out.println("NettyHttpServer---method:start()");
                    startHttp(i);
                } catch (Throwable e) {
                    System.out.println("method:start():http服务端启动错误--》" + e);
                } finally {
                    // Clears the channel reference so the next attempt starts fresh.
                    stop();
                }
                if (onDestroy) {
                    break;
                }
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        onDestroy = true;
        System.out.println(TAG + ":onDestroy");
        // Closing the channel makes closeFuture().sync() in startHttp return, so the port loop can
        // see the flag.
        stop();
    }

    public static String checkP2pToHttpUrlHasNoConnectDevice(final String mUrl, boolean... isImg) {
        // Uses whatever port is current, which may still be -1 if no bind has succeeded yet.
        return checkP2pToHttpUrlHasNoConnectDevice(mUrl, NettyP2PService.getNettyHttpServerPort(), isImg);
    }

    /**
     * 获取内置http服务器Port
     * 若返回值是-1则表示p2p服务未完成，需要稍后执行
     * @return
     */
    public static int getNettyHttpServerPort() {
        // Stays -1 until the first bind succeeds; stop does not reset it.
        return mPort;
    }

    private void startHttp(int port) throws Throwable {
        // New event loop groups are made for each attempt and shut down in the finally block, so a
        // failed port leaves no threads behind.
        NioEventLoopGroup bossGroup = new NioEventLoopGroup();
        NioEventLoopGroup workerGroup = new NioEventLoopGroup();
        try {
        ServerBootstrap b = new ServerBootstrap();
        b.group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_BACKLOG, 1024)
                .childOption(ChannelOption.SO_KEEPALIVE, false)
                .childOption(ChannelOption.TCP_NODELAY, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        ChannelPipeline pipeline = ch.pipeline();
                        pipeline.addLast("logging", new LoggingHandler("DEBUG"));
                        // Limits are a 4096-byte initial line, 8192-byte headers and 65536-byte
                        // chunks. The aggregator builds the FullHttpRequest the download handler
                        // needs, and ChunkedWriteHandler is what writes its HttpChunkedInput.
                        pipeline.addLast(new HttpServerCodec(4096, 8192, 8192 * 8));
                        pipeline.addLast(new HttpObjectAggregator(8192 * 8, true));
                        pipeline.addLast(new ChunkedWriteHandler());
                        pipeline.addLast(new NettyFileDownloadHandler());
                    }
                });
        channel = b.bind("127.0.0.1", port).sync().channel();
        // Published only after a successful bind, so callers never get a port that failed.
        mPort = port;
        channel.closeFuture().sync();
        } finally {
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
        }
    }

    public void stop() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }

    /**
     * 检测是否是local 本地或远端服务器,是否是由p2p发起，然后再转发url
     *
     * @param mUrl
     * @param port   端口
     * @param isImg  是否是图片
     * @return
     */
    public static String checkP2pToHttpUrlHasNoConnectDevice(final String mUrl, int port, boolean... isImg) {
        // Whatever url holds when an exception is caught is returned, so an early failure yields
        // "".
        String url = "";
        try {
            if (StringUtils.isEmptyOrNull(mUrl)) {
                return mUrl;
            }
            url = new StringBuffer().append(mUrl).toString();
            //看需不需要用P2P
            url = ExLinkInfoTransLogic.instance().usedResBeforeCheckExLinkTokenModel(url);
            ParserUrlOnP2P p2PParserNative =
                    new ParserUrlOnP2P(url);
            //是否是外链分享链接
            if (!StringUtils.isEmptyOrNull(p2PParserNative.exLinkShareId())) {
                return changeUrlToP2PInHttps(url,port, isImg);
            } else if (InfoTransLogic.getInstance().isNear() ||
                    InfoTransLogic.getInstance().isDistalNoUsedP2P() ||
                    (!url.toLowerCase(Locale.CHINA).startsWith("http") &&
                    !url.toLowerCase(Locale.CHINA).startsWith("https"))) {
                // When P2P is not wanted or the URL is not http(s), the URL goes to checkIsNear
                // instead of being rewritten.
                return checkIsNear(url);
            }
            // Not ready is only logged; the rewrite still proceeds with port -1.
            if (port == -1) {
                LogUtils.i("P2P服务未初始化完成，请稍后...");
            }
            url = changeUrlToP2PInHttps(url,port, isImg);
            // If deviceIsOnline(2) returns false, DeviceManager is told so after the URL has been
            // rewritten.
            if (!InfoTransLogic.getInstance().deviceIsOnline(2)) {
                DeviceManager.getInstance().isOnlineWithConnectDevice(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 转换成本地P2P服务地址
     * @param url
     * @param port
     * @param isImg
     * @return
     */
    private static String changeUrlToP2PInHttps(String url,int port,boolean... isImg) {
        String fileHost = WXJDeviceHttpConfigs.URL.FILE_HOST;
        String absolutePath = "/node/weixin/hardware";
        String replaceKey;
        if (url.toLowerCase(Locale.CHINA).startsWith("https")) {
            replaceKey = "https://" + fileHost + absolutePath;
        } else {
            replaceKey = "http://" + fileHost + absolutePath;
        }
        url = url.replace(replaceKey,"http://127.0.0.1:" + port);
        // Adds peerType=image with "&", which ParserUrlOnP2P.isPeerTypeImage later reads.
        if (isImg.length != 0) {
            if (isImg[0])
                url += "&peerType=image";
        }
        // Makes sure the service exists, so the port loop is running for the rewritten URL.
        MethodUtils.checkServiceToStart(NettyP2PService.class);
        return url;
    }

    /**
     * 判断是否为本地地址，检查pro则需要强制走本地
     *
     * @param mUrl
     * @return
     */
    private static String checkIsNear(String mUrl) {
        // When not near, the URL is returned untouched.
        if (InfoTransLogic.getInstance().isNear() && mUrl != null) {
            //替换下载地址
            mUrl = DownloadManager.checkDownLoadUrl(mUrl);
            if ((mUrl != null && mUrl.toLowerCase().startsWith("https://"))
                    || mUrl.toLowerCase().startsWith("http://")) {
                //检测替换pro地址
                mUrl = HttpsUtil.getInstance().checkRequestUrl(mUrl, true);
            }
        }
        return mUrl;
    }

    /**
     * @param mfileUrl
     * @param isImg
     * @return
     */
    public static String loadRealRequestUrl(final String mfileUrl, boolean... isImg) {
        String result = null;
        try {
            result = checkP2pToHttpUrlHasNoConnectDevice(mfileUrl, isImg);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    /**
     * 可以检测视频及音频的url
     * @param item
     * @return
     */
    public static String checkVideoAndMusicUrlInBaseFileItem(AbsFileItem item) {
        // A BaseFileItem is replaced by its local download only when that file exists and its
        // length equals fileLen exactly; otherwise the original URL is returned.
        String mfileUrl = item.getFileUrl();
        if (item instanceof BaseFileItem) {
            CMFileUrlUtils.setEncodedUrl$Wan((BaseFileItem) item);
            //检测是否已缓存
            String mSavePath =
                    DownLoadNewManager.getInstance().getSavePath(item.fileUrl$Wan);
            if (!StringUtils.isEmptyOrNull(mSavePath)) {
                File file = new File(mSavePath);
                if (file.exists() && file.length() == item.fileLen) {
                    // 若本地已存在完整的缓存文件,直接使用本地文件
                    mfileUrl = mSavePath;
                }
            }
        }
        return mfileUrl;
    }

    public class MyBinder extends Binder {
        public NettyP2PService getService() {
            return NettyP2PService.this;
        }
    }

}
