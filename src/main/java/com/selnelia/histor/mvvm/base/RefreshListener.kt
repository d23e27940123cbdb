/*
 * Drives a pull-to-refresh header's label and icon. While the user pulls, it shows pull or release
 * text with a down or up arrow. On refresh it calls the supplied function, then loops the
 * refreshing animation.
 */
package com.selnelia.histor.mvvm.base

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selnelia.histor.R
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout

class RefreshListener(val tv: TextView, val img: ImageView, val refresh: () -> Unit) : SuperSwipeRefreshLayout.OnPullRefreshListener {
    override fun onRefresh() {
        refresh.invoke()
        tv.text = getString(R.string.refreshing)
        // The bitmap is cleared so the animation, drawn as the background, can be seen.
        img.setImageBitmap(null)
        img.setBackgroundResource(R.drawable.animation_refreshing_list)
        // This cast holds only while animation_refreshing_list is an animation-list drawable.
        val drawable = img.background as AnimationDrawable
        drawable.isOneShot = false
        // Stopping first makes a run that is still going restart from its first frame.
        if (drawable.isRunning) {
            drawable.stop()
        }
        drawable.start()

    }

    /**
     * Pull distance is ignored.
     */
    override fun onPullDistance(distance: Int) {

    }

    override fun onPullEnable(enable: Boolean) {
        tv.text = if (enable) getString(R.string.release_to_refresh) else getString(R.string.pull_to_refresh)
        // Clears the animation background that onRefresh left behind.
        img.setImageBitmap(null)
        img.setBackgroundResource(R.drawable.translucent)
        img.visibility = View.VISIBLE
        if (enable) {
            //刷新
            img.setImageResource(R.mipmap.refresh_up)
        } else {
            img.setImageResource(R.mipmap.refresh_down)
        }
    }

}
