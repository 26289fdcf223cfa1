/*
 * Plain holder for one dividend income entry: per-currency amounts, a total, settlement and send
 * times, and a transfer flag. Nothing here derives the total from the other amounts; each field
 * holds only what its setter stored. Numeric fields stay 0 and the flag stays false until set.
 */
package com.cm.sjy.bean.benefitplan;

/**
 * btd表示分红收入中的btd收益
 * hdt表示分红收入中的hdt收益
 * ist表示分红收入中的ist收益
 * bitrices表示分红收入中的总收益
 */


public class BenefitPlanInComeInfo {
    private double btd_share_out;
    private double hdts;
    private double ists;
    private double bitrices;
    private long settlement_time;
    private long send_time;
    private boolean is_transfer;

    public double getBtd_share_out() {
        return btd_share_out;
    }

    public void setBtd_share_out(double btd_share_out) {
        this.btd_share_out = btd_share_out;
    }

    public double getHdts() {
        return hdts;
    }

    public void setHdts(double hdts) {
        this.hdts = hdts;
    }

    public double getIsts() {
        return ists;
    }

    public void setIsts(double ists) {
        this.ists = ists;
    }

    public double getBitrices() {
        return bitrices;
    }

    public void setBitrices(double bitrices) {
        this.bitrices = bitrices;
    }

    public long getSettlement_time() {
        return settlement_time;
    }

    public void setSettlement_time(long settlement_time) {
        this.settlement_time = settlement_time;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    /**
     * The accessor name is built from the field name is_transfer, which gives isIs_transfer rather
     * than isTransfer.
     */
    public boolean isIs_transfer() {
        return is_transfer;
    }

    public void setIs_transfer(boolean is_transfer) {
        this.is_transfer = is_transfer;
    }
}
