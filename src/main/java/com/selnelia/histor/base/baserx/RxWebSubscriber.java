package com.selnelia.histor.base.baserx;

import android.content.Context;

import com.selnelia.histor.R;
import com.selnelia.histor.utils.ToastUtil;

import io.reactivex.observers.DisposableObserver;

/**
 * 封装一个Subscriber，出错时可按需提示网络错误
 **/

public abstract class RxWebSubscriber<T> extends DisposableObserver<T> {
    private Context mContext;
    private String msg;
    private boolean showErrorToast=true;



    /**
     * showErrorToast defaults to true, so errors show a toast unless the caller passes false.
     */
    public RxWebSubscriber(Context context) {
        this(context,true);
    }

    public RxWebSubscriber(Context context, boolean showErrorToast) {
        this(context,"提示信息",showErrorToast);
    }

    public RxWebSubscriber(Context context, String msg, boolean showErrorToast) {
        this.mContext = context;
        this.msg=msg;
        this.showErrorToast=showErrorToast;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onNext(T t) {
        doNext(t);
    }

    /**
     * Completion is swallowed; subclasses get no completion callback.
     */
    @Override
    public void onComplete() {
    }

    /**
     * With showErrorToast true, the network-error toast is shown before the subclass's doError runs;
     * with false the subclass handles the error alone.
     */
    @Override
    public void onError(Throwable e) {
        if (showErrorToast) {
            ToastUtil.showShortToast(R.string.phone_network_error);
        }
        doError(e);
    }



    protected abstract void doNext(T t);



    protected abstract void doError(Throwable e);

}
