/*
 * Polls the download service through HSOfflineDownloadActivity.rpc, chaining three calls for
 * active, waiting and stopped tasks, and shows their merged results as one text row per task.
 * Polling runs only while the activity is resumed. onResume() starts load(), which after the third
 * reply redraws the list and schedules itself again two seconds later through the handler;
 * onPause() removes that pending run. The tasks list holds the objects behind the rows in the same
 * order, so a row click finds its task by position. operate() then sends a pause, unpause or
 * remove call that triggers an immediate reload.
 */
package com.selnelia.histor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.ToolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline download tasks (plugin tile): the BT service's active, waiting and finished tasks
 * (aria2.tellActive / tellWaiting / tellStopped), refreshed every two seconds. Tapping a task
 * pauses, resumes or removes it; the top bar adds a task or opens the settings.
 */
public class HSOfflineDownloadTaskListActivity extends BaseActivity {

    /**
     * Only these fields are requested in each tell call; show(), name() and operate() read nothing
     * else.
     */
    private static final String KEYS = "[\"gid\",\"status\",\"totalLength\",\"completedLength\",\"downloadSpeed\",\"files\",\"bittorrent\"]";

    private ListView lvTasks;
    private TextView tvNoData;
    /**
     * Kept in the same order as the adapter's rows, and replaced as a whole on each show().
     */
    private final List<JSONObject> tasks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::load;
    /**
     * True between onResume and onPause. A reply chain that ends after the pause checks it, and
     * then neither redraws nor reschedules.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download_task_list);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, 0);
        setCenterTitle(R.string.offline_download);
        setRightBtn(0, R.string.new_task);
        lvTasks = (ListView) findViewById(R.id.lv_tasks);
        tvNoData = (TextView) findViewById(R.id.tv_nodata);
        findViewById(R.id.iv_setting).setOnClickListener(v ->
                startActivity(new Intent(this, HSOfflineDownloadSettingActivity.class)));
        lvTasks.setOnItemClickListener((parent, view, position, id) -> operate(tasks.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        load();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        handler.removeCallbacks(refresh);
    }

    private void load() {
        // Any pending timed run is cleared first, so a reload triggered by a task action does not
        // leave two refresh cycles running.
        handler.removeCallbacks(refresh);
        final List<JSONObject> found = new ArrayList<>();
        final JSONArray fields;
        try {
            fields = new JSONArray(KEYS);
        } catch (Exception e) {
            return;
        }
        HSOfflineDownloadActivity.rpc("aria2.tellActive", new JSONArray().put(fields), active -> {
            add(found, active);
            // The waiting and stopped calls take an offset and a count, so at most the first 100
            // tasks of each are listed; the active call has no such limit.
            HSOfflineDownloadActivity.rpc("aria2.tellWaiting", new JSONArray().put(0).put(100).put(fields), waiting -> {
                add(found, waiting);
                HSOfflineDownloadActivity.rpc("aria2.tellStopped", new JSONArray().put(0).put(100).put(fields), stopped -> {
                    add(found, stopped);
                    // Only after all three replies is the list drawn and the next poll scheduled.
                    // Rows appear in active, waiting, stopped order.
                    if (isFinishing() || !resumed) {
                        return;
                    }
                    show(found);
                    handler.removeCallbacks(refresh);
                    handler.postDelayed(refresh, 2000);
                });
            });
        });
    }

    private static void add(List<JSONObject> out, Object result) {
        // A result that is not an array adds nothing to the list.
        if (result instanceof JSONArray) {
            JSONArray array = (JSONArray) result;
            for (int i = 0; i < array.length(); i++) {
                out.add(array.optJSONObject(i));
            }
        }
    }

    private void show(List<JSONObject> found) {
        tasks.clear();
        tasks.addAll(found);
        List<String> rows = new ArrayList<>();
        for (JSONObject task : tasks) {
            long total = task.optLong("totalLength");
            long done = task.optLong("completedLength");
            // For example, 500 of 2000 bytes gives 500 × 100 / 2000 = 25%. A total of 0 (size not
            // yet known) shows 0% instead of dividing by zero. The product is computed in long.
            int percent = total > 0 ? (int) (done * 100 / total) : 0;
            rows.add(name(task) + "\n" + percent + "%  " + ToolUtils.formatSize(this, (float) task.optLong("downloadSpeed"))
                    + "/s  " + task.optString("status"));
        }
        lvTasks.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        tvNoData.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Name preference: the torrent's info name first. Next, the last path segment of the first
     * file: "/dl/a/movie.mkv" gives "movie.mkv", and a path without '/' is kept whole. Then that
     * file's first URI, and finally the gid.
     */
    private static String name(JSONObject task) {
        JSONObject bt = task.optJSONObject("bittorrent");
        if (bt != null && bt.optJSONObject("info") != null) {
            return bt.optJSONObject("info").optString("name");
        }
        JSONArray files = task.optJSONArray("files");
        if (files != null && files.length() > 0) {
            String path = files.optJSONObject(0).optString("path");
            if (!ToolUtils.isEmpty(path)) {
                return path.substring(path.lastIndexOf('/') + 1);
            }
            JSONArray uris = files.optJSONObject(0).optJSONArray("uris");
            if (uris != null && uris.length() > 0) {
                return uris.optJSONObject(0).optString("uri");
            }
        }
        return task.optString("gid");
    }

    private void operate(final JSONObject task) {
        final String gid = task.optString("gid");
        String status = task.optString("status");
        // Active and waiting tasks offer Pause, paused ones offer Start, and every task offers
        // Delete last. Index 0 is therefore the pause/start action only when one of those two was
        // added.
        final boolean running = "active".equals(status) || "waiting".equals(status);
        final boolean paused = "paused".equals(status);
        List<String> items = new ArrayList<>();
        if (running) items.add(getString(R.string.pause));
        if (paused) items.add(getString(R.string.start));
        items.add(getString(R.string.delete));
        new android.app.AlertDialog.Builder(this)
                .setTitle(name(task))
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    String method;
                    if ((running || paused) && which == 0) {
                        method = running ? "aria2.pause" : "aria2.unpause";
                    } else {
                        // Running or paused tasks are removed with remove. Any other task, such as
                        // one from the stopped list, only has its result record cleared with
                        // removeDownloadResult.
                        method = running || paused ? "aria2.remove" : "aria2.removeDownloadResult";
                    }
                    // The list reloads after the call answers, which also restarts the two-second
                    // cycle.
                    HSOfflineDownloadActivity.rpc(method, new JSONArray().put(gid), result -> load());
                })
                .show();
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // The right button, labelled new task, opens the screen that adds a download.
        startActivity(new Intent(this, HSOfflineDownloadActivity.class));
    }
}
