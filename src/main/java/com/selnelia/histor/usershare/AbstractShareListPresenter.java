/*
 * Holds the one attached share-list fragment for presenters. attachView stores it, detachView sets
 * it to null, and getView returns whatever is stored, so callers must null-check it after a
 * detach.
 */
package com.selnelia.histor.usershare;

abstract class AbstractShareListPresenter implements HSUserShareContract.Presenter<AbstractShareListFragment> {

    private AbstractShareListFragment mView;


    /** {@inheritDoc} */
    @Override
    public void attachView(AbstractShareListFragment view) {
        mView = view;
    }


    /** {@inheritDoc} */
    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public AbstractShareListFragment getView() {
        return mView;
    }

    /**
     * Cancels the pending HTTP requests of the attached view.
     */
    abstract void interruptHttp();



}
