package com.selnelia.histor.dlna.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.interfaces.IHdmiChange;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HdmiCastUtil;

import java.net.URLDecoder;

/**
 * Base of the viewers and players that can cast to a screen: showCastScreenDevices lists the
 * screens to cast to (the device's HDMI output); picking it hands over to the caller's listener,
 * or, for the players (no listener), has the TV play their song or video from the bundle's progress.
 */
public class HSCastScreenListActivity extends BaseActivity {

    private Dialog castDialog;

    /**
     * Called before the first cast. The only screen offered is the device's own HDMI output, so
     * there is nothing to discover or connect beforehand.
     */
    public void init() {
    }

    /** Ends casting support when the screen goes away (after init): closes the cast list. */
    public void destroy() {
        hideDialog();
    }

    /**
     * @param type   "image", "video" or "audio"
     * @param bundle what to cast (position, index, item)
     */
    public void showCastScreenDevices(Activity activity, String type, Bundle bundle,
                                      final HdmiCastUtil.onCastListClickListener listener) {
        hideDialog();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_cast_screen_list, null);
        TextView tvHdmi = (TextView) view.findViewById(R.id.tv_cast_hdmi);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cast_cancel);
        castDialog = new Dialog(activity, R.style.Dialog);
        castDialog.setContentView(view);
        tvHdmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                if (listener != null) {
                    listener.onCastListClick();
                } else if (bundle != null) {
                    castMedia(activity, type, bundle);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        castDialog.show();
    }

    /**
     * The players hand their current item ("singleFileItem", video) or play it in the music
     * service (audio); a device file's path is the raw path or the "path=" of its download URL.
     */
    private void castMedia(Activity activity, String type, Bundle bundle) {
        HSFileItem item = "audio".equals(type)
                ? (HSApplication.getmService() == null ? null : HSApplication.getmService().getCurrentMedia())
                : (HSFileItem) bundle.getSerializable("singleFileItem");
        if (item == null || item.getFilePath() == null) {
            return;
        }
        String path = item.getFilePath();
        try {
            if (path.contains("path=")) {
                path = URLDecoder.decode(path.substring(path.indexOf("path=") + 5).split("&")[0], "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HdmiCastUtil.sendPlayCtrl(activity, type, path, bundle.getInt("progress"), new IHdmiChange() {
            @Override
            public void hdmiStatusSucc(int resId) {
            }

            @Override
            public void hdmiStatusFail(int errorCode) {
                HdmiCastUtil.handleErrorCode(errorCode);
            }
        });
    }

    public void hideDialog() {
        if (castDialog != null && castDialog.isShowing()) {
            castDialog.dismiss();
        }
        castDialog = null;
    }

    @Override
    protected void onDestroy() {
        hideDialog();
        super.onDestroy();
    }
}
