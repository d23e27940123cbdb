package com.selnelia.histor.base.baserx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the subscriptions of one screen or request so they can be ended together.
 */
public class RxManager {
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void add(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    /** Ends every subscription added so far; the manager can be used again afterwards. */
    public void clear() {
        mCompositeDisposable.clear();
    }
}
