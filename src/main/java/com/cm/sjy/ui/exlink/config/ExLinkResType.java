/*
 * Integer constants tagging a resource's kind: file, directory, album or group file.
 */
package com.cm.sjy.ui.exlink.config;

public interface ExLinkResType {
    int file=1;
    int fileDir=2;
    int album=3;
    int groupFile=4;
}
