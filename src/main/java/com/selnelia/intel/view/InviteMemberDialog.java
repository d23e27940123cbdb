/*
 * Shows an invitation dialog for one contact. The constructor inflates the layout, binds views
 * through ButterKnife, fills both phone-number labels, and sets panel visibility and the status
 * button from the contact's status. Callers can call refreshView later to switch state. They must
 * call setOnClickListener after construction for the close icon and the status text to respond.
 * One listener serves both views, so it has to tell them apart by the clicked view.
 */
package com.selnelia.intel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnelia.histor.R;
import com.selnelia.intel.model.Contacts;

public class InviteMemberDialog extends Dialog {
    @BindView(R.id.iv_close_invite)
    ImageView ivCloseInvite;
    @BindView(R.id.tv_phone_first)
    TextView tvPhoneFirst;
    @BindView(R.id.tv_phone_number)
    TextView tvPhoneNumber;
    @BindView(R.id.ll_center_send)
    LinearLayout llCenterSend;
    @BindView(R.id.tv_phone_number1)
    TextView tvPhoneNumber1;
    @BindView(R.id.ll_center_success)
    LinearLayout llCenterTipHim;
    @BindView(R.id.tv_invite_status)
    TextView tvInviteStatus;
    private View.OnClickListener onClickListener;
    private Context mContext;
    private Contacts contacts;

    /**
     * Order matters here. setContentView must come before ButterKnife.bind, because binding looks
     * views up in the window. contacts must be set and bind must finish before initView and
     * refreshView dereference the bound fields.
     */
    public InviteMemberDialog(@NonNull Context context, Contacts member) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_invite_member);
        mContext = context;
        this.contacts = member;
        ButterKnife.bind(this);
        initView();
        refreshView(member);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        tvPhoneNumber.setText(contacts.getPhoneNumber());
        tvPhoneNumber1.setText(contacts.getPhoneNumber());
    }

    /**
     * Status 0 shows the send panel with the status button enabled. Status 2 shows the send panel
     * with the button disabled. Status 3 swaps to the success panel with the button enabled.
     * Status 1 and any other value leave the views as they were. The method neither stores member
     * nor updates the phone labels, so those keep the constructor's contact.
     */
    public void refreshView(Contacts member) {
        switch (member.getStatus()) {
            case 0:
                llCenterSend.setVisibility(View.VISIBLE);
                llCenterTipHim.setVisibility(View.GONE);
                tvInviteStatus.setEnabled(true);
                tvInviteStatus.setText(mContext.getString(R.string.invite_family_status1));
                break;
            case 1:

                break;
            case 2:
                llCenterSend.setVisibility(View.VISIBLE);
                llCenterTipHim.setVisibility(View.GONE);
                tvInviteStatus.setText(mContext.getString(R.string.invite_family_status2));
                tvInviteStatus.setEnabled(false);
                break;
            case 3:
                llCenterSend.setVisibility(View.GONE);
                llCenterTipHim.setVisibility(View.VISIBLE);
                tvInviteStatus.setText(mContext.getString(R.string.invite_family_status3));
                tvInviteStatus.setEnabled(true);
                break;
        }
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * Attaches the one listener to both clickable views. A later call replaces it on both, and
     * null removes their listeners.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        ivCloseInvite.setOnClickListener(onClickListener);
        tvInviteStatus.setOnClickListener(onClickListener);
    }
}
