/*
 * Contract for the shortcut screen. The view receives lists to show and is handed its presenter,
 * while the presenter refreshes the data and unhooks itself when it detaches from the view.
 */
package com.selnelia.histor.h100.shortcuts.presenter;

import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;
import com.selnelia.histor.presenter.IBasePresenter;
import com.selnelia.histor.presenter.IBaseView;

import java.util.List;

public interface HSShortcutContract {

    interface View extends IBaseView<Presenter> {

        void showShortcuts(List<HSShortcutBean> shortcuts);
    }

    interface Presenter extends IBasePresenter<IBaseView>{

        void refreshShortcuts();

        void detachView();
    }
}
