/*
 * Draws a rounded shadow and an optional background image behind a RelativeLayout's children.
 * Attributes read at construction set radii, offsets, color, two drawables turned into bitmaps,
 * and whether drawing follows selection. The view pads itself so the shadow fits inside its
 * bounds, and each layout pass rebuilds the drawing rectangle and paints for the new size, which
 * onDraw then uses.
 */
package com.selnelia.histor.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selnelia.histor.R;

public class RelativeShadowLayout extends RelativeLayout {
 
    private float mShadowRadius;
    private float mDx;
    private float mDy;
    private int mShadowColor;
    private float mCornerRadius; 
    private RectF shadowRect; 
    private Paint shadowPaint;
    private Paint backgroundPaint; 
    /**
     * Bounds of the unfocused bitmap, used as the source for both bitmaps; when null, drawBitmap
     * takes the whole bitmap.
     */
    private Rect src;
    //未选中背景
    private Bitmap unFocusBg; 
    //选中背景
    private Bitmap focusBg; 
    //是否依赖焦点
    private boolean needFocus; 
 

 
 
    public RelativeShadowLayout(Context context) {
        super(context);
        initView(context, null);
    }
 
 
    public RelativeShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
 
 
    public RelativeShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
 
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        createShadowOutline(w, h, mShadowRadius, mDx, mDy, mShadowColor);
    }
 
    @SuppressLint("NewApi")
    private void initView(Context context, AttributeSet attrs) {
        // Paint.setShadowLayer on shapes other than text is ignored under hardware acceleration on
        // older Android versions, hence software rendering.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initAttributes(context, attrs);
        // Each side covers the blur plus the offset magnitude, e.g. radius 10 and dx -4 give 14px
        // left and right.
        int xPadding = (int) (mShadowRadius + Math.abs(mDx));
        int yPadding = (int) (mShadowRadius + Math.abs(mDy));
        setPadding(xPadding, yPadding, xPadding, yPadding);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // The numeric indices are positions in the RelativeShadowLayout styleable array and must
        // follow its order.
        TypedArray typedArray = getTypedArray(context, attrs,
                R.styleable.RelativeShadowLayout);
        try {
            // Corner and shadow radius fall back to the same dimension.
            mCornerRadius = typedArray.getDimension(
                    0,
                    getResources().getDimension(R.dimen.contact_list_corner));
            mShadowRadius = typedArray.getDimension(
                    6,
                    getResources().getDimension(R.dimen.contact_list_corner));
            mDx = typedArray.getDimension(1,
                    0);
            mDy = typedArray.getDimension(2,
                    0);
            // Drawables are rasterized once here, so later changes to them never reach the view.
            Drawable unFocusDrawable = typedArray.getDrawable(7);
            unFocusBg = unFocusDrawable == null ? null : drawableToBitmap(unFocusDrawable);
            Drawable focusDrawable = typedArray.getDrawable(3);
            focusBg = focusDrawable == null ? null : drawableToBitmap(focusDrawable);
            needFocus = typedArray.getBoolean(4,false);
            mShadowColor = typedArray.getColor(
                    5, getResources()
                            .getColor(R.color.setting_shadow1));
        } finally {
            // Recycling in finally returns the array even if a lookup throws.
            typedArray.recycle();
        }

    } 
 
    /**
     * Rasterizes at intrinsic size, with alpha unless the drawable reports opaque; a drawable
     * without intrinsic size reports -1, which createBitmap rejects.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    private TypedArray getTypedArray(Context context, AttributeSet attributeSet,
            int[] attr) {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }
 
    private void createShadowOutline(int w, int h, float shadowRadius, float dx, float dy, int shadowColor) {
        // Starts inset by the shadow radius, e.g. 200x100 with radius 10 gives (10, 10, 190, 90).
        shadowRect = new RectF(shadowRadius, shadowRadius, w - shadowRadius, h - shadowRadius);
        src = unFocusBg == null ? null : new Rect(0,0,unFocusBg.getWidth(), unFocusBg.getHeight());
        // Either sign insets both opposite edges by the magnitude, keeping the rectangle centered
        // while the shadow layer shifts; dy 4 or -4 turns the example into (10, 14, 190, 86).
        if (dy > 0) {
            shadowRect.top += dy;
            shadowRect.bottom -= dy;
        } else if (dy < 0) {
            shadowRect.top += Math.abs(dy);
            shadowRect.bottom -= Math.abs(dy);
        }
 
        if (dx > 0) {
            shadowRect.left += dx;
            shadowRect.right -= dx;
        } else if (dx < 0) {
            shadowRect.left += Math.abs(dx);
            shadowRect.right -= Math.abs(dx);
        } 
 
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // The layout editor preview draws the filled shape without the shadow layer.
        if(!isInEditMode()){ 
            shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        }
        // ViewGroups skip onDraw by default, so drawing must be enabled for the shadow to appear.
        setWillNotDraw(false);
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before children are drawn, so shadow and bitmap sit beneath them.
        super.onDraw(canvas);
        if (needFocus) { 
                // Selection comes from setSelected; an unselected view in focus mode shows only
                // the unfocused bitmap, without shadow.
                if (isSelected()) {
                    canvas.drawRoundRect(shadowRect, mCornerRadius, mCornerRadius, shadowPaint); 
                    if (focusBg != null) canvas.drawBitmap(focusBg, src, shadowRect, backgroundPaint);
                } else {
                    if (unFocusBg != null) canvas.drawBitmap(unFocusBg, src, shadowRect, backgroundPaint);
                }
        } else { 
            canvas.drawRoundRect(shadowRect, mCornerRadius, mCornerRadius, shadowPaint); 
            if (unFocusBg != null) canvas.drawBitmap(unFocusBg, src, shadowRect, backgroundPaint);
        }
    }
}
