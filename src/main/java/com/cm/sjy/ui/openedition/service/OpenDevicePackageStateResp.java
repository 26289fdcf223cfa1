package com.cm.sjy.ui.openedition.service;

/**
 * Service package ("套餐") of a cloud+ device, as openpackage/getPackageState answers: the days
 * left, the end time and whether the app should warn that it ends soon.
 */
public class OpenDevicePackageStateResp {
    private String sn;
    /**
     * Days left; 0 or less means the package has ended.
     */
    private int day;
    /**
     * End of the package, in milliseconds.
     */
    private long deadTime;
    private boolean showTips;

    public String getSn() {
        return sn;
    }

    public int getDay() {
        return day;
    }

    public long getDeadTime() {
        return deadTime;
    }

    public boolean isShowTips() {
        return showTips;
    }
}
