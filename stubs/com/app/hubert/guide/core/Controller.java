// Stand-in for the NewbieGuide library (com.app.hubert.guide.core.Controller): shows the pages one by one over the activity.
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

public class Controller {
    private final Builder builder;
    private FrameLayout guideLayout;
    /** Index of the page shown; read by name from outside. */
    private int current = -1;

    Controller(Builder builder) {
        this.builder = builder;
    }

    void show() {
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        content.post(() -> {
            guideLayout = new GuideLayout(builder.activity);
            content.addView(guideLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (builder.onGuideChangedListener != null) builder.onGuideChangedListener.onShowed(this);
            showPage(0);
        });
    }

    /** Shows page {@code position}; past the last page the guide is removed. */
    public void showPage(int position) {
        if (guideLayout == null) return;
        // Out of range, this removes the guide and returns, while NewbieGuide's showPage throws
        // InvalidParameterException for a position outside the pages.
        if (position < 0 || position >= builder.guidePages.size()) {
            remove();
            return;
        }
        current = position;
        guideLayout.removeAllViews();
        GuidePage page = builder.guidePages.get(position);
        if (page.getLayoutRes() != 0) {
            LayoutInflater.from(guideLayout.getContext()).inflate(page.getLayoutRes(), guideLayout, true);
        }
        guideLayout.invalidate();
        if (builder.onPageChangedListener != null) builder.onPageChangedListener.onPageChanged(position);
    }

    public void remove() {
        if (guideLayout == null) return;
        ((ViewGroup) guideLayout.getParent()).removeView(guideLayout);
        guideLayout = null;
        if (builder.onGuideChangedListener != null) builder.onGuideChangedListener.onRemoved(this);
    }

    /** Dims the screen, cuts out the page's highlights, and routes taps: a highlight calls its listener, elsewhere goes on. */
    private class GuideLayout extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] location = new int[2];

        GuideLayout(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setClickable(true);
            // a click that is no touch (accessibility, a test's tap) goes on like a tap away from the highlights
            setOnClickListener(v -> showPage(current + 1));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        private GuidePage page() {
            return current >= 0 && current < builder.guidePages.size() ? builder.guidePages.get(current) : null;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xb2000000);
            GuidePage page = page();
            if (page == null) return;
            getLocationInWindow(location);
            for (HighLight highLight : page.getHighLights()) {
                RectF r = highLight.getRectF(location);
                if (r == null) continue;
                float radius = Math.max(r.width(), r.height()) / 2;
                canvas.drawCircle(r.centerX(), r.centerY(), radius, paint);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) return true;
            GuidePage page = page();
            if (page == null) return true;
            getLocationInWindow(location);
            for (HighLight highLight : page.getHighLights()) {
                RectF r = highLight.getRectF(location);
                if (r != null && r.contains(event.getX(), event.getY())) {
                    if (highLight.getOptions() != null && highLight.getOptions().onClickListener != null) {
                        highLight.getOptions().onClickListener.onClick(this);
                    }
                    return true;
                }
            }
            showPage(current + 1);
            return true;
        }
    }
}
