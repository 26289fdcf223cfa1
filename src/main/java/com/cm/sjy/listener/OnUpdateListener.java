/*
 * Single callback that receives a new message string.
 */
package com.cm.sjy.listener;

public interface OnUpdateListener {
    public void update(String newmessage);
}
