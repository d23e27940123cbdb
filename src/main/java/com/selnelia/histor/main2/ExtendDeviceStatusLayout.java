/*
 * Shows a pull-down header panel with live hardware status for the current device: CPU and memory
 * load, upload and download speed, temperature, fan level and disk health. The overridden hooks
 * build the panel. createLoadingView inflates and binds the views, bindView sets up the handler
 * and the unit preference, and onPull waits for the panel to be fully open before calling
 * initData. initData opens a long-lived HTTP request whose streamed chunks are parsed into
 * HSDeviceInfo objects and posted to MyHandler, which writes them into the views. deviceInfo,
 * lastTemperature and isCelsius are shared by the handler, the unit toggles and setTemperature.
 * onReset calls cancelConnect, which cancels the request and drops queued updates.
 */
package com.selnelia.histor.main2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.HSDeviceInfo;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.h100.HSDeviceInfoParseJsonManager;
import com.selnelia.histor.h100.NetUtils;
import com.selnelia.histor.h100.newVideo.pullextand.ExtendLayout;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.response.ResponseHandler;
import com.selnelia.histor.ui.activities.h100.HSHardDiskManagementActivity;
import com.selnelia.histor.ui.view.progress.CircleProgress;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Timer;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;

public class ExtendDeviceStatusLayout extends ExtendLayout implements View.OnClickListener {
    /**
     * Height measured in the last onMeasure pass. onPull compares the pull offset against it to
     * detect a fully opened panel, and getContentSize reports it.
     */
    private int viewHeight;
    @BindView(R.id.hdd1_status)
    TextView hdd1Status;

    /**
     * Replaced with a new Timer on every initData call and cancelled in cancelConnect.
     */
    private Timer mTimer;
    /**
     * Used both as the log tag and as the request tag, so cancelConnect can cancel the long
     * connection by the same string.
     */
    private String TAG = "ExtendDeviceStatusLayout";
    private FrameLayout refreshView;
    private ScrollView scrollView;
    @BindView(R.id.total_status_view)
    View totalStatusView;
    @BindView(R.id.progress_cpu)
    CircleProgress progressCpu;
    @BindView(R.id.progress_memory)
    CircleProgress progressMemory;
    @BindView(R.id.tvDownload_speed)
    TextView tvDownloadSpeed;
    @BindView(R.id.tvUpload_speed)
    TextView tvUploadSpeed;
    @BindView(R.id.tvTem)
    TextView tvTem;
    @BindView(R.id.llWind)
    LinearLayout llWind;
    @BindView(R.id.ll_temperature)
    LinearLayout llTemperature;
    @BindView(R.id.device_status)
    TextView totalDeviceStatus;
    @BindView(R.id.device_status_hdd_status)
    View totalHddStatus;

    @BindView(R.id.device_status_hdd1)
    View hdd1;
    @BindView(R.id.device_status_hdd2)
    View hdd2;
    @BindView(R.id.line)
    ImageView line;
    @BindView(R.id.hdd1_name)
    TextView hdd1Name;
    @BindView(R.id.hdd2_name)
    TextView hdd2Name;
    @BindView(R.id.hdd2_status)
    TextView hdd2Status;

    /**
     * MyHandler bound to this layout in bindView. Every parsed status update is posted here, so
     * view changes happen on the thread that created it.
     */
    private Handler mHandler;
    /**
     * Most recent status object delivered to MyHandler. Stays null until the first message, which
     * keeps setTemperature and the temperature click inert.
     */
    private HSDeviceInfo deviceInfo;
    /**
     * Last temperature that was not the -2018 sentinel. It starts at -2018, so setTemperature does
     * nothing until a real reading arrives.
     */
    private int lastTemperature = -2018;
    /**
     * Temperature threshold (65). A reading above it shows the warning icon, enables the warning
     * dialog on click and hides the overall status line.
     */
    private static int ErrorTemp = 65;
    private ImageView backButton;
    @BindView(R.id.refresh_device_name)
    TextView refreshDeviceName;
    /**
     * Fixed value returned by getListSize.
     */
    private int needOpen = 200;
    @BindView(R.id.hand_off)
    TextView handOff;
    /**
     * Display unit; true means Celsius. Loaded from and saved to the H100 preferences under
     * "isCelsius".
     */
    private boolean isCelsius = true;
    @BindView(R.id.tvCelsiusUnit)
    TextView tvCelsiusUnit;
    @BindView(R.id.tvFahrenheitUnit)
    TextView tvFahrenheitUnit;
    /**
     * Set to true in bindView and onReset and cleared by the first status message. Both branches
     * of onProgress send the same message whatever its value.
     */
    private boolean isFirst = true;
    @BindView(R.id.rlTemperature)
    View rlTemperature;
    @BindView(R.id.rlWind)
    View rlWind;
    @BindView(R.id.device_status_tips)
    TextView totalDeviceStatusTips;
    @BindView(R.id.tvFanAbnormal)
    TextView tvFanAbnormal;
    @BindView(R.id.tvTemperatureAbnormal)
    TextView tvTemperatureAbnormal;
    /**
     * Becomes true in onArrivedListHeight and false in onReset. onPull only shows content or
     * connects while it is true.
     */
    boolean arrivedneedOpen = false;
    /**
     * One-shot guard so initData runs once per arrival at full height. onPull clears it and
     * onArrivedListHeight sets it again.
     */
    private boolean needConnect = true;

    /**
     * Returns the height captured in onMeasure, so it is 0 before the first measure pass.
     */
    @Override
    public int getContentSize() {
        KLog.d("xxxx", " viewHeight  :  " + viewHeight);
        return viewHeight;
    }


    /**
     * Returns the constant needOpen (200). Nothing in this class changes it.
     */
    @Override
    public int getListSize() {
        return needOpen;
    }

    public ExtendDeviceStatusLayout(Context context) {
        super(context);
    }

    public ExtendDeviceStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendDeviceStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        View view =
                LayoutInflater.from(context).inflate(R.layout.activity_h100_device_status, null);
        ButterKnife.bind(this,view);
        return view;
    }


    /**
     * Initialises runtime state on the inflated view: the handler, the refresh cover, the scroll
     * view, the back-to-top button, the temperature unit and the initial speed text.
     */
    @Override
    protected void bindView(View view) {
        mHandler = new MyHandler(this);
        refreshView = view.findViewById(R.id.device_before_refresh);
        scrollView = view.findViewById(R.id.device_status_scroll_view);

        backButton = view.findViewById(R.id.back_to_top_button);
        // The back-to-top button closes the header through the parent. This assumes the parent is
        // a MainPullExtendLayout, otherwise the cast throws.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPullExtendLayout) (getParent())).closeHeader();
            }
        });
        mTimer = new Timer();
        isFirst = true;
        // Reads the saved unit, defaulting to Celsius when nothing is stored.
        isCelsius = (boolean) SharedPreferencesUtil.getH100Param(getContext(), "isCelsius", true);
        // The h90 and h101 device types have no temperature or fan rows. The same check is
        // repeated in onReset and initData, so the rows follow the current device each time.
        if (HSApplication.CURRENT_DEVICE == R.string.device_h90 || HSApplication.CURRENT_DEVICE == R.string.device_h101) {
            rlTemperature.setVisibility(GONE);
            rlWind.setVisibility(GONE);
        } else {
            rlTemperature.setVisibility(VISIBLE);
            rlWind.setVisibility(VISIBLE);
        }
        // Starts both speed labels at the zero value, which formatFromSize renders as "000.0
        // KB/s".
        tvUploadSpeed.setText(formatFromSize(0), TextView.BufferType.SPANNABLE);
        tvDownloadSpeed.setText(formatFromSize(0), TextView.BufferType.SPANNABLE);
        // The button for the unit already in use is disabled, so only the other unit can be
        // tapped. onClick keeps the same pairing.
        tvCelsiusUnit.setEnabled(!isCelsius);
        tvFahrenheitUnit.setEnabled(isCelsius);
        if (isCelsius) {
            tvCelsiusUnit.setTextColor(ContextCompat.getColor(getContext(), R.color.C444444));
            tvFahrenheitUnit.setTextColor(ContextCompat.getColor(getContext(), R.color.Cbababa));
        } else {
            tvFahrenheitUnit.setTextColor(ContextCompat.getColor(getContext(), R.color.C444444));
            tvCelsiusUnit.setTextColor(ContextCompat.getColor(getContext(), R.color.Cbababa));

        }
    }


    /**
     * Returns the panel to its closed state: refresh cover visible and opaque, back button hidden,
     * scroll at the top. It also cancels the connection and re-arms the arrival flags, so the next
     * open starts a fresh request.
     */
    @Override
    protected void onReset() {
        refreshView.setVisibility(VISIBLE);
        handOff.setVisibility(GONE);
        refreshView.setAlpha(1f);
        backButton.setVisibility(GONE);
        scrollView.scrollTo(0, 0);
        if (HSApplication.CURRENT_DEVICE == R.string.device_h90 || HSApplication.CURRENT_DEVICE == R.string.device_h101) {
            rlTemperature.setVisibility(GONE);
            rlWind.setVisibility(GONE);
        } else {
            rlTemperature.setVisibility(VISIBLE);
            rlWind.setVisibility(VISIBLE);
        }
        cancelConnect();
        isFirst = true;
        arrivedneedOpen = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Marks that the panel has reached full height and allows one new connection on the next full
     * pull.
     */
    @Override
    protected void onArrivedListHeight() {
        arrivedneedOpen = true;
        needConnect = true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        KLog.d("xxxx", " mea  :  " + heightMeasureSpec + (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) + "    " + MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached after the super call so getMeasuredHeight holds this pass's result.
        viewHeight = getMeasuredHeight();

    }

    /**
     * Called with the current pull offset. It moves the title and, once the panel is fully open
     * after arriving, swaps the refresh cover for the live content.
     */
    @Override
    public void onPull(int contentTop) {

        refreshDeviceName.setText(StringDeviceUitl.getStringByDevice(R.string.device_status, -1));
        // Moves the title at half the pull speed. Integer division truncates, e.g. contentTop 301
        // gives -150.
        refreshDeviceName.setTranslationY(-contentTop / 2);
        if (arrivedneedOpen) {
            handOff.setVisibility(VISIBLE);
            // Exact equality: only an offset equal to the measured height counts as fully open, so
            // intermediate offsets never start a connection.
            if (contentTop == viewHeight) {
                refreshView.setVisibility(GONE);
                backButton.setVisibility(VISIBLE);
                // Clearing needConnect right after initData stops repeated pulls at full height
                // from opening duplicate requests.
                if (needConnect) {
                    initData();
                    needConnect = false;
                }
            }
        }
    }

    /**
     * True when the bottom of the scroll viewport reaches the bottom of its first child, e.g.
     * scrollY 200 plus height 800 against a child 1000 tall.
     */
    @Override
    public boolean isScrollToEnd() {
        return scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getMeasuredHeight();
    }

    @Override
    public boolean isScrollToTop() {
        return scrollView.getScrollY() <= 0;
    }

    /**
     * Disk labels open the disk management screen only while they show the abnormal text. The unit
     * labels switch and persist the unit, and the temperature label opens a warning dialog.
     */
    @OnClick({R.id.hdd1_status, R.id.hdd2_status, R.id.tvCelsiusUnit, R.id.tvFahrenheitUnit,R.id.tvTem})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hdd1_status:
                if (hdd1Status != null) {
                    // Compares the label text with the abnormal string that setErrorState writes,
                    // so normal or "- -" states ignore the tap.
                    if (getContext().getString(R.string.abnormal).equals(hdd1Status.getText().toString())) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), HSHardDiskManagementActivity.class);
                        // The "showDetail" extra tells the disk management screen which disk to
                        // detail: "disk_a" here, "disk_b" for the second label.
                        intent.putExtra("showDetail","disk_a");
                        getContext().startActivity(intent);
                    }
                }
                break;
            case R.id.hdd2_status:
                if (hdd2Status != null) {
                    if (getContext().getString(R.string.abnormal).equals(hdd2Status.getText().toString())) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), HSHardDiskManagementActivity.class);
                        intent.putExtra("showDetail","disk_b");
                        getContext().startActivity(intent);
                    }
                }
                break;
            // The chosen unit is saved before the display is redrawn from lastTemperature, so the
            // choice survives a rebuild of the view.
            case R.id.tvCelsiusUnit:
                isCelsius = true;
                SharedPreferencesUtil.setH100Param(getContext(), "isCelsius", isCelsius);
                tvCelsiusUnit.setEnabled(!isCelsius);
                tvFahrenheitUnit.setEnabled(isCelsius);
                setTemperature();
                break;
            case R.id.tvFahrenheitUnit:
                isCelsius = false;
                SharedPreferencesUtil.setH100Param(getContext(), "isCelsius", isCelsius);
                tvCelsiusUnit.setEnabled(!isCelsius);
                tvFahrenheitUnit.setEnabled(isCelsius);
                setTemperature();
                break;
            case R.id.tvTem:
                if (deviceInfo != null) {
                    // Checks the latest message's raw temperature against the threshold of 65, so
                    // a sentinel value never opens the dialog.
                    if (deviceInfo.getTemperature() > ErrorTemp)  {
                        showErrorTemperature();
                    }
                }
                break;

        }
    }


    /**
     * Shows the first disk slot. Nickname and type are copied into a DiskListBean so the shared
     * StringUtil.getAllDiskName formatter can build the label.
     */
    private void refreshDiskA(HSDeviceInfo.DiskManager diskListBean) {
        HSH100DiskList.DiskListBean bean = new HSH100DiskList.DiskListBean();
        bean.setDisk_nickname(diskListBean.getDisk_nickname());
        bean.setDisk_type(diskListBean.getDisk_type());
        hdd1Name.setText(StringUtil.getAllDiskName(
                bean , StringUtil.DISK_NAME_TYPE.CUSTOM_PANWEI
        ));

        // The smart status picks the label: "error" gives the abnormal style, an empty or null
        // value gives "- -", and any other value counts as normal.
        if ("error".equals(diskListBean.getSmart_status())) {
            setErrorState(hdd1Status);
        } else {
            if (TextUtils.isEmpty(diskListBean.getSmart_status())) {
                setNullState(hdd1Status);
            } else {
                setNormalState(hdd1Status);
            }
        }

    }

    /**
     * Same as refreshDiskA but for the second slot's name and status labels.
     */
    private void refreshDiskB(HSDeviceInfo.DiskManager diskListBean) {
        HSH100DiskList.DiskListBean bean = new HSH100DiskList.DiskListBean();
        bean.setDisk_nickname(diskListBean.getDisk_nickname());
        bean.setDisk_type(diskListBean.getDisk_type());
        hdd2Name.setText(StringUtil.getAllDiskName(bean, StringUtil.DISK_NAME_TYPE.CUSTOM_PANWEI));
        if ("error".equals(diskListBean.getSmart_status())) {
            setErrorState(hdd2Status);
        } else {
            if (TextUtils.isEmpty(diskListBean.getSmart_status())) {
                setNullState(hdd2Status);
            } else {
                setNormalState(hdd2Status);
            }
        }
    }

    /**
     * Applies the abnormal style: abnormal text, orange colour, and a warning icon scaled to 14dp
     * on the right with 1dp padding. setBounds is required because setCompoundDrawables draws with
     * the bounds it is given.
     */
    private void setErrorState(TextView hdd1Status) {
        hdd1Status.setText(getResources().getString(R.string.abnormal));
        hdd1Status.setTextColor(getResources().getColor(R.color.C_FF8F44));
        Drawable draw = getResources().getDrawable(R.mipmap.error_status_back);
        draw.setBounds(0, 0, DensityUtil.dip2px(getContext(), 14),
                DensityUtil.dip2px(getContext(), 14));
        hdd1Status.setCompoundDrawables(null, null, draw, null);
        hdd1Status.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 1));
    }

    /**
     * set the state of hdd1Status or hdd2Status when the disk does not exist.
     *
     * @param hdd1Status TextView
     */
    private void setNullState(TextView hdd1Status) {
        hdd1Status.setTextColor(getResources().getColor(R.color.C666666));
        hdd1Status.setText("- -");
    }

    /**
     * when the state is normal,set state of hdd1Status or hdd2Status normal.
     *
     * @param hdd1Status TextView
     */
    private void setNormalState(TextView hdd1Status) {
        hdd1Status.setText(getResources().getString(R.string.normal));
        hdd1Status.setTextColor(getResources().getColor(R.color.C666666));
        hdd1Status.setCompoundDrawables(null, null, null, null);
    }

    /**
     * True if any disk's disk_status is "error". This reads a different field from the
     * smart_status used for the disk labels. deviceInfo must be non-null; the handler only calls
     * this after its null check.
     */
    private boolean isDiskError() {
        if (deviceInfo.getDisk_manage() != null && deviceInfo.getDisk_manage().size() > 0) {
            for (HSDeviceInfo.DiskManager disk : deviceInfo.getDisk_manage()) {
                if ("error".equals(disk.getDisk_status())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Formats a speed in KB/s as a padded number plus unit, with three text styles. Each step
     * divides by 1024 once the value reaches 1000, e.g. 1500 becomes 1.46 and gives "001.5 MB/s".
     */
    private SpannableString formatFromSize(double size) {
        DecimalFormat decimalFormat = new DecimalFormat();
        String wrongSize = "";
        // Values below 1000 stay in KB. The following checks climb to GB and TB only while the
        // scaled value is still at least 1000.
        if (size >= 1000) {
            size /= 1024;
            wrongSize = " MB";
        } else {
            wrongSize = " KB";
        }
        if (size >= 1000) {
            size /= 1024;
            wrongSize = " GB";
        }
        if (size >= 1000) {
            size /= 1024;
            wrongSize = " TB";
        }
        //小数点的位置，决定了保留几位小数
        decimalFormat.applyPattern("000.0");
        // The "000.0" pattern pads the integer part to three digits, e.g. 0 gives "000.0 KB/s" and
        // 42.3 gives "042.3 KB/s".
        StringBuilder builder = new StringBuilder(decimalFormat.format(size));
        builder.append(wrongSize);
        builder.append("/s");
        String sizes = builder.toString();
        // The span boundaries come from these two values. point is the index of the decimal dot (3
        // for a padded three-digit result), and numberLength is the digit count of size rounded to
        // a whole number.
        int point = sizes.lastIndexOf('.');
        int numberLength = new DecimalFormat("0").format(size).length();

        KLog.e(TAG, "formatFromSize  size: " + size + "numberLength:  " + numberLength + "    " + builder.toString());
        SpannableString spannableString = new SpannableString(builder.toString());
        // Spans apply only when the rounded number has one to three digits. For "000.0 KB/s",
        // numberLength is 1 and point is 3. style1 covers the padding "00" at 0 to 2, style2
        // covers "0.0" at 2 to 5, and style3 covers " KB/s" from 5 to the end.
        if (numberLength > 0 && numberLength <= 3) {
            TextAppearanceSpan style1 = new TextAppearanceSpan(getContext(), R.style.speed_style1);
            spannableString.setSpan(style1, 0, 3 - numberLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (3 - numberLength <= point + 2) {
                TextAppearanceSpan style2 = new TextAppearanceSpan(getContext(), R.style.speed_style2);
                spannableString.setSpan(style2, 3 - numberLength, point + 2,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (point + 2 <= sizes.length()) {
                TextAppearanceSpan style3 = new TextAppearanceSpan(getContext(), R.style.speed_style3);
                spannableString.setSpan(style3, point + 2, sizes.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Draws the fan level on three icons. A level of 0 or less hides the row and shows the
     * abnormal label. Otherwise the first level-1 icons get one image and the rest up to index 2
     * get the other, e.g. level 2 gives one of the first and two of the second.
     */
    private void setFanspeed(int fan_tempture) {
        KLog.e(TAG, "setFanspeed:  " + fan_tempture);
        if (fan_tempture <= 0) {
            llWind.setVisibility(GONE);
            tvFanAbnormal.setVisibility(VISIBLE);
        } else {
            // i is the number of icons given the first image and j the number left for the second.
            // At level 4, j is 0 and the second loop is skipped.
            int i = fan_tempture - 1;
            int j = 3 - i;

            tvFanAbnormal.setVisibility(GONE);
            llWind.setVisibility(VISIBLE);
            for (int a = 0; a < i; a++) {
                llWind.getChildAt(a).setVisibility(VISIBLE);
                ((ImageView) llWind.getChildAt(a)).setImageResource(R.mipmap.wind_power_1);
            }
            if (j > 0) {
                for (int a = i; a < 3; a++) {
                    llWind.getChildAt(a).setVisibility(VISIBLE);
                    ((ImageView) llWind.getChildAt(a)).setImageResource(R.mipmap.wind_ower_clo_1);
                }
            }

        }
    }

    /**
     * Applies parsed status messages to the layout. It is static and holds the layout through a
     * WeakReference, so queued messages do not keep the view alive.
     */
    static class MyHandler extends Handler {
        final WeakReference<ExtendDeviceStatusLayout> layoutWeakReference;

        public MyHandler(ExtendDeviceStatusLayout layout) {
            layoutWeakReference = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ExtendDeviceStatusLayout layout = layoutWeakReference.get();
            // If the layout has already been collected, the message is dropped.
            if (null == layout) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The message object becomes the shared deviceInfo even before it is drawn, so
                    // clicks and setTemperature see the newest reading.
                    layout.deviceInfo = (HSDeviceInfo) msg.obj;
                    if (layout.deviceInfo != null) {
                        if (layout.isFirst) {
                            layout.isFirst = false;
                        }

                        // One try block covers the whole update, so an exception in one field
                        // stops the remaining views from updating for this message without
                        // crashing the handler.
                        try {
                            int cpu = layout.deviceInfo.getCpu();
                            int memory = layout.deviceInfo.getMemory();
                            double upload = layout.deviceInfo.getUpload();
                            double download = layout.deviceInfo.getDownload();
                            int temperature = layout.deviceInfo.getTemperature();
                            // -2018 means no temperature in this update, so lastTemperature keeps
                            // the previous reading for later unit switches.
                            if (temperature != -2018) layout.lastTemperature = temperature;
                            int fanspeed = layout.deviceInfo.getFanspeed();
                            // -1 marks cpu, memory, upload and download as missing, so their views
                            // keep the previous value instead of dropping to zero.
                            if (cpu != -1) {
                                layout.progressCpu.setValue(cpu);
                            }
                            if (memory != -1) {
                                layout.progressMemory.setValue(memory);
                            }
                            if (upload != -1) {
                                layout.tvUploadSpeed.setText(layout.formatFromSize(upload), TextView.BufferType.SPANNABLE);
                            }
                            if (download != -1) {
                                layout.tvDownloadSpeed.setText(layout.formatFromSize(download), TextView.BufferType.SPANNABLE);
                            }
                            // -2017 hides the temperature row, and any other reading except
                            // -2018 shows it again. -2018 leaves the temperature display
                            // untouched.
                            if (temperature == -2017) {
                                layout.llTemperature.setVisibility(GONE);
                                layout.tvTemperatureAbnormal.setVisibility(VISIBLE);
                            } else if (temperature != -2018) {
                                layout.llTemperature.setVisibility(VISIBLE);
                                layout.tvTemperatureAbnormal.setVisibility(GONE);
                                if (layout.isCelsius) {
                                    layout.tvTem.setText(String.valueOf(layout.deviceInfo.getTemperature()));
                                    layout.tvCelsiusUnit.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.C444444));
                                    layout.tvFahrenheitUnit.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.Cbababa));
                                } else {
                                    // Fahrenheit conversion in float, formatted to one decimal,
                                    // e.g. 40 gives 1.8 × 40 + 32 = 104.0.
                                    layout.tvTem.setText(new DecimalFormat("0.0").format(1.8f * temperature + 32));
                                    layout.tvFahrenheitUnit.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.C444444));
                                    layout.tvCelsiusUnit.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.Cbababa));
                                }
                                // Readings above ErrorTemp switch the label to orange with a 13dp
                                // warning icon on the left. Otherwise the colour and icon are
                                // reset, so the warning clears as soon as the temperature drops.
                                if (temperature > ErrorTemp) {
                                    Drawable draw = layout.getResources().getDrawable(R.mipmap.temperature_warning);
                                    draw.setBounds(0, 0, DensityUtil.dip2px(layout.getContext(), 13), DensityUtil.dip2px(layout.getContext(), 13));
                                    layout.tvTem.setCompoundDrawables(draw, null, null, null);
                                    layout.tvTem.setCompoundDrawablePadding(DensityUtil.dip2px(layout.getContext(), 9));
                                    layout.tvTem.setTextColor(layout.getResources().getColor(R.color.C_FF8F44));
                                } else {
                                    layout.tvTem.setTextColor(layout.getResources().getColor(R.color.C666666));
                                    layout.tvTem.setCompoundDrawables(null, null, null, null);
                                }
                            }
                            // A fan speed of -2 leaves the fan row as it is.
                            if (fanspeed != -2) {
                                layout.setFanspeed(fanspeed);
                            }

                            // Disk rows are shown only when the list is non-empty and
                            // HSH100Util.isSupportCDNVersion() allows it. Otherwise the whole disk
                            // section is hidden.
                            if (layout.deviceInfo.getDisk_manage() != null && layout.deviceInfo.getDisk_manage().size() != 0 && HSH100Util.isSupportCDNVersion()) {
                                // With one disk the second row and the divider are hidden, and the
                                // single entry always fills the first slot whatever its type.
                                if (layout.deviceInfo.getDisk_manage().size() == 1) {
                                    layout.totalHddStatus.setVisibility(VISIBLE);
                                    layout.line.setVisibility(GONE);
                                    layout.hdd2.setVisibility(View.GONE);
                                    layout.refreshDiskA(layout.deviceInfo.getDisk_manage().get(0));

                                } else {
                                    layout.totalHddStatus.setVisibility(VISIBLE);
                                    layout.line.setVisibility(VISIBLE);
                                    layout.hdd2.setVisibility(VISIBLE);
                                    // With two or more disks only the first two are shown. If the
                                    // first entry's type is "disk_a" the order is kept, otherwise
                                    // the two are swapped into the slots.
                                    if ("disk_a".equals(layout.deviceInfo.getDisk_manage().get(0).getDisk_type())) {
                                        layout.refreshDiskA(layout.deviceInfo.getDisk_manage().get(0));
                                        layout.refreshDiskB(layout.deviceInfo.getDisk_manage().get(1));
                                    } else {
                                        layout.refreshDiskB(layout.deviceInfo.getDisk_manage().get(0));
                                        layout.refreshDiskA(layout.deviceInfo.getDisk_manage().get(1));
                                    }
                                }
                            } else {
                                layout.totalHddStatus.setVisibility(GONE);
                            }
                            // The overall status line needs no disk error, a temperature of 65 or
                            // less and a supported version. The -2017 and -2018 sentinels are
                            // below 65, so they count as normal here.
                            if (!layout.isDiskError() && temperature <= ErrorTemp && HSH100Util.isSupportCDNVersion()) {
                                layout.totalDeviceStatus.setVisibility(VISIBLE);
                                layout.totalDeviceStatusTips.setVisibility(VISIBLE);
                            } else {
                                layout.totalDeviceStatus.setVisibility(GONE);
                                layout.totalDeviceStatusTips.setVisibility(GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Starts the live status stream. It quietly returns when the gateway or token is missing, and
     * zeroes the display via reset when the network, login state or saved "isOnline" flag says the
     * device is unreachable.
     */
    private void initData() {
        if (HSApplication.CURRENT_DEVICE == R.string.device_h90 || HSApplication.CURRENT_DEVICE == R.string.device_h101) {
            rlTemperature.setVisibility(GONE);
            rlWind.setVisibility(GONE);
        } else {
            rlTemperature.setVisibility(VISIBLE);
            rlWind.setVisibility(VISIBLE);
        }

        String server = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String access_token = ToolUtils.getH100Token();
        // Without a gateway address or token no URL can be built, so the display is left
        // untouched.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(access_token)) {
            return;
        }
        boolean isLogin;
        int temp = com.selnelia.histor.login.deviceinfo.HSDeviceInfo.getDevice(
                com.selnelia.histor.login.deviceinfo.HSDeviceInfo.CURRENT_SN).getIsLogin();
        isLogin = temp == 1;
        // The device record is looked up by the current serial number. A login state other than 1
        // counts as not logged in.
        if(!NetUtils.isNetworkAvailable(getContext())||!isLogin||!(boolean)SharedPreferencesUtil.getH100Param(
                HSApplication.getInstance(),"isOnline",false)){
            reset();
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The request is built as gateway +
        // "/rest/1.1/config?access_token=<token>&action=get_hw_resource_info", with the token
        // inserted as is.
        stringBuilder.append(server).append("/rest/1.1/config");
        stringBuilder.append("?access_token=").append(access_token);
        stringBuilder.append("&action=get_hw_resource_info");
        String url = stringBuilder.toString();
        // Cancels any earlier timer before replacing it, so repeated initData calls never leave
        // more than one active Timer field.
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        // The request is registered under TAG, which lets cancelConnect stop it. Data arrives in
        // chunks through onProgress rather than as one response.
        HSLongConnectOKHttp.getInstance().load(TAG, url, new ResponseHandler() {

            @Override
            public void onProgress(Buffer mbuffer) {
                // Locks on this anonymous ResponseHandler, so chunks from this request are parsed
                // one at a time.
                synchronized (this) {
                    if (mbuffer != null && mbuffer.size() > 0) {
                        // ISO-8859-1 maps each byte to one character, so the chunk becomes text
                        // without decoding failures before the parser reads it.
                        String result = mbuffer.readString(Charset.forName("iso-8859-1"));
                        HSDeviceInfoParseJsonManager manager = new HSDeviceInfoParseJsonManager();
                        HSDeviceInfo info = manager.appendString(result);
                        // Chunks that do not yield a complete HSDeviceInfo are dropped here and
                        // never reach the handler.
                        if (info == null) return;
                        KLog.e(TAG, "onProgress: result= " + result);

                        // Both branches post the same message with what = 1, which is the only
                        // code MyHandler acts on. Posting moves the view update onto the handler's
                        // thread.
                        if (isFirst) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = info;
                            mHandler.sendMessage(message);
                        } else {
                            try {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = info;

                                mHandler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }
            }

            @Override
            public void onFailure(String errMsg) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Shows the offline state: status line hidden, CPU and memory at 0, speeds at "000.0 KB/s",
     * temperature text "0" and the disk section hidden. deviceInfo and lastTemperature are left as
     * they are.
     */
    private void reset() {
        totalDeviceStatus.setVisibility(GONE);
        totalDeviceStatusTips.setVisibility(GONE);
        progressCpu.setValue(0);
        progressMemory.setValue(0);
        tvUploadSpeed.setText(formatFromSize(0), TextView.BufferType.SPANNABLE);
        tvDownloadSpeed.setText(formatFromSize(0), TextView.BufferType.SPANNABLE);
        tvTem.setText("0");
        totalHddStatus.setVisibility(GONE);
    }

    /**
     * Redraws the temperature in the current unit from lastTemperature. It runs only after a
     * status message has arrived and a real reading exists. Unlike the handler, it leaves the
     * warning icon and colour as they are.
     */
    private void setTemperature() {
        if (deviceInfo != null && lastTemperature != -2018) {
            // Same -2017 rule as MyHandler, applied to the last reading that was not -2018.
            if (lastTemperature != -2017) {
                llTemperature.setVisibility(VISIBLE);
                tvTemperatureAbnormal.setVisibility(GONE);
                if (isCelsius) {
                    tvTem.setText(String.valueOf(lastTemperature));
                    tvCelsiusUnit.setTextColor(ContextCompat.getColor(getContext(), R.color.C444444));
                    tvFahrenheitUnit.setTextColor(ContextCompat.getColor(getContext(), R.color.Cbababa));
                } else {
                    // The float 1.8f widened to double is about 1.7999999523, so 40 gives about
                    // 103.99999 and shows as "104.0" after rounding to one decimal.
                    double f = (double) 1.8f * lastTemperature + 32;
                    tvTem.setText(new DecimalFormat("0.0").format(f));
                    tvFahrenheitUnit.setTextColor(ContextCompat.getColor(getContext(), R.color.C444444));
                    tvCelsiusUnit.setTextColor(ContextCompat.getColor(getContext(), R.color.Cbababa));
                }
            } else {
                llTemperature.setVisibility(GONE);
                tvTemperatureAbnormal.setVisibility(VISIBLE);
            }
        }
    }
    /**
     * Shows the high-temperature explanation as a bottom dialog. The context must be an Activity,
     * because of the cast.
     */
    private void showErrorTemperature(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_error_temperature,null);
        DialogUtil.showBottomDialog((Activity) getContext(),view);
    }
    /**
     * Stops live updates: unregisters from EventBus, cancels the request tagged with TAG, cancels
     * the timer, and removes every pending handler message so no stale reading is drawn after a
     * reset.
     */
    protected void cancelConnect() {
        EventBus.getDefault().unregister(this);
        HSLongConnectOKHttp.getInstance().cancel(TAG);
        if (mTimer != null) mTimer.cancel();
        // Passing null removes every queued message and callback on this handler, not just one
        // message code.
        mHandler.removeCallbacksAndMessages(null);
    }

}
