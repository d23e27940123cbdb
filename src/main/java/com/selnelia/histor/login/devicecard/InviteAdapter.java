/*
 * Fills one dev_card layout with a pending invitation. The card shows the inviter's formatted
 * phone number, an index such as "2" of "3", and the device's serial fields. It always ends with a
 * visible join button. A tap on that button reports only the card position to the listener set by
 * setListener.
 */
package com.selnelia.histor.login.devicecard;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.intelbean.LoginBean;

public class InviteAdapter extends CardPagerAdapter<LoginBean.DataBean.InviteListBean> {
    private OnClickListener listener;

    @Override
    void bind(LoginBean.DataBean.InviteListBean inviteListBean, View view, int position) {
        //邀请人电话
        TextView inviteTv = view.findViewById(R.id.tv_invite_phone);
        inviteTv.setVisibility(View.VISIBLE);
        String phone = HSCheckUtil.formatPhoneNumber(inviteListBean.getInviterAccount());
        inviteTv.setText(HSApplication.getContext().getString(R.string.invite_phone, phone));

        LinearLayout ll_index = (LinearLayout) view.findViewById(R.id.ll_index);
        // The index row is hidden when there is at most one card. For example, with a count of 3
        // and position 0, the card shows 1 and 3.
        if (getCount() <= 1) {
            ll_index.setVisibility(View.INVISIBLE);
        }
        ((TextView) view.findViewById(R.id.tv_index)).setText("" + (position + 1));
        ((TextView) view.findViewById(R.id.tv_num)).setText("" + getCount());
        ((TextView) view.findViewById(R.id.tv_mac)).setText(inviteListBean.getDeviceSn());
        ((TextView) view.findViewById(R.id.tv_sn)).setText(inviteListBean.getSerial());
        ((TextView) view.findViewById(R.id.tv_dev_name)).setText(inviteListBean.getDeviceModel());

        //加入
        TextView invitJoinTv = view.findViewById(R.id.tv_invite_join);
        Button btn_loginView = view.findViewById(R.id.btn_login);
        btn_loginView.setVisibility(View.VISIBLE);
        // Invitation cards never use the join label, so it is removed from layout and the button
        // takes its place.
        invitJoinTv.setVisibility(View.GONE);
        btn_loginView.setText(R.string.join_now);
        // The lambda captures this card's position. When no listener has been set, taps do
        // nothing.
        btn_loginView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v, position);
            }
        });
    }

    public void setListener(OnClickListener l) {
        this.listener = l;
    }

    @Override
    int getLayout() {
        return R.layout.dev_card;
    }

    public interface OnClickListener {
        void onClick(View v, int pos);
    }

}
