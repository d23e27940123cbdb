/*
 * Reacts to event broadcasts by reading the event bean carried in the intent extras and branching
 * on its numeric code. Code 2008 puts up a one-button dialog from the receiver itself. Code 2000
 * reads import preference flags from SharedPreferences, picking the flag by the drive path named
 * in the event brief. Any other action, a missing bundle or a missing bean key leaves the receiver
 * doing nothing beyond logging.
 */
package com.selnelia.histor.w100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.selnelia.histor.bean.w100.HSEventBean;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.SharedPreferencesUtil;

public class HSEventNoticeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent it) {

        String action = it.getAction();
        Log.d("jwfHSEventNotice", "action:: "+action);
        if("com.histor.eventNoticeConnection".equals(action)){
            Bundle bundle = it.getExtras();
            if(null != bundle){
                if(bundle.containsKey("eventBean")){
                    // The bean is stored under the key "eventBean"; its code picks the branch
                    // below and its brief carries the message text that the 2000 case searches.
                    HSEventBean hsEventBean = (HSEventBean) bundle.get("eventBean");
                    int code = hsEventBean.getCode();
                    String type = hsEventBean.getModule();
                    String brief = hsEventBean.getBrief();
                    Log.d("jwfHSEventNotice", "onReceive:: "+brief +"  code: "+" "+code);
                    // Only 2008 and 2000 have handlers; every other code falls to the default
                    // branch and is ignored.
                    switch (code){
                        case 2008:
                            CustomDialog.Builder builder = new CustomDialog.Builder(context);
                            builder.setTitle("检测到新的固件版本，将在设备下次重启后完成升级！");
                            // The button only dismisses the dialog; no other action is tied to it.
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });

                            CustomDialog updateDialog = builder.create();
                            // shown from a receiver, so it needs a system-level window
                            updateDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            updateDialog.show();

                            break;
                        case 2000:
                           // The global import flag defaults to false when no value has been
                           // saved.
                           boolean isImportChecked = (boolean) SharedPreferencesUtil.getParam(context,"isImportChecked",false);

                            // Each branch needs both the "storage device connected" phrase and a
                            // drive path; the SD card reads its own flag, while udisk_a and
                            // udisk_b both read the same "isUdiskImportChecked" key.
                            if(brief.contains("Recognising a storage device connected now!") && brief.contains("/drives/sd_a")){
                                boolean isSdImportChecked = (boolean) SharedPreferencesUtil.getParam(context,"isSdImportChecked",false);
                            }else if(brief.contains("Recognising a storage device connected now!") && brief.contains("/drives/udisk_a")){
                                boolean isUdiskImportChecked = (boolean) SharedPreferencesUtil.getParam(context, "isUdiskImportChecked", false);
                            }else if(brief.contains("Recognising a storage device connected now!") && brief.contains("/drives/udisk_b")) {
                                boolean isUdiskImportChecked = (boolean) SharedPreferencesUtil.getParam(context, "isUdiskImportChecked", false);
                            }

                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }
}
