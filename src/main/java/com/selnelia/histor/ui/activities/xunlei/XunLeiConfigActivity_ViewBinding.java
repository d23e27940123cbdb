/*
 * Binds XunLeiConfigActivity's nine view fields under a root view and routes clicks on switchPath
 * and save to the activity's onClick through debouncing listeners. Those two clickable views are
 * also kept in fields of their own, which unbind uses to detach the listeners after nulling the
 * activity's fields.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;

public class XunLeiConfigActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind.
     */
    private XunLeiConfigActivity target;

    /**
     * The two views given listeners; unbind still needs them after the activity's fields are
     * nulled.
     */
    private View view7f090568;
    private View view7f0905ff;

    @UiThread
    public XunLeiConfigActivity_ViewBinding(XunLeiConfigActivity target) {
        // Without an explicit root, the lookup starts at the window's decor view, so the layout
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public XunLeiConfigActivity_ViewBinding(final XunLeiConfigActivity target, View source) {
        this.target = target;

        View view;
        target.rlAll = Utils.findRequiredViewAsType(source, R.id.rl_all, "field 'rlAll'", RelativeLayout.class);
        target.llConfig = Utils.findRequiredViewAsType(source, R.id.ll_config, "field 'llConfig'", LinearLayout.class);
        target.downloadPath = Utils.findRequiredViewAsType(source, R.id.download_path, "field 'downloadPath'", TextView.class);
        // Fetched as a plain View first so the same instance can be cast into the field and given
        // a listener.
        view = Utils.findRequiredView(source, R.id.switch_path, "field 'switchPath' and method 'onClick'");
        target.switchPath = Utils.castView(view, R.id.switch_path, "field 'switchPath'", TextView.class);
        view7f0905ff = view;
        // The listener holds the final target, so clicks reach that activity's onClick until
        // unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.spaceSeekBar = Utils.findRequiredViewAsType(source, R.id.space_progress, "field 'spaceSeekBar'", SeekBar.class);
        target.spaceSize = Utils.findRequiredViewAsType(source, R.id.space_size, "field 'spaceSize'", TextView.class);
        view = Utils.findRequiredView(source, R.id.save_button, "field 'save' and method 'onClick'");
        target.save = Utils.castView(view, R.id.save_button, "field 'save'", TextView.class);
        view7f090568 = view;
        // Save forwards to the same onClick, which gets the clicked view and can branch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.rvDisk = Utils.findRequiredViewAsType(source, R.id.rv_disk, "field 'rvDisk'", RecyclerView.class);
        target.svConfig = Utils.findRequiredViewAsType(source, R.id.sv_config, "field 'svConfig'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        XunLeiConfigActivity target = this.target;
        // A second unbind throws here because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlAll = null;
        target.llConfig = null;
        target.downloadPath = null;
        target.switchPath = null;
        target.spaceSeekBar = null;
        target.spaceSize = null;
        target.save = null;
        target.rvDisk = null;
        target.svConfig = null;

        // Listeners are detached before the references are dropped, so the views keep no link back
        // to the activity.
        view7f0905ff.setOnClickListener(null);
        view7f0905ff = null;
        view7f090568.setOnClickListener(null);
        view7f090568 = null;
    }
}
