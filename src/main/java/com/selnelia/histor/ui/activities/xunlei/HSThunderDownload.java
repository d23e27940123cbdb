/*
 * Shows a download settings screen with a storage-space slider. onCreate sets the layout and a
 * white, light status bar, binds the views with ButterKnife, and then initView hides the edit and
 * transfer icons, sets the title and keeps a size label in step with the slider. The back arrow
 * closes the screen.
 */
package com.selnelia.histor.ui.activities.xunlei;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.StatusBarUtil;

public class HSThunderDownload extends AppCompatActivity {

    /**
     * This id comes from butterknife.R, while every other id here comes from the app's R.
     */
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.iv_back)
    ImageView back;
    @BindView(R.id.edit)
    ImageView edit;
    @BindView(R.id.transfer)
    TaskStatusView transfer;
    @BindView(R.id.switch_path)
    TextView switchPath;
    @BindView(R.id.space_progress)
    SeekBar spaceSeekBar;
    @BindView(R.id.space_size)
    TextView spaceSize;
    @BindView(R.id.save_button)
    TextView save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsthunder_download);
        StatusBarUtil.setStatusBarColor(HSThunderDownload.this, R.color.white);
        StatusBarUtil.StatusBarLightMode(HSThunderDownload.this, true);
        // Binding must come before initView, which uses the bound fields at once.
        ButterKnife.bind(this);
        initView();
    }


    private void initView(){
        edit.setVisibility(View.GONE);
        transfer.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.download_setting));

        spaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds 50 before the "G" suffix; + binds left to right, so progress 25 first sums
                // to 75 and the label reads "75G".
                spaceSize.setText(seekBar.getProgress() + 50 + "G");
                // Slides the label with the thumb: the bar width minus 40dp, scaled by progress
                // over max. With a 1000px bar, 120px for the 40dp and progress 25 of 100, the
                // label moves 880 * 25 / 100 = 220px.
                spaceSize.setTranslationX((seekBar.getWidth() - DensityUtil.dip2px(HSThunderDownload.this, 40)) * seekBar.getProgress() / seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @OnClick({R.id.save_button, R.id.switch_path, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            // The back arrow closes the screen.
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
