/*
 * Generic result callback: onSuccess gets a value of type T, and onFail gets nothing.
 */
package com.selnelia.histor.interfaces;

public interface Callback<T> {
    void onSuccess(T bean);

    void onFail();
}
