/*
 * Year row: the entries and the chosen index kept in SelectRecord.YEAR, which toFilterArgs reads
 * back through getList.
 */
package com.selnelia.histor.h100.newVideo.fiterwindow;

import android.content.Context;

import com.selnelia.histor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YearAdapter extends FilterAdapter {

    private SelectRecord record;

    public YearAdapter(Context context, SelectRecord record) {
        super(context);
        this.record = record;
    }

    @Override
    public List<String> getList() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.all_year_length));

        for (int i = 0; i < 7; i++) {
            list.add(String.valueOf(currentYear - i));
        }

        list.add(context.getString(R.string.early_year_length));

        return list;
    }

    @Override
    int getSelectPosition() {
        return record.YEAR;
    }

    @Override
    void setSelectPosition(int position) {
        record.YEAR = position;
    }

}
