package com.selnelia.histor.files;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.backup.api.RequestApi;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.h100.Cache.CacheDataManager;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.main2.MainActivitySecondVer;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the file tests: a signed-in device with the stand-in's firmware, disk contents, list reading. */
public final class Files {
    static final String PASSWORD = "secret1";

    private Files() {
    }

    /** The stand-in (disk folders {@code disks}, else disk_a) as current device, signed in, with its firmware saved as the app saves it after get_sys_info. */
    static DeviceStandIn device(String... disks) throws Exception {
        CacheDataManager.getAllIns().clearData(); // a fresh app process: no folder listings or selection kept from an earlier run
        HSApplication.getInstance().clearFileItem();
        HSApplication.isDownloadRunning = false;
        HSApplication.istaskSending = false; // an earlier test's copy request may end with its answer unread
        DeviceStandIn device = DeviceStandIn.start(PASSWORD, disks);
        HSDeviceBean bean = AppFixture.useDevice(device, PASSWORD);
        bean.setFirmwareVersion("V1.28.0_Build_200601");
        HSDeviceInfo.replaceDevice(bean);
        return device;
    }

    /** What the main screen sets up before it opens a file screen: its device list (the H100), the saved devices, the disks. */
    static void loadDisks() throws InterruptedException {
        MainActivitySecondVer.mDeviceList = new ArrayList<>(java.util.Collections.singletonList(R.string.h100));
        com.selnelia.histor.login.deviceinfo.HSDeviceManager.getInstance().clear();
        com.selnelia.histor.login.deviceinfo.HSDeviceManager.getInstance().addDeviceList(HSDeviceInfo.getDevicesList());
        boolean[] done = new boolean[1];
        RequestApi.getInstance().getDiskList(new RequestApi.DiskStatusCallback() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList result) {
                done[0] = true;
            }

            @Override
            public void onFail(int statusCode, String responseString) {
                done[0] = true;
            }
        });
        assertTrue("disk list answered", AppFixture.waitFor(() -> done[0], 10000));
    }

    /**
     * Taps a view. Views bound by ButterKnife ignore a tap until a runnable that the previous tap
     * posted to the main looper of the first test's sandbox has run; a user's taps are seconds apart.
     */
    static void click(View v) throws ReflectiveOperationException {
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        v.performClick();
    }

    /** The view under {@code root} showing exactly {@code text}, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** All texts shown under {@code root}. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(texts(g.getChildAt(i)));
            }
        }
        return out;
    }

    /** The content of the dialog shown last. */
    static View latestDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** The file names a list shows (the name view of each row laid out). */
    static List<String> names(ViewGroup list) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = nameView(list.getChildAt(i));
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** A row's file name: R.id.file_name in the device lists, tv_file_name in the phone's, tv_select_name in the destination picker. */
    private static TextView nameView(View row) {
        for (int id : new int[]{R.id.file_name, R.id.tv_file_name, R.id.tv_select_name}) {
            TextView t = row.findViewById(id);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The texts of view {@code nameId} in each row of {@code list} laid out. */
    static List<String> names(ViewGroup list, int nameId) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(nameId);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Waits until {@code list} shows {@code name}; returns its row. */
    static View waitRow(ViewGroup list, String name) throws InterruptedException {
        View[] row = new View[1];
        AppFixture.waitFor(() -> (row[0] = row(list, name)) != null, 10000);
        return row[0];
    }

    static View row(ViewGroup list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = nameView(list.getChildAt(i));
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The cell of {@code grid} (its direct child) that shows {@code name}, or null. */
    static View cell(ViewGroup grid, String name) {
        layout(grid);
        View v = findText(grid, name);
        while (v != null && v.getParent() != grid) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps a row as the user does: RecyclerView rows by their click, AdapterView rows by item click. */
    static void tap(ViewGroup list, View row) {
        if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            int pos = av.getPositionForView(row);
            av.performItemClick(row, pos, av.getItemIdAtPosition(pos));
        } else if (list instanceof RecyclerView) {
            row.performClick();
        }
    }
}
