/*
 * Distinct int codes 1 to 6 for file categories; these are values, not combinable flags.
 */
package com.cm.sjy.config;

public interface FileBrowserType {


    int IMG = 1;
    int VIDEO = 2;
    int OTHER = 3;
    int AUDIO = 4;
    int DOC = 5;
    int TORRENT = 6;
}
