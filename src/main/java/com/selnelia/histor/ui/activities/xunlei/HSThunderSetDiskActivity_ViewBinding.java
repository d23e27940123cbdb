/*
 * Binds HSThunderSetDiskActivity's five view fields from a root view and clears them on unbind. It
 * adds no listeners; the activity sets up its back and row clicks itself.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.ui.view.TaskStatusView;

public class HSThunderSetDiskActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which then refuses a second call.
     */
    private HSThunderSetDiskActivity target;

    @UiThread
    public HSThunderSetDiskActivity_ViewBinding(HSThunderSetDiskActivity target) {
        // Defaults the root to the window's decor view, which needs the content view already set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HSThunderSetDiskActivity_ViewBinding(HSThunderSetDiskActivity target, View source) {
        this.target = target;

        // title is resolved through butterknife.R, and the other ids through com.selnelia.histor.R.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // Each lookup throws if the id is missing or the view has another type, naming the field
        // in the error.
        target.back = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.iv_back, "field 'back'", ImageView.class);
        target.edit = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.edit, "field 'edit'", ImageView.class);
        target.transfer = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.transfer, "field 'transfer'", TaskStatusView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.rv_thunder_setdisk, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HSThunderSetDiskActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a repeated unbind fails at the check above.
        this.target = null;

        target.title = null;
        target.back = null;
        target.edit = null;
        target.transfer = null;
        target.recyclerView = null;
    }
}
