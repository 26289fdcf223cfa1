/*
 * Mutable bean whose fields are read and set through plain accessors. Until set, code is 0 (not
 * success) and info and data are null.
 */
package io.mitaren;

/**
 * Envelope of a reply body: code (1 is success), info and the typed data.
 */
public class ResultEntity<T> {

    private int code;
    private String info;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data prints through its own toString, or as "null" when unset.
        return "ResultEntity{" +
                "code=" + code +
                ", info='" + info + '\'' +
                ", data=" + data +
                '}';
    }
}
