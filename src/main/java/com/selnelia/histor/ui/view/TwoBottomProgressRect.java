/*
 * Inflates a layout with two child views and colours them as a two-step progress bar. setStatus
 * fills the first index views with the solid colour and gives the rest the plain colour.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selnelia.histor.R;

public class TwoBottomProgressRect extends LinearLayout {
    private int[] viewId = {R.id.view1,R.id.view2};
    /**
     * COUNT comes from the id list, so the views array always matches the number of ids looked up
     * in init.
     */
    private final int COUNT = viewId.length;
    private View[] views = new View[COUNT];

    public TwoBottomProgressRect(Context context) {
        super(context);
        init();
    }

    public TwoBottomProgressRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwoBottomProgressRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.layout_two_bottom_progress_rect,this);
        for(int i=0 ;i<COUNT ;i++){
            views[i] = findViewById(viewId[i]);
        }
    }

    /**
     * Valid index values are 0 to COUNT: for example, 1 colours view1 solid and view2 plain, 0
     * makes both plain, and a value outside that range indexes past the array and throws.
     */
    public void setStatus(int index){
        for(int i=0; i< index ;i++){
            views[i].setBackgroundColor(getResources().getColor(R.color.bottom_progress_solid));
        }
        for(int i= index; i<views.length ;i++){
            views[i].setBackgroundColor(getResources().getColor(R.color.bottom_progress));
        }
    }
}
