/*
 * Routes an incoming hole-punching signalling message to PeerHelper by its Body.Type. A release
 * message closes the peer, and an offer replaces any peer under the passID with a fresh one before
 * applying the SDP. An answer or a candidate goes to the existing peer.
 */
package io.rtc;

import io.rtc.util.SimpleLogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PeerConnectHelper {

    public static void receive(JSONObject content){
        SimpleLogHelper.getInstance().log("打洞---接收",content.toString());
        String from = content.optString("From");
        String to = content.optString("To");
        JSONObject payload;
        try {
            // The Content field is itself a JSON string; if it fails to parse, the message is
            // dropped.
            payload = new JSONObject(content.optString("Content"));
        } catch (JSONException e) {
            e.printStackTrace();
            payload = null;
        }
        if (payload == null) {
            return;
        }
        JSONObject body = payload.optJSONObject("Body");
        String type = body.optString("Type");
        String passID = body.optString("PassId");
        // release is handled before payload is read; types other than the three in the switch have
        // no effect.
        if("release".equals(type)){
            PeerHelper.closePeer(passID);
            return;
        }
        JSONObject data = body.optJSONObject("payload");
        switch (type){
            case "offer":
                // makeHoleRelease removes the old entry, so getPeer builds a new peer with the
                // message's To as its own id and From as its target before the offer is applied.
                PeerHelper.makeHoleRelease(passID);
                PeerHelper.getPeer(to,from,passID);
                PeerHelper.onReceiveOffer(passID,data);
                break;
            case "answer":
                PeerHelper.onReceiveAnswer(passID,data);
                break;
            case "candidate":
                PeerHelper.onReceiveCandidate(passID,data);
                break;
        }
    }
}
