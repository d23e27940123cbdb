/*
 * Shows the names of the queued shared files in a list and keeps the chosen upload folder in
 * choosePath. The folder starts at HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH and is replaced by the
 * result from HSUploadChoosePathActivity. showPath keeps the label and the upload button in step
 * with it. On upload, the queued items go to HSH100DBTransferUploadManager. Upload and cancel both
 * empty the queue and reset its task flag.
 */
package com.selnelia.histor.ui.thirdshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.selnelia.histor.ui.activities.HSUploadChoosePathActivity;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Upload preview for files shared from other apps: lists the files queued in ThirdShareManager,
 * lets the user pick the device folder and uploads them there. isLaunch keeps MainFragment from
 * opening it twice.
 */
public class HSPreviewActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance. It is true from onCreate until onDestroy.
     */
    public static boolean isLaunch;
    /**
     * Request code that onActivityResult checks before reading the chosen folder.
     */
    private static final int CHOOSE_PATH = 33;

    private TextView tvChoosePath;
    private Button btnUpload;
    /**
     * A null or empty value means no folder is chosen, and upload stays disabled.
     */
    private String choosePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_share_preview);
        initBaseActivity();
        setLeftBtn(0, R.string.cancel);
        setCenterTitle(R.string.upload_to_device);
        isLaunch = true;

        ListView listView = (ListView) findViewById(R.id.lv_files);
        tvChoosePath = (TextView) findViewById(R.id.tv_choose_path);
        btnUpload = (Button) findViewById(R.id.btn_upload);

        List<String> names = new ArrayList<>();
        // The names are read once here, so the list does not follow later changes to the queue.
        for (HSFileItemForOperation item : ThirdShareManager.getInstance().getFileItems()) {
            names.add(item.getFileItem().getFileName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        // If this default is empty, the screen starts with the prompt and a disabled upload
        // button.
        choosePath = HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH;
        showPath();
        tvChoosePath.setOnClickListener(v -> {
            Intent intent = new Intent(this, HSUploadChoosePathActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("currentItem", 1);
            bundle.putInt("preItem", R.string.h100);
            // The current folder goes out under "choosePath", the same key the result is read back
            // from in onActivityResult.
            bundle.putString("choosePath", choosePath);
            bundle.putSerializable("type", HSFileManager.FileOperationType.COPY);
            intent.putExtras(bundle);
            startActivityForResult(intent, CHOOSE_PATH);
        });
        btnUpload.setOnClickListener(v -> upload());
    }

    private void showPath() {
        // Both null and "" count as not chosen. In that case the label shows the prompt and the
        // button is disabled.
        boolean chosen = choosePath != null && !choosePath.equals("");
        tvChoosePath.setText(chosen ? StringUtil.getFileNamePath(this, choosePath) : getString(R.string.select_upload_path));
        btnUpload.setEnabled(chosen);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only HSUploadFileManager.RESULT_CHOOSE_PATH with data is accepted. Any other result code
        // leaves the current folder as it is.
        if (requestCode == CHOOSE_PATH && resultCode == HSUploadFileManager.RESULT_CHOOSE_PATH && data != null) {
            choosePath = data.getStringExtra("choosePath");
            showPath();
        }
    }

    private void upload() {
        ThirdShareManager manager = ThirdShareManager.getInstance();
        // The items are copied because getFileItems returns the manager's own list, which
        // clearFileItem empties right after saveData.
        List<HSFileItemForOperation> items = new ArrayList<>(manager.getFileItems());
        // With nothing queued, the screen just closes and no task is saved.
        if (items.isEmpty()) {
            finish();
            return;
        }
        // Only the first item's parent folder is taken: /sdcard/DCIM/a.jpg gives /sdcard/DCIM.
        String localDir = new File(items.get(0).getFileItem().getFilePath()).getParent();
        HSApplication.CURRENT_TASK_FRAGMENT = "upload";
        new HSH100DBTransferUploadManager().saveData(this, items, choosePath, localDir);
        // Clearing the queue and the flag after saving keeps the same files from being offered
        // again.
        manager.clearFileItem();
        manager.setHaveTask(false);
        ToastUtil.showShortToast(R.string.add_task_success);
        finish();
    }

    @Override
    public void onTopBarClickLeft() {
        // Cancel discards the queue and resets the flag, just as upload does, but saves no task.
        ThirdShareManager.getInstance().clearFileItem();
        ThirdShareManager.getInstance().setHaveTask(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is reset only here, so it stays true for as long as the activity exists.
        isLaunch = false;
    }
}
