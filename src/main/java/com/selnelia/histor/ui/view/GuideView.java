/*
 * A full-screen overlay added to the activity's decor view. It paints a translucent black layer,
 * clears an oval around the target view, and places a hint view beside it. The Builder sets fields
 * directly on one GuideView. show() attaches it and posts placeHint, which finds the target's
 * position, measures and positions the hint, and then redraws.
 */
package com.selnelia.histor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A first-use guide over the whole screen: the screen is dimmed except for an oval around the
 * target view, and a hint view is placed beside the target. Tapping it calls the click listener.
 */
public class GuideView extends FrameLayout {

    /**
     * Values for setHintViewDirection; any other value is treated like DIRECTION_BOTTOM.
     */
    public static final int DIRECTION_TOP = 10;
    public static final int DIRECTION_LEFT = 20;
    public static final int DIRECTION_BOTTOM = 30;
    public static final int DIRECTION_RIGHT = 40;

    private final Activity activity;
    /**
     * Drawn with CLEAR, this paint erases the oval's pixels and leaves the screen underneath
     * visible.
     */
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View targetView;
    private View hintView;
    private int direction = DIRECTION_BOTTOM;
    /**
     * Pixels added on every side of the target's bounds before the oval is built.
     */
    private int ovalPadding;
    private final RectF oval = new RectF();

    private GuideView(Activity activity) {
        super(activity);
        this.activity = activity;
        // A FrameLayout skips onDraw by default; this turns drawing on so the dim layer and hole
        // are painted.
        setWillNotDraw(false);
        // A software layer gives the view its own buffer, so CLEAR erases only this view's pixels
        // and the activity shows through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Attaches the view at most once, so calling show() again only re-places the hint.
     */
    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (getParent() == null) {
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Posted so it runs after layout, when getWidth(), getHeight() and the screen locations
        // are valid.
        post(this::placeHint);
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Turns the target's screen position into this view's coordinates: a target at (100, 300) on
     * screen, with this view at (0, 50), gives left 100 and top 250, and the oval is then grown by
     * ovalPadding on each side.
     */
    private void locateTarget() {
        if (targetView == null) {
            return;
        }
        int[] t = new int[2];
        int[] me = new int[2];
        targetView.getLocationOnScreen(t);
        getLocationOnScreen(me);
        float left = t[0] - me[0];
        float top = t[1] - me[1];
        oval.set(left - ovalPadding, top - ovalPadding, left + targetView.getWidth() + ovalPadding,
                top + targetView.getHeight() + ovalPadding);
    }

    private void placeHint() {
        locateTarget();
        if (hintView == null) {
            return;
        }
        // Adds the hint only on first placement, so repeated calls reuse the same child.
        if (hintView.getParent() == null) {
            addView(hintView);
        }
        // AT_MOST lets the hint be as small as its content but never larger than the overlay.
        hintView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        // x stays 0 for top and bottom placement, so the hint starts at the overlay's left edge
        // and not under the target.
        float x = 0;
        float y;
        switch (direction) {
            case DIRECTION_TOP:
                y = oval.top - hintView.getMeasuredHeight();
                break;
            case DIRECTION_LEFT:
                x = oval.left - hintView.getMeasuredWidth();
                y = oval.top;
                break;
            case DIRECTION_RIGHT:
                x = oval.right;
                y = oval.top;
                break;
            // Covers DIRECTION_BOTTOM and any unknown direction: the hint goes just below the
            // oval.
            default:
                y = oval.bottom;
                break;
        }
        hintView.setX(x);
        hintView.setY(y);
        // Redraws so the hole follows the oval just computed.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 0x99 alpha over black dims the screen to about 60% darkness.
        canvas.drawColor(Color.parseColor("#99000000"));
        // Without a target only the dim layer is drawn; no hole is cut.
        if (targetView != null) {
            canvas.drawOval(oval, clearPaint);
        }
    }

    /**
     * Every setter writes straight into one GuideView, so create() returns that same instance and
     * needs no copying.
     */
    public static class Builder {
        private final GuideView guideView;

        public Builder(Activity activity) {
            guideView = new GuideView(activity);
        }

        public Builder setTargetView(int viewId) {
            // Looked up in the activity when this is called; an unknown id gives null, which means
            // no hole is drawn and the hint sits at the origin of an empty oval.
            guideView.targetView = guideView.activity.findViewById(viewId);
            return this;
        }

        public Builder setHintView(View hintView) {
            guideView.hintView = hintView;
            return this;
        }

        /** One of DIRECTION_TOP, DIRECTION_LEFT, DIRECTION_BOTTOM, DIRECTION_RIGHT. */
        public Builder setHintViewDirection(int direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setTransparentOvalPadding(int padding) {
            guideView.ovalPadding = padding;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            guideView.setOnClickListener(listener);
            return this;
        }

        public GuideView create() {
            return guideView;
        }
    }
}
