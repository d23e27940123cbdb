/*
 * Binds the imgMore and naviBar views of an HSLocalFileActivity to its fields and clears them
 * again in unbind. The one-argument constructor looks the views up in the window's decor view.
 * unbind may run only once; a second call throws IllegalStateException.
 */
package com.selnelia.histor.ui.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.mvvm.all.NaviBar;

public class HSLocalFileActivity_ViewBinding implements Unbinder {
    private HSLocalFileActivity target;

    @UiThread
    public HSLocalFileActivity_ViewBinding(HSLocalFileActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HSLocalFileActivity_ViewBinding(HSLocalFileActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, if the id is absent or the view is of
        // another type.
        target.imgMore = Utils.findRequiredViewAsType(source, R.id.more, "field 'imgMore'", ImageView.class);
        target.naviBar = Utils.findRequiredViewAsType(source, R.id.naviBar, "field 'naviBar'", NaviBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HSLocalFileActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgMore = null;
        target.naviBar = null;
    }
}
