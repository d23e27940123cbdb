/*
 * Both methods are fire-and-forget: nothing is returned, and the SMS path only opens a composer
 * for the user to send.
 */
package com.selnelia.intel.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Sends an invitation text by SMS or puts it on the clipboard. */
public class ShareUtil {

    public static void shareTextBySms(Context context, String phone, String text) {
        // A null phone gives a bare smsto: URI, so the composer opens with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", text);
        // NEW_TASK lets a non-Activity context start the composer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareTextByClip(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
