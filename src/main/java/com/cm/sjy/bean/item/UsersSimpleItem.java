/*
 * Lightweight user row: avatar URL, name and an attached object.
 */
package com.cm.sjy.bean.item;

import com.cm.sjy.protocol.Member;

public class UsersSimpleItem {
    public String headUrl;
    public String name;
    public Object extendObj;

    public UsersSimpleItem(String headUrl, String name, Object extendObj) {
        this.headUrl = headUrl;
        this.name = name;
        this.extendObj = extendObj;
    }

    /**
     * Returns the Member's accessId when extendObj is a Member, and null for any other object or a
     * null extendObj.
     */
    public String accessId(){
        if(extendObj instanceof Member){
            return  ((Member)extendObj).accessId;
        }else{
            return null;
        }
    }

}
