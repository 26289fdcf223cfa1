/*
 * Tests requests that HttpBus hands to the P2P channel instead of HTTP. The Channel shadow
 * replaces NewChannelBaseTask.connect, so no WebRTC link is opened; it records each P2PHttpTask
 * and returns it. That lets a test read the body the task would send and feed it device replies
 * through onMessage. listLink sends one getExterLinkResList for user u2 on device d2 and waits for
 * its task. reply and uuid build the device's answer keyed by the request's uuid, and the caller's
 * callback writes what it got into finished. The last test drives io.rtc.Rtc directly with no
 * reachable server.
 */
package com.cm.sjy.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cm.sjy.http.HttpBus;
import com.cm.sjy.http.HttpJsonData;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Session;
import com.cm.sjy.testing.ShadowWebRtcFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.mitaren.model.SecretReq;
import io.mitaren.util.SecretUtils;
import io.rtc.Rtc;

import com.cm.sjy.data.http.ActionWithCodeCallBack;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** A device request sent over the P2P channel (an external link's owner, or a P2P connection), as the device reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebRtcFactory.class, P2PRequestTest.Channel.class}, instrumentedPackages = {"org.webrtc", "io.rtc"})
public class P2PRequestTest {

    /** The P2P channel: keeps what a request task would send once its channel opens (no WebRTC on a JVM). */
    @Implements(className = "io.rtc.NewChannelBaseTask", isInAndroidSdk = false)
    public static class Channel {
        /**
         * A copy-on-write list because connect may run on another thread than the test; setUp
         * clears it so each test's task is at index 0.
         */
        static final List<P2PHttpTask> tasks = new CopyOnWriteArrayList<>();
        /**
         * Robolectric fills this with the real task whose connect was called.
         */
        @RealObject
        private Object task;

        @Implementation
        protected io.rtc.BaseTask connect() {
            // Returning the task itself, with no channel opened, leaves it waiting for onMessage,
            // which the tests call by hand.
            tasks.add((P2PHttpTask) task);
            return (io.rtc.BaseTask) task;
        }
    }

    // Holds code, info and data joined by single spaces; with empty info there are two spaces, as
    // in "1  {\"totalNum\":3}".
    private final AtomicReference<String> finished = new AtomicReference<>();

    @Before
    public void setUp() throws Throwable {
        Session.reset();
        Channel.tasks.clear();
        FakeServer.cloud();
        Session.agreed();
        Session.loggedIn("u1");
        Session.device("d1");
    }

    /** An external link's listing, sent as its owner over the P2P channel; the task that carries it. */
    private P2PHttpTask listLink() {
        // shareId and pageNo go into the request's data, which the first test decodes back out of
        // the signed content.
        HashMap<String, Object> data = new HashMap<>();
        data.put("shareId", "s9");
        data.put("pageNo", 1);
        HttpBus.getInstance().startHttpDirectTransfer(
                HttpJsonData.getWXJBaseReqProtocol("u2", "getExterLinkResList", "d2", data, true),
                new ActionWithCodeCallBack() {
                    @Override
                    protected void onFinish(int code, String info, String data) {
                        finished.set(code + " " + info + " " + data);
                    }
                });
        // The request reaches the channel asynchronously, so Channel.tasks may still be empty
        // right after the send.
        assertTrue(Session.waitFor(() -> !Channel.tasks.isEmpty()));
        return Channel.tasks.get(0);
    }

    /** The device's reply envelope: the request's uuid back, the data encoded as the device encodes it. */
    private static String reply(String uuid, int code, String info, String data) {
        JsonObject content = new JsonObject();
        content.addProperty("code", code);
        content.addProperty("info", info);
        // Only data is Base64 of its UTF-8 bytes; code and info stay plain JSON values.
        content.addProperty("data", Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)));
        JsonObject body = new JsonObject();
        // The test copies the request's uuid back here; a reply lacking it is covered by
        // aReplyWithoutAUuidReachesTheCallerAsAFailure.
        body.addProperty("uuid", uuid);
        body.add("content", content);
        return body.toString();
    }

    private static String uuid(P2PHttpTask task) {
        // Reads the uuid from requestBaseBody, the JSON the task would have sent.
        return JsonParser.parseString(task.requestBaseBody).getAsJsonObject().get("uuid").getAsString();
    }

    @Test
    public void theDeviceReadsTheSignedCommandAndItsData() throws Throwable {
        P2PHttpTask task = listLink();
        JsonObject content = JsonParser.parseString(task.requestBaseBody).getAsJsonObject().getAsJsonObject("content");
        // The content object as a whole must pass the signature check; cmdName and deviceId stay
        // readable beside it, while data must go through SecretUtils.decodeData.
        assertTrue("signed with the app's key", SecretUtils.isSinged(content.toString()));
        assertEquals("getExterLinkResList", content.get("cmdName").getAsString());
        assertEquals("d2", content.get("deviceId").getAsString());
        JsonObject decoded = JsonParser.parseString(SecretUtils.decodeData(content.get("data").getAsString())).getAsJsonObject();
        assertEquals("s9", decoded.get("shareId").getAsString());
        assertEquals(1, decoded.get("pageNo").getAsInt());
    }

    @Test
    public void theDevicesReplyReachesTheCallerDecoded() {
        P2PHttpTask task = listLink();
        // Fed as if the device had sent it over the channel; the callback runs later, hence the
        // wait.
        task.onMessage(reply(uuid(task), 1, "", "{\"totalNum\":3}"));
        assertTrue(Session.waitFor(() -> finished.get() != null));
        assertEquals("1  {\"totalNum\":3}", finished.get());
    }

    @Test
    public void aCompressedFailureReplyReachesTheCallerAsAFailure() throws Exception {
        P2PHttpTask task = listLink();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The whole reply envelope, failure code 2128 included, is gzipped before it is sent under
        // the encrypt key.
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(reply(uuid(task), 2128, "no such link", "{}").getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder hex = new StringBuilder();
        // %02x keeps leading zeros, so each byte becomes exactly two lowercase hex digits, e.g.
        // byte 0x0a gives "0a".
        for (byte b : zipped.toByteArray()) hex.append(String.format("%02x", b));
        task.onMessage("{\"encrypt\":\"" + hex + "\"}");
        assertTrue(Session.waitFor(() -> finished.get() != null));
        assertEquals("2128 no such link {}", finished.get());
    }

    @Test
    public void aReplyWithoutAUuidReachesTheCallerAsAFailure() {
        P2PHttpTask task = listLink();
        // Code 1 but no uuid; the only check is that the callback does not see code 1, whatever
        // failure code the app picks.
        task.onMessage("{\"content\":{\"code\":1}}");
        assertTrue(Session.waitFor(() -> finished.get() != null));
        // Testing for "1 " rather than "1" keeps a failure code such as 100 from matching.
        assertTrue(finished.get(), !finished.get().startsWith("1 "));
    }

    @Test
    public void withTheServerUnreachableEachRequestToANewDeviceFailsAtOnce() {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // The same connection command is enqueued twice for user u-off and device d2; each is
        // expected to be answered with code 400 without a reachable server.
        SecretReq req = SecretReq.toSecretReq("{\"cmdName\":\"connection\"}");
        Rtc.getInstance().enqueue("u-off", req, "d2", reply -> codes.add(reply.get("code").getAsInt()));
        Rtc.getInstance().enqueue("u-off", req, "d2", reply -> codes.add(reply.get("code").getAsInt()));
        // Waits until both callbacks have run; they may run on other threads, hence the
        // copy-on-write list.
        assertTrue(Session.waitFor(() -> codes.size() == 2));
        assertEquals(List.of(400, 400), codes);
    }
}
