/*
 * Holds one immutable reply. Response.Builder collects the request, code, message and body through
 * chained calls, and build copies them into final fields. A code never set stays 0, which is not
 * the success code.
 */
package io.mitaren;

/**
 * Outcome of one request over the WsClient: code 1 is success and then carries the body; any
 * other code comes with a message.
 */
public final class Response {

    private final Request request;
    private final int code;
    private final String message;
    private final ResponseBody body;

    /**
     * Copies the builder's fields once, so setting the builder again after build does not change
     * this Response.
     */
    private Response(Builder builder) {
        this.request = builder.request;
        this.code = builder.code;
        this.message = builder.message;
        this.body = builder.body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null unless the code is 1.
     */
    public ResponseBody getBody() {
        return body;
    }

    @Override
    public String toString() {
        // The request prints last, through its own toString; a null message or body prints as
        // "null".
        return "Response{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", body=" + body +
                ", request=" + request +
                '}';
    }

    public static class Builder {
        private final Request request;
        private int code;
        private String message;
        private ResponseBody body;

        /**
         * The request is fixed here, so each builder belongs to one request; the other fields may
         * be set in any order, or not at all.
         */
        public Builder(Request request) {
            this.request = request;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public Response build() {
            return new Response(this);
        }
    }
}
