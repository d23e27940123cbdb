/*
 * Collects either a seed file or a list of links and submits them as tasks to the device's BT
 * service. Links come from the text field, which jumpToBtByClipboard can prefill through
 * EXTRA_URLS; a picked seed file is collected in onResume from BTAddFileManager. start sends one
 * aria2.addUri per link, or fetches the seed and sends aria2.addTorrent. rpc delivers each result
 * on the main thread, where done opens the task list and fail re-enables the button.
 */
package com.selnelia.histor.ui.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bt.BTAddFileManager;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.kutil.SP;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.RegexUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * New offline (BT) download task: download links (typed, or taken from the clipboard by
 * jumpToBtByClipboard) or a seed file on the device (BTAddFileManager), handed to the device's
 * BT service at {BTSaveGateway}/jsonrpc (aria2.addUri / aria2.addTorrent) with the folder chosen
 * under "BT_PATH".
 */
public class HSOfflineDownloadActivity extends BaseActivity {

    private static final String TAG = "HSOfflineDownload";
    /**
     * Intent extra carrying the raw link text; jumpToBtByClipboard writes it and onCreate reads
     * it.
     */
    public static final String EXTRA_URLS = "urls";
    /** Set while the seed file is chosen through the device list and the path chooser. */
    public static String BT_HOME;
    /** The clipboard text already offered, so it opens this screen only once. */
    private static String lastClipText;
    /**
     * One shared client for the seed download and every rpc call, static so all instances reuse
     * it.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private EditText etUrls;
    private TextView tvSeed;
    private TextView tvPath;
    private Button btnStart;
    /**
     * Set from BTAddFileManager in onResume; when non-null, start submits this file and ignores
     * the typed links.
     */
    private HSFileItem seedFile;

    /**
     * Opens this screen when the clipboard holds download links the user has not been offered yet,
     * the BT plugin is installed and the device account is the admin.
     */
    public static void jumpToBtByClipboard(Context context) {
        if (context == null || !HSPluginsRepository.ismBtInstalled) {
            return;
        }
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        if (device == null || !"admin".equals(device.getUserName())) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return;
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        // lastClipText is static and outlives the screen, so this comparison stops the same clip
        // text from reopening it: a second call with unchanged text returns here.
        if (text == null || text.toString().equals(lastClipText)) {
            return;
        }
        // Recorded before the link check, so text that is not all links is also skipped on later
        // calls.
        lastClipText = text.toString();
        if (RegexUtil.isAllDownloadUrl(RegexUtil.splitDownloadUrl(lastClipText))) {
            Intent intent = new Intent(context, HSOfflineDownloadActivity.class);
            intent.putExtra(EXTRA_URLS, lastClipText);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, 0);
        setCenterTitle(R.string.offline_download);
        etUrls = (EditText) findViewById(R.id.et_urls);
        tvSeed = (TextView) findViewById(R.id.tv_seed);
        tvPath = (TextView) findViewById(R.id.tv_save_path);
        btnStart = (Button) findViewById(R.id.btn_start_download);
        String urls = getIntent().getStringExtra(EXTRA_URLS);
        if (urls != null) {
            etUrls.setText(urls);
        }
        tvSeed.setOnClickListener(v -> chooseSeed());
        btnStart.setOnClickListener(v -> start());
    }

    @Override
    protected void onResume() {
        super.onResume();
        BT_HOME = null;
        BTAddFileManager manager = BTAddFileManager.getInstance();
        // The picked seed is consumed once: resetting the flag means a later resume does not take
        // the same item again unless the flag is set anew.
        if (manager.isHaveContent() && manager.getBtFileItem() != null) {
            seedFile = manager.getBtFileItem();
            manager.setHaveContent(false);
            tvSeed.setText(seedFile.getFileName());
        }
        // Re-read on every resume, so a folder chosen on another screen shows on return.
        tvPath.setText(SP.deviceGet("BT_PATH", ""));
    }

    /** Picks a seed file on the device: the device list, then the path chooser in BT mode. */
    private void chooseSeed() {
        HSApplication.isSelectBtFromOfflineDownload = true;
        Intent intent = new Intent(this, HSDeviceListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("mDeviceList", new ArrayList<>());
        bundle.putInt("currentItem", R.string.h100);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void start() {
        List<String> urls = RegexUtil.splitDownloadUrl(etUrls.getText().toString());
        // With a seed file set, the link check is skipped; without one, every split link must
        // pass.
        if (seedFile == null && !RegexUtil.isAllDownloadUrl(urls)) {
            ToastUtil.showShortToast(R.string.input_right_download_url);
            return;
        }
        // Stays disabled until fail re-enables it or done closes the screen, so a second tap
        // cannot submit the same tasks twice.
        btnStart.setEnabled(false);
        JSONObject options = new JSONObject();
        try {
            String dir = SP.deviceGet("BT_PATH", "");
            // Without a saved folder, no "dir" option is sent and the service's own default folder
            // applies.
            if (!ToolUtils.isEmpty(dir)) {
                options.put("dir", dir);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (seedFile != null) {
            addTorrent(options);
        } else {
            // One-element arrays let the lambdas update the counters; all callbacks run on the
            // main thread, so no locking is needed.
            final int[] pending = {urls.size()};
            final boolean[] failed = {false};
            for (String url : urls) {
                // aria2.addUri takes an array of URIs for one download, followed by the options,
                // so each link becomes its own task: [[url], options].
                rpc("aria2.addUri", new JSONArray().put(new JSONArray().put(url)).put(options), result -> {
                    if (result == null) {
                        failed[0] = true;
                    }
                    // done or fail runs once, after the last reply. With three links where the
                    // second fails, fail runs when the third reply brings pending to 0.
                    if (--pending[0] == 0) {
                        if (failed[0]) {
                            fail();
                        } else {
                            done();
                        }
                    }
                });
            }
            // With no links no callback ever fires, so done is called directly.
            if (urls.isEmpty()) {
                done();
            }
        }
    }

    /** Reads the seed file from the device and hands its content to the BT service. */
    private void addTorrent(final JSONObject options) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String url;
        try {
            // The token and the URL-encoded device path go in the query string of a plain GET that
            // returns the file's bytes.
            url = gateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path="
                    + URLEncoder.encode(seedFile.getFilePath(), "UTF-8");
        } catch (IOException e) {
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e(TAG, e.toString());
                // OkHttp calls back on its own thread, so fail is moved to the UI thread before it
                // touches the button.
                runOnUiThread(() -> fail());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // NO_WRAP keeps the Base64 text free of line breaks. aria2.addTorrent takes the
                // torrent's content in Base64, then an array of web-seed URIs (empty here), then
                // the options.
                String seed = Base64.encodeToString(response.body().bytes(), Base64.NO_WRAP);
                rpc("aria2.addTorrent", new JSONArray().put(seed).put(new JSONArray()).put(options), result -> {
                    if (result == null) {
                        fail();
                    } else {
                        done();
                    }
                });
            }
        });
    }

    private void fail() {
        btnStart.setEnabled(true);
        ToastUtil.showShortToast(R.string.add_task_fail);
    }

    private void done() {
        ToastUtil.showShortToast(R.string.add_task_success);
        // The task list opens and this screen closes, so going back does not return to the filled
        // form.
        startActivity(new Intent(this, HSOfflineDownloadTaskListActivity.class));
        finish();
    }

    interface RpcCallback {
        /** result is null when the call failed. */
        void onResult(Object result);
    }

    /** One JSON-RPC 2.0 call to the device's BT service; the callback runs on the main thread. */
    static void rpc(String method, JSONArray params, final RpcCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("jsonrpc", "2.0");
            // The current time in milliseconds, as a string, serves as the request id; nothing
            // here matches replies by it.
            body.put("id", String.valueOf(System.currentTimeMillis()));
            body.put("method", method);
            body.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.BT) + FileConstants.BT;
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        KLog.e(TAG, method + " " + e);
                        if (callback != null) handler.post(() -> callback.onResult(null));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Object result = null;
                        try {
                            // A JSON-RPC error reply has no "result" member, so opt gives null and
                            // the caller sees a failure, the same as for a body that is not JSON.
                            result = new JSONObject(response.body().string()).opt("result");
                        } catch (JSONException e) {
                            KLog.e(TAG, method + " " + e);
                        }
                        final Object r = result;
                        if (callback != null) handler.post(() -> callback.onResult(r));
                    }
                });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
