// Stand-in for the relay library (com.zenvivio.liborbwebiot.request.RequestExecutors): the executor relay requests run on.
package com.zenvivio.liborbwebiot.request;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RequestExecutors {
    private static final Executor executor = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return executor;
    }
}
