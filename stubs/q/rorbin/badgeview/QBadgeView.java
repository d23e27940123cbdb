// Stand-in for the BadgeView library (q.rorbin.badgeview.QBadgeView): draws a number or a dot on a corner of its target.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int badgeNumber;
    private int gravity = Gravity.END | Gravity.TOP;
    private float padding;
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(11));
        padding = dp(5);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Draws over the target from its parent's overlay, following the target's bounds. */
    @Override
    public Badge bindTarget(View view) {
        target = view;
        // Draws from the parent's overlay and leaves the target where it is, while the library
        // moves the target into a new container that holds both; when the parent is not a
        // ViewGroup, this stub draws nothing.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).getOverlay().add(this);
            layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                layout(l, t, r, b);
                invalidate();
            });
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        badgeNumber = badgeNum;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        // The shadow stays off until this is called with true, while the library draws it by
        // default.
        if (showShadow) {
            backgroundPaint.setShadowLayer(dp(1), dp(1), dp(1), 0x33000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0 || target == null || !target.isShown()) return;
        String text = badgeNumber < 0 ? null : (badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float height = text == null ? padding * 2 : textHeight + padding;
        float width = text == null ? height : Math.max(height, textPaint.measureText(text) + padding * 2);
        int hGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        float left = hGravity == Gravity.LEFT ? offsetX
                : hGravity == Gravity.CENTER_HORIZONTAL ? (getWidth() - width) / 2 : getWidth() - width - offsetX;
        int vGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float top = vGravity == Gravity.BOTTOM ? getHeight() - height - offsetY
                : vGravity == Gravity.CENTER_VERTICAL ? (getHeight() - height) / 2 : offsetY;
        canvas.drawRoundRect(left, top, left + width, top + height, height / 2, height / 2, backgroundPaint);
        if (text != null) {
            canvas.drawText(text, left + width / 2, top + (height - fm.ascent - fm.descent) / 2, textPaint);
        }
    }
}
