/*
 * Shows one cast photo and steps through the list on the device. onCreate reads the extras and
 * draws the starting photo. The previous/next buttons call sendPreLoad, which sends a three-path
 * window through HdmiCastUtil and parks the target index in pendingPosition. hdmiStatusSucc, the
 * callback for that request, commits the index to position and redraws. Because position only
 * moves after the device confirms, the phone keeps showing the old picture when a request fails.
 */
package com.selnelia.histor.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.interfaces.IHdmiChange;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HdmiCastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote control for photos cast to the device's HDMI output: shows the photo on the TV
 * ("paths" at "position", the image viewer's picture URLs), and previous/next send the new
 * neighbourhood (device paths) to the device.
 * "resid" names the output the cast went to.
 */
public class HSScreencastHdmiPicActivity extends BaseActivity implements IHdmiChange {

    /**
     * Picture URLs from the image viewer; onCreate finishes early when this is null or empty, so
     * the other methods can rely on it.
     */
    private ArrayList<String> paths;
    private int position;
    /**
     * Index asked for by the last sendPreLoad; only hdmiStatusSucc copies it into position.
     */
    private int pendingPosition;
    private ImageView ivPic;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screencast_hdmi_pic);
        initBaseActivity();
        Bundle bundle = getIntent().getExtras();
        // A missing bundle and a missing list both end in the finish below.
        paths = bundle == null ? null : bundle.getStringArrayList("paths");
        if (paths == null || paths.isEmpty()) {
            finish();
            // Returning here means the views and listeners are never set up without paths.
            return;
        }
        // The start index defaults to 0 when the caller gives none.
        position = bundle.getInt("position", 0);
        pendingPosition = position;
        int resId = bundle.getInt("resid", 0);
        // 0 means the caller gave no title, so the layout's default title stays.
        if (resId != 0) {
            setCenterTitle(resId);
        }
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        tvIndex = (TextView) findViewById(R.id.tv_index);
        findViewById(R.id.iv_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds are checked against position, not pendingPosition, so taps before the
                // device confirms ask for the same neighbour again.
                if (position > 0) {
                    sendPreLoad(position - 1);
                }
            }
        });
        findViewById(R.id.iv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 5 paths at position 4 the test 4 < 4 fails and nothing is sent.
                if (position < paths.size() - 1) {
                    sendPreLoad(position + 1);
                }
            }
        });
        showPicture();
    }

    private void showPicture() {
        // position is zero-based, so position 2 of 5 paths shows "3/5".
        tvIndex.setText((position + 1) + "/" + paths.size());
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        try {
            // The raw device path is URL-encoded so characters such as spaces or & in a name stay
            // inside the path parameter.
            String url = gateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path="
                    + URLEncoder.encode(devicePath(position), "UTF-8");
            Glide.with(this).load(url).into(ivPic);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** Sends the previous, current and next paths around newPosition, as the image viewer does. */
    private void sendPreLoad(int newPosition) {
        List<String> list = new ArrayList<>();
        try {
            // Clamping keeps the window inside the list. For newPosition 0 of 3 paths the indices
            // are 0, 0, 1; for newPosition 1 they are 0, 1, 2.
            list.add(URLEncoder.encode(devicePath(Math.max(newPosition - 1, 0)), "UTF-8"));
            list.add(URLEncoder.encode(devicePath(newPosition), "UTF-8"));
            list.add(URLEncoder.encode(devicePath(Math.min(newPosition + 1, paths.size() - 1)), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Recorded before sending so hdmiStatusSucc knows which index the device confirmed.
        pendingPosition = newPosition;
        // This activity is passed as the IHdmiChange listener, so the outcome returns through
        // hdmiStatusSucc or hdmiStatusFail.
        HdmiCastUtil.sendPreLoadCtrl(this, newPosition, list, 3, this);
    }

    /** The picture's device path: the image viewer hands its picture URLs, which end in "&path=" and that raw path. */
    private String devicePath(int index) {
        String path = paths.get(index);
        // The first occurrence wins: an entry ending "...&path=/photos/a.jpg" gives
        // "/photos/a.jpg", and an entry without the marker is returned whole.
        int at = path.indexOf("&path=");
        return at < 0 ? path : path.substring(at + "&path=".length());
    }

    @Override
    public void hdmiStatusSucc(int resId) {
        // The pending index is committed only now, after the device has answered.
        position = pendingPosition;
        showPicture();
    }

    @Override
    public void hdmiStatusFail(int errorCode) {
        // position is left unchanged, so the phone still shows the last confirmed picture.
        KLog.e("hdmi", "preload failed " + errorCode);
        HdmiCastUtil.handleErrorCode(errorCode);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
