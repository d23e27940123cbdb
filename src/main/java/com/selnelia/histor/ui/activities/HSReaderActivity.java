/*
 * Reads the file named by the "path" extra on a background thread and shows it in one text view;
 * the "filename" extra becomes the title. readText() returns null on a read error, and the
 * main-thread callback then shows an open-failure message instead.
 */
package com.selnelia.histor.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.socks.library.KLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows a downloaded text document (e.g. the device's log) as plain text: "path" is the file,
 * "filename" the title.
 */
public class HSReaderActivity extends BaseActivity {

    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        initBaseActivity();
        setCenterTitle(getIntent().getStringExtra("filename"));
        tvContent = (TextView) findViewById(R.id.tv_content);
        final String path = getIntent().getStringExtra("path");
        // The read runs on a plain thread so a large file does not block the main thread; the text
        // is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = readText(path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The update is skipped if the screen was closed while reading.
                        if (!isFinishing()) {
                            tvContent.setText(text != null ? text : getString(R.string.open_file_fail));
                        }
                    }
                });
            }
        }).start();
    }

    private String readText(String path) {
        StringBuilder sb = new StringBuilder();
        // A missing path extra gives an empty page, not the failure message.
        if (path == null) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are re-joined with '\n', so CRLF endings come out as LF, and non-empty
                // text ends with a newline.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            KLog.e("HSReaderActivity", "read " + path + ": " + e);
            return null;
        }
        return sb.toString();
    }
}
