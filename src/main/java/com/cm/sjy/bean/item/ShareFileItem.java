/*
 * Shared-file item that looks up its owner by owerId in the MemberRepository singleton and prefers
 * the share time when formatting its time.
 */
package com.cm.sjy.bean.item;

import com.cm.sjy.data.source.MemberRepository;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.StringUtils;

public class ShareFileItem extends BaseFileItem {
    /**
     * Each getter does its own lookup and yields an empty string when no member is found for
     * owerId.
     */
    public String getOwnerImgUrl() {
        String headImg = "";
        Member member = MemberRepository.getInstance().getMember(owerId);
        if (member != null)
            headImg = member.headImg;
        return headImg;
    }

    public String getOwnerName() {
        String name = "";
        Member member = MemberRepository.getInstance().getMember(owerId);
        if (member != null)
            name = member.markName;
        return name;
    }


    public String getReadOwnerId() {
        String id = "";
        Member member = MemberRepository.getInstance().getMember(owerId);
        if (member != null)
            id = member.accessId;
        return id;
    }

    /**
     * When shareTime is positive, the formatted result is stored in the inherited time field and
     * returned unless it is empty; otherwise the superclass decides. type only matters in that
     * fallback.
     */
    @Override
    public String getTime(int type) {
        if (shareTime > 0) {
            time = MethodUtils.formatCurrentTime5(shareTime);
            if (!StringUtils.isEmptyOrNull(time))
                return time;
        }
        return super.getTime(type);
    }
}
