/*
 * Shows one picture in the photo viewer through an image matrix. A worker thread decodes it with a
 * sample size bounded by the screen, and loadId makes sure only the latest setImage result is
 * shown. fit() scales the picture to fit and centres it at baseScale. Pinch and double-tap change
 * userScale, the zoom over the fit, between 1 and MAX_SCALE. After every pinch, double-tap zoom
 * and drag, keepInside centres or clamps the picture. While zoomed, touches keep the parent from
 * taking the gesture.
 */
package com.selnelia.histor.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

/**
 * The photo viewer's image: shows a picture decoded to fit the screen, fitted to the view, with
 * pinch and double-tap zoom and drag while zoomed. isOriginalScale() tells the pager whether a
 * swipe belongs to it (fitted) or to the picture (zoomed).
 */
public class SubsamplingScaleImageView extends AppCompatImageView {

    /**
     * Limit on the zoom over the fitted size. The largest screen scale is therefore baseScale * 4.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Bound to the main looper, so a bitmap decoded on a worker thread is shown on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Screen pixels per picture pixel when fitted. userScale multiplies it, and 1 means fitted.
     */
    private float baseScale = 1f;
    private float userScale = 1f;
    private int orientation = -1;
    /**
     * Each setImage increments this. A background result is shown only if no later setImage has
     * run since.
     */
    private int loadId;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes setImageMatrix decide how the drawable is drawn.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling around the focus point keeps the spot between the fingers under them,
                // until keepInside adjusts.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a tap that did not turn into a double tap becomes a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on a fitted picture zooms 2x around the tap. On a zoomed picture,
                // it goes back to fit.
                if (isOriginalScale()) {
                    zoomBy(2f, e.getX(), e.getY());
                } else {
                    fit();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging moves the picture only when zoomed. dx and dy are the distance
                // scrolled, so the picture moves by their negatives.
                if (!isOriginalScale()) {
                    matrix.postTranslate(-dx, -dy);
                    keepInside();
                }
                return true;
            }
        });
    }

    /** -1 keeps the picture as decoded; 0/90/180/270 rotates it. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setImage(ImageSource source) {
        setImage(source, null);
    }

    /** Shows {@code source}; if it cannot be decoded, {@code fallback}. */
    public void setImage(final ImageSource source, final ImageSource fallback) {
        // The id is taken before any branch, so setting a bitmap or resource also cancels a decode
        // still in flight.
        final int id = ++loadId;
        if (source.bitmap != null) {
            show(source.bitmap);
            return;
        }
        if (source.resource != 0) {
            setImageResource(source.resource);
            // fit is posted so it runs after the drawable is set. If the view has no width yet,
            // onSizeChanged fits later.
            post(this::fit);
            return;
        }
        new Thread(() -> {
            Bitmap bmp = decode(source);
            if (bmp == null && fallback != null) {
                // The fallback is tried only when the source gives null. A fallback bitmap is used
                // directly, while a fallback holding only a resource decodes to null.
                bmp = fallback.bitmap != null ? fallback.bitmap : decode(fallback);
            }
            final Bitmap result = bmp;
            handler.post(() -> {
                // Results that are stale or null are dropped, and the current picture stays.
                if (id == loadId && result != null) {
                    show(result);
                }
            });
        }).start();
    }

    private Bitmap decode(ImageSource source) {
        if (source.uri == null) {
            return null;
        }
        try {
            // The longest side allowed is the larger screen side, doubled when tiling. For
            // example, a 1080x2340 screen gives 2340, or 4680 with tiling.
            int max = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels) * (source.tiling ? 2 : 1);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass only reads the size, without allocating pixels.
            o.inJustDecodeBounds = true;
            open(source.uri, o);
            o.inSampleSize = 1;
            // The sample size doubles until the longest side fits. For example, a 6000x4000
            // picture with a limit of 2340 gives 6000, then 3000, then 1500, so inSampleSize
            // becomes 4.
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > max) {
                o.inSampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            return open(source.uri, o);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private Bitmap open(String uri, BitmapFactory.Options o) throws Exception {
        // content: and file: URIs are read through the ContentResolver. Any other string is
        // treated as a file path.
        if (uri.startsWith("content:") || uri.startsWith("file:")) {
            try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(uri))) {
                return BitmapFactory.decodeStream(in, null, o);
            }
        }
        return BitmapFactory.decodeFile(uri, o);
    }

    private void show(Bitmap bitmap) {
        // Only a positive orientation rotates the bitmap, so both 0 and -1 leave it as decoded.
        // The rotation goes into a new bitmap, which keeps the matrix free of rotation.
        if (orientation > 0) {
            Matrix m = new Matrix();
            m.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        setImageBitmap(bitmap);
        post(this::fit);
    }

    /** True while the picture is shown fitted (not zoomed). */
    public boolean isOriginalScale() {
        // The 0.01 margin lets float rounding after zooming back count as fitted. zoomBy never
        // goes below 1.
        return userScale <= 1.01f;
    }

    /** Height of the shown picture in its own pixels; 0 before one is shown. */
    public int getSHeight() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
    }

    /** Screen pixels per picture pixel at the current zoom. */
    public float getScale() {
        // MSCALE_X is the scale because the matrix only ever scales and translates. It equals
        // baseScale * userScale.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The picture point (in its own pixels) at the middle of the view; null before one is shown. */
    public PointF getCenter() {
        Matrix inverse = new Matrix();
        if (getDrawable() == null || !matrix.invert(inverse)) {
            return null;
        }
        // The middle of the view is mapped back through the inverse matrix into picture pixels.
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        inverse.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    private void fit() {
        // With no drawable, or before layout, there is nothing to fit. onSizeChanged calls fit
        // again later.
        if (getDrawable() == null || getWidth() == 0) {
            return;
        }
        float dw = getDrawable().getIntrinsicWidth();
        float dh = getDrawable().getIntrinsicHeight();
        // The smaller ratio fits the whole picture. For example, 4000x3000 in a 1080x1920 view
        // gives min(0.27, 0.64) = 0.27, which shows 1080x810 at y offset (1920-810)/2 = 555.
        baseScale = Math.min(getWidth() / dw, getHeight() / dh);
        userScale = 1f;
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float fx, float fy) {
        // The requested zoom is clamped, and the matrix then scales only by the allowed part. For
        // example, at userScale 3, a factor of 2 targets 4 and the applied factor becomes 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, userScale * factor));
        factor = target / userScale;
        userScale = target;
        matrix.postScale(factor, factor, fx, fy);
        keepInside();
    }

    private void keepInside() {
        if (getDrawable() == null) {
            return;
        }
        // The picture's bounds mapped to view coordinates.
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = 0;
        float dy = 0;
        // On an axis where the picture is no larger than the view, it is centred. Otherwise an
        // edge that has moved inward is pulled back, so no gap shows.
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the picture and resets any zoom.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent (such as a pager) is asked not to intercept, so drags pan the
        // picture.
        if (!isOriginalScale() && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
