/*
 * Draws the outline of a triangle with its apex at the top centre and its base along the bottom
 * edge, filling the view's bounds. onMeasure sizes each axis from the stored default and the
 * parent's MeasureSpec through measureLength, and onDraw rebuilds one reused Path from the current
 * width and height.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selnelia.histor.utils.DensityUtil;

public class TriangleView extends View {
    private int width ;
    private int height ;
    private Paint whitePaint;
    private Path path;

    public TriangleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // With the XML constructor both defaults stay 0, so under AT_MOST the size is min(spec, 0)
        // = 0 and only an exact size gives the triangle any area.
        width  = 0;
        height  = 0;
        whitePaint= new Paint();
        // 去锯齿
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(1);
        whitePaint.setColor(Color.parseColor("#f3f7ff"));
        path = new Path();
    }

    public TriangleView(Context context) {
        this(context,null);
        // Runs after the delegated constructor has set both defaults to 0, replacing them with 20
        // dp by 10 dp.
        width = DensityUtil.dip2px(context, 20);
        height = DensityUtil.dip2px(context, 10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured sizes are derived from the defaults each pass; the defaults themselves are kept.
        setMeasuredDimension(measureLength(widthMeasureSpec,width),
                measureLength(heightMeasureSpec,height));

    }

    /**
     * Example: EXACTLY with 60 px gives 60; AT_MOST with 300 px and a default of 40 px gives 40,
     * because wrap_content never grows past the default.
     */
    private int measureLength(int measureSpec ,int defaultLength){
        int result = defaultLength ;
        int specMode =  MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode){
            // EXACTLY : 精确模式，当我们将控件的layout_width或layout_height指定为具体数值时如
            case MeasureSpec.EXACTLY:
                result =specSize;
                break;
            // UNSPECIFIED : 表示子布局想要多大就多大，基本不那么，看不到
            case MeasureSpec.UNSPECIFIED:
                result = defaultLength ;
                break;
            // AT_MOST : 最大值模式，最多就是多大。wrap_content只是让布局大小能自适应内容，但是不能超过父亲布局
            //的最大尺寸。当我们将控件的layout_width或layout_height指定为wrap_content时。
            case MeasureSpec.AT_MOST:
                result  = Math.min(specSize,defaultLength);
                break;
        }
        return result ;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    private void drawTriangle(Canvas canvas){
        // The reused path is reset first, so outlines from earlier draws do not pile up.
        path.reset();
        // Integer division puts the apex at 20 for a width of 41.
        path.moveTo(getWidth()/2,0);
        path.lineTo(getWidth(),getHeight());
        path.lineTo(0,getHeight());
        path.close();
        canvas.drawPath(path,whitePaint);
    }
}
