/*
 * Adapts an RxJava DisposableObserver so that subclasses only implement doStart, doNext,
 * doComplete and doError; each observer callback forwards to its matching abstract method, and
 * onStart adds only the superclass start step.
 */
package com.selnelia.histor.base.baserx;

import android.content.Context;

import io.reactivex.observers.DisposableObserver;

/**
 * 封装一个Subscriber，将各回调转交给子类的 do* 方法
 **/

public abstract class RxSubscriber<T> extends DisposableObserver<T> {
    private Context mContext;
    private String msg;
    private boolean defal=false;



    public RxSubscriber(Context context,boolean defal) {
        this(context,"提示信息",defal);
    }

    public RxSubscriber(Context context, String msg, boolean defal) {
        this.mContext = context;
        this.msg=msg;
        this.defal=defal;
    }

    /**
     * DisposableObserver calls onStart once, when the subscription arrives, so doStart runs before
     * any doNext.
     */
    @Override
    protected void onStart() {
        super.onStart();
        doStart();
    }
    @Override
    public void onNext(T t) {
        doNext(t);
    }

    @Override
    public void onComplete() {
        doComplete();
    }

    @Override
    public void onError(Throwable e) {
        doError(e);
    }

    protected abstract void doStart();


    protected abstract void doNext(T t);

    protected abstract void doComplete();


    protected abstract void doError(Throwable e);

}
