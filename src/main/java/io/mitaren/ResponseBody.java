package io.mitaren;

/**
 * The JSON text of a successful reply's body.
 */
public class ResponseBody {

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return body;
    }
}
