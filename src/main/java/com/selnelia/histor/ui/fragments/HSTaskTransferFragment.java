/*
 * Shows the current device's transfer tasks in two groups, in progress and finished, and keeps the
 * in-progress ones current by polling a gateway. initData loads the stored internal-copy tasks for
 * the current serial number, sorts them into two lists by status, builds two HSTransferGroup
 * objects from those lists and hands them to the adapter. A Timer posts REFRESH_DATA every 5 s.
 * When a status round has changed data, the handler redraws and starts a new round on a pool
 * thread, where updateUndoneTask asks the gateway about each task in turn inside a private Looper.
 * EventBus strings switch edit mode and selection, and the delete dialog removes selected tasks
 * from the groups and the database.
 */
package com.selnelia.histor.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnelia.histor.R;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.network.HSOkHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.transferlist.HSTaskManageInfo;
import com.selnelia.histor.transferlist.HSTransferGroup;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.selnelia.histor.ui.adapters.HSTaskGroupAdapter;
import com.selnelia.histor.ui.view.DeleteConfirmDialog;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示当前设备的任务列表，分为传输中和已完成两组
 */
public class HSTaskTransferFragment extends Fragment implements View.OnClickListener, HSTaskGroupAdapter.OnDataSelelctListener {
    /**
     * True between the SHOW_SELECT and HIDE_SELECT events; selectData ignores selections while it
     * is false.
     */
    private boolean isEdit = false;
    /**
     * Set by updateTaskList on a status-round thread and read and cleared by the handler, so a
     * redraw follows only real status changes.
     */
    private boolean dataChanged = false;
    private RecyclerView rvTransfer;
    private HSTaskGroupAdapter mTaskGroupAdapter;
    private Button btnDel;
    private LinearLayout llDelBtn;
    /**
     * Tasks currently marked for deletion; its size drives the delete button's label and enabled
     * state.
     */
    private List<HSTaskManageInfo> deleteTasks;
    /**
     * A task whose status is 4 goes to taskFinishedLists; other loaded statuses go here.
     */
    private List<HSTaskManageInfo> taskProcessingLists;
    private List<HSTaskManageInfo> taskFinishedLists;
    private HSInternalTaskDao mInternalTaskDao;
    private HSTransferTaskDao mHsTransferTaskDao;
    /**
     * Index 0 is the in-progress group and index 1 the finished group; many methods read these
     * indexes directly, so groupData must have run first.
     */
    private ArrayList<HSTransferGroup> mTransferGroups;
    private Timer timer;
    private RefreshDataTask refreshDataTask;
    private static final int REFRESH_DATA = 1111;
    private static final int REFRESH_VIEW = 2222;
    /**
     * One request map per task, in the same order as updateTaskLists, so index i of each list
     * belongs to the same task.
     */
    private List<Map<String, String>> getStatusParamsW100;
    /**
     * sendCount is fixed when a round starts; sendSuccess and sendFailed each count answered
     * requests, and their sum is the index of the next request.
     */
    private int sendCount;
    private int sendSuccess;
    private int sendFailed;
    /**
     * A copy of the task list taken when the round starts, so the index-based request chain reads
     * a list that updateTaskList does not shrink.
     */
    private List<HSTaskManageInfo> updateTaskLists;
    private ExecutorService mCachedThreadPool;
    /**
     * Both values are read once in initData; an empty gateway makes updateUndoneTask return
     * without sending anything.
     */
    private String mW100AccessToken;
    private String mSaveGateway;
    /**
     * Volatile because a pool thread writes it and the handler thread reads it; true while a
     * status round is in progress, which keeps two rounds from overlapping.
     */
    private volatile boolean mStatusRunning = false;
    /**
     * Looper of the thread running the current round; the response callbacks quit it after the
     * last task is answered, which ends Looper.loop in updateUndoneTask.
     */
    private Looper mStatusLooper;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * Timer ticks reach the UI through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    // Acts only if something changed since the last tick and no status round
                    // is still running. The flag is cleared
                    // before the next round starts, so changes made during that round are not
                    // lost.
                    if (dataChanged && !mStatusRunning) {
                        refreshView();
                        dataChanged = false;
                        if (mCachedThreadPool == null) {
                            // Idle threads end at once, since a finished round leaves its thread
                            // with a looper that has quit.
                            mCachedThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 0L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
                        }
                        mStatusRunning = true;
                        mCachedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the in-progress group's list at run time, so tasks moved
                                // to finished since the last round are no longer queried.
                                List<HSTaskManageInfo> taskManageLists = mTransferGroups.get(0).getTaskManageLists();
                                Log.d("jwfrefreshdata", "start: " + taskManageLists.size());
                                if (taskManageLists != null && taskManageLists.size() > 0) {
                                    Log.d("jwfrefreshdata", "run: " + taskManageLists.size());
                                    updateUndoneTask(taskManageLists);
                                }
                                mStatusRunning = false;
                            }
                        });

                    }
                    break;
                // Redraws only, without starting a status round.
                case REFRESH_VIEW:
                    refreshView();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_task_transfer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first, because initData sets the adapter on the RecyclerView that
        // initView finds.
        initView(view);
        initData();
    }

    private void initView(View view) {
        // Guarded because EventBus rejects a second registration of the same subscriber, which a
        // recreated view would otherwise cause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        btnDel = (Button) view.findViewById(R.id.btn_delete);
        llDelBtn = (LinearLayout) view.findViewById(R.id.ll_btn_delete);
        // The delete bar stays hidden and the button disabled until SHOW_SELECT and at least one
        // selection.
        btnDel.setEnabled(false);
        btnDel.setOnClickListener(this);
        llDelBtn.setVisibility(View.GONE);
        rvTransfer = (RecyclerView) view.findViewById(R.id.rv_transfer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvTransfer.setLayoutManager(layoutManager);
    }

    private void initData() {
        // Empty defaults mean no gateway is known, and status polling then does nothing.
        mW100AccessToken = SharedPreferencesUtil.getParam(getActivity(), "w100AccessToken", "");
        mSaveGateway = SharedPreferencesUtil.getParam(getActivity(), "saveGateway", "");
        taskProcessingLists = new ArrayList<>();
        taskFinishedLists = new ArrayList<>();
        deleteTasks = new ArrayList<>();
        mInternalTaskDao = new HSInternalTaskDao();
        mTransferGroups = new ArrayList<>();
        // Only internal-copy tasks stored for HSDeviceInfo.CURRENT_SN are loaded; passing true
        // marks them internal, so deletion later goes through mInternalTaskDao.
        List<HSInternalTaskInfo> internalTaskInfos = mInternalTaskDao.queryAllTasks(HSDeviceInfo.CURRENT_SN);
        if (internalTaskInfos != null && internalTaskInfos.size() > 0) {
            setGroupList(internalTaskInfos, true);
            // The polling timer starts only when stored tasks exist.
            refreshData();
            //轮询更新未完成任务
            if (taskProcessingLists != null && taskProcessingLists.size() > 0) {
                // Starts the first round at once instead of waiting 5 s for the first tick;
                // mStatusRunning is set before execute so a tick arriving meanwhile does not start
                // a second round.
                mCachedThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 0L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
                mStatusRunning = true;
                mCachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        updateUndoneTask(taskProcessingLists);
                        mStatusRunning = false;
                    }
                });
            }
        }
        // Runs even when nothing was loaded, so both groups exist and the index 0 and 1 lookups
        // elsewhere hold.
        groupData();
        mTaskGroupAdapter = new HSTaskGroupAdapter(getActivity(), mTransferGroups);
        rvTransfer.setAdapter(mTaskGroupAdapter);
        mTaskGroupAdapter.addOnItemSelectListener(this);

    }

    /**
     * Builds exactly two groups in a fixed order, taking each item count from the list size at
     * this moment; later moves between lists adjust the counts by hand.
     */
    private void groupData() {
        HSTransferGroup transferGroup;
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                transferGroup = new HSTransferGroup(getActivity().getString(R.string.transferring), taskProcessingLists.size(), taskProcessingLists);
            } else {
                transferGroup = new HSTransferGroup(getActivity().getString(R.string.finished), taskFinishedLists.size(), taskFinishedLists);
            }
            mTransferGroups.add(transferGroup);
        }
    }


    /**
     * Status 4 means finished; every other value, including unknown ones, places the task in
     * progress.
     */
    private void setGroupList(List<HSInternalTaskInfo> internalTaskLists, boolean isInternalTask) {
        for (int i = 0; i < internalTaskLists.size(); i++) {
            HSInternalTaskInfo internalTaskInfo = internalTaskLists.get(i);
            HSTaskManageInfo taskManageInfo = new HSTaskManageInfo();
            taskManageInfo.setInternalTask(isInternalTask);
            taskManageInfo.setTransferInfo(internalTaskInfo);
            if (internalTaskInfo.getTaskStatus() == 4) {//完成
                taskFinishedLists.add(taskManageInfo);
            } else {
                taskProcessingLists.add(taskManageInfo);
            }
        }
    }


    /**
     * Runs on a pool thread: builds one request per task, sends the first, then blocks in
     * Looper.loop until the callback for the last task quits the looper, so requests go out one at
     * a time in list order.
     */
    private void updateUndoneTask(List<HSTaskManageInfo> taskLists) {
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        sendSuccess = 0;
        sendFailed = 0;
        // An empty list prepares no looper and returns at once, and the caller then clears
        // mStatusRunning.
        sendCount = taskLists.size();
        getStatusParamsW100 = new ArrayList<>();
        updateTaskLists = new ArrayList<>();
        updateTaskLists.addAll(taskLists);
        if (taskLists.size() > 0) {
            for (int i = 0; i < updateTaskLists.size(); i++) {
                HSTaskManageInfo taskManageInfo = updateTaskLists.get(i);
                HSInternalTaskInfo taskInfo = (HSInternalTaskInfo) taskManageInfo.getTransferInfo();
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", mW100AccessToken);
                params.put("action", "get_task_status");
                params.put("atid", taskInfo.getTaskUniqueId());
                getStatusParamsW100.add(params);
            }

            // Looper.prepare gives this thread a message queue; the looper is stored in a field so
            // the callbacks can quit it.
            Looper.prepare();
            mStatusLooper = Looper.myLooper();
            getTaskState(updateTaskLists.get(0), getStatusParamsW100.get(0));
            Looper.loop();
        }

    }


    /**
     * Sends a GET to the gateway's task endpoint with the token, the action and the task's unique
     * id, then moves the chain forward from each response.
     */
    private void getTaskState(final HSTaskManageInfo taskManageInfo, Map<String, String> params) {
        HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.1/task", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("jwfgetTaskState", "onSuccess fragment: " + response.toString());
                // Defaults used when a field is missing; a missing code stays -11 and falls into
                // the final else branch as a failure.
                int task_id = -1;
                int task_status = -1;
                String uniqueId = null;
                int code = -11;
                long createTime = -1;
                long finishTime = -1;
                try {
                    if (response.has("task_id")) {
                        task_id = (int) response.get("task_id");
                    }
                    if (response.has("task_status")) {
                        task_status = (int) response.get("task_status");
                    }
                    if (response.has("atid")) {
                        uniqueId = (String) response.get("atid");
                    }
                    if (response.has("code")) {
                        code = (int) response.get("code");
                    }
                    if (response.has("create_time")) {
                        // Parsed through toString, so a number or a numeric string both work; a
                        // missing value stays -1 and is stored as -1000.
                        createTime = Long.parseLong(response.get("create_time").toString());

                    }

                    if (response.has("done_time")) {
                        finishTime = Long.parseLong(response.get("done_time").toString());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 停止、队列中的任务，状态不更新
                if (code == -1) {
                    // Counted as a failure, so the chain still advances and the stored status is
                    // left as it is.
                    sendFailed++;

                    // sendSuccess + sendFailed is the index of the next item, because every
                    // response adds one to exactly one counter. For example, with sendCount 3 and
                    // one success so far, item 1 is requested next. onFailure also moves on to
                    // the next item. After the last item the looper quits.
                    if (sendSuccess + sendFailed < sendCount) {
                        getTaskState(updateTaskLists.get(sendSuccess + sendFailed), getStatusParamsW100.get(sendSuccess + sendFailed));
                    } else {
                        mStatusLooper.quit();
                    }
                } else if (code == 0) {
                    // The next request is sent before this task's update is written; after the
                    // last task the looper is quit first, and the update below still runs in this
                    // callback.
                    sendSuccess++;
                    if (sendSuccess + sendFailed < sendCount) {
                        getTaskState(updateTaskLists.get(sendSuccess + sendFailed), getStatusParamsW100.get(sendSuccess + sendFailed));
                    } else {
                        mStatusLooper.quit();
                    }

                    HSInternalTaskInfo internalTaskInfo = (HSInternalTaskInfo) taskManageInfo.getTransferInfo();

                    int mTaskId = internalTaskInfo.getTaskId();
                    int mTaskStatus = internalTaskInfo.getTaskStatus();
                    // Writes only when the task id or status differs from what is stored; for
                    // example, stored status 3 and a response status of 4 update the database and
                    // move the task to finished.
                    if (mTaskId != task_id || mTaskStatus != task_status) {
                        // Times are multiplied by 1000 before storing; for example, a create_time
                        // of 1500 is stored as 1500000.
                        mInternalTaskDao.updateTask(internalTaskInfo.getTaskDeviceSn(), uniqueId, task_id, task_status, createTime * 1000, finishTime * 1000);
                        updateTaskList(uniqueId, task_id, task_status, createTime * 1000, finishTime * 1000);
                    }

                } else {
                    // Any other code, including the -11 default when the response has no code
                    // field, counts as a failure.
                    sendFailed++;
                    if (sendSuccess + sendFailed < sendCount) {
                        getTaskState(updateTaskLists.get(sendSuccess + sendFailed), getStatusParamsW100.get(sendSuccess + sendFailed));
                    } else {
                        mStatusLooper.quit();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A transport failure advances the chain the same way as a failed code.
                sendFailed++;
                if (sendSuccess + sendFailed < sendCount) {
                    getTaskState(updateTaskLists.get(sendSuccess + sendFailed), getStatusParamsW100.get(sendSuccess + sendFailed));
                } else {
                    mStatusLooper.quit();
                }
            }
        });
    }

    /**
     * Finds the first in-progress task with the given unique id, copies the new values into it,
     * and moves it to finished when the status is 4.
     */
    private void updateTaskList(String taskUniqueId, int task_id, int task_status, long createTime, long finishTime) {

        if (taskProcessingLists != null && taskProcessingLists.size() > 0) {

            for (int i = 0; i < taskProcessingLists.size(); i++) {
                HSTaskManageInfo taskManageInfo = taskProcessingLists.get(i);
                HSInternalTaskInfo internalTaskInfo = (HSInternalTaskInfo) taskManageInfo.getTransferInfo();
                if (taskUniqueId.equals(internalTaskInfo.getTaskUniqueId())) {
                    internalTaskInfo.setTaskId(task_id);
                    internalTaskInfo.setTaskStatus(task_status);
                    internalTaskInfo.setTaskCreateTime(createTime);
                    internalTaskInfo.setTaskFinishTime(finishTime);
                    // The group counts move with the task; for example, counts of 3 and 5 become 2
                    // and 6.
                    if (task_status == 4) {
                        taskProcessingLists.remove(taskManageInfo);
                        int groupItemCount = mTransferGroups.get(0).getGroupItemCount();
                        mTransferGroups.get(0).setGroupItemCount(groupItemCount - 1);
                        Log.d("jwf", "updateTaskList: "+ taskProcessingLists.size());
                        mTransferGroups.get(1).setGroupItemCount(mTransferGroups.get(1).getGroupItemCount() + 1);

                        taskFinishedLists.add(taskManageInfo);
                        Log.d("jwf", "updateTaskList: "+ taskFinishedLists.size());
                    }
                    break;
                }
            }
            // Set whenever the in-progress list is non-empty, even if no task matched, so the next
            // tick redraws.
            dataChanged = true;
        }
    }

    private void refreshData() {
        // A recreated view starts polling again with a fresh timer and task.
        if (timer != null) {
            timer.cancel();
            timer = null;
            refreshDataTask = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        if (refreshDataTask == null) {
            refreshDataTask = new RefreshDataTask();
        }
        // The first tick comes after 5 s and then every 5 s. A TimerTask can be scheduled only
        // once, so each call uses a new timer and task.
        timer.schedule(refreshDataTask, 5000, 5 * 1000);
    }

    /**
     * Fills the display fields from the stored task fields and files each task by status: 4 is
     * finished; 3, 0, 2 and 5 are in progress; any other status is not added to either list.
     */
    private void setGroupList(List<HSTransferInfo> transferInfoLists) {
        for (int i = 0; i < transferInfoLists.size(); i++) {
            HSTransferInfo mTransferInfo = transferInfoLists.get(i);
            HSTaskManageInfo taskManageInfo = new HSTaskManageInfo();
            taskManageInfo.setInternalTask(false);
            taskManageInfo.setTransferInfo(mTransferInfo);
            if (mTransferInfo.getTaskStatus() == 4) {//完成
                mTransferInfo.setState(4);
                mTransferInfo.setTotalLength(mTransferInfo.getTaskFileSize());
                mTransferInfo.setFileName(mTransferInfo.getTaskFileName());
                mTransferInfo.setToDev(mTransferInfo.getTaskTo());
                mTransferInfo.setFromDev(mTransferInfo.getTaskFrom());
                // The unique id must be a numeric string of milliseconds, or Long.parseLong throws
                // NumberFormatException.
                mTransferInfo.setTaskKey(ToolUtils.parseMillisToDate(Long.parseLong(mTransferInfo.getTaskUniqueId().toString())));
                taskManageInfo.setTransferInfo(mTransferInfo);
                taskFinishedLists.add(taskManageInfo);
            } else if (mTransferInfo.getTaskStatus() == 3) {//进行中
                mTransferInfo.setState(3);
                mTransferInfo.setTotalLength(mTransferInfo.getTaskFileSize());
                mTransferInfo.setFileName(mTransferInfo.getTaskFileName());
                mTransferInfo.setToDev(mTransferInfo.getTaskTo());
                mTransferInfo.setFromDev(mTransferInfo.getTaskFrom());
                taskManageInfo.setTransferInfo(mTransferInfo);
                taskProcessingLists.add(taskManageInfo);
            } else if (mTransferInfo.getTaskStatus() == 0) {
                mTransferInfo.setState(0);
                mTransferInfo.setTotalLength(mTransferInfo.getTaskFileSize());
                mTransferInfo.setFileName(mTransferInfo.getTaskFileName());
                mTransferInfo.setToDev(mTransferInfo.getTaskTo());
                mTransferInfo.setFromDev(mTransferInfo.getTaskFrom());
                taskManageInfo.setTransferInfo(mTransferInfo);
                // The final display state for a stored status 0 is 1.
                mTransferInfo.setState(1);
                taskProcessingLists.add(taskManageInfo);
            } else if (mTransferInfo.getTaskStatus() == 2) {//停止
                mTransferInfo.setTotalLength(mTransferInfo.getTaskFileSize());
                mTransferInfo.setFileName(mTransferInfo.getTaskFileName());
                mTransferInfo.setToDev(mTransferInfo.getTaskTo());
                mTransferInfo.setFromDev(mTransferInfo.getTaskFrom());
                taskManageInfo.setTransferInfo(mTransferInfo);
                taskProcessingLists.add(taskManageInfo);
            } else if (mTransferInfo.getTaskStatus() == 5) {//队列中

                mTransferInfo.setTotalLength(mTransferInfo.getTaskFileSize());
                mTransferInfo.setFileName(mTransferInfo.getTaskFileName());
                mTransferInfo.setToDev(mTransferInfo.getTaskTo());
                mTransferInfo.setFromDev(mTransferInfo.getTaskFrom());
                taskManageInfo.setTransferInfo(mTransferInfo);
                taskProcessingLists.add(taskManageInfo);
            }


        }

    }


    /**
     * Adapter callback for a tap on a task; outside edit mode it is ignored. deleteTasks never
     * holds a duplicate, and the button label is updated after each change.
     */
    @Override
    public void selectData(HSTaskManageInfo taskManageInfo) {
        if (isEdit) {
            if (taskManageInfo.isSelected()) {//数据被选中
                if (!deleteTasks.contains(taskManageInfo)) {
                    deleteTasks.add(taskManageInfo);
                }
            } else {//数据反选
                if (deleteTasks.contains(taskManageInfo)) {
                    deleteTasks.remove(taskManageInfo);
                }
            }
            showBottomView();
        }
    }

    /**
     * Redraws the list and cancels the timer once the in-progress group is empty, which ends
     * polling; only refreshData, called from initData, starts a new timer.
     */
    private void refreshView() {
        if (mTaskGroupAdapter != null) {
            mTaskGroupAdapter.notifyDataSetChanged();
        }
        if (mTransferGroups.get(0).getTaskManageLists().size() == 0) {
            if (timer != null) {
                timer.cancel();
            }
        }
        Log.d("jwfrefreshView", "taskProcessingLists: " + mTransferGroups.get(0).getTaskManageLists().size()
                + "  taskFinishedLists: " + mTransferGroups.get(1).getTaskManageLists().size());
    }

    @Subscribe
    public void onEventMainThread(String data) {
        if (data.equals("SHOW_SELECT")) {
            // Enters edit mode; the button stays disabled until a task is selected.
            isEdit = true;
            if (mTaskGroupAdapter != null) {
                mTaskGroupAdapter.refresh(true);
            }
            llDelBtn.setVisibility(View.VISIBLE);
            btnDel.setEnabled(false);
        } else if (data.equals("HIDE_SELECT")) {
            // Leaves edit mode; deleteTasks and the tasks' selected flags are not cleared here.
            isEdit = false;
            if (mTaskGroupAdapter != null) {
                mTaskGroupAdapter.refresh(isEdit);
            }
            llDelBtn.setVisibility(View.GONE);
        } else if (data.equals("ALL_SELECT")) {
            // Rebuilds deleteTasks from every task in both groups; the redraw and button update
            // run even outside edit mode.
            if (isEdit) {
                if (mTaskGroupAdapter != null) {
                    deleteTasks.clear();
                    for (int i = 0; i < mTransferGroups.size(); i++) {
                        for (int j = 0; j < mTransferGroups.get(i).getTaskManageLists().size(); j++) {
                            HSTaskManageInfo taskManageInfo = mTransferGroups.get(i).getTaskManageLists().get(j);
                            taskManageInfo.setSelected(true);
                            deleteTasks.add(taskManageInfo);
                        }
                    }
                }
            }
            refreshView();
            showBottomView();
        } else if (data.equals("ALL_NOT_SELECT")) {
            // Unmarks every task in both groups, then redraws and updates the button.
            if (isEdit) {
                if (mTaskGroupAdapter != null) {
                    for (int i = 0; i < mTransferGroups.size(); i++) {
                        for (int j = 0; j < mTransferGroups.get(i).getTaskManageLists().size(); j++) {
                            HSTaskManageInfo taskManageInfo = mTransferGroups.get(i).getTaskManageLists().get(j);
                            taskManageInfo.setSelected(false);
                            deleteTasks.clear();
                        }
                    }
                }
            }
            refreshView();
            showBottomView();
        } else if (data.equals("STOP_TASK")) {
            // Shows only a toast; no task state changes.
            Toast.makeText(getActivity(), "暂停", Toast.LENGTH_SHORT).show();
        } else if (data.equals("taskDataChange")) {

        } else if (data.equals("taskFinish")) {

        }

    }

    @Subscribe
    public void onEventMainThread(HSTransferInfo transferInfo) {
        for (int i = 0; i < taskProcessingLists.size(); i++) {
            if (taskProcessingLists.get(i).getTransferInfo().getFileName().equals(transferInfo.getTaskFileName())) {
                taskProcessingLists.get(i).getTransferInfo().setState(0);
                taskProcessingLists.get(i).getTransferInfo().setProgress(transferInfo.getProgress());
                taskProcessingLists.get(i).getTransferInfo().setTransferLength(transferInfo.getTransferLength());
                taskProcessingLists.get(i).getTransferInfo().setTotalLength(transferInfo.getTotalLength());
                if (transferInfo.getProgress() == 100) {
                    taskProcessingLists.get(i).getTransferInfo().setState(4);
                    taskFinishedLists.add(taskProcessingLists.get(i));
                    taskProcessingLists.remove(i);
                    int groupItemCount = mTransferGroups.get(0).getGroupItemCount();
                    mTransferGroups.get(0).setGroupItemCount(groupItemCount - 1);
                    mTransferGroups.get(1).setGroupItemCount(mTransferGroups.get(1).getGroupItemCount() + 1);
                }
            }
        }

        // Posted to the UI thread because this subscriber runs on whichever thread posted the
        // event.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete) {
            // Refreshes the button label before the confirmation dialog opens.
            showBottomView();
            final DeleteConfirmDialog dialog = new DeleteConfirmDialog(getActivity());
            dialog.setLeftBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightBtn(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Walks both groups and removes every selected task from its group's list,
                    // lowers that group's count by one, and deletes the stored row by unique id
                    // through the DAO that matches isInternalTask.
                    for (int i = 0; i < mTransferGroups.size(); i++) {
                        if (mTransferGroups.get(i).getTaskManageLists().size() > 0) {
                            for (int j = 0; j < mTransferGroups.get(i).getTaskManageLists().size(); j++) {
                                HSTaskManageInfo taskManageInfo = mTransferGroups.get(i).getTaskManageLists().get(j);
                                if (taskManageInfo.isSelected()) {
                                    mTransferGroups.get(i).getTaskManageLists().remove(taskManageInfo);
                                    // Keeps the index on the element that slid into the removed
                                    // slot; for example, after removing index 1, j becomes 0 and
                                    // the loop then checks the former index 2 at position 1.
                                    j--;
                                    mTransferGroups.get(i).setGroupItemCount(mTransferGroups.get(i).getGroupItemCount() - 1);
                                    if (!taskManageInfo.isInternalTask()) {
                                        HSTransferInfo transferInfo = (HSTransferInfo) taskManageInfo.getTransferInfo();
                                        mHsTransferTaskDao.delete(transferInfo.getTaskUniqueId());
                                    } else {
                                        HSInternalTaskInfo internalTaskInfo = (HSInternalTaskInfo) taskManageInfo.getTransferInfo();
                                        mInternalTaskDao.delete(internalTaskInfo.getTaskUniqueId());
                                    }

                                }
                            }
                        }
                    }
                    refreshView();
                    deleteTasks.clear();
                    showBottomView();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * With three tasks marked, the label becomes the delete string followed by "(3)"; with none,
     * the plain string is shown and the button is disabled.
     */
    private void showBottomView() {
        if (deleteTasks.size() > 0) {
            btnDel.setEnabled(true);
            btnDel.setText(getActivity().getString(R.string.delete) + "(" + deleteTasks.size() + ")");
        } else {
            btnDel.setEnabled(false);
            btnDel.setText(getActivity().getString(R.string.delete));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks so the handler receives no more REFRESH_DATA messages after the
        // fragment is gone.
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the Timer's own thread and only posts REFRESH_DATA, so all list and view work
     * happens on the handler's thread.
     */
    private class RefreshDataTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = REFRESH_DATA;
            mHandler.sendMessage(msg);
        }
    }
}
