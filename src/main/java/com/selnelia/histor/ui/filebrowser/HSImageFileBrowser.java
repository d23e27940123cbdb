package com.selnelia.histor.ui.filebrowser;

import android.content.Context;

import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.transferlist.UploadPAVHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The phone's pictures, as a grid grouped by day, into the screen's shared file set. With type 1
 * (choosing for the baby album) pictures and videos are listed together.
 */
public class HSImageFileBrowser extends HSLocalBaseFileBrowser {

    private final HSFileManager.FileTypeFilter filter;

    public HSImageFileBrowser(Context context, HSFileItemSet data) {
        this(context, data, 0);
    }

    public HSImageFileBrowser(Context context, HSFileItemSet data, int type) {
        super(context);
        if (data != null) {
            mData = data;
            mFileManager = new HSFileManager(context, mData);
            mFileManager.setmOnFileSetUpdated(this);
        }
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        filter = type == 1 ? HSFileManager.FileTypeFilter.PICTURE_AND_VIDEO : HSFileManager.FileTypeFilter.PICTURE;
        mfileTypeFilter = filter;
    }

    @Override
    public void onResume() {
        if (!onResume) {
            resetDataRefresh();
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void resetDataRefresh() {
        if (filter == HSFileManager.FileTypeFilter.PICTURE_AND_VIDEO) {
            loadData(new File(HSApplication.SD), filter);
            return;
        }
        // the phone's pictures from its MediaStore (HSFileManager's picture filter lists one folder)
        loadStart();
        UploadPAVHelper helper = UploadPAVHelper.getHelper();
        helper.init(mContext, new ArrayList<>(), 1);
        helper.getImageAndVideoDataForOperate(list -> {
            mData.getFileItems().clear();
            mData.addAllFile(list);
            queryMatched();
        });
        helper.execute(true);
    }
}
