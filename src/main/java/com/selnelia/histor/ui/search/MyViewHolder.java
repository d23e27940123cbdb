/*
 * Base holder for the search list: each row type fills its views from one HSFileItem and the bind
 * payloads.
 */
package com.selnelia.histor.ui.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.bean.HSFileItem;

import java.util.List;

public abstract class MyViewHolder extends RecyclerView.ViewHolder {
    public MyViewHolder(View itemView) {
        super(itemView);
    }
    public abstract void bindHolder(HSFileItem fileItem,List<Object> payloads);
}
