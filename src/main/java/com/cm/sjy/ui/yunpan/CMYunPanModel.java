/*
 * Serializable row holding a display name and a status text for one list entry.
 */
package com.cm.sjy.ui.yunpan;

import java.io.Serializable;

public class CMYunPanModel implements Serializable {
    public String name;
    public String status;
}
