/*
 * Binds and unbinds the view fields of ImageCategoryFragment against its inflated layout. The
 * constructor looks up five views by id, casts each to its expected type and writes it straight
 * into the fragment's fields. unbind sets those fields back to null and may run only once.
 */
package com.selnelia.histor.ui.fragments.album;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.HSViewPager;

public class ImageCategoryFragment_ViewBinding implements Unbinder {
    private ImageCategoryFragment target;

    @UiThread
    public ImageCategoryFragment_ViewBinding(ImageCategoryFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.returnTaget = Utils.findRequiredViewAsType(source, R.id.returnTarget, "field 'returnTaget'", FrameLayout.class);
        target.mCount = Utils.findRequiredViewAsType(source, R.id.mContent, "field 'mCount'", TextView.class);
        target.mCancel = Utils.findRequiredViewAsType(source, R.id.progress_cancel, "field 'mCancel'", ImageView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_content, "field 'mViewPager'", HSViewPager.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageCategoryFragment target = this.target;
        // target is cleared by the first unbind, so a second call fails here instead of silently
        // nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.returnTaget = null;
        target.mCount = null;
        target.mCancel = null;
        target.mViewPager = null;
        target.progressBar = null;
    }
}
