/*
 * Holds one dividend plan record: claimable and accumulated amounts, cooperation, device and
 * wallet identifiers, timing values, stop and open flags, and nested device and user objects.
 * Values enter only through setters and leave through getters; nothing is computed or validated
 * here. Serialization carries deviceInfo and userInfo along because both nested types implement
 * Serializable.
 */
package com.cm.sjy.bean.benefitplan;

import java.io.Serializable;

/**
 * 分红信息
 */
public class BenefitPlanInfo implements Serializable{
    /**
     * Amounts are doubles, so totals built by adding them can carry binary rounding; for example,
     * 0.1 + 0.2 gives 0.30000000000000004, and toString prints it that way.
     */
    private double profit; //本次可以领取的收益
    private double accumulated_profit;  //累计参与分红
    private int cooperationId;
    private String device_id;
    private String wallet_add;
    /**
     * settlement_time, start_time and create_date are plain longs with no unit conversion here,
     * and each stays 0 until its setter runs.
     */
    private long settlement_time;
    /**
     * is_stop and isOpen are independent flags; no code here keeps them consistent with each
     * other.
     */
    private boolean is_stop;
    private long start_time;
    private long create_date;
    /**
     * Stored as references, not copies, so changes made to the device or user object after
     * setDeviceInfo or setUserInfo show through this record.
     */
    private BenefitPlanDeviceModel deviceInfo;
    private BenefitPlanUserInfo userInfo;
    private boolean isOpen;

    //分别记录本次可领取的BTR数量,ist数量和hdt数量
    private double btr_accumulated_profit;
    private double hdt_accumulated_profit;
    private double ist_accumulated_profit;

    //分别记录本次可领取的btd，ist，和hdt的总数量
    private double hdt_profit;
    private double ist_profit;

    public double getHdt_profit() {
        return hdt_profit;
    }

    public void setHdt_profit(double hdt_profit) {
        this.hdt_profit = hdt_profit;
    }

    public double getIst_profit() {
        return ist_profit;
    }

    public void setIst_profit(double ist_profit) {
        this.ist_profit = ist_profit;
    }

    public double getBtr_accumulated_profit() {
        return btr_accumulated_profit;
    }

    public void setBtr_accumulated_profit(double btr_accumulated_profit) {
        this.btr_accumulated_profit = btr_accumulated_profit;
    }

    public double getHdt_accumulated_profit() {
        return hdt_accumulated_profit;
    }

    public void setHdt_accumulated_profit(double hdt_accumulated_profit) {
        this.hdt_accumulated_profit = hdt_accumulated_profit;
    }

    public double getIst_accumulated_profit() {
        return ist_accumulated_profit;
    }

    public void setIst_accumulated_profit(double ist_accumulated_profit) {
        this.ist_accumulated_profit = ist_accumulated_profit;
    }

    public double getProfit() {
        return profit;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public double getAccumulated_profit() {
        return accumulated_profit;
    }

    public void setAccumulated_profit(double accumulated_profit) {
        this.accumulated_profit = accumulated_profit;
    }

    public int getCooperationId() {
        return cooperationId;
    }

    public void setCooperationId(int cooperationId) {
        this.cooperationId = cooperationId;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getWallet_add() {
        return wallet_add;
    }

    public void setWallet_add(String wallet_add) {
        this.wallet_add = wallet_add;
    }

    public long getSettlement_time() {
        return settlement_time;
    }

    public void setSettlement_time(long settlement_time) {
        this.settlement_time = settlement_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getCreate_date() {
        return create_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }

    public BenefitPlanDeviceModel getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(BenefitPlanDeviceModel deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public BenefitPlanUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BenefitPlanUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The name follows the field is_stop, which gives the doubled prefix, while the isOpen flag
     * uses isOpen and setOpen.
     */
    public boolean isIs_stop() {
        return is_stop;
    }

    public void setIs_stop(boolean is_stop) {
        this.is_stop = is_stop;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public String toString() {
        // Lists the shared fields and nested objects but leaves out all five per-currency amounts.
        // deviceInfo prints through its own override, while userInfo prints as its class name and
        // hash because BenefitPlanUserInfo does not override toString.
        return "BenefitPlanInfo{" +
                "profit=" + profit +
                ", accumulated_profit=" + accumulated_profit +
                ", cooperationId=" + cooperationId +
                ", device_id='" + device_id + '\'' +
                ", wallet_add='" + wallet_add + '\'' +
                ", settlement_time=" + settlement_time +
                ", is_stop=" + is_stop +
                ", start_time=" + start_time +
                ", create_date=" + create_date +
                ", deviceInfo=" + deviceInfo +
                ", userInfo=" + userInfo +
                ", isOpen=" + isOpen +
                '}';
    }
}
