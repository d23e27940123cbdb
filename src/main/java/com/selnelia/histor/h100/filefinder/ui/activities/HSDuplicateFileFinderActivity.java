/*
 * Shows the duplicate groups held by the HSFileFinderManager singleton as one flat checkable list.
 * The manager owns both the groups and the selection list, and the activity only mirrors them.
 * onGroupsChanged rebuilds the rows; the manager calls it as the OnFindListener, and the activity
 * also calls it after starting a check and after each delete. Because the state lives in the
 * manager, reopening the screen during or after a check shows the results already there instead of
 * starting again.
 */
package com.selnelia.histor.h100.filefinder.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.filefinder.bean.HSDuplicateFileBean;
import com.selnelia.histor.h100.filefinder.manager.HSFileFinderManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Duplicate-file check ("recheck"): runs HSFileFinderManager's check on the device, lists each
 * group of equal files, and deletes the files the user ticks (1.0/file:delete, to the recycle bin).
 */
public class HSDuplicateFileFinderActivity extends BaseActivity implements HSFileFinderManager.OnFindListener {

    /**
     * Every bean in group order, so index i matches row i of mAdapter and the ListView position
     * that clicks and checks report.
     */
    private final List<HSDuplicateFileBean> mFiles = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView lvFiles;
    private TextView tvState;
    private Button btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_file_finder);
        initBaseActivity();
        setCenterTitle(R.string.file_check);
        setRightBtn(0, R.string.recheck);
        tvState = (TextView) findViewById(R.id.tv_find_state);
        lvFiles = (ListView) findViewById(R.id.lv_duplicate_files);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        lvFiles.setAdapter(mAdapter);
        lvFiles.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The ListView toggles the check before this runs, so isItemChecked already gives the new
        // state that the manager's selection is brought in line with.
        lvFiles.setOnItemClickListener((parent, view, position, id) -> {
            HSDuplicateFileBean bean = mFiles.get(position);
            if (lvFiles.isItemChecked(position)) {
                HSFileFinderManager.getmSelectedList().add(bean);
            } else {
                HSFileFinderManager.getmSelectedList().remove(bean);
            }
            btnDelete.setEnabled(!HSFileFinderManager.getmSelectedList().isEmpty());
        });
        btnDelete.setOnClickListener(v -> deleteSelected());
        // A check starts only when the manager has no groups and none is running; otherwise the
        // existing results are shown, marked finished unless a check is still running.
        if (HSFileFinderManager.getInstance().getGroups().isEmpty() && !HSFileFinderManager.getInstance().isFinding()) {
            startFind();
        } else {
            onGroupsChanged(!HSFileFinderManager.getInstance().isFinding());
        }
    }

    private void startFind() {
        tvState.setText(R.string.checking);
        HSFileFinderManager.getInstance().startFind(this);
        // Passing false keeps the checking text and hides the empty view until the manager reports
        // completion.
        onGroupsChanged(false);
    }

    @Override
    public void onTopBarClickRight() {
        startFind();
    }

    /**
     * Rows are numbered by their 1-based group: groups [[a,b],[c]] give "1. a", "1. b", "2. c".
     * Checks are restored from the selection list, so they survive each rebuild.
     */
    @Override
    public void onGroupsChanged(boolean finished) {
        // Callbacks can arrive while the screen is closing; its views are then left alone.
        if (isFinishing()) return;
        mFiles.clear();
        List<String> rows = new ArrayList<>();
        List<List<HSDuplicateFileBean>> groups = HSFileFinderManager.getInstance().getGroups();
        for (int i = 0; i < groups.size(); i++) {
            for (HSDuplicateFileBean bean : groups.get(i)) {
                mFiles.add(bean);
                rows.add((i + 1) + ". " + bean.getFilePath());
            }
        }
        mAdapter.clear();
        mAdapter.addAll(rows);
        for (int i = 0; i < mFiles.size(); i++) {
            lvFiles.setItemChecked(i, HSFileFinderManager.getmSelectedList().contains(mFiles.get(i)));
        }
        btnDelete.setEnabled(!HSFileFinderManager.getmSelectedList().isEmpty());
        if (finished) {
            tvState.setText(getString(R.string.duplicate_group_count, groups.size()));
        }
        findViewById(R.id.tv_empty).setVisibility(finished && groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFail(String msg) {
        if (isFinishing()) return;
        tvState.setText(R.string.check_fail);
    }

    /**
     * Sends one request per selected file, each independent, and nothing at all when no HTTP
     * gateway is saved. It iterates a copy because each success removes its bean from the live
     * selection list.
     */
    private void deleteSelected() {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(gateway)) return;
        for (final HSDuplicateFileBean bean : new ArrayList<>(HSFileFinderManager.getmSelectedList())) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", ToolUtils.getH100Token());
            params.put("action", "delete");
            params.put("path", bean.getFilePath());
            params.put("recycle", "1");
            HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A reply without a code counts as failure through the -1 default; a file that
                    // fails stays selected.
                    if (response.optInt("code", -1) != 0) {
                        ToastUtil.showShortToast(R.string.delete_fail);
                        return;
                    }
                    HSFileFinderManager.getmSelectedList().remove(bean);
                    // Only the file leaves its group, so a group can end with one entry or none
                    // and still counts in groups.size().
                    for (List<HSDuplicateFileBean> group : HSFileFinderManager.getInstance().getGroups()) {
                        group.remove(bean);
                    }
                    onGroupsChanged(!HSFileFinderManager.getInstance().isFinding());
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    ToastUtil.showShortToast(R.string.delete_fail);
                }
            });
        }
    }
}
