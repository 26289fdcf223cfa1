package com.cm.sjy.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test phone has no WebRTC engine (its native library can't load on a JVM): building the
 * peer-connection factory gives none, so the app's P2P side (io.rtc.Rtc) can be created and
 * released while a LAN job runs. Use with
 * {@code @Config(shadows = NoWebRtc.class, instrumentedPackages = "org.webrtc")}.
 */
@Implements(className = "org.webrtc.PeerConnectionFactory$Builder", isInAndroidSdk = false)
public class NoWebRtc {

    @Implementation
    protected org.webrtc.PeerConnectionFactory createPeerConnectionFactory() {
        return null;
    }
}
