package com.selnelia.histor.ui.viewholder;

import android.graphics.drawable.Drawable;

/**
 * Hands the tapped thumbnail's drawable from a file list to the image viewer, which shows it as
 * the placeholder of the shared-element transition.
 */
public class ShareImageHolder {

    private static final ShareImageHolder sharedImageHolder = new ShareImageHolder();
    private Drawable sharedDrawable;

    public static ShareImageHolder getSharedImageHolder() {
        return sharedImageHolder;
    }

    public Drawable getSharedDrawable() {
        return sharedDrawable;
    }

    public void setSharedDrawable(Drawable sharedDrawable) {
        this.sharedDrawable = sharedDrawable;
    }
}
