/*
 * Section-list entry built on SectionEntity that is either a header or an item, tagged with a
 * sectionId. sectionIndex starts at -1 and nothing here assigns it.
 */
package com.cm.sjy.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * 加入了section id,这里未与数据库挂钩
 * recycleview 记录位置可以加入一个字段，比如sectionIndex
 *
 * @param <T>
 */
public abstract class CMBaseSectionBean<T> extends SectionEntity<T> {

    /**
     * This constructor leaves sectionId at 0.
     */
    public CMBaseSectionBean(T t) {
        super(t);
    }


    public CMBaseSectionBean(T t, int sectionId) {
        super(t);
        this.sectionId = sectionId;
    }

    public CMBaseSectionBean(boolean isHeader, String header, int sectionId) {
        super(isHeader, header);
        this.sectionId = sectionId;
    }

    public int sectionId;

    public int sectionIndex = -1;
}
