/*
 * Generic reply wrapper: an int code and a payload of type T.
 */
package com.selnelia.histor.bean;

public class HSBaseRequestResult<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

}
