/*
 * Binds the file screen's views into its fields by id and routes their taps to the screen's
 * onViewClicked or onClick. Every view lookup is required, so a missing id or a wrong view type
 * fails during binding. The clickable views are kept here so that unbind can remove their
 * listeners after it clears the screen's fields. unbind works once per binding and throws if
 * called again.
 */
package com.selnelia.histor.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.TaskStatusView;

/**
 * Nine of the bound views get click listeners and are kept in the fields below. llBabyAddOperate
 * and rlHeader are only bound, so no reference is kept for them.
 */
public class HSFileActivity_ViewBinding implements Unbinder {
    private HSFileActivity target;

    private View llNewVerticalOperationView;
    private View tvCopy3View;
    private View tvMove3View;
    private View tvDwonLoad3View;
    private View tvDelete3View;
    private View tvMore3View;
    private View transferView;
    private View editModeView;
    private View tvAddBabyPhotoView;

    @UiThread
    public HSFileActivity_ViewBinding(HSFileActivity target) {
        // With no source view given, the window's decor view is searched, so the content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HSFileActivity_ViewBinding(final HSFileActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this description if the id is absent, and castView throws
        // if the view is not a LinearLayout. The same pair of calls is used for each clickable
        // view below.
        view = Utils.findRequiredView(source, R.id.ll_new_vertical_operation, "field 'llNewVerticalOperation' and method 'onViewClicked'");
        target.llNewVerticalOperation = Utils.castView(view, R.id.ll_new_vertical_operation, "field 'llNewVerticalOperation'", LinearLayout.class);
        llNewVerticalOperationView = view;
        // Butter Knife's debouncing listener drops quick repeat taps. This one, and the listeners
        // for the five text actions and the add-photo button, all go to onViewClicked, which
        // receives the tapped view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_copy3, "field 'tvCopy3' and method 'onViewClicked'");
        target.tvCopy3 = Utils.castView(view, R.id.tv_copy3, "field 'tvCopy3'", TextView.class);
        tvCopy3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_move3, "field 'tvMove3' and method 'onViewClicked'");
        target.tvMove3 = Utils.castView(view, R.id.tv_move3, "field 'tvMove3'", TextView.class);
        tvMove3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_download3, "field 'tvDwonLoad3' and method 'onViewClicked'");
        target.tvDwonLoad3 = Utils.castView(view, R.id.tv_download3, "field 'tvDwonLoad3'", TextView.class);
        tvDwonLoad3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete3, "field 'tvDelete3' and method 'onViewClicked'");
        target.tvDelete3 = Utils.castView(view, R.id.tv_delete3, "field 'tvDelete3'", TextView.class);
        tvDelete3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_more3, "field 'tvMore3' and method 'onViewClicked'");
        target.tvMore3 = Utils.castView(view, R.id.tv_more3, "field 'tvMore3'", TextView.class);
        tvMore3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.transfer, "field 'transfer' and method 'onClick'");
        target.transfer = Utils.castView(view, R.id.transfer, "field 'transfer'", TaskStatusView.class);
        transferView = view;
        // The transfer view and the edit icon go to onClick instead of onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.edit, "field 'editMode' and method 'onClick'");
        target.editMode = Utils.castView(view, R.id.edit, "field 'editMode'", ImageView.class);
        editModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // A required view without a click handler, looked up and type-checked in one call.
        target.llBabyAddOperate = Utils.findRequiredViewAsType(source, R.id.llbabyuploadoperate, "field 'llBabyAddOperate'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_add_baby_photo, "field 'tvAddBabyPhoto' and method 'onViewClicked'");
        target.tvAddBabyPhoto = Utils.castView(view, R.id.tv_add_baby_photo, "field 'tvAddBabyPhoto'", Button.class);
        tvAddBabyPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rl_video_header, "field 'rlHeader'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HSFileActivity target = this.target;
        // Nulling target first makes a second call fail here rather than touch fields that were
        // already cleared.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llNewVerticalOperation = null;
        target.tvCopy3 = null;
        target.tvMove3 = null;
        target.tvDwonLoad3 = null;
        target.tvDelete3 = null;
        target.tvMore3 = null;
        target.transfer = null;
        target.editMode = null;
        target.llBabyAddOperate = null;
        target.tvAddBabyPhoto = null;
        target.rlHeader = null;

        // Removing the listeners stops taps from reaching the screen, and dropping the references
        // releases the views.
        llNewVerticalOperationView.setOnClickListener(null);
        llNewVerticalOperationView = null;
        tvCopy3View.setOnClickListener(null);
        tvCopy3View = null;
        tvMove3View.setOnClickListener(null);
        tvMove3View = null;
        tvDwonLoad3View.setOnClickListener(null);
        tvDwonLoad3View = null;
        tvDelete3View.setOnClickListener(null);
        tvDelete3View = null;
        tvMore3View.setOnClickListener(null);
        tvMore3View = null;
        transferView.setOnClickListener(null);
        transferView = null;
        editModeView.setOnClickListener(null);
        editModeView = null;
        tvAddBabyPhotoView.setOnClickListener(null);
        tvAddBabyPhotoView = null;
    }
}
