/*
 * Declares how members are looked up, saved or updated, and cleared by their access id.
 */
package com.cm.sjy.data.source;

import com.cm.sjy.protocol.Member;

public interface MemberDataSource {

    Member getMember(String accessId);

    void clearCache();

    void saveOrUpdateMember(Member member);

}
