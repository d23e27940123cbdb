/*
 * One shared instance drives a two-step flow. sendDecompressOperate asks the device to unpack an
 * archive and, on code 0, calls initLongConnect, which opens a single progress stream through its
 * own client. Each chunk of that stream is split into ZipBean records by CommonLongConnectParser,
 * and only records not yet reported go to the registered DecomperessProgressInf listener. The
 * connected flag allows only one stream at a time: it is set before loading and cleared on finish,
 * on failure or by cancelZipConnect.
 */
package com.selnelia.histor.transferlist.onlinedecompress;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.CommonLongConnectParser;
import com.selnelia.histor.network.HSEventConnectOKHttp;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;

/**
 * Online decompression of an archive on the device: asks the device to unpack a file next to
 * itself (optionally with a password) and follows the progress the device streams back.
 */
public class DecompressManager {
    private static final String TAG = "DecompressManager";
    private static final DecompressManager INSTANCE = new DecompressManager();

    /**
     * Only stored and returned here; no method in this class reads it.
     */
    private HSFileItem fileItem;
    /**
     * May be null or replaced at any time; each record goes to whichever listener is set when it
     * arrives, and records that arrive while none is set are still counted as reported and never
     * sent later.
     */
    private DecomperessProgressInf decomperessInf;
    /**
     * True from the start of a load until the stream finishes, fails or is cancelled.
     */
    private boolean connected;
    /** A client of its own, so stopping this stream leaves the device event stream open. */
    private final HSEventConnectOKHttp client = new HSEventConnectOKHttp();

    public interface DecomperessProgressInf {
        void sendProgress(DecompressBean.ZipBean bean);
    }

    public static DecompressManager getInstance() {
        return INSTANCE;
    }

    public HSFileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }

    public void setDecomperssInf(DecomperessProgressInf inf) {
        decomperessInf = inf;
    }

    /** Offers to decompress the archive; type is the caller's entry point (1 = file list). */
    public void showOperateDialog(final Activity activity, final HSFileItem item, int type) {
        DialogUtil.showOperateDialog(activity, new String[]{activity.getString(R.string.online_decompress)},
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog's single entry starts decompression with no password and
                        // cover sent as 0.
                        sendDecompressOperate(activity, item, "", false);
                    }
                });
    }

    /** Asks the device to unpack the file; a -password answer asks the user for the password. */
    public void sendDecompressOperate(final Context context, final HSFileItem item, String password, boolean cover) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "decompress");
        params.put("path", item.getFilePath());
        params.put("cover", cover ? "1" : "0");
        // A null or empty password is left out of the request rather than sent empty.
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A missing code reads as -1 and falls through to the failure toast.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    // Does nothing if a stream is already open, so a second archive's progress
                    // arrives on the same stream.
                    initLongConnect();
                } else if (code == -2) {
                    // Code -2 hands the item to the password dialog instead of showing the failure
                    // toast.
                    DialogUtil.zipEnterPassword(context, item);
                } else {
                    ToastUtil.showShortToast(R.string.decompress_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "decompress: " + error_msg);
                ToastUtil.showShortToast(R.string.decompress_fail);
            }
        });
    }

    /** Opens the stream on which the device reports the progress of its decompress jobs. */
    public synchronized void initLongConnect() {
        if (connected) return;
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        // Without a gateway or token, no stream opens and connected stays false, so a later call
        // can try again.
        if (TextUtils.isEmpty(gateway) || TextUtils.isEmpty(token)) return;
        // Set before load, so a call made while the request is still starting returns at the check
        // above.
        connected = true;
        final CommonLongConnectParser<DecompressBean.ZipBean> parser =
                new CommonLongConnectParser<>("list", DecompressBean.ZipBean.class);
        // client.load takes only a URL, so the token and action are written straight into the
        // query string.
        String url = gateway + "/rest/1.1/file?access_token=" + token + "&action=get_decompress_progress";
        client.load(url, new ResponseHandler() {
            // Counts records already handed on, so each onProgress forwards only indexes from
            // reported up to the list size; for example, with reported 3 and a list of 5, entries
            // 3 and 4 are sent and reported becomes 5.
            private int reported;

            @Override
            public void onProgress(Buffer buffer) {
                // Each chunk is read as UTF-8 text, and readString consumes the buffer's bytes.
                List<DecompressBean.ZipBean> beans = parser.splitToJson(buffer.readString(Charset.forName("UTF-8")));
                for (; reported < beans.size(); reported++) {
                    if (decomperessInf != null) decomperessInf.sendProgress(beans.get(reported));
                }
            }

            @Override
            public void onFinish() {
                // Clearing the flag lets the next initLongConnect open a fresh stream.
                connected = false;
            }

            @Override
            public void onFailure(String error_msg) {
                connected = false;
            }
        });
    }

    public synchronized void cancelZipConnect() {
        // Cleared before cancelling, so initLongConnect can open a new stream right away.
        connected = false;
        client.cancel();
    }
}
