/*
 * Binds a list of Wi-Fi entries to rows, choosing lock and signal icons and marking the current
 * network. The forget callback is taken from the context at construction, so only a context that
 * implements ForgetClickListener receives those clicks.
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

import java.util.List;

/**
 * Wi-Fi networks of the W100 settings (found and saved): name, lock, signal and a mark on the
 * current one. A saved row's hidden "forget" label (shown by the screen on long press) calls
 * ForgetClickListener, which the context implements.
 */
public class NewWifiListAdapter extends BaseAdapter {

    public interface ForgetClickListener {
        void ForgetOnClick(int position, View view);
    }

    private final Context context;
    private final List<HSNewWifiData.ListBean> list;
    private ForgetClickListener forgetClickListener;

    public NewWifiListAdapter(Context context, List<HSNewWifiData.ListBean> list) {
        this.context = context;
        this.list = list;
        // Any other context leaves the listener null, and clicks on the forget label then do
        // nothing.
        if (context instanceof ForgetClickListener) {
            forgetClickListener = (ForgetClickListener) context;
        }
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_wifi, parent, false);
        }
        final View row = convertView;
        // No holder is kept, so each bind looks up all five views again.
        TextView tvWifiName = (TextView) row.findViewById(R.id.tvWifiName);
        ImageView imgWifiLock = (ImageView) row.findViewById(R.id.imgWifiLock);
        ImageView imgWifiSigal = (ImageView) row.findViewById(R.id.imgWifiSigal);
        ImageView imgCurrentWifi = (ImageView) row.findViewById(R.id.imgCurrentWifi);
        TextView tvForget = (TextView) row.findViewById(R.id.tv_forget_wifi);
        HSNewWifiData.ListBean bean = list.get(position);
        tvWifiName.setText(bean.getSsid());
        // Only an auth type equal to "OPEN" shows the unlocked drawable; any other value, null
        // included, shows the lock.
        if ("OPEN".equals(bean.getAuth_type())) {
            imgWifiLock.setImageResource(R.drawable.bg_selector);
        } else {
            imgWifiLock.setImageResource(R.mipmap.cg_wifi_lock);
        }
        int strength = bean.getSignal_intensity();
        int icon;
        // Buckets: 0 to −50 gives icon 4, −51 to −70 icon 3, −71 to −80 icon 2, −81 to −100 icon
        // 1; anything positive or below −100 falls to icon 0. Example: −65 is below −50 and at
        // least −70, so icon 3.
        if (strength <= 0 && strength >= -50) {
            icon = R.mipmap.cg_wifi_wifi_icon4;
        } else if (strength < -50 && strength >= -70) {
            icon = R.mipmap.cg_wifi_wifi_icon3;
        } else if (strength < -70 && strength >= -80) {
            icon = R.mipmap.cg_wifi_wifi_icon2;
        } else if (strength < -80 && strength >= -100) {
            icon = R.mipmap.cg_wifi_wifi_icon1;
        } else {
            icon = R.mipmap.cg_wifi_wifi_icon0;
        }
        imgWifiSigal.setImageResource(icon);
        // A row is current when its MAC matches either the connecting or the connected MAC; a null
        // MAC is never current.
        boolean current = bean.getMac() != null
                && (bean.getMac().equals(bean.getMac_connecting()) || bean.getMac().equals(bean.getMac_connected()));
        tvWifiName.setSelected(current);
        imgCurrentWifi.setVisibility(current ? View.VISIBLE : View.GONE);
        // Visibilities are reset on each bind because rows are recycled; a forget label shown on
        // one row would otherwise stay visible when its view is reused.
        imgWifiSigal.setVisibility(View.VISIBLE);
        imgWifiLock.setVisibility(View.VISIBLE);
        tvForget.setVisibility(View.GONE);
        // The handler captures this bind's position and row view and is replaced on every bind, so
        // it always reports the row's current entry.
        tvForget.setOnClickListener(v -> {
            if (forgetClickListener != null) {
                forgetClickListener.ForgetOnClick(position, row);
            }
        });
        return row;
    }
}
