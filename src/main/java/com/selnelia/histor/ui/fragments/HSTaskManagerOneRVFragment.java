/*
 * One list of the current device's transfers and internal copy/move tasks, held as Row wrappers in
 * mRows and drawn by TaskAdapter. loadTasks rebuilds mRows from both DAOs, puts finished rows
 * last, then asks the device for fresh states of unfinished copy tasks. EventBus messages from the
 * activity switch edit mode and selection, while manager events either patch a row in place or
 * trigger a full reload. Pause, resume and delete go to the upload or download manager according
 * to Row.isUpload, and to the copy manager for unfinished copy tasks. The EventBus registration
 * lasts from onCreateView to onDestroyView.
 */
package com.selnelia.histor.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.EventMsgBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.internalcopy.HSH100InternalCopyManager;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.selnelia.histor.transferlist.transfer.TransferInfo;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;
import com.selnelia.histor.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Transfer tab of HSTaskManagerActivity: one list of the current device's uploads and downloads
 * (HSTransferTaskDao, run by HSH100DBTransferUploadManager / HSH100DBTransferDownloadManager) and
 * copy / move tasks (HSInternalTaskDao, HSH100InternalCopyManager). Follows the activity's
 * EventBus strings: MORE_CLICKED (start all, pause all, clear finished, edit), SHOW_SELECT /
 * HIDE_SELECT, ALL_SELECT / ALL_NOT_SELECT; and the managers' progress events.
 * Transfer states: 0 running, 1 / 3 waiting, 2 paused, 4 done, 5 error.
 */
public class HSTaskManagerOneRVFragment extends Fragment {

    /**
     * Holds exactly one of transfer or internal; state() and the adapter depend on one being set.
     */
    private static class Row {
        TransferInfo transfer;
        HSInternalTaskInfo internal;
        boolean selected;

        /**
         * Both task kinds are read with the same codes, so 4 means finished for either.
         */
        int state() {
            return transfer != null ? transfer.getState() : internal.getTaskStatus();
        }

        /**
         * An upload is a transfer whose source device is "local"; copy rows are never uploads.
         */
        boolean isUpload() {
            return transfer != null && "local".equals(transfer.getFromDev());
        }
    }

    /**
     * Display order; adapter positions index straight into this list.
     */
    private final List<Row> mRows = new ArrayList<>();
    private RecyclerView rvTask;
    private View llDelete;
    private Button btnDelete;
    private TextView tvEmpty;
    /**
     * Edit mode shows checkboxes, hides the per-row operate button and enables row-tap selection.
     */
    private boolean isEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_manager_one_rv, container, false);
        rvTask = (RecyclerView) view.findViewById(R.id.rv_task);
        llDelete = view.findViewById(R.id.ll_btn_delete);
        btnDelete = (Button) view.findViewById(R.id.btn_delete);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        rvTask.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is set before loadTasks so refresh can notify it.
        rvTask.setAdapter(new TaskAdapter());
        btnDelete.setOnClickListener(v -> deleteSelected());
        llDelete.setVisibility(View.GONE);
        // Registered here and unregistered in onDestroyView, matching the view's lifetime.
        EventBus.getDefault().register(this);
        loadTasks();
        return view;
    }

    private void loadTasks() {
        // Full rebuild: new Row objects, so any selection is lost on reload.
        mRows.clear();
        String sn = HSDeviceInfo.CURRENT_SN;
        List<TransferInfo> transfers = HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(sn);
        // Reverses the DAO order: transfers returned as A, B, C are listed C, B, A.
        for (int i = transfers.size() - 1; i >= 0; i--) {
            Row row = new Row();
            row.transfer = transfers.get(i);
            mRows.add(row);
        }
        List<HSInternalTaskInfo> internals = HSInternalTaskDao.getInstance().queryAllTasks(sn);
        // The copy DAO may return null; the transfer DAO's result is used without a check.
        if (internals != null) {
            for (HSInternalTaskInfo info : internals) {
                Row row = new Row();
                row.internal = info;
                mRows.add(row);
            }
        }
        // Unfinished tasks first, each group in its stored order.
        List<Row> done = new ArrayList<>();
        for (Row row : mRows) {
            // Example: [C(state 4), B(0), I(2)] becomes [B, I, C]; Row has no equals, so removeAll
            // removes these exact objects.
            if (row.state() == 4) done.add(row);
        }
        mRows.removeAll(done);
        mRows.addAll(done);
        refresh();
        // Runs after refresh, so the stored states show first and device answers update them
        // later.
        updateCopyStates();
    }

    /** Copy and move tasks run on the device: an unfinished row takes the device's state (1.1/task get_task_status). */
    private void updateCopyStates() {
        // With no HTTP gateway saved, copy rows keep their stored states.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(gateway)) return;
        for (Row row : mRows) {
            // Only copy rows that are not finished are queried, one request each.
            if (row.internal == null || row.state() == 4) continue;
            final HSInternalTaskInfo info = row.internal;
            Map<String, String> params = new HashMap<>();
            params.put("access_token", ToolUtils.getH100Token());
            params.put("action", "get_task_status");
            params.put("atid", info.getTaskUniqueId());
            HSOkHttp.getInstance().get(gateway + "/rest/1.1/task", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A missing task_status falls back to the current one, and a missing code
                    // reads as -1; either way nothing changes unless the status really differs.
                    int status = response.optInt("task_status", info.getTaskStatus());
                    if (response.optInt("code", -1) != 0 || status == info.getTaskStatus()) return;
                    info.setTaskStatus(status);
                    // Persists the new status together with task_id and total_size from the reply,
                    // or the stored values where the reply lacks them.
                    HSInternalTaskDao.getInstance().updateTask(info.getTaskDeviceSn(), info.getTaskUniqueId(),
                            response.optInt("task_id", info.getTaskId()), status, response.optLong("total_size", info.getTaskFileSize()));
                    // The reply can arrive after the fragment is detached; then only the object
                    // and the DB are updated.
                    if (isAdded()) refresh();
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                }
            });
        }
    }

    private void refresh() {
        // Events can arrive before the view exists; then only mRows is changed.
        if (rvTask == null) return;
        rvTask.getAdapter().notifyDataSetChanged();
        tvEmpty.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
        // Delete label counts the selection: with 3 selected it reads the delete string followed
        // by "(3)", with none it is disabled.
        int count = selectedRows().size();
        btnDelete.setEnabled(count > 0);
        btnDelete.setText(count > 0 ? getString(R.string.delete) + "(" + count + ")" : getString(R.string.delete));
    }

    private List<Row> selectedRows() {
        List<Row> rows = new ArrayList<>();
        for (Row row : mRows) {
            if (row.selected) rows.add(row);
        }
        return rows;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        switch (message) {
            case HSTaskManagerActivity.MORE_CLICKED:
                // Only a visible instance opens the menu, so a hidden one receiving the same
                // broadcast does not.
                if (isVisible()) showMoreMenu();
                break;
            case HSTaskManagerActivity.SHOW_SELECT:
                isEdit = true;
                llDelete.setVisibility(View.VISIBLE);
                refresh();
                break;
            case HSTaskManagerActivity.HIDE_SELECT:
                isEdit = false;
                // Leaving edit mode also clears all selections; setAllSelected refreshes the list.
                setAllSelected(false);
                llDelete.setVisibility(View.GONE);
                break;
            case HSTaskManagerActivity.ALL_SELECT:
                // Select-all messages are ignored outside edit mode.
                if (isEdit) setAllSelected(true);
                break;
            case HSTaskManagerActivity.ALL_NOT_SELECT:
                if (isEdit) setAllSelected(false);
                break;
            case HSH100InternalCopyManager.TASK_DATA_CHANGE:
            case HSH100InternalCopyManager.TASK_FINISH:
                // Copy-manager changes reload both lists from the DAOs.
                loadTasks();
                break;
        }
    }

    /** Progress and state of a running upload or download. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TransferInfo info) {
        // Matches by task unique id; rows with a null id are skipped.
        for (Row row : mRows) {
            if (row.transfer != null && row.transfer.getTaskUniqueId() != null
                    && row.transfer.getTaskUniqueId().equals(info.getTaskUniqueId())) {
                // Patches the row in place without touching the DAO, so progress updates avoid a
                // reload.
                row.transfer.setState(info.getState());
                row.transfer.setProgress(info.getProgress());
                row.transfer.setTransferLength(info.getTransferLength());
                refresh();
                return;
            }
        }
        // No matching row means a task this list does not hold yet, so everything is reloaded.
        loadTasks();
    }

    /** A task failed or changed in the managers' queues. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMsgBean bean) {
        // Any EventMsgBean causes a full reload; its content is not read.
        loadTasks();
    }

    private void setAllSelected(boolean selected) {
        for (Row row : mRows) {
            row.selected = selected;
        }
        refresh();
    }

    private void showMoreMenu() {
        // Menu positions map to which: 0 start all, 1 pause all, 2 clear finished, 3 edit.
        String[] items = {getString(R.string.start_all), getString(R.string.pause_all),
                getString(R.string.clear_finished_task), getString(R.string.edit)};
        new AlertDialog.Builder(getActivity()).setItems(items, (dialog, which) -> {
            if (which == 0) {
                startAll();
            } else if (which == 1) {
                HSH100DBTransferUploadManager.getInstance().pauseAllTask();
                // The upload manager is a shared instance, while the download manager is created
                // fresh for each call.
                new HSH100DBTransferDownloadManager().pauseAllTask();
            } else if (which == 2) {
                clearFinished();
            } else if (mRows.isEmpty()) {
                EventBus.getDefault().post(HSTaskManagerActivity.NO_ITEM_CHOOSET);
            } else {
                EventBus.getDefault().post(HSTaskManagerActivity.SHOW_CLERA_TASK);
            }
        }).show();
    }

    private void startAll() {
        List<TransferInfo> uploads = new ArrayList<>();
        List<TransferInfo> downloads = new ArrayList<>();
        for (Row row : mRows) {
            // Only paused (2) or failed (5) transfers are restarted; copy tasks are left alone.
            if (row.transfer != null && (row.state() == 2 || row.state() == 5)) {
                (row.isUpload() ? uploads : downloads).add(row.transfer);
            }
        }
        resume(uploads, downloads);
    }

    private void resume(List<TransferInfo> uploads, List<TransferInfo> downloads) {
        for (TransferInfo info : uploads) {
            // Each task is marked waiting (3) in memory and in the DAO before it is handed over,
            // so the list shows waiting at once.
            info.setState(3);
            HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 3);
        }
        for (TransferInfo info : downloads) {
            info.setState(3);
            HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 3);
        }
        // Managers are called only with non-empty lists.
        if (!uploads.isEmpty()) HSH100DBTransferUploadManager.getInstance().addTask(getActivity(), uploads);
        if (!downloads.isEmpty()) new HSH100DBTransferDownloadManager().addTask(getActivity(), downloads);
        refresh();
    }

    private void clearFinished() {
        // Iterates over a copy because rows are removed from mRows inside the loop.
        for (Row row : new ArrayList<>(mRows)) {
            if (row.state() != 4) continue;
            if (row.transfer != null) {
                HSTransferTaskDao.getInstance().delete(row.transfer.getTaskUniqueId());
            } else {
                // Finished copy tasks are removed from the DAO only; nothing is sent to the copy
                // manager.
                HSInternalTaskDao.getInstance().delete(row.internal.getTaskUniqueId());
            }
            mRows.remove(row);
        }
        refresh();
        // Posted after the list and the DAOs are cleaned.
        EventBus.getDefault().post(HSTaskManagerActivity.MESSAGE_CLEAR_ALL_FINISHED);
    }

    private void deleteSelected() {
        // Unfinished copy tasks are collected and passed to the copy manager in one batch after
        // the loop.
        List<HSInternalTaskInfo> internals = new ArrayList<>();
        for (Row row : selectedRows()) {
            if (row.transfer != null) {
                // A running transfer (0) is stopped as running; every other state goes through
                // deleteWaitingTask.
                boolean running = row.state() == 0;
                if (row.isUpload()) {
                    if (running) HSH100DBTransferUploadManager.getInstance().deleteRunningTask(row.transfer);
                    else HSH100DBTransferUploadManager.getInstance().deleteWaitingTask(row.transfer);
                } else {
                    HSH100DBTransferDownloadManager downloadManager = new HSH100DBTransferDownloadManager();
                    if (running) downloadManager.deleteRunningTask(row.transfer);
                    else downloadManager.deleteWaitingTask(row.transfer);
                }
                // The DAO row is deleted after the manager call, whatever the state.
                HSTransferTaskDao.getInstance().delete(row.transfer.getTaskUniqueId());
            } else if (row.state() == 4) {
                HSInternalTaskDao.getInstance().delete(row.internal.getTaskUniqueId());
            } else {
                internals.add(row.internal);
            }
            // Safe while looping, because selectedRows returns a separate list.
            mRows.remove(row);
        }
        if (!internals.isEmpty()) {
            HSH100InternalCopyManager.getInstance().deleteTasks(internals);
        }
        refresh();
        // Posted after removal and refresh.
        EventBus.getDefault().post(HSTaskManagerActivity.DELETE_COMPLETE);
    }

    private void onOperate(Row row) {
        // Copy rows have no operate action; their button is hidden too.
        if (row.transfer == null) return;
        int state = row.state();
        if (state == 0) {
            // The download manager's pauseRunningTask takes no task argument.
            if (row.isUpload()) HSH100DBTransferUploadManager.getInstance().pauseRunningTask(row.transfer);
            else new HSH100DBTransferDownloadManager().pauseRunningTask();
        } else if (state == 1 || state == 3) {
            if (row.isUpload()) HSH100DBTransferUploadManager.getInstance().pauseWaitingTask(row.transfer);
            else new HSH100DBTransferDownloadManager().pauseWaitingTask(row.transfer);
            // Pausing a waiting task is persisted as state 2 and shown at once.
            HSTransferTaskDao.getInstance().updateTask(row.transfer.getTaskUniqueId(), 2);
            row.transfer.setState(2);
            refresh();
        } else if (state == 2 || state == 5) {
            List<TransferInfo> one = Collections.singletonList(row.transfer);
            List<TransferInfo> none = Collections.emptyList();
            // Resumes one task through resume(): the matching side gets a mutable copy of the
            // one-item list, the other side the empty list, which resume skips.
            resume(row.isUpload() ? new ArrayList<>(one) : none, row.isUpload() ? none : new ArrayList<>(one));
        }
    }

    /**
     * States 1, 3 and any unknown code all show as waiting.
     */
    private String stateText(int state) {
        switch (state) {
            case 0:
                return getString(R.string.transferring);
            case 2:
                return getString(R.string.paused);
            case 4:
                return getString(R.string.finished);
            case 5:
                return getString(R.string.transfer_fail);
            default:
                return getString(R.string.waiting);
        }
    }

    private class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_task_one_rv, parent, false);
            // Empty holder; child views are looked up again on every bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Row row = mRows.get(position);
            View item = holder.itemView;
            TextView tvName = (TextView) item.findViewById(R.id.tv_name);
            TextView tvDetail = (TextView) item.findViewById(R.id.tv_detail);
            ProgressBar pbProgress = (ProgressBar) item.findViewById(R.id.pb_progress);
            CheckBox cbSelect = (CheckBox) item.findViewById(R.id.cb_select);
            ImageView ivOperate = (ImageView) item.findViewById(R.id.iv_operate);
            int state = row.state();
            String direction;
            if (row.transfer != null) {
                tvName.setText(row.transfer.getFileName());
                direction = getString(row.isUpload() ? R.string.upload : R.string.download);
                pbProgress.setProgress((int) row.transfer.getProgress());
                // A finished transfer shows total/total instead of the last transferred length.
                long done = state == 4 ? row.transfer.getTotalLength() : row.transfer.getTransferLength();
                direction += "  " + ToolUtils.formatSize(getActivity(), (float) done) + "/"
                        + ToolUtils.formatSize(getActivity(), (float) row.transfer.getTotalLength());
            } else {
                tvName.setText(row.internal.getTaskFileName());
                direction = getString(R.string.copy_or_move);
                // Copy rows have no live progress: 100 when finished, otherwise 0.
                pbProgress.setProgress(state == 4 ? 100 : 0);
            }
            tvDetail.setText(direction + "  " + stateText(state));
            pbProgress.setVisibility(state == 4 ? View.GONE : View.VISIBLE);
            cbSelect.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            // The checkbox only reflects row.selected; taps are handled by the row click below.
            cbSelect.setClickable(false);
            cbSelect.setChecked(row.selected);
            // The operate button appears only for unfinished transfers outside edit mode; its icon
            // is pause while running, start otherwise.
            ivOperate.setVisibility(!isEdit && row.transfer != null && state != 4 ? View.VISIBLE : View.GONE);
            ivOperate.setImageResource(state == 0 ? R.mipmap.task_pause : R.mipmap.task_start);
            // Listeners are set again on every bind so a recycled view acts on its current row.
            ivOperate.setOnClickListener(v -> onOperate(row));
            item.setOnClickListener(v -> {
                if (!isEdit) return;
                row.selected = !row.selected;
                refresh();
                int selected = selectedRows().size();
                // Tells the activity which select-all control to show: when every row is selected
                // it posts the deselect-all variant.
                EventBus.getDefault().post(selected == mRows.size() ? HSTaskManagerActivity.SHOW_DES_ALL_SELCET_VIEW
                        : HSTaskManagerActivity.SHOW_ALL_SELCET_VIEW);
            });
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
