/*
 * Views that receive a presenter and report whether they are active.
 */
package com.cm.sjy.base;

/**
 * 顶级view抽象接口
 */

public interface BaseView<T extends BasePresenter>{

    void setPresenter(T presenter);

    /**
     * 获取Fragment或Activity是否处于活动状态
     */
    boolean isActive();
}
