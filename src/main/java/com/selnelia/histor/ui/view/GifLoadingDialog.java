/*
 * A dialog that cannot be cancelled by back or by an outside tap, showing an animated loading GIF
 * that Glide plays into its image view.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;

/** A non-cancelable loading dialog that plays the loading GIF. */
public class GifLoadingDialog extends Dialog {

    public GifLoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_gif_loading);
        ImageView ivGif = (ImageView) findViewById(R.id.iv_gif_loading);
        // asGif() makes Glide decode the resource as an animated GIF, so it plays instead of
        // showing a still frame.
        Glide.with(context).load(R.mipmap.loading).asGif().into(ivGif);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
