/*
 * A popup anchored to the bottom of the window. It inflates the music_window_player layout at full
 * width and wrapped height, and holds four image buttons (copy, move, rename, delete), each of
 * which only closes the popup when tapped. The constructor sets focus, touch and outside-touch
 * behaviour before the popup is first shown. Callers then use showPopupWindow with any view in the
 * target window.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selnelia.histor.R;

public class HSMusicPopupWindow extends PopupWindow {

    private LayoutInflater mInflater;
    private View view;

    public HSMusicPopupWindow(Context context) {
        super();
        // The inflater comes from the application context, so the inflated views get that context
        // rather than the caller's.
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so layout params on the XML root are not applied; the popup's
        // own width and height set below take their place.
        view = mInflater.inflate(R.layout.music_window_player, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        // Being focusable lets the back key dismiss the popup, and outside-touchable lets a tap
        // outside the content dismiss it.
        setOutsideTouchable(true);
        update();

        setAnimationStyle(R.style.Animation);
        // The literal is an octal zero, a fully transparent color. A background drawable is still
        // set so outside taps can dismiss the popup, while nothing shows behind the layout.
        ColorDrawable dw = new ColorDrawable(0000000000);
        setBackgroundDrawable(dw);
        ImageView mBtnCopy = (ImageView) view
                .findViewById(R.id.copy);
        ImageView mBtnMove = (ImageView) view
                .findViewById(R.id.move);
        ImageView mBtnRename = (ImageView) view
                .findViewById(R.id.rename);
        ImageView mBtnDelete = (ImageView) view
                .findViewById(R.id.delete);

        // Each of the four listeners only calls dismiss, so no other action runs on these taps.
        mBtnCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnMove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnRename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Acts as a toggle: it shows the popup at the bottom edge of the window holding parent with
     * zero offsets, or dismisses it if it is already showing.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
