/*
 * A message to send, holding from and to ids, method, version, a unique id and either a Content or
 * an already serialized string. Builder fills defaults (method REQ, version v1.0, a random uuid),
 * the req, reqrpc and respone methods choose payload and method together, and build requires a
 * target. jsonBody turns it into the text that ClientRequestImpl sends in a TextWebSocketFrame,
 * and Mitaren picks the sending client by its from value.
 */
package io.mitaren;

import io.mitaren.util.AssistCheck;
import io.mitaren.util.SecretUtils;
import io.mitaren.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送给服务端的请求，内容为 {@link Content} 或已序列化的字符串。
 */
public final class Request {
    String from;
    final String to;
    final String version;
    final long uuid;
    final String method;
    Content content;
    String contentStr;

    @Override
    public String toString() {
        return "Request{" +
                "from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", version='" + version + '\'' +
                ", uuid=" + uuid +
                ", method='" + method + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    public String getFrom() {
        // Null from or to is reported as an empty string; Mitaren looks up the sending client
        // through getFrom, and an empty id finds none.
        return from == null ? "" : from;
    }

    public String getTo() {
        return to == null ? "" : to;
    }

    public String getVersion() {
        return version;
    }

    public long getUuid() {
        return uuid;
    }

    public String getMethod() {
        return method;
    }

    public Content getContent() {
        return content;
    }

    /**
     * Builds the wire object with Method, Version, From, To, UniqueID and Content, where Content
     * is itself a string and not a nested object.
     */
    public String jsonBody() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Method", method);
            jsonObject.put("Version", version);
            jsonObject.put("From", from);
            jsonObject.put("To", to);
            jsonObject.put("UniqueID", uuid);
            // A non-empty contentStr wins over content; when contentStr is empty or null and
            // content is set, content is serialized, so req(content) alone sends
            // content.toJSONObject() as text, but a later req("x") sends "x" even though content
            // is still set.
            jsonObject.put("Content", StringUtils.isEmpty(contentStr) && content != null ? content.toJSONObject().toString() : contentStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private Request(Builder builder) {
        this.from = builder.from;
        this.to = builder.to;
        this.version = builder.version;
        this.uuid = builder.uuid;
        this.method = builder.method;
        this.content = builder.content;
        this.contentStr = builder.contentStr;
    }

    public enum Method {
        /**
         * desc is the wire text of a method: it equals the name for ERROR, REQ, REQRPC and ACK,
         * but REQRPC_RESPONE goes out as "200 ok".
         */
        ERROR("ERROR"), REQ("REQ"), REQRPC("REQRPC"), REQRPC_RESPONE("200 ok"), ACK("ACK"), REPLY("定义类型，不在消息中使用，用\"code + message\"格式代替，如200 ok");

        private String desc;

        Method(String desc) {
            this.desc = desc;
        }

        /**
         * Matches on desc, not name, so "200 ok" maps to REQRPC_RESPONE while the text
         * "REQRPC_RESPONE" maps to ERROR, as does any unknown text.
         */
        public static Method value(String info) {
            for (Method type : Method.values()) {
                if (type.desc.equals(info)) {
                    return type;
                }
            }
            return Method.ERROR;
        }
    }

    public static class Builder {
        /**
         * 来源ID
         */
        String from;
        /**
         * 目标ID，不能为空
         */
        String to;

        /**
         * 使用哪个方法，参考上面的{@link Method}
         */
        String method;
        /**
         * 协议版本
         */
        String version;
        /**
         * 消息唯一ID，默认随机生成
         */
        long uuid;

        Content content;
        String contentStr;

        /**
         * These defaults let a caller send a plain REQ with only to set; each Builder draws a
         * fresh id from SecretUtils.radomID, which uuid(long) can replace, as ClientRequestImpl
         * does to echo the incoming UniqueID.
         */
        public Builder() {
            method = Method.REQ.name();
            version = "v1.0";
            uuid = SecretUtils.radomID();
        }

        public Builder from(String from) {
            this.from = from;
            return this;
        }

        public Builder to(String to) {
            this.to = to;
            return this;
        }

        //以REQ方法发送Content
        public Builder req(Content content) {
            // Each payload setter also sets the method, so the last one called decides both; the
            // Content and String forms fill separate fields, and jsonBody prefers a non-empty
            // string.
            this.content = content;
            this.method = Method.REQ.name();
            return this;
        }

        //以REQRPC方法发送Content
        public Builder reqrpc(Content content) {
            this.content = content;
            this.method = Method.REQRPC.name();
            return this;
        }

        //以REQ方法发送字符串内容
        public Builder req(String contentStr) {
            this.contentStr = contentStr;
            this.method = Method.REQ.name();
            return this;
        }

        //以REQRPC方法发送字符串内容
        public Builder reqrpc(String contentStr) {
            this.contentStr = contentStr;
            this.method = Method.REQRPC.name();
            return this;
        }

        //作为REQRPC的响应发送字符串内容
        public Builder respone(String contentStr) {
            // Uses desc, not name, so the method becomes "200 ok", which Method.value maps back to
            // REQRPC_RESPONE.
            this.contentStr = contentStr;
            this.method = Method.REQRPC_RESPONE.desc;
            return this;
        }

        public Builder method(Method method) {
            // Stores desc like respone; this differs from name() only for REQRPC_RESPONE and
            // REPLY.
            this.method = method.desc;
            return this;
        }


        public Builder uuid(long uuid) {
            this.uuid = uuid;
            return this;
        }

        public Request build() {
            // Only to is checked before construction; from, content and contentStr may all be
            // unset.
            AssistCheck.notNull(to, "to must not be null or Emtpy");
            return new Request(this);
        }
    }
}
