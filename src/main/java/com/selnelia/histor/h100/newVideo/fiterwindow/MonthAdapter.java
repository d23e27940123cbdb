/*
 * Month row of the filter window: lists an "all" entry and twelve months, stores the chosen index
 * in SelectRecord.MONTH, and shades entries according to the year chosen in the same record.
 */
package com.selnelia.histor.h100.newVideo.fiterwindow;

import android.content.Context;

import com.selnelia.histor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthAdapter extends FilterAdapter {

    private SelectRecord record;

    public MonthAdapter(Context context, SelectRecord record) {
        super(context);
        this.record = record;
    }

    @Override
    List<String> getList() {
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.all_month_length));
        list.add(context.getString(R.string.Jan));
        list.add(context.getString(R.string.Feb));
        list.add(context.getString(R.string.Mar));
        list.add(context.getString(R.string.Apr));
        list.add(context.getString(R.string.May));
        list.add(context.getString(R.string.Jun));
        list.add(context.getString(R.string.Jul));
        list.add(context.getString(R.string.Aug));
        list.add(context.getString(R.string.Sep));
        list.add(context.getString(R.string.Oct));
        list.add(context.getString(R.string.Nov));
        list.add(context.getString(R.string.Dec));
        return list;
    }

    @Override
    int getSelectPosition() {
        if (record.YEAR == 8) {
            return 0;
        }
        return record.MONTH;
    }

    @Override
    void setSelectPosition(int position) {
        record.MONTH = position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvItem.setText(list.get(position));

        int selected = getSelectPosition();
        // When YEAR is 0 or 8, unselected months use Cffd1d4dc text, and for a specific year
        // ff444444; the selected entry always gets an FFF5F7FA background and ff51a3ff text.
        if (record.YEAR == 0 || record.YEAR == 8) {
            if (position == selected) {
                holder.tvItem.setBackgroundResource(R.color.FFF5F7FA);
                holder.tvItem.setTextColor(context.getResources().getColor(R.color.ff51a3ff));
            } else {
                holder.tvItem.setBackgroundResource(R.color.white);
                holder.tvItem.setTextColor(context.getResources().getColor(R.color.Cffd1d4dc));
            }
        } else {
            holder.tvItem.setBackgroundResource(R.color.white);
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.ff444444));
            if (position == selected) {
                holder.tvItem.setBackgroundResource(R.color.FFF5F7FA);
                holder.tvItem.setTextColor(context.getResources().getColor(R.color.ff51a3ff));
            }
        }

    }
}
