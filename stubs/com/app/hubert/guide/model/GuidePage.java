// Stand-in for the NewbieGuide library (com.app.hubert.guide.model.GuidePage): one page, its highlights and layout.
package com.app.hubert.guide.model;

import android.view.View;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();
    private int layoutResId;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, HighlightOptions options) {
        return addHighLightWithOptions(view, shape, 0, 0, options);
    }

    public GuidePage addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding, HighlightOptions options) {
        // The shape and round arguments are dropped here, so every highlight is drawn as a circle,
        // while NewbieGuide uses them to choose how the highlight is drawn.
        highLights.add(new HighLight(view, shape, padding, options));
        return this;
    }

    public GuidePage setLayoutRes(@LayoutRes int resId) {
        layoutResId = resId;
        return this;
    }

    public int getLayoutRes() {
        return layoutResId;
    }

    public List<HighLight> getHighLights() {
        return highLights;
    }
}
