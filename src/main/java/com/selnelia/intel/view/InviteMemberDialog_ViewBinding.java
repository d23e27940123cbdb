/*
 * Performs the view lookup that ButterKnife.bind on the dialog triggers. It finds each bound id in
 * the source view, casts it to the field's declared type and assigns it to the dialog.
 * findRequiredViewAsType throws if an id is missing from the layout, and the description string
 * names the field in that error. unbind later clears every field this constructor set.
 */
package com.selnelia.intel.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class InviteMemberDialog_ViewBinding implements Unbinder {
    private InviteMemberDialog target;

    @UiThread
    public InviteMemberDialog_ViewBinding(InviteMemberDialog target) {
        // Binding against the decor view only works once the dialog's content view has been set.
        // Otherwise every lookup below fails.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InviteMemberDialog_ViewBinding(InviteMemberDialog target, View source) {
        this.target = target;

        target.ivCloseInvite = Utils.findRequiredViewAsType(source, R.id.iv_close_invite, "field 'ivCloseInvite'", ImageView.class);
        target.tvPhoneFirst = Utils.findRequiredViewAsType(source, R.id.tv_phone_first, "field 'tvPhoneFirst'", TextView.class);
        target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
        target.llCenterSend = Utils.findRequiredViewAsType(source, R.id.ll_center_send, "field 'llCenterSend'", LinearLayout.class);
        target.tvPhoneNumber1 = Utils.findRequiredViewAsType(source, R.id.tv_phone_number1, "field 'tvPhoneNumber1'", TextView.class);
        target.llCenterTipHim = Utils.findRequiredViewAsType(source, R.id.ll_center_success, "field 'llCenterTipHim'", LinearLayout.class);
        target.tvInviteStatus = Utils.findRequiredViewAsType(source, R.id.tv_invite_status, "field 'tvInviteStatus'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InviteMemberDialog target = this.target;
        // Unbinding works only once. target is nulled before the fields are cleared, so a second
        // call throws instead of touching the dialog again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCloseInvite = null;
        target.tvPhoneFirst = null;
        target.tvPhoneNumber = null;
        target.llCenterSend = null;
        target.tvPhoneNumber1 = null;
        target.llCenterTipHim = null;
        target.tvInviteStatus = null;
    }
}
