/*
 * Carries the list of labels that were selected.
 */
package com.cm.sjy.event;

import com.cm.sjy.protocol.CMLabel;

import java.util.List;

public class SelectLabelEvent {

    public List<CMLabel> cmLabels;

    public SelectLabelEvent(List<CMLabel> cmLabels) {
        this.cmLabels = cmLabels;
    }
}
