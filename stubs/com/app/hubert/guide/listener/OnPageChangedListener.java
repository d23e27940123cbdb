// Stand-in for the NewbieGuide library (com.app.hubert.guide.listener.OnPageChangedListener).
package com.app.hubert.guide.listener;

public interface OnPageChangedListener {
    void onPageChanged(int page);
}
