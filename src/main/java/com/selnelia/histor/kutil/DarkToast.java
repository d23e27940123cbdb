package com.selnelia.histor.kutil;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** A short toast in the middle of the screen, for the dark video player. */
public class DarkToast {
    private final Context context;

    public DarkToast(Context context) {
        this.context = context;
    }

    public void toast(int resId) {
        toast(context.getString(resId));
    }

    public void toast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
