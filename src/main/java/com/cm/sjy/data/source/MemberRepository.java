/*
 * Keeps members in an in-memory map keyed by access id, behind one lazily created shared instance.
 * A later save with the same id replaces the earlier entry, and clearCache empties the whole map.
 */
package com.cm.sjy.data.source;

import com.cm.sjy.protocol.Member;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberRepository implements MemberDataSource {

    private static MemberRepository instance = null;

    Map<String, com.cm.sjy.protocol.Member> mCacheMember;

    private MemberRepository() {
        mCacheMember = new HashMap<>();
    }

    /**
     * The lock is taken only while no instance exists yet. The second null check inside it stops
     * two threads that race past the first check from each building an instance.
     */
    public static MemberRepository getInstance() {
        if (instance == null) {
            synchronized(MemberRepository.class) {
                if (instance == null) {
                    instance = new MemberRepository();
                }
            }
        }
        return instance;
    }

    @Override
    public Member getMember(String accessId) {
        return mCacheMember.get(accessId);
    }

    @Override
    public void clearCache() {
        mCacheMember.clear();
    }

    @Override
    public void saveOrUpdateMember(Member member) {
        // The key is member.accessId, so a null member throws here. An entry with a null accessId
        // is accepted, because HashMap allows a null key.
        mCacheMember.put(member.accessId, member);
    }

    /**
     * Saves entries in list order, so when two entries share an id the later one wins.
     */
    public void saveOrUpdateMember(List<com.cm.sjy.protocol.Member> members) {
        for (Member m : members) {
            saveOrUpdateMember(m);
        }
    }
}
