/*
 * Serves ranged file downloads for requests whose URI starts with "/getImages?" or "/getFile?",
 * and hands every other request to the next handler. channelRead0 parses the Range header and
 * builds a NettyDecryptChunk for the URI. It then blocks on a latch until the chunk's callback
 * reports onStart (name, real length, AF-video flag) or onError, with the results passed back
 * through one-element arrays. On success it writes headers from setResponseDownloadHeaders,
 * streams the chunk, sends the last-content marker and closes the connection. On a flagged error
 * it sends a 404 through responseFileDownError.
 */
package com.cm.sjy.p2p.httpserver;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpChunkedInput;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.util.ReferenceCountUtil;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * p2p大文件传输(接收客户端的http请求的处理类,例:下载) <br>
 */
public class NettyFileDownloadHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

    public NettyFileDownloadHandler() {
        // Auto-release is off, so a request passed on by fireChannelRead stays usable downstream;
        // each path that answers a request here releases it explicitly.
        super(false);
    }

    @Override
    protected void channelRead0(final ChannelHandlerContext ctx, FullHttpRequest request) {
        final String uri = request.uri();
        if (!uri.startsWith("/getImages?") && !uri.startsWith("/getFile?")) {
            ctx.fireChannelRead(request);
            return;
        }
        // One count: whichever callback comes first, onStart or onError, releases the await below.
        final CountDownLatch latch = new CountDownLatch(1);
        //请求range
        String range = request.headers().get("RANGE");
        //第一步解析出start end（文件长度未知时先按默认长度解析）
        final RangeModel[] rangeModel = new RangeModel[]{getStartEndPair(range, 1000000L)};
        //错误
        final boolean[] isError = new boolean[]{false};
        // The anonymous callback can only capture effectively final locals, so its results travel
        // back through these one-element arrays. The earlier range was parsed with a placeholder
        // length of 1000000 only to give the chunk its start offset.
        final String[] mFileName = new String[]{null};
        //是否是AF视频
        final boolean[] mAFVideo = new boolean[]{false};
        // The chunk starts reading from the requested offset, for example 100 for "bytes=100-"; it
        // is the same object streamed below.
        final NettyDecryptChunk chunk = new NettyDecryptChunk(uri,rangeModel[0].start,
                new NettyDecryptChunk.OnSourceCallback() {

                    @Override
                    public void onStart(String fileName, long contentLength, boolean afVideo) {
                        // Recomputes the range with the real length, e.g. "bytes=100-" with length
                        // 1000 gives 100..999.
                        rangeModel[0] = getStartEndPair(range, contentLength);
                        mFileName[0] = fileName;
                        mAFVideo[0] = afVideo;
                        latch.countDown();
                    }

                    @Override
                    public void onError(int what, String errorMsg) {
                        // Only this error code marks the request as failed; any other code just
                        // releases the latch, and the normal response path runs.
                        if (what == NettyDecryptChunk.P2PChunkTask.ERROR_CHANNEL_FIRST_RESULT) {
                            isError[0] = true;
                        }
                        latch.countDown();
                    }
                });
        try {
            // If the wait is interrupted, the stack trace is printed and handling continues with
            // whatever the callback has set so far.
            latch.await();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (isError[0]) {
            responseFileDownError(ctx, request, new NettyResponse(HttpResponseStatus.NOT_FOUND, "数据异常"), true);
            ctxClose(ctx);
        } else {
            HttpResponseStatus status = HttpResponseStatus.OK;
            // Example: 0..999 of 1000 is a full 200 response; 100..999 or 0..499 gives 206.
            if (rangeModel[0].start > 0 || rangeModel[0].end < rangeModel[0].fileLength - 1) {
                //这时候看是否分段
                status = HttpResponseStatus.PARTIAL_CONTENT;
            }
            HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);
            //头部
            setResponseDownloadHeaders(uri, response, mFileName[0], rangeModel[0], mAFVideo[0]);
            //响应
            ctx.write(response);
            //数据
            ctx.writeAndFlush(new HttpChunkedInput(chunk));
            //结束标志
            ctx.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT).addListener(ChannelFutureListener.CLOSE);
            // Needed because auto-release is disabled in the constructor.
            try {
                ReferenceCountUtil.release(request);
            } catch (Throwable e) {
                System.out.println("method:response(): 内存释放异常： {}" + e);
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Any pipeline exception ends the connection.
        ctxClose(ctx);
    }

    void ctxClose(ChannelHandlerContext ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The body is response.data passed through JSONObject.wrap and turned into bytes with the
     * platform default charset; Content-Length is taken from that byte count.
     */
    public void responseFileDownError(ChannelHandlerContext ctx, HttpRequest req, NettyResponse response, boolean release) {
        byte[] bt = JSONObject.wrap(response.data).toString().getBytes();
        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, response.status, Unpooled.wrappedBuffer(bt));
        res.headers().set(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.TEXT_PLAIN);
        res.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, res.content().readableBytes());
        res.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
        res.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_METHODS, "POST");
        res.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_HEADERS, "x-requested-with,content-type");
        ctx.writeAndFlush(res);
        if (release) {
            try {
                ReferenceCountUtil.release(req);
            } catch (Throwable e) {
                System.out.println("method:response(): 内存释放异常： {}" + e);
            }
        }
    }

    //属性
    public void setResponseDownloadHeaders(String uri, HttpResponse response, String fileName, RangeModel rangeModel, boolean afVideo) {
        // AF video is sent chunked, with no Content-Length or Content-Range, so its size does not
        // depend on the range.
        if (afVideo) {
            response.headers().set("Server", "Unisight Gateway server");
            response.headers().set("Cache-Control", "no-cache");
            response.headers().set("Pragma", "no-cache");
            response.headers().set("Content-Type", "video/x-flv");
            response.headers().set("Cache-Control", "no-cache");
            response.headers().set("Access-Control-Allow-Origin", "*");
            response.headers().set("Accept-Ranges", "bytes");
            response.headers().set(HttpHeaderNames.TRANSFER_ENCODING, HttpHeaderValues.CHUNKED);
        } else {
            // Range ends are inclusive: start 100, end 999 sends 900 bytes.
            long send = rangeModel.end - rangeModel.start + 1;
            response.headers().set(HttpHeaderNames.CONTENT_RANGE, "bytes " + rangeModel.start + "-" + rangeModel.end + "/" + rangeModel.fileLength);
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, send);
            //跨域
            response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_ORIGIN, "*");
            response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_METHODS, "POST");
            response.headers().set(HttpHeaderNames.ACCESS_CONTROL_ALLOW_HEADERS, "x-requested-with,content-type");
            //分段方式
            response.headers().set(HttpHeaderNames.ACCEPT_RANGES, HttpHeaderValues.BYTES);
            response.headers().set(HttpHeaderNames.CONTENT_DISPOSITION, String.format("attachment; filename=\"%s\"", fileName));
            //ETAG
            response.headers().set("ETag", Integer.toHexString(uri.hashCode()));
        }
    }

    /**
     * Accepts only "bytes=start-" or "bytes=start-end". A null or blank header gives the whole
     * file, 0..length-1. "bytes=-500" fails the index > 0 test and also gives the whole file.
     * "bytes=0-1,5-6" fails to parse the end, so end falls back to length-1. end is not clamped to
     * length.
     */
    public RangeModel getStartEndPair(String range, long length) {
        if ((range == null) || (range.trim().equals(""))) {
            return new RangeModel(0, length - 1, length);
        }
        long start = 0;
        long end = -1;
        if (range.startsWith("bytes=")) {
            range = range.substring("bytes=".length());
            int index = range.indexOf('-');
            if (index > 0) {
                try {
                    start = Long.parseLong(range.substring(0, index));
                    index++;
                    if (!"".equals(range.substring(index))) {
                        end = Long.parseLong(range.substring(index));
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        if (start >= 0) {
            if (end < 0) {
                end = length - 1;
            }
            return new RangeModel(start, end, length);
        }
        return null;
    }

    /**
     * status is marked transient, so reflection-based serializers that honour the modifier skip
     * it.
     */
    class NettyResponse {
        public transient HttpResponseStatus status;
        public Object data;

        public NettyResponse(HttpResponseStatus status, Object data) {
            this.status = status;
            this.data = data;
        }
    }

    /**
     * Holds an inclusive byte range plus the total length used in Content-Range.
     */
    class RangeModel {
        public long start, end, fileLength;

        public RangeModel(long start, long end, long fileLength) {
            this.start = start;
            this.end = end;
            this.fileLength = fileLength;
        }
    }

}
