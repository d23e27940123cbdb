/*
 * Hosts an HSBdpanFileBrowser inside this screen and turns its current folder into the activity
 * result. The browser is created with the H_BAIDU filter, its view is added to fl_file_list, and
 * it is started once by hand. The back key walks up folders until the root, and only the confirm
 * button sets a result.
 */
package com.selnelia.histor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.filebrowser.HSBdpanFileBrowser;

/**
 * Picks the cloud-disk folder to upload into: browses the cloud disk with HSBdpanFileBrowser and
 * returns the current folder as "choosePath" with result code 33 (request 33 of
 * HSUploadToBdActivity). The caller's current choice comes in as "choosePath".
 */
public class HsBdChoosePathActivity extends BaseActivity {

    /**
     * Owns the folder listing; its current folder is what confirm returns.
     */
    private HSBdpanFileBrowser mFileBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bd_choose_path);
        initBaseActivity();
        setCenterTitle(R.string.choose_upload_path);
        FrameLayout flFileList = (FrameLayout) findViewById(R.id.fl_file_list);
        mFileBrowser = new HSBdpanFileBrowser(this, HSFileManager.FileTypeFilter.H_BAIDU);
        flFileList.addView(mFileBrowser.getView());
        // Called once here to load the first listing; this activity does not call it again on
        // later resumes.
        mFileBrowser.onResume();
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The folder shown at the moment of the tap is returned, at whatever depth.
                intent.putExtra("choosePath", mFileBrowser.getCurrentPath());
                setResult(HSUploadFileManager.RESULT_CHOOSE_PATH, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the root the key goes to the superclass handling instead of being consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mFileBrowser.isRoot()) {
            mFileBrowser.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTopBarClickLeft() {
        // finish without setResult leaves the result as RESULT_CANCELED.
        finish();
    }
}
