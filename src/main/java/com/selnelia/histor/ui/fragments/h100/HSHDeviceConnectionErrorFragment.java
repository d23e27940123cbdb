/*
 * Shows the connection-error page, with a tip text picked by StringDeviceUitl from the share
 * connect-fail string, and reports page start and end to MobclickAgent while it is visible.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.utils.StringDeviceUitl;

public class HSHDeviceConnectionErrorFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connectiong_error, container, false);
        TextView tvTip = (TextView) rootView.findViewById(R.id.tv_device_tip);
        // The text is chosen at creation time only, so it is not refreshed on later resumes.
        tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.connect_fail_tip_share, -1));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same name, so each visible span counts as one
        // page visit.
        MobclickAgent.onPageStart("DeviceConnectionErrorFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DeviceConnectionErrorFragment");
    }
}
