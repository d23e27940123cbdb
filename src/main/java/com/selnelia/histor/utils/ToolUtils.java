/*
 * Static helpers shared across the app. Many of them read global state kept on HSApplication
 * (CONNECT_MODE, the current device, stored preferences), so the remote checks and size limits
 * give whatever answer fits the mode at the moment of the call. The device token mixes the stored
 * access code with a device-side clock. Finished logs are renamed to a unique name and then handed
 * to ServerUploadManager. The rest formats sizes and dates, keeps the phone's persistent UUID and
 * does small view and intent chores.
 */
package com.selnelia.histor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.constants.RequestConstans;
import com.selnelia.histor.feedback.bean.HSFeedbackBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.h100.ZenvivioConnect;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.ui.activities.HSFileSelectLocationActivity;
import com.selnelia.histor.ui.core.common.ServerUploadManager;
import com.selnelia.histor.ui.search.newSearch.activites.HSNewSearchActivity;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Assorted helpers of the app: device token, connection state, formatting, small UI helpers.
 */
public class ToolUtils {
    /** Largest file (bytes) sent or shared while the device is reached remotely. */
    public static final long REMOTE_RESTRICTION = 200L * 1024 * 1024;
    /**
     * Global switch read by isCanUseMqtt; MQTT is used only when this is true and the connection
     * is also remote.
     */
    public static boolean isSupportMqtt = false;
    /**
     * Time of the last click seen by isFastDoubleClick; a single value is shared by every caller.
     */
    private static long lastClickTime;
    private static final String TEST_LOG = FileConstants.CACHE_PATH + "/test_log.txt";

    public static boolean isEmpty(String s) {
        // Whitespace-only text and the literal text "null" count as empty, so a value that was
        // saved from a null string still reads as missing.
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static String md5Encrypt(String s) {
        try {
            // Any exception, a null s included, is caught and yields "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0–255 and printed as two lowercase hex digits, so byte -1
                // becomes "ff" and a successful digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Device token: md5(access code + time) + ":" + time, and ":" + user id when the account has one.
     * The time is the device's clock (the login reply's time, or now plus the stored lead).
     */
    public static String getH100Token() {
        Context context = HSApplication.getContext();
        String code = SharedPreferencesUtil.getH100Param(context, "h100AccessToken", "");
        // Without a stored access code there is no token, and callers such as StoreageHelper then
        // skip their request.
        if (isEmpty(code)) {
            return "";
        }
        long now = System.currentTimeMillis() / 1000;
        long time = now;
        try {
            long stored = Long.parseLong(String.valueOf((Object) SharedPreferencesUtil.getH100Param(context, "h100LeadTime", "0")));
            // A stored value above 100000000 in magnitude is taken as an absolute device time in
            // seconds; a smaller one is a lead added to the phone's clock. So a stored 30 gives
            // now + 30, and a stored 150000000 gives 150000000. If parsing fails, time stays at
            // now.
            time = Math.abs(stored) > 100000000L ? stored : now + stored;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // With code "abc" and time 1000 the token is md5("abc1000") + ":1000", followed by ":" +
        // the user id when the device has one.
        String token = md5Encrypt(code + time) + ":" + time;
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        if (device != null && !isEmpty(device.getUserId())) {
            token += ":" + device.getUserId();
        }
        return token;
    }

    /** Token of the open-info call: md5("OPENSDK" + ts) + ":" + ts. */
    public static String getOpenInfoToken() {
        long ts = System.currentTimeMillis() / 1000;
        // Same shape as the device token, but with a fixed prefix in place of the access code and
        // the phone's own clock with no lead.
        return md5Encrypt("OPENSDK" + ts) + ":" + ts;
    }

    public static boolean isCanUseBaseOne() {
        // All three must hold: a known device IP, a connect mode other than "sadp" (a null mode
        // passes), and the stored open_baseone_server switch turned on.
        return !isEmpty(FileConstants.deviceIp) && !"sadp".equals(HSApplication.CONNECT_MODE)
                && (boolean) SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "open_baseone_server", false);
    }

    public static boolean isCanUseMqtt() {
        return isSupportMqtt && isUsingRemote();
    }

    /** The device is reached through the relay or P2P rather than on the LAN. */
    public static boolean isUsingRemote() {
        // Because isCanUseBaseOne is part of the test, this can be true even while CONNECT_MODE is
        // null.
        return "tutk".equals(HSApplication.CONNECT_MODE) || "zenvivio".equals(HSApplication.CONNECT_MODE) || isCanUseBaseOne();
    }

    public static boolean isSupportEasyConnect() {
        return "zenvivio".equals(HSApplication.CONNECT_MODE);
    }

    public static boolean isSupportRemoteBackUp() {
        // Remote backup is allowed on the LAN and, among the remote modes, only over zenvivio.
        return !isUsingRemote() || isSupportEasyConnect();
    }

    public static boolean isActivingDevice() {
        return HSDeviceInfo.ADDING_DEVICE != null;
    }

    public static boolean isLogin() {
        // Logged in means a non-empty stored "token"; the test goes through isEmpty, so the text
        // "null" counts as logged out.
        return !isEmpty(SharedPreferencesUtil.getPersistentData(HSApplication.getContext(), "token", ""));
    }

    public static void stopEasyConnRunning() {
        ZenvivioConnect.getInstance().stopConnect();
    }

    public static void closeDeviceConnect() {
        ZenvivioConnect.getInstance().releaseConnect();
        // The mode is cleared after the connection is released, so getConnectType returns "" and
        // the tutk and zenvivio checks fail from then on.
        HSApplication.CONNECT_MODE = null;
    }

    public static int getDevRestartingType() {
        return HSApplication.restartingType;
    }

    public static String getConnectType() {
        return HSApplication.CONNECT_MODE == null ? "" : HSApplication.CONNECT_MODE;
    }

    /** True (after a toast) when a remote connection would carry a file larger than allowed. */
    public static boolean remoteRestrictionTip(List<HSFileItemForOperation> list) {
        if (!isUsingRemote() || list == null) {
            return false;
        }
        for (HSFileItemForOperation item : list) {
            // The first item over the limit shows one toast and ends the loop. The limit is
            // strict, so a file of exactly 209715200 bytes passes.
            if (item.getFileItem().getFileSize() > REMOTE_RESTRICTION) {
                ToastUtil.showShortToast(com.selnelia.histor.R.string.remote_restriction_tip);
                return true;
            }
        }
        return false;
    }

    /** The same check for one file. */
    public static boolean remoteRestrictionTip(HSFileItem item) {
        // On the LAN, or for a null item, nothing is checked and no toast is shown.
        if (!isUsingRemote() || item == null || item.getFileSize() <= REMOTE_RESTRICTION) {
            return false;
        }
        ToastUtil.showShortToast(com.selnelia.histor.R.string.remote_restriction_tip);
        return true;
    }

    public static String getMyUUID(Context context) {
        String uuid = SharedPreferencesUtil.getPersistentData(context, "phone_uuid", "");
        // Lookup order: preferences first, then the .uuid file in the cache folder, then a new
        // random UUID that is also written to that file. Whatever is found is copied into
        // preferences, so later calls read it from there.
        if (isEmpty(uuid)) {
            uuid = getUuidFromSDcard();
            if (isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                saveUuidToSDcard(uuid);
            }
            SharedPreferencesUtil.setPersistentData(context, "phone_uuid", uuid);
        }
        return uuid;
    }

    public static String getUUID(Context context) {
        return getMyUUID(context);
    }

    public static void saveUuidToSDcard(String uuid) {
        try {
            File file = new File(FileConstants.CACHE_PATH, ".uuid");
            // The cache folder is created first. A write error is only printed, and the UUID still
            // goes to preferences.
            file.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUuidFromSDcard() {
        File file = new File(FileConstants.CACHE_PATH, ".uuid");
        try {
            if (file.exists()) {
                // Returns the file content trimmed, or null when the file is missing or
                // unreadable; getMyUUID treats that null as empty.
                return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMsgId() {
        // Current milliseconds followed by a random number from 1000 to 9999, so the suffix is
        // always four digits.
        return System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000);
    }

    public static String generateRandomCode() {
        // nextInt(900000) + 100000 gives 100000–999999, a six-digit code with no leading zero.
        return String.valueOf(new Random().nextInt(900000) + 100000);
    }

    public static String getAppVersion() {
        try {
            Context context = HSApplication.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getFirmareVersion() {
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        return device == null ? null : device.getFirmwareVersion();
    }

    /** Backup folder of this phone's album on the device. */
    public static String getAlbumBackupName() {
        return "[Backup]" + getPhoneName();
    }

    public static String getWechatBackupName() {
        return "[WeChat]" + getPhoneName();
    }

    public static String getIpAddressString() {
        WifiManager wm = (WifiManager) HSApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm == null ? 0 : wm.getConnectionInfo().getIpAddress();
        // The int holds the address with its first byte lowest, so 0x0100A8C0 prints as
        // 192.168.0.1. Masking with 0xff after each shift keeps the sign bits of a negative int
        // out of the result. With no WifiManager the result is 0.0.0.0.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static boolean isMoblieNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only for a connected active network of mobile type; no manager or no active network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Whether the app's top screen (the one resumed last, as HSApplication's lifecycle keeps it) is {@code className}. */
    public static boolean isForeground(Context context, String className) {
        Activity top = HSApplication.getInstance().lifeCycle.getTopActivity();
        // Full class names are compared, so className must include the package.
        return top != null && className.equals(top.getClass().getName());
    }

    public static void runOnUiThread(Runnable runnable) {
        // The runnable is always posted, even when called on the main thread, so it runs after the
        // current message rather than at once.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(500);
    }

    public static boolean isFastDoubleClick(long interval) {
        long time = System.currentTimeMillis();
        // Every call stores its own time, even one judged fast, so with the 500 ms default taps
        // 400 ms apart keep counting as fast. Because the time is shared, a tap on one view can
        // mark a tap on another view as fast.
        boolean fast = time - lastClickTime < interval;
        lastClickTime = time;
        return fast;
    }

    public static void showToast(Activity activity, String msg, long duration) {
        // Only two toast lengths exist; any duration above 2000 ms picks the long one.
        Toast.makeText(activity, msg, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** Size in bytes as text: B, KB, MB, GB, TB. */
    public static String formatSize(Context context, float size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB. So 1536 gives 1.5KB,
        // and 1024 gives 1KB because "#.##" drops trailing zeros. Sizes beyond TB stay in TB with
        // a larger number.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return new DecimalFormat("#.##").format(size) + units[i];
    }

    public static String formatSize(Context context, Long size) {
        // A null size shows as 0B.
        return formatSize(context, size == null ? 0f : (float) size);
    }

    public static String turnPercent(int percent) {
        return percent + "%";
    }

    public static int findKeyCount(String src, String key) {
        int count = 0;
        int index = 0;
        // Matches are counted without overlap, so "aaaa" with key "aa" gives 2. A null src gives
        // 0.
        while (src != null && (index = src.indexOf(key, index)) != -1) {
            count++;
            index += key.length();
        }
        return count;
    }

    /** As findKeyCount, ignoring a trailing key. */
    public static int findProtectKeyCount(String src, String key) {
        // One trailing key is dropped before counting, so "a/b/" with "/" gives 1. A src equal to
        // the key is kept whole and counts as 1.
        if (src != null && src.endsWith(key) && src.length() > key.length()) {
            src = src.substring(0, src.length() - key.length());
        }
        return findKeyCount(src, key);
    }

    public static boolean islastIndexEquals(String path) {
        return path != null && path.endsWith("/");
    }

    public static boolean checkNameValid(String name) {
        // Rejects empty names and any name that contains \ / : * ? " < > |.
        return !isEmpty(name) && !name.matches(".*[\\\\/:*?\"<>|].*");
    }

    public static boolean isPasswordValid(String password) {
        // 6 to 16 characters, each printable ASCII from '!' to '~'; spaces and non-ASCII
        // characters fail.
        return password != null && password.matches("^[\\x21-\\x7e]{6,16}$");
    }

    public static String getPingYin(String s) {
        // Only lower-cases the text under the default locale; null gives "".
        return s == null ? "" : s.toLowerCase(Locale.getDefault());
    }

    public static String dateToString(long millis, String pattern) {
        // A new formatter is made on each call, since SimpleDateFormat holds state and cannot be
        // shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String dataTransferForH100i(Context context, long millis, String pattern) {
        return dateToString(millis, pattern);
    }

    public static String dataTransferForW100(long millis, String pattern) {
        return dateToString(millis, pattern);
    }

    public static String paserTimeToYMD(long seconds, String pattern) {
        // The input is in seconds, and multiplying by 1000 turns it into milliseconds.
        return dateToString(seconds * 1000, pattern);
    }

    public static String parseTimeToYMD(long seconds, String pattern) {
        return dateToString(seconds * 1000, pattern);
    }

    public static String paserStimeToYMD(int seconds) {
        // The 1000L makes the product a long; with int arithmetic, any value above 2147483 seconds
        // would overflow.
        return dateToString(seconds * 1000L, "yyyy-MM-dd");
    }

    public static String parseMillisToDate(long millis) {
        return dateToString(millis, "yyyy.MM.dd  HH:mm");
    }

    public static String parseUnixMillisToDate(long seconds) {
        return dateToString(seconds * 1000, "yyyy.MM.dd  HH:mm");
    }

    public static String formatDateStandard(Context context, String date) {
        if (isEmpty(date)) {
            return "";
        }
        // Keeps the first ten characters, the yyyy-MM-dd part of a longer timestamp; shorter text
        // is returned unchanged.
        return date.length() > 10 ? date.substring(0, 10) : date;
    }

    public static String getCurrentTime() {
        return dateToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static void writeTestLog(String msg) {
        KLog.d("testLog", msg);
        try {
            File file = new File(TEST_LOG);
            file.getParentFile().mkdirs();
            // The file is opened in append mode, and each line starts with a millisecond
            // timestamp.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(getCurrentTime() + " " + msg + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's status_bar_height dimension and gives 0 when that resource is not
        // found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A focused view is needed for its window token; with none, the keyboard is left as it is.
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        // The edit text is made focusable and focused first, because showSoftInput works on the
        // view that holds focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    public static SpannableString signKeyWordTextView(Context context, String text, String keyword, int colorRes) {
        return signKeyWordTextView(context, text, new String[]{keyword}, colorRes);
    }

    public static SpannableString signKeyWordTextView(Context context, String text, String[] keywords, int colorRes) {
        SpannableString span = new SpannableString(text);
        for (String keyword : keywords) {
            // Only the first occurrence of each keyword is coloured; null keywords and keywords
            // not found in text are skipped.
            int index = keyword == null ? -1 : text.indexOf(keyword);
            if (index >= 0) {
                span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), index,
                        index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    public static void itemBgAnim(RelativeLayout layout) {
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
        animation.setDuration(600);
        layout.startAnimation(animation);
    }

    public static Animation outAnim() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        // setFillAfter keeps the view at zero opacity after the 300 ms fade ends.
        animation.setFillAfter(true);
        return animation;
    }

    public static View getListViewByPosition(int pos, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        // Visible positions map to children: with first at 5 and 4 children the range is 5–8, so
        // pos 7 is child 2. Any other position gets a fresh view built by the adapter, which is
        // not the one on screen.
        if (pos < first || pos > last) {
            return listView.getAdapter().getView(pos, null, listView);
        }
        return listView.getChildAt(pos - first);
    }

    public static void gotoFileSelectLocation(Activity activity, ArrayList<Integer> deviceList, int preItem, Integer currentItem,
                                              boolean isRefresh, HSFileManager.FileOperationType type, int requestCode) {
        Intent intent = new Intent(activity, HSFileSelectLocationActivity.class);
        intent.putExtra("type", type);
        intent.putIntegerArrayListExtra("mDeviceList", deviceList);
        intent.putExtra("preItem", preItem);
        // A null currentItem falls back to preItem.
        intent.putExtra("currentItem", currentItem == null ? preItem : currentItem);
        intent.putExtra("isRefresh", isRefresh);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The size of the cache folder, formatted for display. */
    public static String getCacheSize(Context context, File file) {
        return HSFileUtil.formatFromSizeByByte(FileUtil.getFolderSize(file));
    }

    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // Children are always deleted, recursing into subfolders.
                deleteFolderFile(files[i].getAbsolutePath(), true);
            }
        }
        // The folder itself survives when deleteThisPath is false; a plain file is deleted in
        // either case.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    public static void clearImageAllCache(Context context, String path) {
        // Empties the folder at path but keeps the folder itself.
        deleteFolderFile(path, false);
    }

    public static String getLocalCapacity() {
        File dir = Environment.getExternalStorageDirectory();
        // Shows used/total for external storage, where used is total minus free.
        return formatSize(null, (float) (dir.getTotalSpace() - dir.getFreeSpace())) + "/" + formatSize(null, (float) dir.getTotalSpace());
    }

    public static String getUDiskCapacity() {
        return getLocalCapacity();
    }

    /** File name under which a log of this kind is uploaded: TYPE_phone-uuid_time.log. */
    public static String getLogName(RequestConstans.ReportType type) {
        return type.name() + "_" + getMyUUID(HSApplication.getContext()) + "_"
                + dateToString(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".log";
    }

    /** Sends the activation/login error log, if any, to the server (it is deleted once accepted). */
    public static void upLoadActLoginFile() {
        uploadLog(FileUtil.ACT_LOGIN_LOG, RequestConstans.ReportType.ACTLOGIN_ERROR);
    }

    /** Sends the result of a relay repair, if one was written. */
    public static void checkHasRepair() {
        uploadLog(FileUtil.REPAIR_LOG, RequestConstans.ReportType.ZENVIVIO_REPAIR);
    }

    /** Sends the connection-error log, if any. */
    public static void checkHasConnError() {
        uploadLog(FileUtil.CONN_ERROR_LOG, RequestConstans.ReportType.CONNERROR);
    }

    /** Sends each crash report that the app's uncaught-exception handler wrote (each is deleted once accepted). */
    public static void upLoadCrashFiles() {
        // Picks the files in the log folder whose names start with "CRASH_" and sends them as they
        // are, without renaming.
        File[] crashes = new File(FileUtil.LOG_PATH).listFiles((dir, name) -> name.startsWith(RequestConstans.ReportType.CRASH.name() + "_"));
        for (int i = 0; crashes != null && i < crashes.length; i++) {
            HSFeedbackBean bean = new HSFeedbackBean();
            bean.setFile(crashes[i]);
            ServerUploadManager.Companion.getInstance().sendCrashReportsToServer(bean);
        }
    }

    private static void uploadLog(String name, RequestConstans.ReportType type) {
        File file = new File(FileUtil.LOG_PATH, name);
        // A missing or empty log is not sent.
        if (!file.exists() || file.length() == 0) {
            return;
        }
        // Renaming to TYPE_uuid_time.log frees the fixed name, so new entries go to a fresh file
        // and the same content is not sent twice. If the rename fails, nothing is sent and the log
        // stays for the next call.
        File upload = new File(FileUtil.LOG_PATH, getLogName(type));
        if (!file.renameTo(upload)) {
            return;
        }
        HSFeedbackBean bean = new HSFeedbackBean();
        bean.setFile(upload);
        // Every kind of log passed to this method goes through sendConnErrorToServer.
        ServerUploadManager.Companion.getInstance().sendConnErrorToServer(bean);
    }

    public static void testSpeed(boolean retry, int mode) {
        testSpeed(mode);
    }

    /**
     * Speed test after a remote connection (mode 2: the proxy server, timed by ServerUploadManager;
     * otherwise the relay's ping time goes to the speed log).
     */
    public static void testSpeed(int mode) {
        if (mode == 2) {
            ServerUploadManager.Companion.getInstance().speedTest();
        } else {
            // Writes the relay's current ping time as an MQTT_SPEED entry, labelled with the
            // connect type.
            FileUtil.MqttError2File(null, 0, ZenvivioConnect.getInstance().getPingTime(),
                    RequestConstans.ReportType.MQTT_SPEED, getConnectType(), "speed");
        }
    }

    /** Opens the search screen over the device files, starting in path (null: everywhere). */
    public static void startSearchActivity(Activity activity, ArrayList<Integer> deviceList, String path, int deviceType) {
        Intent intent = new Intent(activity, HSNewSearchActivity.class);
        intent.putIntegerArrayListExtra("mDeviceList", deviceList);
        intent.putExtra("path", path);
        intent.putExtra("deviceType", deviceType);
        activity.startActivity(intent);
    }
}
