package com.selnelia.histor.ui.thirdshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnelia.histor.ui.activities.HSWelcomeActivity;

/**
 * Windowless entry for files shared from other apps: hands the share intent to the welcome
 * screen, which queues the files in ThirdShareManager, and closes. BaseActivityLifeCycle leaves it
 * out of the foreground count.
 */
public class HSThirdShareEmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, HSWelcomeActivity.class);
        startActivity(intent);
        finish();
    }
}
