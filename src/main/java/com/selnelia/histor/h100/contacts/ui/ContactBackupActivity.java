/*
 * The screen reads its state from the H100 contact preferences: the last backup time and the
 * auto-backup period. showState shows them after creation, after each backup and after each period
 * choice. Backup disables the button while ContactsManager runs and restores it in the listener.
 * Restore opens HSContactRestoreActivity with a list holding R.string.h100 under "mDeiviceList".
 */
package com.selnelia.histor.h100.contacts.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.contacts.manager.ContactsManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.ui.activities.HSContactRestoreActivity;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;

/**
 * Contacts plugin: backs the phone's contacts up to the current device (ContactsManager), opens
 * the restore screen on the device's backups, and sets the auto-backup period (days) that the
 * welcome screen checks ("contact_autobackup_period", "contact_current_id").
 */
public class ContactBackupActivity extends BaseActivity {
    /**
     * Indexed by the dialog's item position: close, every day, every week, every month; 0 means
     * auto-backup off.
     */
    private static final int[] PERIOD_DAYS = {0, 1, 7, 30};

    private TextView tvContactCount;
    private TextView tvLastBackup;
    private TextView tvAutoBackup;
    private Button btnBackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_backup);
        initBaseActivity();
        setCenterTitle(R.string.contacts_backup);
        tvContactCount = (TextView) findViewById(R.id.tv_contact_count);
        tvLastBackup = (TextView) findViewById(R.id.tv_last_backup);
        tvAutoBackup = (TextView) findViewById(R.id.tv_auto_backup);
        btnBackup = (Button) findViewById(R.id.btn_backup);
        btnBackup.setOnClickListener(v -> backup());
        findViewById(R.id.btn_restore).setOnClickListener(v -> {
            ArrayList<Integer> devices = new ArrayList<>();
            devices.add(R.string.h100);
            Intent intent = new Intent(this, HSContactRestoreActivity.class);
            intent.putIntegerArrayListExtra("mDeiviceList", devices);
            startActivity(intent);
        });
        findViewById(R.id.rl_auto_backup).setOnClickListener(v -> choosePeriod());
        // The contact count is read once, on the main thread, when the screen is created.
        tvContactCount.setText(getString(R.string.contact_count, ContactsManager.getContactCount(this)));
        showState();
    }

    private void backup() {
        // Checked here so the user gets a toast instead of the silent -1 that startContacSync
        // would give.
        if (ContactsManager.isSysIng) {
            ToastUtil.showShortToast(R.string.contacts_backing_up);
            return;
        }
        btnBackup.setEnabled(false);
        btnBackup.setText(R.string.contacts_backing_up);
        ContactsManager.startContacSync(this, ContactsManager.MODE_SYNC, HSDeviceInfo.CURRENT_SN, count -> {
            // The listener runs on the main thread; once the Activity is finishing, its views are
            // left alone.
            if (isFinishing()) return;
            btnBackup.setEnabled(true);
            btnBackup.setText(R.string.backup_now);
            ToastUtil.showShortToast(count >= 0 ? R.string.backup_success : R.string.backup_fail);
            showState();
        });
    }

    private void choosePeriod() {
        String[] items = {getString(R.string.close), getString(R.string.every_day), getString(R.string.every_week),
                getString(R.string.every_month)};
        new AlertDialog.Builder(this).setTitle(R.string.auto_backup).setItems(items, (dialog, which) -> {
            // Off stores an empty string, which showState reads as closed, and leaves the device
            // id and last time untouched. Otherwise, for example "every week" (which 2), it stores
            // "7", the current serial, and now as the last auto-backup time, so the period counts
            // from this choice.
            if (PERIOD_DAYS[which] == 0) {
                SharedPreferencesUtil.setH100ContactParam(this, "contact_autobackup_period", "");
            } else {
                SharedPreferencesUtil.setH100ContactParam(this, "contact_autobackup_period", PERIOD_DAYS[which] + "");
                SharedPreferencesUtil.setH100ContactParam(this, "contact_current_id", HSDeviceInfo.CURRENT_SN);
                SharedPreferencesUtil.setH100ContactParam(this, "contact_autobackup_lasttime", System.currentTimeMillis() + "");
            }
            showState();
        }).show();
    }

    private void showState() {
        String last = SharedPreferencesUtil.getH100ContactParam(this, "contact_last_backup_time", "");
        // An empty value means no backup yet; otherwise it is the millisecond string
        // ContactsManager saves.
        tvLastBackup.setText(TextUtils.isEmpty(last) ? getString(R.string.never_backup)
                : ToolUtils.parseMillisToDate(Long.parseLong(last)));
        String period = SharedPreferencesUtil.getH100ContactParam(this, "contact_autobackup_period", "");
        // The stored string is parsed as a day count, so "7" shows the every-n-days text with 7.
        tvAutoBackup.setText(TextUtils.isEmpty(period) ? getString(R.string.close) : getString(R.string.every_n_days, Integer.parseInt(period)));
    }
}
