/*
 * Behaves like LoadingDialog but uses the dialog_loading_no_tip layout and the loading animation,
 * and hides the message view. show attaches and restarts the animation each time, and dismiss
 * stops it.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelia.histor.R;

public class LoadingDialogNoTip extends Dialog {

    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private Context mContext;
    private AnimationDrawable animaition;

    public LoadingDialogNoTip(Context context) {
        super(context, R.style.LoadingDialog);
        mContext = context;
        initView();
    }

    public LoadingDialogNoTip(Context context, int resourceId) {
        super(context, R.style.LoadingDialog);
        mContext = context;
        initView();

        // The text is still set from the resource, but initView has already hidden the view, so it
        // does not show unless its visibility is changed.
        mLoadTv.setText(mContext.getResources().getString(resourceId));
    }

    public void initView() {

        setContentView(R.layout.dialog_loading_no_tip);
        mLoadLayout = (RelativeLayout) findViewById(R.id.loading_dialog_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.loading_dialog_img);
        mLoadTv.setVisibility(View.GONE);
        // The back key cannot close it; the caller has to call dismiss.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Re-applies the animation on every show; stopping a running instance before start makes
        // each show begin at the first frame.
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
        mLoadTv.setClickable(false);
        mLoadTv.setTextColor(mContext.getResources().getColor(R.color.common_text_sel));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Null until the first show, so dismissing a dialog that was never shown skips the stop.
        if (animaition != null && animaition.isRunning()) {
            animaition.stop();
        }
    }
}
