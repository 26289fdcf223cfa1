/*
 * Event that carries an apply-bind entry and a success flag. The one-argument constructor leaves
 * isSuccess false and the two-argument form sets it. Both fields can still be changed later
 * through their setters.
 */
package com.cm.sjy.ui.users.v3;

import com.cm.sjy.protocol.wxj.GetApplyBindListResp;

public class RefreshApplyListEvent {

    GetApplyBindListResp.ApplyEntity applyEntity;
    boolean isSuccess = false;

    public RefreshApplyListEvent(GetApplyBindListResp.ApplyEntity applyEntity) {
        this.applyEntity = applyEntity;
    }

    public RefreshApplyListEvent(GetApplyBindListResp.ApplyEntity applyEntity, boolean isSuccess) {
        this.applyEntity = applyEntity;
        this.isSuccess = isSuccess;
    }

    public GetApplyBindListResp.ApplyEntity getApplyEntity() {
        return applyEntity;
    }

    public void setApplyEntity(GetApplyBindListResp.ApplyEntity applyEntity) {
        this.applyEntity = applyEntity;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
