/*
 * Popup that lets the user pick a video duration range, a year and a month from three horizontal
 * lists and turns the picks into FilterArgs. All three adapters read and write one SelectRecord;
 * their click listeners adjust the month and call onSelect, which converts the record, tells the
 * OnSelectListener whether the result differs from the last one, and keeps it. showWindow builds a
 * new focusable popup around the same root view each time, and dismissal is reported through
 * OnSelectListener.onDismiss.
 */
package com.selnelia.histor.h100.newVideo.fiterwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.view.SupportPopupWindow;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.UmAppUtil;

import java.util.List;

public class VideoFilterWindow {


    public static final int FILTER = 0;
    public static final int SORT = 1;

    private Context context;
    private LayoutInflater inflater;
    private View root;
    private View filterView;
    private FrameLayout container;

    private TimeAdapter timeAdapter;
    private RecyclerView rvTime;
    private YearAdapter yearAdapter;
    private RecyclerView rvYear;
    private MonthAdapter monthAdapter;
    private RecyclerView rvMonth;

    private int showingWindow;
    private SelectRecord record;

    private OnSelectListener listener;

    /**
     * Last filter reported through onSelect, used for the isFilterChanged flag; it starts at the
     * defaults with the mode given to the constructor.
     */
    private FilterArgs filterArgs;

    float yForPop;

    private FilterAdapter.OnClickListener timeAdapterListener = new FilterAdapter.OnClickListener() {
        @Override
        public void OnClick(int position) {
            onSelect();
        }
    };

    private FilterAdapter.OnClickListener yearAdapterListener = new FilterAdapter.OnClickListener() {
        @Override
        public void OnClick(int position) {
            UmAppUtil.onVideoEvent("filter_year");
            // Picking "all" or the last ("early") year clears the month, and the month list is
            // redrawn because its highlight and colours depend on YEAR.
            if (position == 0 | position == yearAdapter.getItemCount() - 1) {
                record.MONTH = 0;
            }

            monthAdapter.notifyDataSetChanged();

            onSelect();
        }
    };

    private FilterAdapter.OnClickListener monthAdapterListener = new FilterAdapter.OnClickListener() {
        @Override
        public void OnClick(int position) {
            UmAppUtil.onVideoEvent("filter_month");
            // For "all" or the last year a month click only resets MONTH to 0 and does not notify
            // the listener; for a specific year it reports the new filter.
            if (record.YEAR == 0 | record.YEAR == yearAdapter.getItemCount() - 1) {
                record.MONTH = 0;
            } else {
                onSelect();
            }
        }
    };

    private SupportPopupWindow window;

    public VideoFilterWindow(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        record = new SelectRecord();
        filterArgs = new FilterArgs();

        record.MODE = 0;

        initView();
        initWindow();
    }

    public VideoFilterWindow(Context context, int mode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        record = new SelectRecord();
        filterArgs = new FilterArgs();
        record.MODE = mode;
        // filterArgs.mode mirrors record.MODE so the first onSelect does not report a change from
        // mode alone.
        filterArgs.mode = String.valueOf(mode);

        initView();
        initWindow();
    }

    private void initView() {
        root = inflater.inflate(R.layout.view_video_pop, null);
        container = (FrameLayout) root.findViewById(R.id.container);

        // The filter view is inflated once and reattached to the container by showWindow.
        filterView = inflater.inflate(R.layout.view_filter, container, false);

        rvTime = (RecyclerView) filterView.findViewById(R.id.rv_time);
        timeAdapter = new TimeAdapter(context, record);
        timeAdapter.setOnClickListener(timeAdapterListener);
        rvTime.setAdapter(timeAdapter);
        rvTime.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        rvYear = (RecyclerView) filterView.findViewById(R.id.rv_year);
        yearAdapter = new YearAdapter(context, record);
        yearAdapter.setOnClickListener(yearAdapterListener);
        rvYear.setAdapter(yearAdapter);
        rvYear.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        rvMonth = (RecyclerView) filterView.findViewById(R.id.rv_month);
        monthAdapter = new MonthAdapter(context, record);
        monthAdapter.setOnClickListener(monthAdapterListener);
        rvMonth.setAdapter(monthAdapter);
        rvMonth.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    private void initWindow() {
        // This first popup is not focusable and has no dismiss listener; showWindow replaces it
        // before anything is shown.
        window = new SupportPopupWindow(root,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.video_filter_popup_window_style);
        window.setOutsideTouchable(true);
        window.setFocusable(false);
        // The listener reads the window field when it fires, so it dismisses whichever popup
        // showWindow created last; returning false leaves the event to other handlers.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KLog.i("motion", "rootView: " + event.getAction() + " , (" + event.getX() + "," + event.getY() + ")");
                if (window.isShowing()) {
                    KLog.e("zyqvideoMVP", "dismiss");
                    window.dismiss();
                }

                return false;
            }
        });
    }

    public void onSelect() {
        FilterArgs newFilter = toFilterArgs(record);
        if (null != listener) {
            // The flag compares against the previous result; setRecordMode changes record.MODE
            // without updating filterArgs, so the next call reports a change.
            listener.onSelect(newFilter,!filterArgs.equals(newFilter));
        }

        filterArgs = newFilter;
    }

    private FilterArgs toFilterArgs(SelectRecord record) {
        FilterArgs a = new FilterArgs();
        int st, et;
        // Duration bounds are the minute labels times 60, with -1 where the label has no upper
        // bound; e.g. TIME 2 gives st 300 and et 1800. Unknown TIME values fall back to the "all"
        // range.
        switch (record.TIME) {
            case 0:
                st = 0;
                et = -1;
                break;
            case 1:
                st = 0;
                et = 300;
                break;
            case 2:
                st = 300;
                et = 1800;
                break;
            case 3:
                st = 1800;
                et = 3600;
                break;
            case 4:
                st = 3600;
                et = -1;
                break;
            default:
                st = 0;
                et = -1;
        }
        a.st = st + "";
        a.et = et + "";

        // years holds YearAdapter's labels, index 1 being the current year Y. With YEAR 0 and
        // MONTH 0 both dates are -1; with YEAR 0 and a month, Y is used, e.g. MONTH 3 gives Y0301
        // to Y0331.
        List<String> years = yearAdapter.getList();
        if (record.YEAR == 0) {
            if (record.MONTH == 0) {
                a.sd = "-1";
                a.ed = "-1";
            } else {
                a.sd = years.get(1) + (record.MONTH < 10 ? "0" : "") + record.MONTH + "01";
                a.ed = years.get(1) + (record.MONTH < 10 ? "0" : "") + record.MONTH + "31";
            }
        } else if (record.YEAR > 0 && record.YEAR < 8) {

            // For a listed year without a month the whole year is used, from Y0101 to Y1231; with
            // a month the days run from 01 to 31.
            if (record.MONTH == 0) {
                a.sd = years.get(record.YEAR) + "0101";
                a.ed = years.get(record.YEAR) + "1231";
            } else {
                a.sd = years.get(record.YEAR) + (record.MONTH < 10 ? "0" : "") + record.MONTH + "01";
                a.ed = years.get(record.YEAR) + (record.MONTH < 10 ? "0" : "") + record.MONTH + "31";
            }
        } else {
            // YEAR 8, the last entry, or any higher value leaves the start open and ends at
            // January 1 of the oldest listed year, years.get(7).
            a.sd = "-1";
            a.ed = years.get(7) + "0101";
        }

        a.mode = record.MODE + "";

        return a;
    }


    public void showWindow(int location, View view) {
        // Clearing the container detaches filterView so it can be added again; a view that still
        // has a parent cannot be added to another.
        container.removeAllViews();
        showingWindow = location;
        container.addView(filterView);

        // A new popup is built on every call; it is focusable and forwards its dismissal to the
        // listener.
        window = new SupportPopupWindow(root,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setAnimationStyle(R.style.video_filter_popup_window_style);
        }
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        window.setBackgroundDrawable(new BitmapDrawable());

        // root may still be attached from the previous popup, so it is detached before the new
        // popup takes it.
        if (root != null && root.getParent() != null) {
            ViewGroup vg = (ViewGroup) root.getParent();
            vg.removeAllViews();
        }
        // Shown 15 dp below the anchor view.
        window.showAsDropDown(view, 0, DensityUtil.dip2px(context, 15.0f));
    }



    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        KLog.e("zyqvideoMVP", "dismiss");
        // If the popup was showing, its dismiss listener reports onDismiss; otherwise it is
        // reported here, so the listener hears once for each dismiss call.
        boolean wasShowing = window.isShowing();
        window.dismiss();

        if (!wasShowing && listener != null) {
            listener.onDismiss();
        }
    }


    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setRecordMode(int Mode) {
        record.MODE = Mode;
    }


    public interface OnSelectListener {
        void onSelect(FilterArgs filterArgs,boolean isFilterChanged);

        void onDismiss();
    }
}
