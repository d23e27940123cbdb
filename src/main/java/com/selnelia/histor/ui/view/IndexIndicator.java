/*
 * Two-step indicator inflated from layout_indicator: each step has a numbered badge and a line,
 * and the second step also has a caption. init paints step one in Indicator_Blue1 and step two
 * grey. next gives step one Indicator_Blue2 and step two Indicator_Blue1. Both update the caption.
 * Only the AttributeSet constructor inflates the layout and stores context, so init and next need
 * a view built that way.
 */
package com.selnelia.histor.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelia.histor.R;

public class IndexIndicator extends LinearLayout{
    /**
     * Stays null under the one-argument constructor, yet init and next read it.
     */
    private Context context;
    private TextView tvIndicator1;
    private TextView tvIndicator2;
    private ImageView ivIndicator1;
    private ImageView ivIndicator2;
    private TextView tvContent2;
    public IndexIndicator(Context context) {
        super(context);

    }

    public IndexIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_indicator,this, true);
        tvIndicator1 = (TextView)findViewById(R.id.tv_index_1);
        tvIndicator2 = (TextView)findViewById(R.id.tv_index_2);
        ivIndicator1 = (ImageView)findViewById(R.id.line_1);
        ivIndicator2 = (ImageView)findViewById(R.id.line_2);
        tvContent2 = (TextView)findViewById(R.id.tv_text_2) ;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public void init(String  content){
        // The badge backgrounds must be GradientDrawable shapes, or this cast throws; setColor
        // changes only their fill.
        GradientDrawable drawable = (GradientDrawable) tvIndicator1.getBackground();
        drawable.setColor(context.getResources().getColor(R.color.Indicator_Blue1));
        ivIndicator1.setBackgroundColor(context.getResources().getColor(R.color.Indicator_Blue1));
        GradientDrawable drawable1 = (GradientDrawable) tvIndicator2.getBackground();
        drawable1.setColor(context.getResources().getColor(R.color.Indicator_Grey));
        ivIndicator2.setBackgroundColor(context.getResources().getColor(R.color.Indicator_Grey));
        tvContent2.setText(content);
        tvContent2.setTextColor(context.getResources().getColor(R.color.C999999));
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void next(String content){
        GradientDrawable drawable = (GradientDrawable) tvIndicator1.getBackground();
        drawable.setColor(context.getResources().getColor(R.color.Indicator_Blue2));
        ivIndicator1.setBackgroundColor(context.getResources().getColor(R.color.Indicator_Blue2));
        GradientDrawable drawable1 = (GradientDrawable) tvIndicator2.getBackground();
        drawable1.setColor(context.getResources().getColor(R.color.Indicator_Blue1));
        ivIndicator2.setBackgroundColor(context.getResources().getColor(R.color.Indicator_Blue1));
        tvContent2.setTextColor(context.getResources().getColor(R.color.C666666));
        tvContent2.setText(content);
    }
}
