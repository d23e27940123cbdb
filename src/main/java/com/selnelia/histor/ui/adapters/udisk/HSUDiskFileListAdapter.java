/*
 * Reuses the device-folder list rows and changes only the icon. Picture files load from their
 * local path through Glide. Folders and all other files get the parent's type icon.
 */
package com.selnelia.histor.ui.adapters.udisk;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.ui.adapters.w100.HSWDeviceFileListAdapter;

import java.io.File;
import java.net.URLConnection;

/** Files on a USB disk as ListView rows; pictures show their own thumbnails. */
public class HSUDiskFileListAdapter extends HSWDeviceFileListAdapter {

    public HSUDiskFileListAdapter(Context context, HSFileItemSet data, boolean edit) {
        super(context, data, edit);
    }

    @Override
    protected void showIcon(ImageView ivIcon, HSFileItem item) {
        // Whether a file is a picture is guessed from its name alone, so "photo.png" maps to
        // image/png and counts as a picture.
        if (!item.isDirectory() && isImage(item.getFileName())) {
            Glide.with(mContext).load(new File(item.getFilePath())).placeholder(R.mipmap.l_pic).into(ivIcon);
        } else {
            // Clearing the view cancels a Glide load started when this recycled row showed a
            // picture, so that load cannot later cover the type icon.
            Glide.clear(ivIcon);
            super.showIcon(ivIcon, item);
        }
    }

    private static boolean isImage(String name) {
        // A null name, or a name with no known type, counts as not a picture.
        String type = name == null ? null : URLConnection.guessContentTypeFromName(name);
        return type != null && type.startsWith("image/");
    }
}
