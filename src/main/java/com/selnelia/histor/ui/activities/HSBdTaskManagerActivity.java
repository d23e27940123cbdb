/*
 * Shows the cloud-disk tasks of one list at a time. A tab tap runs chooseList, which empties the
 * rows, sets the list type on the HSBdTaskManager singleton and restarts its polling. Results
 * arrive as EventTaskBean events on the main thread, and each one that matches the current type
 * replaces every row. String events report a failed request or a logout, and onDestroy stops the
 * polling.
 */
package com.selnelia.histor.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.EventTaskBean;
import com.selnelia.histor.bean.HSBdTaskInfo;
import com.selnelia.histor.transferlist.internalcopy.HSBdTaskManager;
import com.selnelia.histor.ui.core.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud-disk transfer tasks running on the device: HSBdTaskManager polls 1.0/bdpan task_progress
 * for the chosen list (download or upload) and posts each result, shown here as name and progress.
 */
public class HSBdTaskManagerActivity extends BaseActivity {

    /**
     * Backing list of the adapter; an ArrayAdapter's list must only change on the main thread and
     * be followed by notifyDataSetChanged.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvDownload, tvUpload, tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bd_task_manager);
        initBaseActivity();
        setCenterTitle(R.string.task_manager);
        ListView lvTask = (ListView) findViewById(R.id.lv_task);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvDownload = (TextView) findViewById(R.id.tv_download);
        tvUpload = (TextView) findViewById(R.id.tv_upload);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        lvTask.setAdapter(adapter);
        // The empty view shows whenever rows is empty, including right after a tab switch.
        lvTask.setEmptyView(tvEmpty);
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseList(HSBdTaskManager.TASK_LIST_DOWNLOAD);
            }
        });
        tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseList(HSBdTaskManager.TASK_LIST_UPLOAD);
            }
        });
        // Registered before the first chooseList, so the first poll result already has a
        // subscriber.
        EventBus.getDefault().register(this);
        chooseList(HSBdTaskManager.TASK_LIST_DOWNLOAD);
    }

    private void chooseList(int type) {
        tvDownload.setSelected(type == HSBdTaskManager.TASK_LIST_DOWNLOAD);
        tvUpload.setSelected(type == HSBdTaskManager.TASK_LIST_UPLOAD);
        // Cleared at once, so the previous list's tasks are not shown under the new tab while the
        // first reply is pending.
        rows.clear();
        adapter.notifyDataSetChanged();
        HSBdTaskManager.getInstance().setTaskListType(type);
        HSBdTaskManager.getInstance().startGetTaskStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTaskBean bean) {
        // Matches an event to the list being shown. For example, an upload reply that lands after
        // switching to download has msgKey "upload" and is dropped.
        String key = HSBdTaskManager.getInstance().getTaskListType() == HSBdTaskManager.TASK_LIST_DOWNLOAD ? "down" : "upload";
        if (!key.equals(bean.getMsgKey())) {
            return;
        }
        rows.clear();
        if (bean.getTransferInfoLists() != null) {
            for (HSBdTaskInfo info : bean.getTransferInfoLists()) {
                // Each row reads name, two spaces, progress and a percent sign, e.g. "a.mp4  40%".
                rows.add(info.getName() + "  " + info.getProgress() + "%");
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if (HSBdTaskManager.TASK_DATA_REQUEST_FAIL.equals(event)) {
            tvEmpty.setText(R.string.request_fail);
        } else if (HSBdTaskManager.LOGOUT_BD_PAN.equals(event)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the polling started by chooseList before unsubscribing from its results.
        HSBdTaskManager.getInstance().stopUpdateTaskStatus();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
