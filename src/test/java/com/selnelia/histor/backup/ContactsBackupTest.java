package com.selnelia.histor.backup;

import static com.selnelia.histor.support.AppFixture.nextStarted;
import static com.selnelia.histor.support.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.h100.contacts.ui.ContactBackupActivity;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.support.DeviceStandIn;
import com.selnelia.histor.ui.activities.HSContactRestoreActivity;
import com.videogo.openapi.EZOpenSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The contacts plugin: back the phone's contacts up to the device and restore them from a backup there. */
@RunWith(RobolectricTestRunner.class)
public class ContactsBackupTest {
    private DeviceStandIn device;
    private ContactBackupActivity plugin;

    @Before
    public void setUp() throws Exception {
        device = DeviceStandIn.start("Admin123");
        HSDeviceManager.getInstance().addDevice(AppFixture.useDevice(device, "Admin123"));
        HSApplication.H100_MajorDisk_Path = "/drives/disk_a"; // as the home screen keeps it from the disk list
        EZOpenSDK.initLib(RuntimeEnvironment.getApplication(), ""); // as the splash does at start
        PhoneData.clear();
        PhoneData.serve(ContactsContract.AUTHORITY);
        PhoneData.add(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID, 1L);
        PhoneData.add(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID, "1",
                ContactsContract.Data.DISPLAY_NAME, "Alice", ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.Data.DATA1, "5550101");
        // the home screen's contacts tile opens the plugin
        plugin = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        device.close();
    }

    private File contactsFolder() {
        return new File(device.disk("disk_a"), "Backup/[Contacts]" + Build.MODEL);
    }

    /** "back up now" uploads the phone's contacts as a vCard file into the device's contacts backup folder. */
    @Test
    public void backupUploadsThePhoneContacts() throws Exception {
        String card = backUp(plugin);
        assertTrue(card, card.contains("FN:Alice") && card.contains("TEL:5550101"));
        String done = plugin.getString(R.string.backup_success);
        assertTrue("the plugin says so", waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** A contact with a name only (no number, no e-mail) is backed up too. */
    @Test
    public void backupKeepsAContactWithANameOnly() throws Exception {
        PhoneData.add(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID, 2L);
        PhoneData.add(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID, "2",
                ContactsContract.Data.DISPLAY_NAME, "Dave", ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.Data.DATA1, "Dave");
        String card = backUp(plugin);
        assertTrue(card, card.contains("FN:Alice") && card.contains("TEL:5550101") && card.contains("FN:Dave")
                && !card.contains("EMAIL:Dave"));
    }

    /** The backup file {@code plugin}'s "back up now" puts on the device. */
    private String backUp(ContactBackupActivity plugin) throws Exception {
        int before = contactsFolder().exists() ? contactsFolder().list().length : 0;
        plugin.findViewById(R.id.btn_backup).performClick();
        assertTrue("a backup file reached the device", waitFor(() -> {
            String[] names = contactsFolder().list();
            return names != null && names.length == before + 1;
        }, 15000));
        File[] files = contactsFolder().listFiles();
        Arrays.sort(files);
        return new String(Files.readAllBytes(files[files.length - 1].toPath()), StandardCharsets.UTF_8);
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((HSFileItemForOperation) list.getAdapter().getItem(i)).getFileItem().getFileName())) {
                return i;
            }
        }
        return -1;
    }

    /** Restore opens the device's backups; choosing a backup file and confirming adds its two contacts to the phone. */
    @Test
    public void restoreFromTheDeviceAddsTheContacts() throws Exception {
        writeBackup();
        restore(plugin);

        // the phone's address book has them: the plugin opened again counts them, and its backup holds them
        ContactBackupActivity again = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
        assertEquals(again.getString(R.string.contact_count, "3"), ((TextView) again.findViewById(R.id.tv_contact_count)).getText().toString());
        String card = backUp(again);
        assertTrue(card, card.contains("FN:Bob") && card.contains("TEL:5550202") && card.contains("FN:Carol") && card.contains("TEL:5550303"));
    }

    /** The same backup restored a second time adds its two contacts once more, not the first download's twice over. */
    @Test
    public void restoreAgainAddsTheBackupOnce() throws Exception {
        writeBackup();
        restore(plugin);
        ShadowToast.reset();
        restore(plugin);
        ContactBackupActivity again = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
        assertEquals(again.getString(R.string.contact_count, "5"), ((TextView) again.findViewById(R.id.tv_contact_count)).getText().toString());
    }

    /** A phone whose model name holds a '+' backs its contacts up into the folder of that name. */
    @Test
    public void backupOfAModelWithAPlusGoesToItsFolder() throws Exception {
        ShadowBuild.setModel("Mi 10 Pro+");
        String card = backUp(plugin);
        assertTrue(card, card.contains("FN:Alice"));
    }

    /** Contacts_1.txt, a backup of Bob and Carol, in the device's contacts backup folder. */
    private void writeBackup() throws Exception {
        contactsFolder().mkdirs();
        Files.write(new File(contactsFolder(), "Contacts_1.txt").toPath(),
                ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\nTEL:5550202\r\nEND:VCARD\r\n"
                        + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Carol\r\nTEL:5550303\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /** {@code plugin}'s restore: the device's Contacts_1.txt chosen and confirmed, until it says restored. */
    private void restore(ContactBackupActivity plugin) throws Exception {
        plugin.findViewById(R.id.btn_restore).performClick();
        Intent next = nextStarted(plugin, 5000);
        assertNotNull(next);
        assertEquals(HSContactRestoreActivity.class.getName(), next.getComponent().getClassName());
        HSContactRestoreActivity restore = Robolectric.buildActivity(HSContactRestoreActivity.class, next).setup().get();

        ((ListView) restore.findViewById(R.id.device_list)).performItemClick(null, 0, 0);
        ListView files = restore.findViewById(R.id.restore_file_list);
        String folder = "[Contacts]" + Build.MODEL;
        assertTrue("the device's backups are listed", waitFor(() -> files.getAdapter() != null && row(files, folder) >= 0, 10000));
        files.performItemClick(null, row(files, folder), 0);
        assertTrue("the backup folder is listed", waitFor(() -> row(files, "Contacts_1.txt") >= 0, 10000));
        files.performItemClick(null, row(files, "Contacts_1.txt"), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();

        assertTrue("restored", waitFor(() -> plugin.getString(R.string.restore_contact_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Restore opened before the device's disks are known: back from the empty file list returns to the device list, and back again closes the screen. */
    @Test
    public void backBeforeTheDisksAreKnownReturnsToTheDevices() throws Exception {
        HSApplication.H100_MajorDisk_Path = ""; // the home screen has not had the disk list yet
        plugin.findViewById(R.id.btn_restore).performClick();
        Intent next = nextStarted(plugin, 5000);
        assertNotNull(next);
        HSContactRestoreActivity restore = Robolectric.buildActivity(HSContactRestoreActivity.class, next).setup().get();
        ListView devices = restore.findViewById(R.id.device_list);
        devices.performItemClick(null, 0, 0);
        waitFor(() -> false, 1000); // the listing's answer
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        restore.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("the device list shows again", View.VISIBLE, devices.getVisibility());
        assertFalse(restore.isFinishing());
        restore.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue("back again closes the screen", restore.isFinishing());
    }
}
