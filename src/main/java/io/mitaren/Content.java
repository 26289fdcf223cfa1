/*
 * Wraps the Content part of a message: a ReceiveType, an EncryptionType and a JSON body. Incoming
 * text is read by the package-private Builder(String), which also reverses V26 encryption through
 * SecretUtils. Outgoing content is made with Builder(ReceiveType) plus one of the body overloads,
 * which picks the encryption type, and toJSONObject writes it back out. ClientRequestImpl uses
 * both directions: it parses a received Content string and answers with a Response-type Content.
 */
package io.mitaren;

import io.mitaren.model.SecretReq;
import io.mitaren.util.AssistCheck;
import io.mitaren.util.SecretUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Content extends Params {
    ReceiveType receiveType;
    EncryptionType encryptionType;
    JSONObject body;

    public ReceiveType getReceiveType() {
        return receiveType;
    }

    public EncryptionType getEncryptionType() {
        return encryptionType;
    }

    public JSONObject getBody() {
        return body;
    }

    private Content(Builder builder) {
        this.receiveType = builder.receiveType;
        this.encryptionType = builder.encryptionType;
        this.body = builder.body;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both enums are written by constant name, the same form the value() lookups match on,
            // so a serialized Content parses back to the same types.
            jsonObject.put("ReceiveType", receiveType.name());
            jsonObject.put("EncryptionType", encryptionType.name());
            // Body is left out when none was set, for example when a Builder(ReceiveType) never
            // had a body overload called.
            if (body != null) {
                jsonObject.put("Body", body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 消息加密类型
     */
    public enum EncryptionType {
        NONE("无加密"), V26("v2.6加密");

        private String desc;

        EncryptionType(String desc) {
            this.desc = desc;
        }

        /**
         * Looks up by constant name, so "V26" gives V26; any other text, or a missing key, falls
         * back to NONE, and the body is then parsed as plain JSON.
         */
        public static EncryptionType value(String info) {
            for (EncryptionType type : EncryptionType.values()) {
                if (type.name().equals(info)) {
                    return type;
                }
            }
            return EncryptionType.NONE;
        }
    }

    /**
     * 消息接收类型
     */
    public enum ReceiveType {
        Error("错误"), Request("接收到请求消息"), Response("接收到响应消息"), Peer("Peer打洞消息"), Ping("Peer发送ping消息"),
        Pong("Peer发送pong消息");

        private String desc;

        ReceiveType(String desc) {
            this.desc = desc;
        }

        /**
         * Name lookup like EncryptionType.value; an unknown or missing ReceiveType becomes Error,
         * which sends the String Builder down its raw-body branch.
         */
        public static ReceiveType value(String info) {
            for (ReceiveType type : ReceiveType.values()) {
                if (type.name().equals(info)) {
                    return type;
                }
            }
            return ReceiveType.Error;
        }
    }

    public static class Builder {
        ReceiveType receiveType;
        EncryptionType encryptionType;
        JSONObject body;


        /**
         * Parses a received Content string. For
         * {"ReceiveType":"Request","EncryptionType":"NONE","Body":"{\"a\":1}"} the Body text
         * becomes the body {"a":1}; with V26 the Body text is first decoded by
         * SecretUtils.getDecodeReq and the decoded object's toString is parsed instead.
         */
        Builder(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                receiveType = ReceiveType.value(jsonObject.optString("ReceiveType"));
                if (receiveType != ReceiveType.Error) {
                    encryptionType = EncryptionType.value(jsonObject.optString("EncryptionType"));
                    String bodyStr = jsonObject.optString("Body");
                    if (encryptionType == EncryptionType.V26) {
                        SecretReq<String> decodeReq = SecretUtils.getDecodeReq(bodyStr);
                        this.body = new JSONObject(decodeReq.toString());
                    } else {
                        this.body = new JSONObject(bodyStr);
                    }
                } else {
                    // With an Error type the whole received object becomes the body and
                    // encryptionType stays null.
                    body = jsonObject;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * @param receiveType 消息类型
         */
        public Builder(ReceiveType receiveType) {
            this.receiveType = receiveType;

            AssistCheck.notNull(receiveType, "Content.ReceiveType must be not null");
        }

        /**
         * 不加密的方式
         *
         * @param body 主信息
         * @return this
         */
        public Builder body(JSONObject body) {
            // Plain-body overload: stores the object as given and forces NONE, replacing any
            // earlier body or encryption choice.
            this.body = body;
            this.encryptionType = EncryptionType.NONE;
            return this;
        }

        /**
         * 加密的方式
         *
         * @param body 主信息
         * @return this
         */
        public Builder body(SecretReq body) {
            // Encrypted overload: the SecretReq is encoded by SecretUtils.getEncodeReq and its
            // string form re-parsed as the body; if that parse fails the trace is printed and body
            // keeps its previous value, yet the type still becomes V26.
            try {
                this.body = new JSONObject(SecretUtils.getEncodeReq(body).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.encryptionType = EncryptionType.V26;
            return this;
        }

        public Content build() {
            return new Content(this);
        }

    }
}
