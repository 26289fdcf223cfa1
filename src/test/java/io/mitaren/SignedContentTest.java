/*
 * Builds a request Content the way a peer does, with a signed body. It checks that
 * SecretUtils.isSinged accepts that body and rejects it once the command name inside is altered.
 * It then checks that ClientRequestImpl turns a full From/To/Content frame back into the plain
 * request fields.
 */
package io.mitaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.mitaren.model.SecretReq;
import io.mitaren.util.SecretUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed (V26) message on the relay's WebSocket, as another peer sends it and the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class SignedContentTest {

    /** The frame's Content as a peer builds it: a request whose body is signed and encoded. */
    private static String signedContent(String cmdName) {
        // The command name, device id and one-entry data map set here are each looked for again
        // after the frame is read back.
        SecretReq<HashMap<String, Object>> body = new SecretReq<>();
        body.setCmdName(cmdName);
        body.setDeviceId("d1");
        HashMap<String, Object> data = new HashMap<>();
        data.put("diskSerial", "S1");
        body.setData(data);
        // The whole Content is returned as a JSON string; its "Body" field holds the encoded body
        // that the test checks.
        return new Content.Builder(Content.ReceiveType.Request).body(body).build().toJSONObject().toString();
    }

    @Test
    public void aSignedRequestIsCheckedAndReadAsItsPlainBody() throws Exception {
        String content = signedContent("getDiskList");
        String signedBody = new JSONObject(content).optString("Body");
        assertTrue(SecretUtils.isSinged(signedBody));
        // This only proves anything if "getDiskList" occurs literally in the body text. Otherwise
        // replace leaves the text unchanged and this assertion fails.
        assertFalse("a changed command fails the check",
                SecretUtils.isSinged(signedBody.replace("getDiskList", "formatDisk")));

        // ClientRequestImpl receives the whole relay frame, with Content nested as a string, and
        // null as its first argument.
        JSONObject frame = new JSONObject().put("From", "device").put("To", "phone").put("Content", content);
        JSONObject request = new ClientRequestImpl(null, frame).getRequestData();
        assertEquals("getDiskList", request.getString("cmdName"));
        assertEquals("d1", request.getString("deviceId"));
        // "data" is read back as a JSON string rather than an object, so it is parsed again before
        // diskSerial is read.
        assertEquals("S1", new JSONObject(request.getString("data")).getString("diskSerial"));
    }
}
