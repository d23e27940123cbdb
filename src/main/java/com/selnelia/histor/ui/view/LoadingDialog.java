/*
 * Non-cancelable loading dialog that plays a frame animation, with an optional message taken from
 * a string resource. show attaches and starts the animation after the window is shown, and dismiss
 * stops it.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnelia.histor.R;

public class LoadingDialog extends Dialog {

    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private Context mContext;
    private AnimationDrawable animaition;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        mContext = context;
        initView();
    }

    public LoadingDialog(Context context, int resourceId) {
        super(context, R.style.LoadingDialog);
        mContext = context;
        initView();

        // initView must run first, since it assigns mLoadTv.
        mLoadTv.setText(mContext.getResources().getString(resourceId));
    }

    public void initView() {

        setContentView(R.layout.dialog_loading);
        mLoadLayout = (RelativeLayout) findViewById(R.id.loading_dialog_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.loading_dialog_img);
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // The animation is reattached on each show; stopping a running one before start makes it
        // restart from its first frame.
        mLoadImg.setBackgroundResource(R.drawable.animation_list);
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
        // animaition is null when dismiss is called before any show, hence the check.
        if (animaition != null && animaition.isRunning()) {
            animaition.stop();
        }
    }
}
