/*
 * Request body holding one effect time value, which is 60 unless a caller sets another.
 */
package com.cm.sjy.protocol.request.v3;

public class FaceToFaceAuthReq {
    private int effectTime = 60;

    public int getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(int effectTime) {
        this.effectTime = effectTime;
    }
}
