/*
 * Serializable holder for a numeric type, file id, old name and message.
 */
package com.cm.sjy.ui.safetybox.model;

import java.io.Serializable;

public class ResultModel implements Serializable {
    public int type = 0; // 结果
    public int fileId = 0;
    public String oldName = "";
    public String msg = "";

}
