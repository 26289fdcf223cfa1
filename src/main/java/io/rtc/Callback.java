/*
 * Generic result callback whose subclasses report failure with a code and message, or success with
 * a K value.
 */
package io.rtc;

import java.lang.reflect.ParameterizedType;

abstract public class Callback<K>{

    Class<K> getTClass(){
        return (Class<K>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }


    /**
     * 失败返回信息  （包括 连接超时、服务器拒绝、超出连接数）
     */
    protected abstract void onFailure(int code, String error);

    /**
     * 成功返回信息  （包括 返回对方信息、准备就绪的任务信息）
     */
    protected abstract void onResponse(K connectInfo);




}
