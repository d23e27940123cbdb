/*
 * Duration row: five choices whose index is kept in SelectRecord.TIME and turned into bounds by
 * VideoFilterWindow.toFilterArgs.
 */
package com.selnelia.histor.h100.newVideo.fiterwindow;

import android.content.Context;

import com.selnelia.histor.R;

import java.util.Arrays;
import java.util.List;

public class TimeAdapter extends FilterAdapter{
    private SelectRecord record;

    public TimeAdapter(Context context, SelectRecord record) {
        super(context);
        this.record = record;
    }

    @Override
    List<String> getList() {
        // Order matters: index 0 all, 1 under 5 minutes, 2 from 5 to 30, 3 from 30 to 60, 4 over
        // 60, matching the switch cases in toFilterArgs.
        return Arrays.asList(context.getString(R.string.all_time_length),
                String.format(context.getString(R.string.less_than_mins), "5"),
                String.format(context.getString(R.string.time_length_option), "5", "30"),
                String.format(context.getString(R.string.time_length_option), "30", "60"),
                String.format(context.getString(R.string.more_than_mins), "60"));
    }

    @Override
    public int getSelectPosition() {
        return record.TIME;
    }

    @Override
    void setSelectPosition(int position) {
        record.TIME = position;
    }
}
