package com.selnelia.histor.feedback;

import com.selnelia.histor.feedback.bean.FeedbackPictureBean;
import com.selnelia.histor.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Pictures chosen for a feedback (shared between the picker screens and HSFeedbackActivity) and its temp zip. */
public class FeedbackPictureManager {

    public static final String FEEDBACK_ZIP_PATH = FileUtil.LOG_PATH + "feedback.zip";

    private static final List<FeedbackPictureBean> feedList = new ArrayList<>();

    public static List<FeedbackPictureBean> getFeedList() {
        return feedList;
    }

    public static void deleteTempZipFile() {
        File zip = new File(FEEDBACK_ZIP_PATH);
        if (zip.exists()) {
            zip.delete();
        }
    }

    /** Screens that can be opened from the screenshot-feedback flow. */
    public interface ActivityInfoInf {
        boolean getActivityInfo_2();
    }
}
