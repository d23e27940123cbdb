/*
 * Reads the SMART lines stored on the application object and lists each as one plain row; the list
 * is fixed once the screen is built.
 */
package com.selnelia.histor.ui.activities.h100;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSSmartInfo;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer page: the SMART lines of one disk (config:get_smart_info), handed over by
 * HSDeveloperActivity through HSApplication.setHsSmartInfo.
 */
public class HSH100SmartInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_smart_info);
        initBaseActivity();
        setCenterTitle(R.string.smart_info);
        ListView lvSmartInfo = (ListView) findViewById(R.id.lv_smart_info);
        HSSmartInfo info = HSApplication.getInstance().getHsSmartInfo();
        // With no stored info or no lines, an empty list is used, so the screen shows no rows
        // instead of failing. Otherwise, the stored list itself backs the adapter.
        List<String> lines = info == null || info.getSmart_info() == null ? new ArrayList<String>() : info.getSmart_info();
        lvSmartInfo.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }
}
