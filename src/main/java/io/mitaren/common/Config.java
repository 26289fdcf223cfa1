/*
 * Routes the global log on/off switch into the shared LogUtils configuration.
 */
package io.mitaren.common;

import io.mitaren.util.LogUtils;

public class Config {

    /**
     * 设置日志开关
     */
    public static void setLogEnable(boolean enable) {
        LogUtils.getConfig().setLogSwitch(enable);
    }

}
