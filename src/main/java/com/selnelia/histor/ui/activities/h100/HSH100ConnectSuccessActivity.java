/*
 * Closes the add-device guide on a success message at progress step 5, with a start button that
 * opens MainActivity. The flags FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK together clear
 * every screen of the task before MainActivity starts. Back from the main screen therefore does
 * not lead into the guide again.
 */
package com.selnelia.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.activities.MainActivity;

public class HSH100ConnectSuccessActivity extends HSHDeviceGuideBaseActivity {
    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_connect_success);
        setCenterTitle(getString(R.string.h100_configure_success));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Step 5 is the highest progress value set in these guide screens; the others use 0 and 1.
        setBottomProgress(5);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        btnStart = (Button) findViewById(R.id.btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainTabIntent = new Intent(HSH100ConnectSuccessActivity.this, MainActivity.class);
                // CLEAR_TASK only takes effect together with NEW_TASK; the two flags remove the
                // whole guide stack under the main screen.
                mainTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainTabIntent.putExtra("is_from_login", true);
                startActivity(mainTabIntent);
            }
        });
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
