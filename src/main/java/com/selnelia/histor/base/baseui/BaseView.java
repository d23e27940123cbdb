package com.selnelia.histor.base.baseui;

/**
 * View:和界面交互的部分
 */
public interface BaseView  {

    //加载之前
    void loadStart();
//加载完成
    void loadFinish();
//加载数据失败
    void loadError();
    //加载到的数据为空
    void loadNoData();

}
