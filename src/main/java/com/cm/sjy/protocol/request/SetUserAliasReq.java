/*
 * Assigns an alias to the user identified by accessId.
 */
package com.cm.sjy.protocol.request;

public class SetUserAliasReq {
    public String accessId;
    public String alias;

    public SetUserAliasReq(String accessId, String alias) {
        this.accessId = accessId;
        this.alias = alias;
    }
}
