/*
 * Holds a flat set of numeric totals and profits, with one getter and one setter per field and no
 * logic of its own. Callers fill it through the setters and read it back through the getters.
 * Nothing here derives one value from another or checks values against each other. It implements
 * Serializable, so an instance can be written out whole and read back. Any field that is never set
 * stays at the Java default of 0 or 0.0.
 */
package com.cm.sjy.bean.benefitplan;

import java.io.Serializable;

public class TotalInComInfo implements Serializable {

    /**
     * Keeping this number fixed lets fields be added or removed without changing the class's
     * serial identity. Changing it makes previously serialized instances fail to deserialize with
     * an InvalidClassException.
     */
    private static final long serialVersionUID = 3175212045521952462L;

    /**
     * Every amount field is a primitive double, so an amount that was never set reads as 0.0 and
     * cannot be told apart from a real zero.
     */
    private double standby_sum;
    /**
     * generalize_id and cooperations are the only int fields, and both default to 0 when unset.
     */
    private int generalize_id;
    private int cooperations;
    private double total_accumulated;
    private double cooperation_accumulated;
    private double generalize_accumulated;
    private double total_profit;
    private double generalize_profit;
    private double cooperation_profit;
    //合作商分佣
    private double mid_accumulated;
    private double mid_profit;

    /**
     * No code here keeps any prefixed field in step with an unprefixed one; each is stored exactly
     * as its setter receives it.
     */
    private double hdt_standby_sum;
    private double ist_standby_sum;
    /**
     * Some fields in this group are spelled accumlated and others accumulated, and each getter and
     * setter name follows its field's spelling exactly, so searches and renames must cover both
     * spellings.
     */
    private double htds_total_accumlated;
    private double ists_total_accumlated;

    private double htds_mid_profit;
    private double ists_mid_profit;
    private double bitrices_total_accumlated;
    //合作商贡献
    private double htds_cooperation_profit;
    private double ists_cooperation_profit;

    /**
     * Field names are part of the Java serialized form, so renaming one drops its value when older
     * serialized data is read back.
     */
    private double htds_mid_profit_accumulated;
    private double ists_mid_profit_accumulated;

    public double getIsts_mid_profit_accumulated() {
        return ists_mid_profit_accumulated;
    }

    public void setIsts_mid_profit_accumulated(double ists_mid_profit_accumulated) {
        this.ists_mid_profit_accumulated = ists_mid_profit_accumulated;
    }

    public double getHtds_mid_profit_accumulated() {
        return htds_mid_profit_accumulated;
    }

    public void setHtds_mid_profit_accumulated(double htds_mid_profit_accumulated) {
        this.htds_mid_profit_accumulated = htds_mid_profit_accumulated;
    }

    public double getHtds_cooperation_profit() {
        return htds_cooperation_profit;
    }

    public void setHtds_cooperation_profit(double htds_cooperation_profit) {
        this.htds_cooperation_profit = htds_cooperation_profit;
    }

    public double getIsts_cooperation_profit() {
        return ists_cooperation_profit;
    }

    public void setIsts_cooperation_profit(double ists_cooperation_profit) {
        this.ists_cooperation_profit = ists_cooperation_profit;
    }

    public double getBitrices_total_accumlated() {
        return bitrices_total_accumlated;
    }

    public void setBitrices_total_accumlated(double bitrices_total_accumlated) {
        this.bitrices_total_accumlated = bitrices_total_accumlated;
    }

    public double getHtds_mid_profit() {
        return htds_mid_profit;
    }

    public void setHtds_mid_profit(double htds_mid_profit) {
        this.htds_mid_profit = htds_mid_profit;
    }

    public double getIsts_mid_profit() {
        return ists_mid_profit;
    }

    public void setIsts_mid_profit(double ists_mid_profit) {
        this.ists_mid_profit = ists_mid_profit;
    }

    public double getHtds_total_accumlated() {
        return htds_total_accumlated;
    }

    public void setHtds_total_accumlated(double htds_total_accumlated) {
        this.htds_total_accumlated = htds_total_accumlated;
    }

    public double getIsts_total_accumlated() {
        return ists_total_accumlated;
    }

    public void setIsts_total_accumlated(double ists_total_accumlated) {
        this.ists_total_accumlated = ists_total_accumlated;
    }

    public double getHdt_standby_sum() {
        return hdt_standby_sum;
    }

    public void setHdt_standby_sum(double hdt_standby_sum) {
        this.hdt_standby_sum = hdt_standby_sum;
    }

    public double getIst_standby_sum() {
        return ist_standby_sum;
    }

    public void setIst_standby_sum(double ist_standby_sum) {
        this.ist_standby_sum = ist_standby_sum;
    }

    public double getStandby_sum() {
        return standby_sum;
    }

    /**
     * Setters store the value as given with no range check, so negative or NaN amounts pass
     * through unchanged.
     */
    public void setStandby_sum(double standby_sum) {
        this.standby_sum = standby_sum;
    }

    public int getGeneralize_id() {
        return generalize_id;
    }

    public void setGeneralize_id(int generalize_id) {
        this.generalize_id = generalize_id;
    }

    /**
     * cooperations is returned as stored; it is not computed from any list or other field here.
     */
    public int getCooperations() {
        return cooperations;
    }

    public void setCooperations(int cooperations) {
        this.cooperations = cooperations;
    }

    public double getTotal_accumulated() {
        return total_accumulated;
    }

    public void setTotal_accumulated(double total_accumulated) {
        this.total_accumulated = total_accumulated;
    }

    public double getCooperation_accumulated() {
        return cooperation_accumulated;
    }

    public void setCooperation_accumulated(double cooperation_accumulated) {
        this.cooperation_accumulated = cooperation_accumulated;
    }

    public double getGeneralize_accumulated() {
        return generalize_accumulated;
    }

    public void setGeneralize_accumulated(double generalize_accumulated) {
        this.generalize_accumulated = generalize_accumulated;
    }

    public double getTotal_profit() {
        return total_profit;
    }

    public void setTotal_profit(double total_profit) {
        this.total_profit = total_profit;
    }

    public double getGeneralize_profit() {
        return generalize_profit;
    }

    public void setGeneralize_profit(double generalize_profit) {
        this.generalize_profit = generalize_profit;
    }

    public double getCooperation_profit() {
        return cooperation_profit;
    }

    public void setCooperation_profit(double cooperation_profit) {
        this.cooperation_profit = cooperation_profit;
    }

    public double getMid_accumulated() {
        return mid_accumulated;
    }

    public void setMid_accumulated(double mid_accumulated) {
        this.mid_accumulated = mid_accumulated;
    }

    public double getMid_profit() {
        return mid_profit;
    }

    public void setMid_profit(double mid_profit) {
        this.mid_profit = mid_profit;
    }

    /**
     * Prints only the eleven unprefixed fields, from standby_sum through mid_profit. None of the
     * hdt, ist, htds, ists or bitrices fields appear, so log lines built from it will not show
     * their values.
     */
    @Override
    public String toString() {
        return "TotalInComInfo{" +
                "standby_sum=" + standby_sum +
                ", generalize_id=" + generalize_id +
                ", cooperations=" + cooperations +
                ", total_accumulated=" + total_accumulated +
                ", cooperation_accumulated=" + cooperation_accumulated +
                ", generalize_accumulated=" + generalize_accumulated +
                ", total_profit=" + total_profit +
                ", generalize_profit=" + generalize_profit +
                ", cooperation_profit=" + cooperation_profit +
                ", mid_accumulated=" + mid_accumulated +
                ", mid_profit=" + mid_profit +
                '}';
    }
}
