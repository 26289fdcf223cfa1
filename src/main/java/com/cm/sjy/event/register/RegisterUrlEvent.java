/*
 * Pairs a url string with an isAgree flag, both set by its constructor.
 */
package com.cm.sjy.event.register;

public class RegisterUrlEvent {

    public String url;
    public boolean isAgree;

    public RegisterUrlEvent(String url, boolean isAgree) {
        this.url = url;
        this.isAgree = isAgree;
    }
}
