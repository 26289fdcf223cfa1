/*
 * Selects a user type for the list, defaulting to UserType.ALL when built without arguments.
 */
package com.cm.sjy.protocol.request;

import com.cm.sjy.config.UserType;

public class GetV2UserListReq {
    private int userType = UserType.ALL;

    public GetV2UserListReq(){}

    public GetV2UserListReq(int userType){
        this.userType = userType;
    }

}
