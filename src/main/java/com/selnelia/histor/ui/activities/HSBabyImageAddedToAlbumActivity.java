/*
 * Snapshots the shared operation list when the screen opens and shows its size. On the add tap it
 * passes that snapshot and the "babyAblumId" extra to BabyUploadManager, then empties the shared
 * list and closes.
 */
package com.selnelia.histor.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.selnelia.histor.ui.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the photos/videos held in HSApplication's operation list to the baby album, through
 * BabyUploadManager, once the user confirms.
 */
public class HSBabyImageAddedToAlbumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_image_added_to_album);
        initBaseActivity();
        setCenterTitle(R.string.add_to_baby_album);
        // A new ArrayList, so clearing the shared list at the tap does not empty what is handed to
        // the upload manager; the items inside are the same objects.
        final List<HSFileItemForOperation> items = new ArrayList<>(HSApplication.getInstance().getAllItemForOperations());
        TextView tvCount = (TextView) findViewById(R.id.tv_count);
        tvCount.setText(getString(R.string.select_count, items.size()));
        Button btnAdd = (Button) findViewById(R.id.btn_add);
        // With nothing selected the button stays disabled, so an empty add is never started.
        btnAdd.setEnabled(!items.isEmpty());
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyUploadManager.getInstance().addBabyPicAndVideoFromOperate(HSBabyImageAddedToAlbumActivity.this,
                        items, getIntent().getStringExtra("babyAblumId"));
                HSApplication.getInstance().clearFileItem();
                finish();
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
