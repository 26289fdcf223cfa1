package com.cm.sjy.base;

/**
 * 针对MVP架构的基类Presenter
 */

public interface BasePresenter {

    /**
     * 开始执行方法
     */
    void start();
}
