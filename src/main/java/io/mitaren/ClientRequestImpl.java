/*
 * Handles one request received over a Netty channel. The constructor pulls the Content body out of
 * the received message, the getters expose that body and the sender, and toSendResponse writes the
 * reply back on the same channel. receiveData is kept so the reply can reuse its routing fields
 * and UniqueID.
 */
package io.mitaren;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import org.json.JSONObject;

/**
 * 请求的实现类，所有的业务使用此类，进行requst和response
 */
public class ClientRequestImpl implements ClientRequestLisetner {

    private ChannelHandlerContext ctx;
    private JSONObject requestData;
    private JSONObject receiveData;

    ClientRequestImpl(ChannelHandlerContext ctx, JSONObject receiveData) {
        this.ctx = ctx;
        this.receiveData = receiveData;

        // Content arrives as a string inside the message, so it is parsed by Content.Builder,
        // which also decodes V26 bodies; requestData is null if that parse fails.
        Content content = new Content.Builder(receiveData.optString("Content")).build();
        this.requestData = content.body;
    }

    @Override
    public JSONObject getRequestData() {
        return requestData;
    }

    @Override
    public String getFrom() {
        return receiveData.optString("From");
    }

    @Override
    public void toSendResponse(JSONObject response) {
        Content content = new Content.Builder(Content.ReceiveType.Response).body(response).build();
        // From and To are swapped and UniqueID is copied, so the reply goes back to the sender
        // under the request's id; the body goes out unencrypted as a Response-type Content.
        Request request = new Request.Builder()
                .from(receiveData.optString("To")).to(receiveData.optString("From"))
                .uuid(receiveData.optLong("UniqueID"))
                .req(content)
                .build();
        TextWebSocketFrame frame = new TextWebSocketFrame(request.jsonBody());
        ctx.channel().writeAndFlush(frame);
    }
}
