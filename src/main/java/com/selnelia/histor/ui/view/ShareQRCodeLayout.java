package com.selnelia.histor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelia.histor.R;

/** Lays a QR code out with a title, off screen, and renders the card to a bitmap for sharing. */
public class ShareQRCodeLayout extends LinearLayout {

    private final ImageView ivQrCode;
    private final TextView tvTitle;

    public ShareQRCodeLayout(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_share_qr_code, this, true);
        ivQrCode = (ImageView) view.findViewById(R.id.iv_share_qr_code);
        tvTitle = (TextView) view.findViewById(R.id.tv_share_qr_title);
    }

    /** The card (title above the code) as a bitmap the width of the screen. */
    public Bitmap generatePic(Bitmap qrCode, String title) {
        ivQrCode.setImageBitmap(qrCode);
        tvTitle.setText(title);
        int width = getResources().getDisplayMetrics().widthPixels;
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(getMeasuredWidth(), Math.max(1, getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }
}
