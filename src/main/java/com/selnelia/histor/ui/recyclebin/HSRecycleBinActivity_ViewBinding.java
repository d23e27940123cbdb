/*
 * Wires the recycle-bin activity's view fields to views found under a root view, and routes clicks
 * on six of them (back, clear, cancel, select-all, recover, delete-forever) to the activity's
 * single onClick method. The constructor does every lookup and sets every listener at once, and
 * unbind reverses it by nulling each field on the activity and detaching the six listeners. The
 * activity's fields hold views only between construction and unbind, and unbind may run once.
 */
package com.selnelia.histor.ui.recyclebin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Holds the activity and the clickable views between construction and unbind; target becomes null
 * once unbound, which is how a second unbind is detected.
 */
public class HSRecycleBinActivity_ViewBinding implements Unbinder {
    private HSRecycleBinActivity target;

    /**
     * Kept only so that unbind can remove the click listener from each clickable view after the
     * activity fields are cleared.
     */
    private View mBackView;
    private View mClearView;
    private View mCancelView;
    private View mSelectAllView;
    private View mRecoverView;
    private View mDeleteForeverView;

    @UiThread
    public HSRecycleBinActivity_ViewBinding(HSRecycleBinActivity target) {
        // Uses the window's decor view as the root, so each id is searched across the whole
        // activity window; the activity's content view must already be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HSRecycleBinActivity_ViewBinding(final HSRecycleBinActivity target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // Clickable views are looked up as plain views first and then cast, so the same view is
        // both stored on the activity and given a listener; the description string names the field
        // and method in the error raised when the id is not found.
        View view = Utils.findRequiredView(source, com.selnelia.histor.R.id.iv_back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, com.selnelia.histor.R.id.iv_back, "field 'back'", ImageView.class);
        mBackView = view;
        // Every clickable view forwards to the same target.onClick, so the activity must tell the
        // six buttons apart by the clicked view's id; the debouncing listener drops rapid repeat
        // clicks before forwarding them.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, com.selnelia.histor.R.id.clear, "field 'clear' and method 'onClick'");
        target.clear = Utils.castView(view, com.selnelia.histor.R.id.clear, "field 'clear'", TextView.class);
        mClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // Views with no click handling are found and cast in one step, and no reference to them is
        // kept here.
        target.edit = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.edit, "field 'edit'", ImageView.class);
        target.transfer = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.transfer, "field 'transfer'", TaskStatusView.class);
        view = Utils.findRequiredView(source, com.selnelia.histor.R.id.cancel, "field 'cancel' and method 'onClick'");
        target.cancel = Utils.castView(view, com.selnelia.histor.R.id.cancel, "field 'cancel'", TextView.class);
        mCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, com.selnelia.histor.R.id.select_all, "field 'selectAll' and method 'onClick'");
        target.selectAll = Utils.castView(view, com.selnelia.histor.R.id.select_all, "field 'selectAll'", TextView.class);
        mSelectAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.swipe_refresh, "field 'swipeRefreshLayout'", SuperSwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.rlv_list, "field 'recyclerView'", RecyclerView.class);
        target.fastScroller = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.fastScroller, "field 'fastScroller'", VerticalRecyclerViewFastScroller.class);
        target.loadLayout = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.load, "field 'loadLayout'", RelativeLayout.class);
        target.mLoadImg = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.load_img, "field 'mLoadImg'", ImageView.class);
        target.tipsLayout = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.tips_layout, "field 'tipsLayout'", RelativeLayout.class);
        target.loadTipImage = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.load_tip_image, "field 'loadTipImage'", ImageView.class);
        target.loadTipTv = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.load_tip_text, "field 'loadTipTv'", TextView.class);
        target.reloadButton = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.reload_button, "field 'reloadButton'", TextView.class);
        target.operationLayout = Utils.findRequiredViewAsType(source, com.selnelia.histor.R.id.operation_layout, "field 'operationLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, com.selnelia.histor.R.id.tv_recover, "field 'recover' and method 'onClick'");
        target.recover = Utils.castView(view, com.selnelia.histor.R.id.tv_recover, "field 'recover'", TextView.class);
        mRecoverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, com.selnelia.histor.R.id.tv_delete, "field 'deleteForever' and method 'onClick'");
        target.deleteForever = Utils.castView(view, com.selnelia.histor.R.id.tv_delete, "field 'deleteForever'", TextView.class);
        mDeleteForeverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HSRecycleBinActivity target = this.target;
        // A second unbind fails here instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so the check above catches any later call even if
        // the rest of this method throws.
        this.target = null;

        target.title = null;
        target.back = null;
        target.clear = null;
        target.edit = null;
        target.transfer = null;
        target.cancel = null;
        target.selectAll = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.fastScroller = null;
        target.loadLayout = null;
        target.mLoadImg = null;
        target.tipsLayout = null;
        target.loadTipImage = null;
        target.loadTipTv = null;
        target.reloadButton = null;
        target.operationLayout = null;
        target.recover = null;
        target.deleteForever = null;

        // The anonymous listeners capture the activity, so removing them keeps the views from
        // holding on to the activity after unbind.
        mBackView.setOnClickListener(null);
        mBackView = null;
        mClearView.setOnClickListener(null);
        mClearView = null;
        mCancelView.setOnClickListener(null);
        mCancelView = null;
        mSelectAllView.setOnClickListener(null);
        mSelectAllView = null;
        mRecoverView.setOnClickListener(null);
        mRecoverView = null;
        mDeleteForeverView.setOnClickListener(null);
        mDeleteForeverView = null;
    }
}
