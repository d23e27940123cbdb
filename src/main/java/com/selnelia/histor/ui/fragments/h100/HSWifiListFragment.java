/*
 * Lists the distinct, non-empty network names from the phone's latest Wi-Fi scan results and opens
 * the system Wi-Fi settings when any row is tapped. No new scan is started, so the list shows only
 * what the phone last found, and the tapped row does not choose a network.
 */
package com.selnelia.histor.ui.fragments.h100;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnelia.histor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "To connect" page of HSSettingBaseActivity: lists the Wi-Fi networks the phone sees; a tap
 * opens the system Wi-Fi settings to join it.
 */
public class HSWifiListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_list, container, false);
        ListView lvWifi = (ListView) rootView.findViewById(R.id.lv_wifi);
        List<String> ssids = new ArrayList<>();
        // A null WifiManager leaves the list empty instead of failing.
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            for (ScanResult result : wifiManager.getScanResults()) {
                // Skips hidden networks with an empty SSID and merges access points that share a
                // name into one row; contains keeps the names in the order first seen.
                if (!TextUtils.isEmpty(result.SSID) && !ssids.contains(result.SSID)) {
                    ssids.add(result.SSID);
                }
            }
        }
        lvWifi.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ssids));
        lvWifi.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        return rootView;
    }
}
