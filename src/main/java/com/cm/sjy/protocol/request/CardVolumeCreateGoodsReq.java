/*
 * Bean with a getter and setter for each of a gift id, transaction id, user id and extra JSON
 * text; the fields keep their snake_case names.
 */
package com.cm.sjy.protocol.request;

public class CardVolumeCreateGoodsReq {
    private int gift_id;
    private String tx_id;
    private String user_id;
    /**
     * Holds JSON as a plain string; nothing in this class parses or checks it.
     */
    private String extend_json;

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public String getTx_id() {
        return tx_id;
    }

    public void setTx_id(String tx_id) {
        this.tx_id = tx_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getExtend_json() {
        return extend_json;
    }

    public void setExtend_json(String extend_json) {
        this.extend_json = extend_json;
    }
}
