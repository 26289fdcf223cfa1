/*
 * Serializable notice holding the path name of an import that has finished.
 */
package com.cm.sjy.event;

import java.io.Serializable;

/**
 * Description: 自定义扩展导入完成后的通知
 */
public class ImportFileMoreResp implements Serializable {
    /**
     * Fixed so serialized copies stay compatible when the class is rebuilt.
     */
    private static final long serialVersionUID = 1919858535819268098L;
    public String pathName;

}
