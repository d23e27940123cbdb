/*
 * Shows a transfer-status icon whose look follows status updates pushed from TaskStatusConnect,
 * and opens HSTaskManagerActivity when the icon is tapped. The layout is inflated once in init,
 * which keeps references to the Lottie icon and the small status dot beside it. The listener
 * registered there switches between a static icon, a looping animation and a coloured dot, always
 * on the UI thread of the hosting Activity. Callers can add their own tap handling through
 * setOutOnClick, which runs after the task manager is started.
 */
package com.selnelia.histor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.selnelia.histor.R;
import com.selnelia.histor.transferlist.transferPart.TaskStatusConnect;
import com.selnelia.histor.ui.activities.HSTaskManagerActivity;

import org.jetbrains.annotations.NotNull;

public class TaskStatusView extends FrameLayout {
    private Context context;
    private LottieAnimationView taskView;
    private ImageView errImg;
    private OnClickListener outOnClick;

    public TaskStatusView(Context context) {
        super(context);
    }

    public TaskStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only this constructor and the two-argument one that delegates to it run init, so only they
     * build the child views and register for status updates.
     */
    public TaskStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent so that addView below can attach it with its own wrap_content
        // parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_task_status, null);
        taskView = view.findViewById(R.id.task);
        taskView.setImageResource(R.mipmap.id_main_transfer);
        errImg = view.findViewById(R.id.circle);
        // INVISIBLE rather than GONE keeps the dot's space reserved, so the layout does not shift
        // when a status makes it visible.
        errImg.setVisibility(INVISIBLE);
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, rl);
        taskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task manager is started before the extra handler runs, so the handler cannot
                // prevent the navigation.
                Intent intent = new Intent(context, HSTaskManagerActivity.class);
                context.startActivity(intent);
                if (outOnClick != null) {
                    outOnClick.onClick(v);
                }
            }
        });
        // The listener field is already assigned here, because field initializers run before the
        // constructor body that calls init.
        TaskStatusConnect.INSTANCE.addListener(this, listener);
    }

    /**
     * The view's context must be an Activity for the runOnUiThread cast below; any other Context
     * type throws ClassCastException when an update arrives.
     */
    private TaskStatusConnect.TaskStatusListener listener = new TaskStatusConnect.TaskStatusListener() {
        @Override
        public void refreshTaskStatus(@NotNull TaskStatusConnect.TASKS_STATUS status) {
            ((Activity) context).runOnUiThread(() -> {
                switch (status) {
                    // ERROR and PAUSE_ERROR look the same: a static icon with a red dot, and any
                    // running animation is stopped.
                    case ERROR:
                    case PAUSE_ERROR:
                        taskView.setImageResource(R.mipmap.id_main_transfer);
                        errImg.setImageResource(R.drawable.red_circle);
                        errImg.setVisibility(VISIBLE);
                        if (taskView.isAnimating()) {
                            taskView.cancelAnimation();
                        }
                        break;
                    case RUNNING:
                        errImg.setImageResource(R.drawable.green_circle);
                        errImg.setVisibility(VISIBLE);
                        // The animation repeats until a later ERROR, PAUSE_ERROR or FINISH update
                        // cancels it.
                        taskView.setAnimation("transfering.json");
                        taskView.setRepeatCount(LottieDrawable.INFINITE);
                        taskView.playAnimation();
                        break;
                    case FINISH:
                        // FINISH hides the dot and goes back to the static icon.
                        errImg.setVisibility(INVISIBLE);
                        taskView.setImageResource(R.mipmap.id_main_transfer);
                        if (taskView.isAnimating()) {
                            taskView.cancelAnimation();
                        }
                        break;
                }
            });
        }
    };

    public LottieAnimationView getTaskView() {
        return taskView;
    }

    public void setOutOnClick(OnClickListener outOnClick) {
        this.outOnClick = outOnClick;
    }

}
