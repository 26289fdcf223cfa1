/*
 * Plain serializable holder for a code model: two double scale factors, a base image string, a
 * description string and an instruction count. Each is read and written through a getter and
 * setter pair, with no checks or derived values.
 */
package com.cm.sjy.protocol.response.newuser;

import java.io.Serializable;

public class CodeModelRes implements Serializable{

    private double pw;      //信任域大宽高缩放比例
    private double ph;
    private String baseImg;
    private String des;
    /**
     * A plain int with no link to the length of des or to any other field; it stays 0 until
     * setTextLenth is called.
     */
    private int textLenth; //instructions指令个数

    public double getPw() {
        return pw;
    }

    public void setPw(double pw) {
        this.pw = pw;
    }

    public double getPh() {
        return ph;
    }

    public void setPh(double ph) {
        this.ph = ph;
    }

    public String getBaseImg() {
        return baseImg;
    }

    public void setBaseImg(String baseImg) {
        this.baseImg = baseImg;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getTextLenth() {
        return textLenth;
    }

    public void setTextLenth(int textLenth) {
        this.textLenth = textLenth;
    }
}
