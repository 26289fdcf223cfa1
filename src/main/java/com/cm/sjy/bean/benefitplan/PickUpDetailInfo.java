/*
 * Holds one record with currency type, amount, address, user fields, two dates and an id, each
 * passed in and out through setters and getters without checks.
 */
package com.cm.sjy.bean.benefitplan;

public class PickUpDetailInfo {
    /**
     * Stored as free text, so an unexpected currency value passes through unchanged; nothing here
     * checks it against a fixed set.
     */
    private String currencyType; //Enum类型
    /**
     * Kept as text, so no numeric parsing or rounding happens here; callers have to convert it
     * before doing arithmetic.
     */
    private String amount;
    private String address;
    private String userType;
    private String userId;
    /**
     * modify_date is text while create_date is a long, so the two dates need different handling
     * when they are compared or formatted.
     */
    private String modify_date;
    private Object hash;
    private int id;
    private long create_date;

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getAmount() {
        return amount;
    }

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public String getUserType() {
        return userType;
    }

    public long getCreate_date() {
        return create_date;
    }

    public String getUserId() {
        return userId;
    }

    public String getModify_date() {
        return modify_date;
    }
}
