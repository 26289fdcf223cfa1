/*
 * Callback that reports a track switch with a seek position and file item.
 */
package com.cm.sjy.ui.ikj;

import com.cm.sjy.bean.item.BaseFileItem;

public interface MusicEventListener {
    void onSwitch(int seek, BaseFileItem item);
}
