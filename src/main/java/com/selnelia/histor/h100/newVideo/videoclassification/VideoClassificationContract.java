/*
 * Defines the video classification screen's pair of roles: the View shows the loaded
 * classification list, an empty state or a loading state, and the Presenter loads the
 * classifications that feed it.
 */
package com.selnelia.histor.h100.newVideo.videoclassification;

import com.selnelia.histor.h100.newVideo.base.BasePresenter;
import com.selnelia.histor.h100.newVideo.base.BaseView;
import com.selnelia.histor.h100.newVideo.data.VideoClasssificationBean;

import java.util.List;

public interface VideoClassificationContract {
    interface View extends BaseView<BasePresenter> {

        void showAllVideoClassifications(List<VideoClasssificationBean> classificationList);

        void showNoVideoClassification();

        void showLoadingData();
    }

    interface Presenter extends BasePresenter {

        void loadVideoClassifications();

    }
}
