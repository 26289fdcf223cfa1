package com.cm.sjy.ui.transfers.complete;

import com.cm.sjy.bean.item.LocalFileItem;
import com.cm.sjy.bean.section.AbsTaskSection;

import java.util.List;

public class CompleteInfoSection extends AbsTaskSection<Object> {
    public static final int STATE_UPLPAD = 1;
    public static final int STATE_DOWNLOAD = 2;
    private boolean isOpen = true;
    /**
     * Kept apart from the childItems passed to the constructors, so it stays null until
     * setChildItems is called.
     */
    private Object childItems;

    public CompleteInfoSection(boolean isHeader, String header, int sectionId) {
        super(isHeader, header, sectionId);
    }

    public CompleteInfoSection(LocalFileItem data, Object childItems) {
        super(data, childItems);
    }

    public CompleteInfoSection(LocalFileItem localFileItem, int sectionId, Object childItems) {
        super(localFileItem, sectionId, childItems);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CompleteInfoSection) {
            CompleteInfoSection section = (CompleteInfoSection) obj;
            // Equal to itself, or when both wrapped items are present and share a non-null uuid; headers
            // (no item) and items without a uuid compare equal only to themselves. hashCode
            // is not overridden to match, so hash-based collections will not treat equal sections
            // as duplicates.
            if (this.t != null && section.t != null && this.t.uuid != null && this.t.uuid.equals(section.t.uuid)) {
                return true;
            }
        }
        return false;
    }


    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isUplpadSection() {
        // Only sectionId 1 counts as upload; any other id, including download, returns false.
        return sectionId == STATE_UPLPAD;
    }

    public List<CompleteInfoSection> getChildItems() {
        // Unchecked cast: callers must store a List of CompleteInfoSection, or this fails at the
        // caller's first element access.
        return (List<CompleteInfoSection>) this.childItems;
    }

    public void setChildItems(Object childItems) {
        this.childItems = childItems;
    }


}
