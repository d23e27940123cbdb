/*
 * Sets the layout, the top bar title and the help text once in onCreate; the top bar's left button
 * closes the screen.
 */
package com.selnelia.histor.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;

/**
 * In-app help, opened from the "mine" tab: shows the help text.
 */
public class HSHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initBaseActivity();
        setCenterTitle(R.string.help_user);
        TextView tvHelp = (TextView) findViewById(R.id.tv_help);
        // Taken from a string resource, so the text can be translated with the app's resources.
        tvHelp.setText(R.string.help_content);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
