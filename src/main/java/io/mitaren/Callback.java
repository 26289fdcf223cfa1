/*
 * Typed asynchronous callback for RealCall.enqueue; getTClass reads K from the subclass's generic
 * superclass, so a subclass must bind K to a concrete class.
 */
package io.mitaren;

import java.lang.reflect.ParameterizedType;

public abstract class Callback<K> {

    /**
     * 响应码不为成功时调用，携带错误码和错误信息。
     */
    protected abstract void onFailure(final Call call, final ResultEntity<K> response);

    /**
     * 响应成功时调用，传入解析后的数据。
     */
    protected abstract void onResponse(final Call call, final K response);

    //取子类声明的泛型参数类型
    Class<K> getTClass() {
        return (Class<K>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
    }
}
