/*
 * Carries a single file item whose video should be played without a picture.
 */
package com.cm.sjy.event;

import com.cm.sjy.bean.item.AbsFileItem;

public class AutoVideoPlayWithOutPicEvent {

    public AbsFileItem item;

    public AutoVideoPlayWithOutPicEvent(AbsFileItem item) {
        this.item = item;
    }
}
