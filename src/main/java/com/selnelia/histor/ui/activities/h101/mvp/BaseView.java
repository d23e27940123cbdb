package com.selnelia.histor.ui.activities.h101.mvp;

/**
 * MVP层
 * <p>
 * MVP：主要是通过Presenter充当View和Model的中间纽带
 * 当View层需要数据的时候，通过Presenter去获取Model层的数据
 */
public interface BaseView<T> {
    /**
     * 设置P层
     *
     * @param presenter T
     */
    void setPresenter(T presenter);
}
