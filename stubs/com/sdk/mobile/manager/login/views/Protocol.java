/*
 * Stand-in for the China Unicom one-tap login SDK's custom agreement settings (no registry serves
 * the SDK). Plain stand-in: the values are accepted and kept nowhere, since no auth page is shown.
 */
package com.sdk.mobile.manager.login.views;

public class Protocol {

    public void setCustomProtocol1_id(String id) {
    }

    public void setCustomProtocol1_text(String text) {
    }

    public void setCustomProtocol1_Link(String link) {
    }

    public void setCustomProtocol2_id(String id) {
    }

    public void setCustomProtocol2_text(String text) {
    }

    public void setCustomProtocol2_Link(String link) {
    }
}
