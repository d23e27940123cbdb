/*
 * Holds one option row of the video filter lists, keeping the option's text view next to the row
 * view it belongs to.
 */
package com.selnelia.histor.h100.newVideo.fiterwindow;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** One option of the video filter lists. */
public class ViewHolder extends RecyclerView.ViewHolder {

    public final TextView tvItem;

    public ViewHolder(View itemView, TextView tvItem) {
        super(itemView);
        this.tvItem = tvItem;
    }
}
