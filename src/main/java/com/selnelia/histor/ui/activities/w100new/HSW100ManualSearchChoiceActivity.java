/*
 * Shows the W100 devices found by a manual search as swipeable pages, with one fragment per
 * device, and lets the user pick one to continue. The list arrives as the "device_data" intent
 * extra. initData must run before initView, because initView builds the fragments, the page dots
 * and the first info block from that list. Paging updates currentPosition, which drives both the
 * dot highlight and the model, serial and status texts. Pressing Next saves the chosen device's
 * addresses, serial and activation flag to shared preferences, then opens user login for an
 * activated device or the Wi-Fi password screen otherwise.
 */
package com.selnelia.histor.ui.activities.w100new;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.SadpInfoBean;
import com.selnelia.histor.login.HSCaptureV3Activity;
import com.selnelia.histor.ui.activities.MainActivity;
import com.selnelia.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.selnelia.histor.ui.adapters.HSFragmentAdapter;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/*
*  HSW100でのデバイス追加（手動）
* */
public class HSW100ManualSearchChoiceActivity extends HSHDeviceGuideBaseActivity{
    private Button btnNext, btnScan;
    private TextView tvModel, tvSerial, tvStatus, w100_num;
    private LinearLayout llError;
    private LinearLayout llParent;
    private TextView tvVersionError;
    /**
     * Devices to show. The intent extra replaces this list when present; otherwise it stays empty.
     */
    private List<SadpInfoBean> infoList = new ArrayList<>();
    /**
     * One HSWDeviceSadpInfoFragment per entry of infoList, in the same order, so a page index is
     * also an infoList index.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private HSFragmentAdapter mFragmentAdapter;
    private ViewPager mViewPager;
    private ViewGroup group;
    /**
     * Page indicator dots, one per fragment, rebuilt by initDot and recolored by
     * setImageBackground.
     */
    private ImageView[] tips;
    /**
     * Index of the page on screen, kept in step with the pager by onPageSelected and read when
     * Next is pressed.
     */
    private int currentPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_manual_search_choice);
        setCenterTitle(getString(R.string.add_device));
        initData();
        initView();
    }

   /**
    * Reads the device list sent by the search screen; a missing intent or extra leaves infoList
    * empty.
    */
   private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if(intent.getSerializableExtra("device_data") != null){
                infoList = (List<SadpInfoBean>) intent.getSerializableExtra("device_data");
            }
        }
    }
    /**
     * Marks dot selectItems blue and all others grey; tips must already have been built by
     * initDot.
     */
    private void setImageBackground(int selectItems) {
        for(int i=0; i<tips.length; i++){
            if(i == selectItems){
                tips[i].setImageResource(R.drawable.bg_circle_blue);
            }else{
                tips[i].setImageResource(R.drawable.bg_circle_grey);
            }
        }
    }
    /**
     * Clears any old dots and adds one per fragment, drawing dot index in blue; e.g. three
     * fragments and index 0 give blue, grey, grey.
     */
    private void initDot(int index) {
        if(group!=null){
            group.removeAllViews();
        }
        //确定底部圆点个数
        tips = new ImageView[mFragmentList.size()];
        for(int i=0;i<tips.length;i++)
        {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(14,14));
            tips[i] = imageView;
            if(i == index){
                tips[i].setImageResource(R.drawable.bg_circle_blue);
            }else{
                tips[i].setImageResource(R.drawable.bg_circle_grey);
            }

            // These params are the ones passed to addView below, so the dot gets wrap-content
            // size, 16 px side margins and centered gravity.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 16;
            layoutParams.rightMargin = 16;
            layoutParams.gravity = Gravity.CENTER;

            group.addView(imageView,layoutParams);
        }
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // Returns to the main screen in a fresh task, dropping the whole device-add flow from the
        // back stack.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.home_viewpager);
        group = (ViewGroup) findViewById(R.id.viewGroup);

        tvModel = (TextView) findViewById(R.id.tv_model);
        tvSerial = (TextView) findViewById(R.id.tv_serial);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        w100_num = (TextView) findViewById(R.id.h100_num);
        llError = (LinearLayout) findViewById(R.id.error_layout);
        llParent = (LinearLayout) findViewById(R.id.parent);
        // Builds one fragment per device and hands each its bean under the key "bean".
        for (int i = 0; i < infoList.size(); i++) {
            HSWDeviceSadpInfoFragment fragment = new HSWDeviceSadpInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", infoList.get(i));
            fragment.setArguments(bundle);
            mFragmentList.add(fragment);
        }
        tvVersionError = (TextView) findViewById(R.id.version_error);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(clickListener);
        btnScan = (Button) findViewById(R.id.btn_scan);
        btnScan.setOnClickListener(clickListener);
        // Order matters here: the pager needs the fragment list, and initDot sizes the dots from
        // it.
        initViewPager();
        initDot(0);
        // Fills the info block for page 0 before any swipe happens.
        SadpInfoBean info = infoList.get(currentPosition);
        bindDeviceInfo(currentPosition,info);
        // bindDeviceInfo has already written the numbered label. With a single device it is
        // replaced by the plain W100 label; with several it is rewritten with "1".
        if(infoList.size() == 1){
            w100_num.setText(R.string.w100);
        }else{
            w100_num.setText(String.format(getString(R.string.W100_num_format), "1"));
        }
        // Touches anywhere on the parent layout are handed to the pager, so a swipe outside the
        // pager area still turns pages.
        llParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.onTouchEvent(event);
            }
        });

        // Only Next stays visible; the scan button and the error layout are hidden on this screen.
        btnScan.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
        btnNext.setVisibility(View.VISIBLE);
    }

    private void initViewPager() {
        mFragmentAdapter = new HSFragmentAdapter(getFragmentManager(), mFragmentList, null);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // There are as many pages as devices, so the index is already in range and the
                // modulo leaves it unchanged; e.g. page 2 of 3 stays 2.
                position = position % infoList.size();
                currentPosition = position;
                setImageBackground(position);
                SadpInfoBean info = infoList.get(currentPosition);
                bindDeviceInfo(currentPosition,info);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);

    }
    /**
     * Copies the device's model, serial and activation state into the text views and labels the
     * page with its 1-based number; e.g. position 1 shows "2".
     */
    private void bindDeviceInfo(int position,SadpInfoBean info) {
        tvModel.setText(info.getModel());
        tvSerial.setText(info.getSerialNo());
        tvStatus.setText(info.getIsActivated() ? getString(R.string.activated)
                : getString(R.string.un_activated));
        w100_num.setText(String.format(getString(R.string.W100_num_format),""+(position+1)));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:

                    // 点击这个按钮的是时候需要把点击的这台设置的数据保存起来
                    SadpInfoBean info = infoList.get(currentPosition);
                    String ip=info.getIpAddress();
                    //手动登陆时记录当前IP,当扫描到W100时需优先连接这个IP
                    SharedPreferencesUtil.setParam(HSW100ManualSearchChoiceActivity.this,"saveGateway","http://"+ip+":80");
                    // The plain and HTTP gateway entries get the same port-80 URL, while the HTTPS
                    // entry uses port 20443 on the same IP.
                    SharedPreferencesUtil.setParam(HSW100ManualSearchChoiceActivity.this,"saveGatewayHttp","http://"+ip+":80");
                    SharedPreferencesUtil.setParam(HSW100ManualSearchChoiceActivity.this,"saveGatewayHttps","https://"+ip+":20443");
                    // The serial saved here is the one the search screen later looks for in its
                    // results.
                    SharedPreferencesUtil.setParam(HSW100ManualSearchChoiceActivity.this,"serialNum",info.getSerialNo());
                    SharedPreferencesUtil.setParam(HSW100ManualSearchChoiceActivity.this,"w100isActivated",info.getIsActivated());
                    // Activated devices go to user login and unactivated ones to the Wi-Fi
                    // password screen; in both cases this screen stays on the back stack.
                    if(info.getIsActivated()){
                        startActivity(new Intent(HSW100ManualSearchChoiceActivity.this,
                                HSWDeviceSelectUserLoginActivity.class));
                    }else{
                        startActivity(new Intent(HSW100ManualSearchChoiceActivity.this,
                                HSWDeviceModifyWiFiPwdActivity.class));
                    }
                    break;
                case R.id.btn_scan:
                    Intent intent = new Intent(HSW100ManualSearchChoiceActivity.this, HSCaptureV3Activity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a capture screen already in the task and
                    // closes the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen's start to the analytics agent; the onPause call below reports its
        // end.
        MobclickAgent.onResume(this);
        // Passes step 0 to the guide base class's bottom progress.
        setBottomProgress(0);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
