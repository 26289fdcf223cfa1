package com.cm.sjy.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The WebRTC engine is native code that a desktop JVM can't load: building its factory yields
 * none, so the app's P2P layer (io.rtc.Rtc) comes up without peers and the LAN / relay paths run.
 * Use with {@code @Config(shadows = ShadowWebRtcFactory.class, instrumentedPackages = "org.webrtc")}.
 */
@Implements(className = "org.webrtc.PeerConnectionFactory$Builder", isInAndroidSdk = false)
public class ShadowWebRtcFactory {

    @Implementation
    protected org.webrtc.PeerConnectionFactory createPeerConnectionFactory() {
        return null;
    }
}
