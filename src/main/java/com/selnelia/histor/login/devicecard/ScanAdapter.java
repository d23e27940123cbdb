/*
 * Fills one dev_card layout with a device found by a scan and picks one of three states from the
 * bean. An activated device to which the user is invited shows a join button and the admin's
 * phone. An activated device without an invitation shows no button, only a message naming the
 * admin's phone. A device that is not activated shows a bind-and-become-admin button.
 */
package com.selnelia.histor.login.devicecard;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.filesmodel.HSApplication;

public class ScanAdapter extends CardPagerAdapter<SadpInfoBean> {
    /**
     * The field has InviteAdapter's listener type, so one callback implementation can serve both
     * adapters.
     */
    private InviteAdapter.OnClickListener listener;

    @Override
    void bind(SadpInfoBean sadpInfoBean, View view, int position) {
        //邀请人电话
        TextView inviteTv = view.findViewById(R.id.tv_invite_phone);
        // The inviter line starts out invisible. Only the activated-and-invited branch shows it,
        // and INVISIBLE keeps its space in the layout.
        inviteTv.setVisibility(View.INVISIBLE);

        LinearLayout ll_index = (LinearLayout) view.findViewById(R.id.ll_index);
        // With a count of 1 the index row is hidden. Otherwise position 0 of 4 shows 1 and 4.
        if (getCount() <= 1) {
            ll_index.setVisibility(View.INVISIBLE);
        }
        ((TextView) view.findViewById(R.id.tv_index)).setText("" + (position + 1));
        ((TextView) view.findViewById(R.id.tv_num)).setText("" + getCount());
        ((TextView) view.findViewById(R.id.tv_mac)).setText(sadpInfoBean.getMac());
        ((TextView) view.findViewById(R.id.tv_sn)).setText(sadpInfoBean.getSerialNo());
        ((TextView) view.findViewById(R.id.tv_dev_name)).setText(sadpInfoBean.getOem());
        //加入
        TextView invitJoinTv = view.findViewById(R.id.tv_invite_join);
        Button btn_loginView = view.findViewById(R.id.btn_login);
        // The activation flag is checked first. The invitation flag matters only for activated
        // devices.
        if (sadpInfoBean.getIsActivated()) {
            if (sadpInfoBean.isInvited()) {
                //显示 加入 按钮
                btn_loginView.setVisibility(View.VISIBLE);
                invitJoinTv.setVisibility(View.GONE);
                btn_loginView.setText(R.string.join_now);
                inviteTv.setVisibility(View.VISIBLE);
                String phone = HSCheckUtil.formatPhoneNumber(sadpInfoBean.getAdminPhone());
                inviteTv.setText(HSApplication.getContext().getString(R.string.invite_phone, phone));

                btn_loginView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick(v, position);
                    }
                });
            } else {
                //隐藏 按钮  管理员不是当前用户
                btn_loginView.setVisibility(View.GONE);
                inviteTv.setVisibility(View.INVISIBLE);
                invitJoinTv.setVisibility(View.VISIBLE);
                String phone = HSCheckUtil.formatPhoneNumber(sadpInfoBean.getAdminPhone());
                invitJoinTv.setText(HSApplication.getContext().getString(R.string.invite_you_join, phone));
            }
        } else {
            //未激活，显示 绑定 按钮
            btn_loginView.setVisibility(View.VISIBLE);
            inviteTv.setVisibility(View.INVISIBLE);
            invitJoinTv.setVisibility(View.GONE);
            btn_loginView.setText(R.string.bind_become_admin);
            btn_loginView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(v, position);
                }
            });
        }

    }

    public void setListener(InviteAdapter.OnClickListener l) {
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
