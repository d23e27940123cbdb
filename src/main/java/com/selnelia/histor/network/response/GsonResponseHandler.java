/*
 * Handler whose success result is typed by its type argument T, and getType exposes that type to
 * whoever parses the reply.
 */
package com.selnelia.histor.network.response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GsonResponseHandler<T> implements IResponseHandler {
    private final Type mType;

    public GsonResponseHandler() {
        Type superclass = getClass().getGenericSuperclass();
        // The immediate superclass must be GsonResponseHandler with a concrete argument. For
        // example, new GsonResponseHandler<ResultBean>() {...} gives ResultBean, while a raw
        // subclass makes this cast fail with ClassCastException.
        mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return mType;
    }

    public abstract void onSuccess(int statusCode, T response);

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
    }

    @Override
    public void onProgressWithSpeed(long currentBytes, long totalBytes, long netSpeed) {
    }
}
