/*
 * Lets the user pick one disk from a list. onCreate binds the views and sets a white, light status
 * bar, then initView sets the title, hides the edit and transfer icons, and attaches a
 * ThunderChooseDiskAdapter filled with the disk list held by HSApplication. The click listener
 * given to the adapter keeps at most one view selected, clearing the one the adapter last
 * recorded.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.ui.adapters.ThunderChooseDiskAdapter;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.utils.StatusBarUtil;

/**
 * 界面：设置迅雷下载路径
 */
public class HSThunderSetDiskActivity extends AppCompatActivity {

    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.iv_back)
    ImageView back;
    @BindView(R.id.edit)
    ImageView edit;
    @BindView(R.id.transfer)
    TaskStatusView transfer;
    @BindView(R.id.rv_thunder_setdisk)
    RecyclerView recyclerView;

    /**
     * Remembers the selected view between clicks through getCurSelect and setSelectView.
     */
    ThunderChooseDiskAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsthunder_set_disk);
        // Bound before initView, which uses every bound field.
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(HSThunderSetDiskActivity.this, R.color.white);
        StatusBarUtil.StatusBarLightMode(HSThunderSetDiskActivity.this, true);
        initView();
    }

    private void initView() {
        title.setText(getString(R.string.thunder_choose_disk));
        edit.setVisibility(View.GONE);
        transfer.setVisibility(View.GONE);
        adapter = new ThunderChooseDiskAdapter(HSThunderSetDiskActivity.this);
        adapter.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first click nothing is recorded yet, so the unselect step is skipped.
                if (adapter.getCurSelect() != null) {
                    adapter.getCurSelect().setSelected(false);
                }
                // The old view is cleared before the new one is selected and recorded, so clicking
                // the same view again leaves it selected.
                view.setSelected(true);
                adapter.setSelectView(view);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // getDiskList() is dereferenced directly, so HSApplication must already hold a disk list
        // when this screen opens.
        adapter.setData(HSApplication.getInstance().getDiskList().getDisk_list());
    }
}
