/*
 * Supplies rows of Wi-Fi networks, read from the newer list bean type, to a BaseAdapter-backed
 * list. Each row shows the SSID, a lock icon unless the network is open, a signal-strength icon
 * and a mark on the current network. Views are recycled through a ViewHolder stored in each row's
 * tag. setText chooses the marked row and redraws the list. While no position of 0 or more has
 * been chosen, a row is marked when its MAC equals its connecting or connected MAC.
 */
package com.selnelia.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.w100.HSNewWifiData;

import java.util.ArrayList;
import java.util.List;

public class WifiNewListAdapter extends BaseAdapter {
    private Context context;

    public WifiNewListAdapter(Context context, List<HSNewWifiData.ListBean> list) {
        this.context = context;
        // Field initializers run before this constructor body despite their position, so the given
        // list replaces the empty default. A null list makes getCount throw.
        this.list = list;
    }

    private List<HSNewWifiData.ListBean> list = new ArrayList<HSNewWifiData.ListBean>();
    /**
     * -1 means no row has been chosen yet, which hands the marking to the MAC comparisons in
     * getView.
     */
    private int position = -1;

    public void setText(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its children are looked up once. A reused row takes its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi, parent,
                    false);
            viewHolder.tvWifiName = (TextView) convertView.findViewById(R.id.tvWifiName);
            viewHolder.imgWifiLock = (ImageView) convertView.findViewById(R.id.imgWifiLock);
            viewHolder.imgWifiSigal = (ImageView) convertView.findViewById(R.id.imgWifiSigal);
            viewHolder.imgCurrentWifi = (ImageView) convertView.findViewById(R.id.imgCurrentWifi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HSNewWifiData.ListBean listBean = list.get(position);
        String ssid = listBean.getSsid();
        String mac = listBean.getMac();
        String mac_connecting = listBean.getMac_connecting();
        String mac_connected = listBean.getMac_connected();
        viewHolder.tvWifiName.setText(ssid);
        // Only the exact string "OPEN" counts as unlocked, and a null auth type would throw here.
        if (listBean.getAuth_type().equals(
                "OPEN")) {
            viewHolder.imgWifiLock.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.bg_selector));
        } else {
            viewHolder.imgWifiLock.setImageResource(R.mipmap.cg_wifi_lock);
        }
        int strength = listBean.getSignal_intensity();
        // Strength bands are 0 to -50 for icon4, to -70 for icon3, to -80 for icon2 and to -100
        // for icon1, and anything above 0 or below -100 gets icon0. For example, -60 shows icon3.
        if (strength <= 0 && strength >= -50) {
            viewHolder.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon4);
        } else if (strength < -50 && strength >= -70) {
            viewHolder.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon3);
        } else if (strength < -70 && strength >= -80) {
            viewHolder.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon2);
        } else if (strength < -80 && strength >= -100) {
            viewHolder.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon1);
        } else {
            viewHolder.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon0);
        }
        // Once a position of 0 or more is set, it alone decides the mark and MAC matches are
        // ignored. Here mac must not be null.
        if (this.position == position ||
                (this.position < 0 && mac.equals(mac_connecting))
                || (this.position < 0 && mac.equals(mac_connected))
        ) {
            viewHolder.tvWifiName.setSelected(true);
            viewHolder.imgCurrentWifi.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvWifiName.setSelected(false);
            viewHolder.imgCurrentWifi.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvWifiName;
        ImageView imgWifiLock;
        ImageView imgWifiSigal;
        ImageView imgCurrentWifi;
    }
}
