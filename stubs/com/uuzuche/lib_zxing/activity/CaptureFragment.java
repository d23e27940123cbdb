// Stand-in for the lib_zxing scanner screen (com.uuzuche.lib_zxing.activity.CaptureFragment): the camera is a device, so the preview stays empty.
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.selnelia.histor.R;
import com.uuzuche.lib_zxing.camera.CameraManager;

public class CaptureFragment extends Fragment {
    /**
     * This stub stores the callback but never calls it, so no scan result or failure is reported.
     * The real fragment decodes camera frames and passes each result to it.
     */
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private Handler handler;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args == null ? -1 : args.getInt(CodeUtils.LAYOUT_ID, -1);
        return layoutId != -1 ? inflater.inflate(layoutId, container, false) : new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.restart_preview) {
                    restartPreview();
                }
            }
        };
        restartPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private void restartPreview() {
        if (!CameraManager.get().startPreview()) {
            Log.w("CaptureFragment", "no camera frames to decode");
        }
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public Handler getHandler() {
        return handler;
    }
}
