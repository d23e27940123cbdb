/*
 * Inflates the SADP device info layout and, once its view exists, reads the device bean passed in
 * its arguments and looks up its two image views.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.SadpInfoBean;

public class HSWDeviceSadpInfoFragment extends Fragment {
    private ImageView img;
    private ImageView imgCheck;
    private SadpInfoBean bean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wdevices_sadp_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Arguments are optional, and without them bean stays null; the bean is read from the
            // key "bean" as a Serializable.
            bean = (SadpInfoBean) getArguments().getSerializable("bean");
        }

        img = (ImageView) view.findViewById(R.id.iv_lantern);
        imgCheck = (ImageView) view.findViewById(R.id.iv_che);
    }
}
