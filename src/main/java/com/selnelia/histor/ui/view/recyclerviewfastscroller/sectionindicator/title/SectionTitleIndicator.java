/*
 * A FrameLayout holding one centred TextView. It starts invisible and is faded in and out by
 * animateAlpha. setProgress moves it vertically to follow the fast scroller, and setSection shows
 * the section's toString().
 */
package com.selnelia.histor.ui.view.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnelia.histor.ui.view.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/** The fast scroller's bubble showing a section title (a date or a letter) next to the handle. */
public class SectionTitleIndicator extends FrameLayout implements SectionIndicator<Object> {

    private final TextView tvTitle;

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        addView(tvTitle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts transparent, so the bubble appears only when the scroller fades it in.
        setAlpha(0f);
    }

    @Override
    public void setProgress(float progress) {
        View parent = (View) getParent();
        if (parent != null) {
            // Centres the bubble on progress times the parent's height, but never above the top:
            // progress 0.5 in 800 px with a 60 px bubble gives y 370, and progress 0 gives 0
            // rather than -30.
            setY(Math.max(0, progress * parent.getHeight() - getHeight() / 2f));
        }
    }

    @Override
    public void setSection(Object section) {
        // A null section clears the text instead of showing the word null.
        tvTitle.setText(section == null ? "" : section.toString());
    }

    @Override
    public void animateAlpha(float targetAlpha) {
        animate().alpha(targetAlpha).setDuration(150).start();
    }
}
