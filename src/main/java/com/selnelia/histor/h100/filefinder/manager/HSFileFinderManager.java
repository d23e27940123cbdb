package com.selnelia.histor.h100.filefinder.manager;

import com.selnelia.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.selnelia.histor.network.HSFileFinderOKHttp;

import java.util.ArrayList;

/**
 * State of the duplicate-file finder: the duplicates the user has selected. recoverDefault()
 * drops that state and the finder's requests when the device or the user changes.
 */
public class HSFileFinderManager {

    private static HSFileFinderManager instance;
    private static final ArrayList<HSDuplicateFileBean> mSelectedList = new ArrayList<>();

    public static synchronized HSFileFinderManager getInstance() {
        if (instance == null) {
            instance = new HSFileFinderManager();
        }
        return instance;
    }

    public static ArrayList<HSDuplicateFileBean> getmSelectedList() {
        return mSelectedList;
    }

    public void recoverDefault() {
        mSelectedList.clear();
        HSFileFinderOKHttp.getInstance().cancel();
    }
}
