package com.selnelia.histor.utils;

import android.widget.Toast;

import com.selnelia.histor.filesmodel.HSApplication;

/** The toast that says a transfer task was added. */
public class AddTaskToast {

    /** duration: seconds; longer than 2 gives a long toast. */
    public static Toast makeText(int resId, int duration) {
        return Toast.makeText(HSApplication.getContext(), resId, duration > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }
}
