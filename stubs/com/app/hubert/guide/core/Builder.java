// Stand-in for the NewbieGuide library (com.app.hubert.guide.core.Builder): collects the guide's pages and listeners.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;

import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnPageChangedListener;
import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    final Activity activity;
    String label;
    boolean alwaysShow;
    OnGuideChangedListener onGuideChangedListener;
    OnPageChangedListener onPageChangedListener;
    final List<GuidePage> guidePages = new ArrayList<>();

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder alwaysShow(boolean b) {
        alwaysShow = b;
        return this;
    }

    public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
        onGuideChangedListener = listener;
        return this;
    }

    public Builder setOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListener = listener;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        guidePages.add(page);
        return this;
    }

    /** Shows the guide unless it was shown before under this label (alwaysShow skips that check). */
    public Controller show() {
        Controller controller = new Controller(this);
        // A null label gives the key guide_null here and the guide still shows, while
        // NewbieGuide's show() throws IllegalArgumentException when no label was set.
        String key = "guide_" + label;
        android.content.SharedPreferences sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        if (!alwaysShow && sp.getBoolean(key, false)) {
            return controller;
        }
        sp.edit().putBoolean(key, true).apply();
        controller.show();
        return controller;
    }
}
