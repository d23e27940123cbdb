package com.selnelia.histor.ui.filebrowser.h100i;

import android.content.Context;

import com.selnelia.histor.bean.h100.HSModeType;
import com.selnelia.histor.filesmodel.HSFileManager;

/**
 * The device's pictures (or one album's), as a day-grouped grid: the photo library's timeline,
 * an album's page, picking pictures to add to an album, or picking an album's cover.
 */
public class HSH100IImageBrowser extends HSH100IBaseBrowser {

    private boolean isCustomAlbum;
    private boolean isAddImage;
    private boolean isSelectAlbumIcon;
    private boolean fromBaby;

    public HSH100IImageBrowser(Context context, HSFileManager.FileTypeFilter filter, String albumId, boolean isAddImage) {
        super(context);
        // picking pictures to add to an album lists the device's pictures, not the album's
        this.albumId = albumId == null || isAddImage ? "0000" : albumId;
        this.isAddImage = isAddImage;
        initView(filter);
    }

    /** Picking an album's cover picture. */
    public HSH100IImageBrowser(Context context, HSFileManager.FileTypeFilter filter, boolean isSelectAlbumIcon) {
        this(context, filter, "0000", false);
        this.isSelectAlbumIcon = isSelectAlbumIcon;
    }

    /** Picking pictures for the baby album. */
    public HSH100IImageBrowser(Context context, HSFileManager.FileTypeFilter filter, String albumId, boolean isAddImage,
                               boolean fromBaby) {
        this(context, filter, albumId, isAddImage);
        this.fromBaby = fromBaby;
    }

    public void setIsCustomAlbum(boolean isCustomAlbum) {
        this.isCustomAlbum = isCustomAlbum;
    }

    @Override
    public void onResume() {
        if (!onResume) {
            h100iLoadFrame(false, HSModeType.TimeMode.getModeType(), albumId, 0, fileTypeFilter);
            onResume = true;
        }
        if (callBackViewChange != null) {
            callBackViewChange.shouldHideView(false);
        }
    }

    /** Called when the page returns from the picture viewer: refreshes the frame. */
    public void refreshFrame() {
        refresh();
    }
}
