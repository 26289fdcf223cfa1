/*
 * Carries an identity check result; the one-argument constructor leaves token null.
 */
package com.cm.sjy.event;

public class IndentityEvent {

    public String token;

    public boolean isOk;


    public IndentityEvent(boolean isOk, String token) {
        this.isOk = isOk;
        this.token = token;
    }

    public IndentityEvent(boolean isOk) {
        this.isOk = isOk;
    }
}
