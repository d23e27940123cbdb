/*
 * Loads the download service's two global options when the screen opens, lets the user edit them,
 * and writes them back on Save. load() and save() both go through rpc(), which posts a JSON-RPC
 * body with OkHttp and hands the reply's "result" to an RpcCallback on the main thread. The
 * maxTasks field and the seek bar's progress hold the edited values between the two calls.
 * showLoading() switches between the loading, failed and editing views, and keeps Save disabled
 * unless the options were loaded. Nothing is sent until Save is pressed, and a successful save
 * closes the screen.
 */
package com.selnelia.histor.ui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.ToastUtil;
import com.socks.library.KLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import butterknife.BindView;
import butterknife.ButterKnife;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Settings of the device's offline (BT) download service, which answers JSON-RPC at
 * {BTSaveGateway}/jsonrpc: how many tasks run at once and the overall download speed limit
 * (full speed or a custom limit), read with aria2.getGlobalOption and saved with
 * aria2.changeGlobalOption.
 */
public class HSOfflineDownloadSettingActivity extends BaseActivity {

    private static final String TAG = "HSOfflineDownloadSetting";
    /**
     * Option keys as the service names them in its global options; load() reads the same strings
     * that save() writes.
     */
    private static final String MAX_TASKS = "max-concurrent-downloads";
    private static final String SPEED_LIMIT = "max-overall-download-limit";
    /** One seek-bar step is 100 KB/s. */
    private static final int SPEED_STEP_K = 100;

    @BindView(R.id.spinner)
    LinearLayout mSpinner;
    @BindView(R.id.rg_speed_setting)
    RadioGroup mRgSpeedSetting;
    @BindView(R.id.ll_custom_speed)
    LinearLayout mLlCustomSpeed;
    @BindView(R.id.rb_full_speed)
    RadioButton mRbFullSpeed;
    @BindView(R.id.rb_custom_speed)
    RadioButton mRbCustomSpeed;
    @BindView(R.id.content)
    FrameLayout mContent;
    @BindView(R.id.rl_load_layout)
    RelativeLayout mLoadLayout;
    @BindView(R.id.tv_reload)
    TextView mTvReload;
    @BindView(R.id.ll_load_data_tips_layout)
    RelativeLayout mLoadDataTipsLayout;
    @BindView(R.id.img_load)
    ImageView mLoadImg;
    @BindView(R.id.sb_custom_speed)
    SeekBar mSbCustomSpeed;
    @BindView(R.id.base_act_right_btn)
    LinearLayout mRightBtn;
    @BindView(R.id.offline_download_setting)
    LinearLayout mOfflineDownloadSetting;
    @BindView(R.id.tv_spinner)
    TextView mTvSpinner;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.fl_setting)
    FrameLayout mFlSetting;
    @BindView(R.id.base_act_right_txt)
    TextView mBaseActRightTxt;

    /**
     * One client serves both the read call and the save call.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Task count that is shown and saved. 3 stays only if the loaded options lack the key; the
     * popup menu replaces it with a value from 1 to 5.
     */
    private int maxTasks = 3;
    private TextView tvCustomSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download_setting);
        ButterKnife.bind(this);
        tvCustomSpeed = (TextView) findViewById(R.id.tv_custom_speed);
        findViewById(R.id.base_act_left_btn).setOnClickListener(v -> finish());
        // The settings button is hidden on this screen, and the right top-bar button is relabelled
        // to act as Save.
        mFlSetting.setVisibility(View.GONE);
        mBaseActRightTxt.setText(R.string.save);
        mRightBtn.setOnClickListener(v -> save());
        mTvReload.setOnClickListener(v -> load());
        mSpinner.setOnClickListener(v -> chooseMaxTasks());
        // The custom speed row is visible only while the custom radio button is checked. load()
        // relies on this when it checks a button from the stored limit.
        mRgSpeedSetting.setOnCheckedChangeListener((group, checkedId) ->
                mLlCustomSpeed.setVisibility(checkedId == R.id.rb_custom_speed ? View.VISIBLE : View.GONE));
        mSbCustomSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showCustomSpeed();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Fetching starts at once, so the form stays hidden behind the loading view until the
        // reply arrives.
        load();
    }

    private void showCustomSpeed() {
        tvCustomSpeed.setText(customSpeedK() + "KB/s");
    }

    /**
     * Progress p maps to (p + 1) × 100 KB/s, so progress 0 gives 100 KB/s and progress 4 gives
     * 500. A custom limit is therefore never 0, which is the value save() uses for full speed.
     */
    private int customSpeedK() {
        return (mSbCustomSpeed.getProgress() + 1) * SPEED_STEP_K;
    }

    private void chooseMaxTasks() {
        PopupMenu popup = new PopupMenu(this, mSpinner);
        // Each item's id and order are the task count itself, so the click handler reads the
        // chosen count straight from getItemId().
        for (int i = 1; i <= 5; i++) {
            popup.getMenu().add(Menu.NONE, i, i, String.valueOf(i));
        }
        popup.setOnMenuItemClickListener(item -> {
            // Only the field and the label change here; the choice reaches the device when save()
            // runs.
            maxTasks = item.getItemId();
            mTvSpinner.setText(String.valueOf(maxTasks));
            return true;
        });
        popup.show();
    }

    /**
     * loading shows the spinner layout, failed shows the reload tips instead, and with both false
     * the form appears. Save is enabled only in that last state, so options that were never loaded
     * cannot be written back.
     */
    private void showLoading(boolean loading, boolean failed) {
        mLoadLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        mLoadDataTipsLayout.setVisibility(failed ? View.VISIBLE : View.GONE);
        mOfflineDownloadSetting.setVisibility(loading || failed ? View.GONE : View.VISIBLE);
        mRightBtn.setEnabled(!loading && !failed);
    }

    private void load() {
        showLoading(true, false);
        rpc("aria2.getGlobalOption", new JSONArray(), new RpcCallback() {
            @Override
            public void onResult(Object result) {
                JSONObject options = (JSONObject) result;
                // optInt also accepts numbers sent as strings. Math.max keeps the count at 1 or
                // more if the service reports 0 or less.
                maxTasks = Math.max(1, options.optInt(MAX_TASKS, maxTasks));
                mTvSpinner.setText(String.valueOf(maxTasks));
                long limit = options.optLong(SPEED_LIMIT, 0);
                // A limit of 0 or a missing key means no limit. Otherwise the bytes become a
                // progress: 512000 / 1024 = 500 KB, 500 / 100 = 5, minus 1 gives progress 4, which
                // customSpeedK() shows as 500 KB/s again. Integer division rounds down, so 150 KB
                // gives progress 0 (100 KB/s). Anything under 100 KB would give -1, which is
                // clamped to 0.
                if (limit <= 0) {
                    mRbFullSpeed.setChecked(true);
                } else {
                    mRbCustomSpeed.setChecked(true);
                    mSbCustomSpeed.setProgress((int) Math.max(0, limit / 1024 / SPEED_STEP_K - 1));
                }
                // Called directly because setProgress fires onProgressChanged only when the value
                // changes, and the full-speed branch does not touch the bar at all.
                showCustomSpeed();
                showLoading(false, false);
            }

            @Override
            public void onFail() {
                showLoading(false, true);
            }
        });
    }

    private void save() {
        JSONObject options = new JSONObject();
        JSONArray params = new JSONArray();
        try {
            // Both values go as strings. The limit is a K-suffixed number, e.g. "500K" for
            // progress 4, or "0" when full speed is chosen.
            options.put(MAX_TASKS, String.valueOf(maxTasks));
            options.put(SPEED_LIMIT, mRbCustomSpeed.isChecked() ? customSpeedK() + "K" : "0");
            // changeGlobalOption takes the option object as its single positional parameter.
            params.put(options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button stays disabled until the reply arrives, so a second tap cannot send a second
        // request. onFail re-enables it; success closes the screen.
        mRightBtn.setEnabled(false);
        rpc("aria2.changeGlobalOption", params, new RpcCallback() {
            @Override
            public void onResult(Object result) {
                ToastUtil.showShortToast(R.string.save_success);
                finish();
            }

            @Override
            public void onFail() {
                mRightBtn.setEnabled(true);
                ToastUtil.showShortToast(R.string.operation_fail);
            }
        });
    }

    /**
     * Receives either the reply's "result" value or a failure; rpc() posts both to the main
     * thread.
     */
    private interface RpcCallback {
        void onResult(Object result);

        void onFail();
    }

    /** One JSON-RPC 2.0 call to the BT service; the callback runs on the main thread. */
    private void rpc(String method, JSONArray params, RpcCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("jsonrpc", "2.0");
            // The request id is the current time in milliseconds as a string; the reply's id is
            // not checked.
            body.put("id", String.valueOf(System.currentTimeMillis()));
            body.put("method", method);
            body.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The endpoint is the device's BT save gateway followed by the FileConstants.BT path.
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.BT) + FileConstants.BT;
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // OkHttp runs enqueued calls and their callbacks on a background thread, so each outcome
        // is re-posted with runOnUiThread before any view is touched.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e(TAG, e.toString());
                runOnUiThread(callback::onFail);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                KLog.e(TAG, json);
                try {
                    // A reply without a "result" member, such as a JSON-RPC error object, or a
                    // body that is not JSON, throws JSONException and is reported as a failure.
                    Object result = new JSONObject(json).get("result");
                    runOnUiThread(() -> {
                        // Results are dropped once the activity is finishing, so a closing screen
                        // is not updated; failures are still delivered.
                        if (!isFinishing()) callback.onResult(result);
                    });
                } catch (JSONException e) {
                    runOnUiThread(callback::onFail);
                }
            }
        });
    }
}
