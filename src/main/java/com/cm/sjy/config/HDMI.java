/*
 * Two int states: 0 means closed and 1 means open.
 */
package com.cm.sjy.config;

public interface HDMI {

    int CLOSE = 0;
    int OPEN = 1;
}
