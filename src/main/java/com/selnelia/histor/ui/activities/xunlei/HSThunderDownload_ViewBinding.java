/*
 * Wires HSThunderDownload's fields and click handling. The constructor finds each view under a
 * root and stores it in the activity's fields; for back, switchPath and save it also installs a
 * debouncing listener that forwards to the activity's onClick, keeping each of those three views
 * in its own field. unbind() nulls the activity fields and removes those listeners so the views no
 * longer point back to the activity.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.ui.view.TaskStatusView;

public class HSThunderDownload_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which relies on null to reject a second call.
     */
    private HSThunderDownload target;

    /**
     * The views that received click listeners, kept so unbind can detach them after the activity's
     * fields are nulled.
     */
    private View view2131296958;
    private View view2131297791;
    private View view2131297640;

    @UiThread
    public HSThunderDownload_ViewBinding(HSThunderDownload target) {
        // Without an explicit root, views are searched from the window's decor view, so the
        // content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HSThunderDownload_ViewBinding(final HSThunderDownload target, View source) {
        this.target = target;

        View view;
        // title is looked up by butterknife.R.id.title, matching the activity's @BindView. The
        // other ids come from com.selnelia.histor.R.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // findRequiredView throws if the id is absent, and the string names both the field and the
        // click method in that error.
        view = Utils.findRequiredView(source, com.selnelia.histor.R.id.iv_back, "field 'back' and method 'onClick'");
        // castView checks the found view is an ImageView before storing it, failing with the field
        // name otherwise.
        target.back = Utils.castView(view, com.selnelia.histor.R.id.iv_back, "field 'back'", ImageView.class);
        view2131296958 = view;
        // DebouncingOnClickListener collapses rapid repeated clicks, so a quick double tap reaches
        // onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The clicked view is passed through so onClick can tell its sources apart by id.
                target.onClick(clicked);
            }
        });
        target.edit = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.edit, "field 'edit'", ImageView.class);
        target.transfer = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.transfer, "field 'transfer'", TaskStatusView.class);
        view = Utils.findRequiredView(source, com.selnelia.histor.R.id.switch_path, "field 'switchPath' and method 'onClick'");
        target.switchPath = Utils.castView(view, com.selnelia.histor.R.id.switch_path, "field 'switchPath'", TextView.class);
        view2131297791 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.spaceSeekBar = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.space_progress, "field 'spaceSeekBar'", SeekBar.class);
        target.spaceSize = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.space_size, "field 'spaceSize'", TextView.class);
        view = Utils.findRequiredView(source, com.selnelia.histor.R.id.save_button, "field 'save' and method 'onClick'");
        target.save = Utils.castView(view, com.selnelia.histor.R.id.save_button, "field 'save'", TextView.class);
        view2131297640 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HSThunderDownload target = this.target;
        // target is cleared before anything else, so a second unbind throws instead of repeating
        // the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.back = null;
        target.edit = null;
        target.transfer = null;
        target.switchPath = null;
        target.spaceSeekBar = null;
        target.spaceSize = null;
        target.save = null;

        // Each listener is removed before its reference is dropped, breaking the link from the
        // view back to the activity.
        view2131296958.setOnClickListener(null);
        view2131296958 = null;
        view2131297791.setOnClickListener(null);
        view2131297791 = null;
        view2131297640.setOnClickListener(null);
        view2131297640 = null;
    }
}
