/*
 * Binds the recovery screen's views onto fields of HSRecoverySystemActivity and releases them
 * again. The constructor finds each id under a root view and writes the result straight into the
 * activity's fields, so the layout must already contain every id. unbind() nulls the same thirteen
 * fields and can succeed only once per binding.
 */
package com.selnelia.histor.ui.activities.h101;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class HSRecoverySystemActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which sets it to null and uses that to reject a
     * second call.
     */
    private HSRecoverySystemActivity target;

    @UiThread
    public HSRecoverySystemActivity_ViewBinding(HSRecoverySystemActivity target) {
        // Without an explicit root, views are searched from the window's decor view, so
        // setContentView must have run before this binding is created.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HSRecoverySystemActivity_ViewBinding(HSRecoverySystemActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // quoted string names the field in that error.
        target.recoveringView = Utils.findRequiredViewAsType(source, R.id.recovering, "field 'recoveringView'", LinearLayout.class);
        target.allTips = Utils.findRequiredViewAsType(source, R.id.all_tips, "field 'allTips'", LinearLayout.class);
        target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
        target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tvDownload, "field 'tvDownload'", TextView.class);
        target.ivRecovery = Utils.findRequiredViewAsType(source, R.id.ivRecovery, "field 'ivRecovery'", ImageView.class);
        target.tvRecovery = Utils.findRequiredViewAsType(source, R.id.tvRecovery, "field 'tvRecovery'", TextView.class);
        target.ivReboot = Utils.findRequiredViewAsType(source, R.id.ivReboot, "field 'ivReboot'", ImageView.class);
        target.tvReboot = Utils.findRequiredViewAsType(source, R.id.tvReboot, "field 'tvReboot'", TextView.class);
        target.startRecoveryBtn = Utils.findRequiredViewAsType(source, R.id.startRecovery, "field 'startRecoveryBtn'", Button.class);
        // recoveryError is bound as a plain View with no type check, unlike the other fields.
        target.recoveryError = Utils.findRequiredView(source, R.id.recovery_error, "field 'recoveryError'");
        target.failReason = Utils.findRequiredViewAsType(source, R.id.fail_reason, "field 'failReason'", TextView.class);
        target.failMessage = Utils.findRequiredViewAsType(source, R.id.fail_message, "field 'failMessage'", TextView.class);
        target.retry = Utils.findRequiredViewAsType(source, R.id.retry, "field 'retry'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HSRecoverySystemActivity target = this.target;
        // The first call clears target before the fields, so any later call fails here instead of
        // touching a released activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to views that outlive it or belong to
        // a destroyed window.
        target.recoveringView = null;
        target.allTips = null;
        target.ivDownload = null;
        target.tvDownload = null;
        target.ivRecovery = null;
        target.tvRecovery = null;
        target.ivReboot = null;
        target.tvReboot = null;
        target.startRecoveryBtn = null;
        target.recoveryError = null;
        target.failReason = null;
        target.failMessage = null;
        target.retry = null;
    }
}
