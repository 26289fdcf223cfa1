/*
 * Reports whether a file selection succeeded; true makes the file manager screen close.
 */
package com.vellaria.event;

public class SelectFileEvent {
    public boolean selectSuccess;
}
