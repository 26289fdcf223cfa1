/*
 * Holds one untyped task object in its public info field.
 */
package com.cm.sjy.ui.transfers.complete;

public class CompleteInfo {
    public Object info;
}
