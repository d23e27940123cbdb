package com.selnelia.histor.ui.activities.bdpan;

import android.os.Bundle;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;

/**
 * "How does it work" page of the CDN credits screen: shows the questions and answers text.
 */
public class CDNQuestionActivity extends HSHDeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cdn_question);
        setCenterTitle(R.string.cdn_question);
        TextView tvQuestion = (TextView) findViewById(R.id.tv_question);
        tvQuestion.setText(R.string.cdn_question_content);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
